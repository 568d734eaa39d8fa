/*
 * Lets the user paste a stories address, checks it, takes the user name and story id from its
 * path, and loads that user's stories page in a hidden webview while a progress dialog shows.
 * onBaseCreate reads the optional "url" extra into mszUrl, which initData then hands to
 * WebviewFreeLoginNew along with the progress container. initData also titles the screen with that
 * helper's user name and starts the spinner. The click handler built in initControl keeps the
 * accepted address and story id in mszOriginUrl and mszStoryId on the activity.
 */
package com.belraria.videodownloader.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xutils.x;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndStringRequestListener;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragmentActivity;
import com.belraria.videodownloader.thirdpackage.customview.WhorlView;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.view.WebviewFreeLoginNew;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import okhttp3.Response;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The "url" extra is missing when the screen is opened through navThis(Context); mszUrl is then
 * empty, the free-login webview only says "no stories url", and btn_start takes a typed URL.
 */
@ContentView(R.layout.activity_story_free_login)
public class StoryFreeLoginActivity extends BaseFragmentActivity {

    public final String TAG = StoryFreeLoginActivity.class.getName();

    @ViewInject(R.id.et_url)
    public EditText et_url;

    @ViewInject(R.id.btn_start)
    public Button btn_start;

    @ViewInject(R.id.gv_data)
    public GridView gv_data;

    @ViewInject(R.id.tv_user_name)
    public TextView tv_user_name;

    /**
     * Set once in onBaseCreate and read in initData, so the intent must be read before initData
     * runs.
     */
    public String mszUrl = "";

    public List<VideoHistoryModel> mArrayDatas = new ArrayList<>();

    public int nLastProgress = 0;

    /**
     * Third path segment of the typed address, e.g. path /stories/alice/123 gives 123; it keeps
     * its old value when the path has fewer than three segments.
     */
    public String mszStoryId = "";

    public boolean isRegisterRecv = false;

    /**
     * Holds the typed address after the host rewrite, and is set only once the address passes the
     * stories prefix check.
     */
    public String mszOriginUrl = "";

    @ViewInject(R.id.webview)
    public WebView webview;

    // 供支持webview的免登陆使用
    public WebviewFreeLoginNew mWebviewFree = null;

    public VideoHistoryModel mCurrentVideoHistoryModel ;

    @ViewInject(R.id.ll_progress_container)
    public LinearLayout ll_progress_container;

    public static void navThis(Context ctx) {
        Intent it = new Intent(ctx, StoryFreeLoginActivity.class);
        ctx.startActivity(it);
    }

    /**
     * The extra key must match the "url" key read in onBaseCreate.
     */
    public static void navThis(Context ctx, String szUrl) {
        Intent it = new Intent(ctx, StoryFreeLoginActivity.class);
        it.putExtra("url", szUrl);
        ctx.startActivity(it);
    }


    private void checkUrl(String szUrl) {
        if (!szUrl.startsWith("https://instagram.com/stories")) {
            Utility.toastMakeError(mCtx, "非stories地址");
        }
    }

    private void fetchUrl(String szUrl) {
        String szOneName = Uri.parse(szUrl).getPathSegments().get(1);
    }


    @Override
    public void onBaseCreate() {
        x.view().inject(this);

        mszUrl = Utility.getSafeString(mIntent.getStringExtra("url"));
    }

    @Override
    public void initControl() {
        btn_start.setOnClickListener((v) -> {

            // Rewriting the bare host to the www host lets both forms pass the single prefix check
            // below. replace changes every occurrence in the text, not only the one at the start.
            String szUrl = et_url.getText().toString().replace("https://instagram.com", "https://www.instagram.com");


            if (!szUrl.startsWith("https://www.instagram.com/stories")) {
                Utility.toastMakeError(mCtx,"no stories url");
                return;
            }

            mszOriginUrl = szUrl;

            Utility.hiddenInput(mCtx, et_url);

            Uri uri = Uri.parse(szUrl);
            // getPathSegments drops empty segments, so path /stories/alice/123 yields [stories,
            // alice, 123]: index 1 is the user name and index 2 is the story id.
            List<String> pathsegments = uri.getPathSegments();

            String szOneName = "";
            // An address that ends at /stories has only one segment, so szOneName stays empty and
            // the title is left unchanged.
            if (pathsegments.size() > 1) {
                szOneName = pathsegments.get(1);
                setStatusTitle(pathsegments.get(1));
            }
            if (pathsegments.size() > 2) {
                mszStoryId = pathsegments.get(2);
            }

            // The webview stays invisible while the user's stories page loads behind the progress
            // dialog.
            webview.setVisibility(View.INVISIBLE);
            // With an empty szOneName this loads the site's root page instead of a user page.
            webview.loadUrl("https://insta-stories.online/" + szOneName);
            mProgressDlg.showDialog();
        });
    }

    @Override
    public void initData() {
        // JavaScript is enabled before the helper is built and given a page to load.
        webview.getSettings().setJavaScriptEnabled(true);

        mWebviewFree = new WebviewFreeLoginNew(mCtx, webview);
        mWebviewFree.loadUrl(mszUrl, ll_progress_container);

        setStatusTitle(mWebviewFree.getUserName());

        WhorlView whorlView = (WhorlView) this.findViewById(R.id.whorlView);
        whorlView.start();
    }


    private void fetchStories(String szUrl) {

        HashMap<String, String> formParams = new HashMap<>();
        formParams.put("getStories", "true");
        formParams.put("userId", "");
        formParams.put("token", "");

        // Builds a POST to szUrl that carries the form fields and a mobile browser user-agent, and
        // runs it asynchronously through getAsOkHttpResponseAndString.
        ANRequest.PostRequestBuilder builder = AndroidNetworking.post(szUrl);
        builder.addHeaders("user-agent", "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.114 Mobile Safari/537.36");
        builder.addHeaders("x-csrf-token", "");
        builder.addBodyParameter(formParams);
        ANRequest req = builder.build();
        OkHttpResponseAndStringRequestListener cb = new OkHttpResponseAndStringRequestListener() {
            @Override
            public void onError(ANError error) {
            }

            @Override
            public void onResponse(Response response, String value) {
            }
        };
        req.getAsOkHttpResponseAndString(cb);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
