/*
 * Shows a stories tab that switches between a login prompt with a paste-a-link box and a row of
 * avatars for accounts that have stories, depending on whether GlobalSetting.COOKIE_INS holds a
 * cookie. When a cookie is present, getStoryUserList requests the tray with that cookie and adds
 * one avatar item per account through insertUser. Tapping an avatar fetches that account's story
 * media through FetchVideoUtils and opens StoriesActivity with the result. Two fields shared by
 * the fetch, the resume hook and the broadcast receiver keep the tray from being fetched twice.
 * The receiver is registered in initControl, removed in onDestroy, and clears the loaded flag so
 * the next call fetches again.
 */
package com.belraria.videodownloader.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;

import com.belraria.videodownloader.MyApplication;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.InsLoginWebActivity;
import com.belraria.videodownloader.activity.StoriesActivity;
import com.belraria.videodownloader.activity.StoryFreeLoginActivity;
import com.belraria.videodownloader.base.BaseFragment;
import de.hdodenhof.circleimageview.CircleImageView;
import com.belraria.videodownloader.thirdpackage.customview.CircleLoadingView;
import com.belraria.videodownloader.utils.FetchVideoUtils;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.ImageLoadingUtils;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.vo.StoryUserModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import okhttp3.Response;

import org.xutils.x;

import org.xutils.view.annotation.ViewInject;
import org.xutils.view.annotation.ContentView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ContentView names the layout that x.view().inject inflates in setView.
 */
@ContentView(R.layout.fragment_story)
public class StoryFragment extends BaseFragment {
    @ViewInject(R.id.ll_view_story_container)
    public LinearLayout ll_view_story_container;

    @ViewInject(R.id.ll_login_ins_container)
    public LinearLayout ll_login_ins_container;

    @ViewInject(R.id.tv_login)
    public TextView tv_login;

    @ViewInject(R.id.ll_user_container)
    public LinearLayout ll_user_container;

    @ViewInject(R.id.pb_progress_1)
    public ProgressBar pb_progress_1;

    @ViewInject(R.id.btn_start)
    public Button btn_start;

    @ViewInject(R.id.et_url)
    public EditText et_url;

    @ViewInject(R.id.ll_free_story_container)
    public LinearLayout ll_free_story_container;

    public UrlFragment mUrlFragment;

    public void setUrlFragment(UrlFragment fragment) {
        this.mUrlFragment = fragment;
    }

    @Override
    public View setView(LayoutInflater inflater) {
        // The view returned here becomes the fragment's root. It must be the injected one, or the
        // @ViewInject fields stay unset.
        return x.view().inject(this, inflater, null);
    }

    @Override
    public String getTitle() {
        // Reads through the application context, so the title resolves even while the fragment is
        // not attached to an activity.
        return MyApplication.getContext().getResources().getString(R.string.p6_story);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registerReceiver call in initControl on the same context, so the receiver
        // stops getting refresh broadcasts after the fragment is gone.
        mCtx.unregisterReceiver(mBroadcastRecv);
    }

    @Override
    public void initControl(View view) {
        FirebaseUtils.logEvent(mCtx, "STORY_PAGE_DISPLAY");

        tv_login.setOnClickListener(v -> {
            FirebaseUtils.logEvent(mCtx, "STORY_PAGE_LOGIN");

            // Opens the web login screen; the refresh broadcast and onActivityResult are the shown
            // paths that reload the tray afterwards.
            InsLoginWebActivity.navThis(mCtx, true);
        });

        // The spinner is hidden only in the tray request's response and error callbacks.
        pb_progress_1.setVisibility(View.VISIBLE);

        // The null check lets a layout without this button skip the paste-a-link handler.
        if (btn_start != null) {
            btn_start.setOnClickListener(v -> {
                // Hides the keyboard first so it does not cover the error toast or the next
                // screen.
                Utility.hiddenInput(mCtx, et_url);

                String vUrl = et_url.getText().toString();
                // Only text that Utility.isStoriesUrl accepts goes to StoryFreeLoginActivity;
                // anything else shows the no_story_url error.
                if (Utility.isStoriesUrl(vUrl)) {
                    StoryFreeLoginActivity.navThis(mCtx, vUrl);
                } else {
                    Utility.toastMakeError(mCtx, getResources().getString(R.string.no_story_url));
                }
            });
        }

        // The filter matches only this plain action string, so any broadcast with
        // ACTION_REFRESH_STORIES sent to mCtx triggers a refresh.
        IntentFilter intFilter = new IntentFilter();
        intFilter.addAction("ACTION_REFRESH_STORIES");
        mCtx.registerReceiver(mBroadcastRecv, intFilter);
    }

    public BroadcastReceiver mBroadcastRecv = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_REFRESH_STORIES".equals(action)) {
                // Clearing the loaded flag lets the getStoryUserList call reached through
                // hiddenOrShowInsLogin fetch again; without it that call returns at the
                // mIsGetUserList check. A request already in flight still blocks it.
                mIsGetUserList = false;
                hiddenOrShowInsLogin();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Fetches before the cookie check below; getStoryUserList itself shows the login prompt
        // and returns when the cookie is still empty.
        getStoryUserList();

        if (!Utility.isNullOrEmpty(GlobalSetting.COOKIE_INS)) {
            FirebaseUtils.logEvent(mCtx, "STORY_PAGE_LOGIN_OK");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initData(View view) {
        // First fetch after the views exist; when logged out it only sets visibility.
        getStoryUserList();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume reapplies the visibility rules and, when logged in, calls getStoryUserList,
        // which the two flags turn into a no-op once the tray has loaded.
        hiddenOrShowInsLogin();
    }

    /**
     * Chooses between the login prompt and the story area from the cookie alone, then asks for the
     * tray only in the logged-in branch.
     */
    public void hiddenOrShowInsLogin() {
        if (Utility.isNullOrEmpty(GlobalSetting.COOKIE_INS)) {
            if (ll_login_ins_container != null) {
                ll_login_ins_container.setVisibility(View.VISIBLE);
            }

            if (ll_view_story_container != null) {
                ll_view_story_container.setVisibility(View.GONE);
                //非首次启动，中文不显示
                if (!Locale.getDefault().getLanguage().toLowerCase().startsWith("zh") && !SpUtils.getIsNewUser(mCtx)) {
                    // This container is not null-checked; it is reached only inside the
                    // ll_view_story_container check.
                    ll_free_story_container.setVisibility(View.VISIBLE);
                }
            }

        }
        else {
            if (ll_login_ins_container != null) {
                ll_login_ins_container.setVisibility(View.GONE);
            }

            if (ll_view_story_container != null) {
                ll_view_story_container.setVisibility(View.VISIBLE);

                ll_free_story_container.setVisibility(View.GONE);
            }

            getStoryUserList();
        }
    }

    /**
     * Both flags stop duplicate fetches, since onResume, initData, onActivityResult and the
     * broadcast can all trigger one. mIsRequesting stays true from sending until the response or
     * the error arrives.
     */
    public boolean mIsGetUserList = false;
    public boolean mIsRequesting = false;
    private void getStoryUserList() {
        // A null container means the views have not been injected yet, so the call does nothing
        // and leaves both flags unchanged.
        if (ll_login_ins_container == null) {
            return;
        }

        // Logged out: show the prompt and return before any request, so no flag changes.
        if (Utility.isNullOrEmpty(GlobalSetting.COOKIE_INS)) {
            if (ll_login_ins_container != null) {
                ll_login_ins_container.setVisibility(View.VISIBLE);
            }
            if (ll_view_story_container != null) {
                ll_view_story_container.setVisibility(View.GONE);
            }
            return;
        }

        //已经成功获取了
        if (mIsGetUserList) {
            return;
        }

        //云端请求中
        if (mIsRequesting) {
            return;
        }

        if (ll_login_ins_container != null) {
            ll_login_ins_container.setVisibility(View.GONE);
        }

        if (ll_view_story_container != null) {
            ll_view_story_container.setVisibility(View.VISIBLE);
        }

        // Set before sending so any call arriving before a callback returns at the mIsRequesting
        // check.
        mIsRequesting = true;
        // Removes earlier avatars so a refetch after the broadcast does not add duplicate items.
        ll_user_container.removeAllViews();
        String requestUrl = "https://i.instagram.com/api/v1/feed/reels_tray/";

        ANRequest.GetRequestBuilder trayReq = AndroidNetworking.get(requestUrl);
        // The request carries a browser user agent, an app id header and the stored cookie; the
        // cookie is what ties the tray to the logged-in account.
        trayReq.addHeaders("User-agent", "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/85.0.4183.121 Mobile Safari/537.36");

        trayReq.addHeaders("x-ig-app-id", "YOUR_IG_APP_ID");
        trayReq.addHeaders("Cookie", GlobalSetting.COOKIE_INS);

        ANRequest request = trayReq.build();

        OkHttpResponseAndJSONObjectRequestListener trayCallback = new OkHttpResponseAndJSONObjectRequestListener() {
            @Override
            public void onResponse(Response response, JSONObject data) {
                // The list counts as loaded only on a non-null body. A response without "tray"
                // still counts as loaded and leaves the list empty.
                mIsRequesting = false;
                // A null body leaves mIsGetUserList false, so the next resume, result or broadcast
                // retries.
                if (data != null) {
                    mIsGetUserList = true;
                    JSONArray tray = data.optJSONArray("tray");
                    if (tray != null) {
                        Log.d("StoryFragment", tray.toString());

                        // Entries that are not objects or lack a "user" object are skipped and the
                        // rest keep their order; a tray of three whose second entry has no "user"
                        // yields two avatars, the first and the third.
                        for (int i = 0; i < tray.length(); i++) {
                            JSONObject model = tray.optJSONObject(i);
                            if (model == null) {
                                continue;
                            }

                            StoryUserModel userModel = new StoryUserModel();
                            // optLong returns 0 when "id" is missing, and this id is what
                            // fetchStories later puts into the reels_media query.
                            userModel.id = model.optLong("id");
                            JSONObject userJson = model.optJSONObject("user");
                            if (userJson != null) {
                                userModel.profile_pic_id = userJson.optString("profile_pic_id");
                                userModel.profile_pic_url = userJson.optString("profile_pic_url");
                                userModel.username = userJson.optString("username");
                                insertUser(userModel);
                            }
                        }
                    }
                }

                pb_progress_1.setVisibility(View.GONE);
            }

            @Override
            public void onError(ANError error) {
                // The next refresh, resume or broadcast asks again.
                mIsRequesting = false;
                pb_progress_1.setVisibility(View.GONE);
            }
        };

        // This must match the listener, so that data arrives as a JSONObject.
        request.getAsOkHttpResponseAndJSONObject(trayCallback);
    }

    /**
     * Inflates one item with no parent and appends it to ll_user_container, so avatars appear in
     * tray order; the model is stored as the view tag for the click handler.
     */
    private void insertUser(StoryUserModel userModel) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.item_story, null);
        ll_user_container.addView(view);

        view.setTag(userModel);

        CircleImageView img_avatar_url = view.findViewById(R.id.img_avatar_url);
        TextView tv_user_name = view.findViewById(R.id.tv_user_name);

        ImageLoadingUtils.loadingImage(img_avatar_url, userModel.profile_pic_url, "");
        tv_user_name.setText(userModel.username);

        //查看story
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                FirebaseUtils.logEvent(mCtx, "STORY_ICON_TAP");

                // Reads the model back from the tag set in insertUser instead of capturing it.
                StoryUserModel model = (StoryUserModel)_view.getTag();

                RelativeLayout rl_container = _view.findViewById(R.id.rl_container);
                CircleLoadingView circle_loading = _view.findViewById(R.id.circle_loading);
                // Drops the ring background and shows the loading circle; fetchStories restores
                // both in its success and failure callbacks.
                rl_container.setBackgroundResource(0);
                circle_loading.setVisibility(View.VISIBLE);

                fetchStories(model, _view);
            }
        });
    }

    private void fetchStories(StoryUserModel model, View view) {
        RelativeLayout rl_container = view.findViewById(R.id.rl_container);
        CircleLoadingView circle_loading = view.findViewById(R.id.circle_loading);

        // The long id is formatted with %s, so an id of 12345 gives the query "reel_ids=12345".
        String requestUrl = String.format("https://i.instagram.com/api/v1/feed/reels_media/?reel_ids=%s", model.id);

        FetchVideoUtils.sharedInstance(mCtx).fetchVideo(requestUrl, new FetchVideoUtils.IDownloadFinisheCallback() {
            @Override
            public void onDownloadFinished(List<VideoHistoryModel> list) {
                // Restores the ring whether or not any media came back.
                rl_container.setBackgroundResource(R.mipmap.background_circle);
                circle_loading.setVisibility(View.GONE);

                // Opens StoriesActivity only when at least one item came back; the cast needs the
                // callback's list to be an ArrayList at runtime.
                if (list != null && list.size() > 0) {
                    StoriesActivity.navThis(mCtx, (ArrayList<VideoHistoryModel>)list);
                }
            }

            @Override
            public void onDownloadFailed(int errCode) {
                rl_container.setBackgroundResource(R.mipmap.background_circle);
                circle_loading.setVisibility(View.GONE);
            }
        });
    }
}
