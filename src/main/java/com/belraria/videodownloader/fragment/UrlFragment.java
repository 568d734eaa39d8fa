/*
 * Runs the home screen where a link is typed, pasted or handed in from a share, and turns it into
 * a download. checkUrl validates the link and routes it by its text. Story links and short links
 * go through instagramStories, API links through apiStoriesUrl, and other links to the fetch path.
 * Every route ends in the four-argument fetchVideo, which asks FetchVideoUtils for the media and
 * retries failures after 2 s, up to retry 3. Success goes to showDownloadDialog. State shared
 * across these asynchronous steps is szChkingUrl (the link in flight), GlobalSetting.COOKIE_INS
 * (the Instagram session, cleared and restored around retries) and mProgressDlg. The fragment also
 * shows the latest download, an avatar row and a native ad, and registers a receiver in
 * initControl that onDestroy unregisters.
 */
package com.belraria.videodownloader.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.androidnetworking.interfaces.StringRequestListener;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.MyApplication;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.HowToUsedActivity;
import com.belraria.videodownloader.activity.InsLoginWebActivity;
import com.belraria.videodownloader.activity.WebActivity;
import com.belraria.videodownloader.base.BaseFragment;
import com.belraria.videodownloader.nativetemplates.NativeTemplateStyle;
import com.belraria.videodownloader.nativetemplates.TemplateView;
import de.hdodenhof.circleimageview.CircleImageView;
import com.belraria.videodownloader.utils.FetchVideoUtils;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.utils.ImageLoadingUtils;
import com.belraria.videodownloader.utils.PackageConfigUtils;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.view.DialogDownload;
import com.belraria.videodownloader.view.DialogFacebookDownload;
import com.belraria.videodownloader.view.DialogFbTip;
import com.belraria.videodownloader.view.DialogLoginInsTip;
import com.belraria.videodownloader.view.DialogLoginWithFreeStory;
import com.belraria.videodownloader.view.DialogWhyLoginIns;
import com.belraria.videodownloader.view.ViewUtils;
import com.belraria.videodownloader.viewmodel.DataViewModel;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.ConstValue;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import okhttp3.Response;

import org.xutils.x;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ContentView(R.layout.fragment_url)
public class UrlFragment extends BaseFragment {
    @ViewInject(R.id.tv_saved_path)
    public TextView tv_saved_path;
    public boolean bFind;
    public boolean bIsRetrying;
    /**
     * Set to true by showHowToUse; no method in this class clears it again.
     */
    public boolean mIsTempShowHowToUse;
    /**
     * Built in initLastestItemView over mArrayDatas and notified by refreshLastestItemView,
     * removeLastestItemView and refreshItemForMediaTags.
     */
    public DownloadFragment.VideoHistoryAdapter mAdapterVideoHistory;
    /**
     * Holds zero or one entry, the latest download, because each method that fills it clears or
     * replaces index 0 first. It stays null until initData has run initLastestItemView.
     */
    public ArrayList<VideoHistoryModel> mArrayDatas;
    /**
     * Handed to the adapter when initLastestItemView runs, so setDownloadFragment has to be called
     * before initData for the adapter to receive it.
     */
    public DownloadFragment mDownloadFragment;
    public final String TAG = "UrlFragment";
    @ViewInject(R.id.rv_lastest)
    public RecyclerView rv_lastest;
    /**
     * Source of every user-triggered check; its text is read with line breaks stripped (see
     * checkUrl and getTextUrl).
     */
    @ViewInject(R.id.et_url)
    public EditText et_url;
    @ViewInject(R.id.btn_download)
    public Button btn_download;
    @ViewInject(R.id.btn_how_to_use)
    public Button btn_how_to_use;
    @ViewInject(R.id.btn_paste)
    public Button btn_paste;
    @ViewInject(R.id.btn_login)
    public Button btn_login;
    @ViewInject(R.id.btn_open_ins)
    public Button btn_open_ins;
    @ViewInject(R.id.ll_download)
    public LinearLayout ll_download;
    @ViewInject(R.id.ll_how_to_use)
    public LinearLayout ll_how_to_use;
    @ViewInject(R.id.ll_item_container)
    public LinearLayout ll_item_container;
    /**
     * For packages 5 and 6 this is visible only while no Instagram cookie is held;
     * hiddenOrShowInsLogin and setItemVisibile set it.
     */
    @ViewInject(R.id.ll_login_ins_container)
    public LinearLayout ll_login_ins_container;
    /**
     * Row of user avatars, filled only for package 9 by refreshLastestInsUser and startDownload
     * through insertUserItem.
     */
    @ViewInject(R.id.ll_user_item_container)
    public LinearLayout ll_user_item_container;
    /**
     * Native ad slot; showNativeAds fills it, and hiddenAds and showHowToUse hide it.
     */
    @ViewInject(R.id.my_template)
    public TemplateView template;
    public DialogDownload mDialogDownload;
    /**
     * The dialog fields are kept so isShowingDownloadDialog, isShowDialogFreeStory and
     * dismissFreeStory can test and dismiss them later.
     */
    public DialogFbTip mDialogFbTip;
    public DialogLoginWithFreeStory mDialogFreeStory;
    public DialogLoginInsTip mDialogLoginInsTip;
    /**
     * Link handed in from outside the fragment. urlFromShared sets it to null only after it has
     * started a check, so a skipped attempt leaves it for toAnalysisUrl to try again.
     */
    public String propertySharedUrl;

    /**
     * Wires the button listeners and registers mBrocastRecv; onDestroy unregisters the receiver on
     * the same mCtx, so these two calls have to stay paired.
     */
    @Override
    public void initControl(View rootView) {
        if (btn_open_ins != null) {
            btn_open_ins.setOnClickListener(view -> {
                // Launches the Instagram app through its package's launch intent; if the app is
                // not installed, an error toast is shown instead.
                if (Utility.isInstallSomeApp(mCtx, "com.instagram.android")) {
                    Intent launchIntent = mCtx.getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                    if (launchIntent != null) {
                        startActivity(launchIntent);
                    } else {
                        Log.i("**", "open ins failed");
                    }
                } else {
                    Utility.toastMakeError(mCtx, StringUtils.getRsString(mCtx, "no_install_ins"));
                }
            });
        }
        btn_paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For packages 2, 3, 7, 8 and 9, paste only fills the field (false means no
                // automatic check). Every other package uses this button to open the how-to-use
                // panel and records that choice in SpUtils.
                if (PackageConfigUtils.isPackage2() || PackageConfigUtils.isPackage3() || PackageConfigUtils.isPackage7() ||
                        PackageConfigUtils.isPackage8() || PackageConfigUtils.isPackage9()) {
                    btn_past_onClicked(false);
                } else {
                    SpUtils.setIsShowHowToUse(mCtx, true);
                    showHowToUse(true);
                }
            }
        });
        if (btn_how_to_use != null) {
            btn_how_to_use.setOnClickListener(view -> HowToUsedActivity.navThis(mCtx));
        }
        btn_download.setOnClickListener(view -> {
            // Only emptiness is tested here; checkUrl does the real validation, so whitespace-only
            // text still goes on to be checked.
            if (!TextUtils.isEmpty(et_url.getText().toString())) {
                // The link in the field is checked as it stands, typed, shared or pasted.
                checkUrl();
            } else {
                Utility.toastMakeError(mCtx, StringUtils.getRsString(mCtx, "url_is_empty"));
            }
        });
        // Packages 5 and 6 have extra controls (download row, login button, paste icon) that need
        // their own wiring.
        if (PackageConfigUtils.isPackage5() || PackageConfigUtils.isPackage6()) {
            initPackage5_6();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_CLOSE_INDICATOR");
        // The receiver lets fetchVideo close the progress by broadcast on the path where it
        // returns early without closing it.
        mCtx.registerReceiver(mBrocastRecv, intentFilter);
    }

    /**
     * Only package 9 builds avatar items. The model is stored as the view tag, so the click
     * handler and the duplicate check below read it back from the view.
     */
    private void insertUserItem(VideoHistoryModel mediaItem, int position) {
        if (PackageConfigUtils.isPackage9()) {
            if (ll_user_item_container != null) {
                View itemView = LayoutInflater.from(mCtx).inflate(R.layout.item_ins_user, null);
                CircleImageView cv_headPic = itemView.findViewById(R.id.img_avatar_url);
                TextView tv_uname = itemView.findViewById(R.id.tv_user_name);
                ImageLoadingUtils.loadingImage(cv_headPic, mediaItem.user_profile_url, "");
                tv_uname.setText(Utility.getSafeString(mediaItem.user_name));
                itemView.setTag(mediaItem);
                itemView.setOnClickListener(view -> {
                    VideoHistoryModel temp = (VideoHistoryModel) view.getTag();
                    String username = Utility.getSafeString(temp.user_name).replace(" ", "").toLowerCase();
                    // With no session cookie, the profile opens through the web view's login flow;
                    // otherwise it opens directly.
                    if (Utility.isNullOrEmpty(GlobalSetting.COOKIE_INS)) {
                        WebActivity.navThisWithInsLogin(mCtx, "https://www.instagram.com/" + username, Utility.getSafeString(temp.user_name));
                    } else {
                        WebActivity.navThis(mCtx, "https://www.instagram.com/" + username, Utility.getSafeString(temp.user_name));
                    }
                });
                // A position of -1 appends. Any other position first removes the first child whose
                // profile url matches, so startDownload (position 0) moves a user to the front
                // instead of listing them twice.
                if (position != -1) {
                    // drop an existing item of the same user before inserting it at the position
                    for (int i = 0; i < ll_user_item_container.getChildCount(); i++) {
                        // Children added through this method carry their model as the tag; a child
                        // without a tag yields null and is passed over.
                        VideoHistoryModel user_item = (VideoHistoryModel) ll_user_item_container.getChildAt(i).getTag();
                        if (user_item != null && Utility.getSafeString(user_item.user_profile_url).equals(Utility.getSafeString(mediaItem.user_profile_url))) {
                            ll_user_item_container.removeViewAt(i);
                            break;
                        }
                    }
                    ll_user_item_container.addView(itemView, position);
                } else {
                    ll_user_item_container.addView(itemView);
                }
                itemView.startAnimation(AnimationUtils.loadAnimation(mCtx, R.anim.fade_in));
            }
        }
    }


    /**
     * User-triggered path: hides the keyboard, reads the field and checks it with the progress
     * shown.
     */
    private void checkUrl() {
        Utility.hiddenInput(mCtx, et_url);
        FirebaseUtils.logEvent(mCtx, "HOME_CHECKING_URL");
        if (et_url == null) {
            return;
        }
        String szUrl = et_url.getText().toString();
        checkUrl(szUrl, true);
    }

    public void checkUrl(String szUrl, boolean showProgress) {
        // Source 1 is the value used for every user or shared check in this class.
        checkUrl(szUrl, showProgress, 1);
    }

    /**
     * Link whose check is in flight, or "" when idle. checkUrl uses it to drop duplicates, and
     * urlFromShared skips while it is set. It is cleared on success, on failure, in checkFailed
     * and by the progress dismiss listener.
     */
    public String szChkingUrl = "";

    /**
     * Gates run in order: permission (packages 5/6), supported-url test, new-user block mode,
     * download history, duplicate-in-flight, then the Facebook dialog or the fetch routes. Each
     * gate that fails returns before any request is made.
     */
    public void checkUrl(String inputUrl, boolean amIClicking, int nUrlSource) {
        // Line breaks from pasted text are removed so that "…/p/abc\n" and "…/p/abc" compare equal
        // with szChkingUrl and the download history.
        String szUrl = Utility.getSafeString(inputUrl).replace("\n", "");
        String szProgressTitle = StringUtils.getRsString(mCtx, "checking_url");
        // Packages 5 and 6 return silently without the storage write permission; no toast or
        // progress is shown here.
        if (PackageConfigUtils.isPackage5() || PackageConfigUtils.isPackage6()) {
            if (!hasWritePermission()) {
                return;
            }
        }
        if (Utility.isSupportUrl(szUrl)) {
            // For a new user in the US area, no request is made: a progress runs for 10 s and then
            // the analysis-failed toast appears.
            if (SpUtils.getIsNewUser(mCtx) && Utility.isUSArea()) {
                FirebaseUtils.logEvent(mCtx, "BLOCKMODE_USED");
                mProgressDlg.showDialog(szProgressTitle);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDlg.closeProgressDlg();
                        Utility.toastMakeError(mCtx, mCtx.getResources().getString(R.string.analysis_fail));
                    }
                }, 10000);
                return;
            }
            // A link already in the download history stops here with a toast, before any network
            // work is done.
            if (DbViewModel.sharedInstance().hasBeenDownloaded(szUrl, true)) {
                String szMsg = StringUtils.getRsString(mCtx, "video_has_downloaded");
                Utility.toastMakeError(mCtx, szMsg);
                return;
            }
            // A second check of the link already in flight is ignored, so repeated taps do not
            // start parallel requests.
            if (szUrl.equals(szChkingUrl)) {
                return;
            }
            // Facebook links are not resolved here. The dialog offers the store page, trying the
            // market: scheme first and the web page when no app handles it. szChkingUrl is not set
            // on this branch.
            if (Utility.isFacebookUrl(szUrl)) {
                AlertDialog alertDlg = new AlertDialog.Builder(mCtx)
                        .setTitle("")
                        .setMessage(R.string.p_fb_url_tips)
                        .setNegativeButton(R.string.cancel, (dialogInterface, which) -> {
                            dialogInterface.dismiss();
                            FirebaseUtils.logEvent(mCtx, "FBLINK_DLG_CANCEL");
                        }
                        ).setPositiveButton(getResources().getString(R.string.download).toUpperCase(),
                                (dialogInterface, which) -> {
                                    dialogInterface.dismiss();
                                    FirebaseUtils.logEvent(mCtx, "FBLINK_DLG_DOWNLOAD");

                                    try {
                                        mCtx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.video.downloader.facebook.download.instagram.downloader")));
                                    } catch (ActivityNotFoundException anfe) {
                                        try {
                                            mCtx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.video.downloader.facebook.download.instagram.downloader" + "&hl=en")));
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                        ).create();
                // The button colours are set in the show listener because AlertDialog creates its
                // buttons only when the dialog is shown.
                alertDlg.setOnShowListener(dialog -> {
                    FirebaseUtils.logEvent(mCtx, "FBLINK_DLG_SHOW");
                    AlertDialog aDlg = (AlertDialog) dialog;
                    Button btn_cancel = aDlg.getButton(AlertDialog.BUTTON_NEGATIVE);
                    btn_cancel.setTextColor(Color.GRAY);
                    Button btnDownload = aDlg.getButton(AlertDialog.BUTTON_POSITIVE);
                    btnDownload.setTextColor(Color.parseColor("#FF496C"));
                });
                alertDlg.show();
            } else {
                // Marks the link as in flight and saves it as the last checked link, which
                // initData puts back into the field on the next start.
                szChkingUrl = szUrl;
                DbViewModel.sharedInstance().updateSystemParam(DbViewModel.PN_AUTO_CHECKED_LAST_URL, szUrl);
                // Closing the progress by any path clears szChkingUrl, so the same link can be
                // checked again afterwards.
                mProgressDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        szChkingUrl = "";
                        dialog.dismiss();
                    }
                });
                // When false, the request still runs but without a visible progress.
                if (amIClicking) {
                    mProgressDlg.showDialog(szProgressTitle);
                }
                // The stories test has to come before "com/s", because "instagram.com/stories"
                // itself contains "com/s" and would otherwise be treated as a short link.
                if (szUrl.contains("instagram.com/stories")) {
                    instagramStories(szUrl, nUrlSource);
                } else if (szUrl.contains("com/s")) {
                    // resolve the short link and continue with the url it ends up at
                    ANRequest.GetRequestBuilder builder = AndroidNetworking.get(szUrl);
                    ANRequest mHttpRequest = builder.build();
                    OkHttpResponseListener mResponseCallback = new OkHttpResponseListener() {
                        @Override
                        public void onResponse(Response response) {
                            // OkHttp's response carries the request that finally answered, so this
                            // is the url after redirects. It goes to instagramStories whatever
                            // kind of link it turns out to be.
                            String szHref = response.request().url().toString();
                            instagramStories(szHref, nUrlSource);
                        }

                        @Override
                        public void onError(ANError info) {
                            checkFailed();
                        }
                    };
                    mHttpRequest.getAsOkHttpResponse(mResponseCallback);
                } else if (szUrl.contains("instagram.com/api/v1")) {
                    apiStoriesUrl(szUrl);
                } else {
                    fetchVideo(szUrl);
                }
                // Recorded for every supported link that reaches a fetch route, before its result
                // is known.
                SpUtils.setHasCheckedUrl();
            }
        } else {
            // For an unrecognized link: the flag is set, a toast is shown, a full-screen ad may
            // appear for non-VIP users, and the link is reported with type 2 off the main thread
            // (resolve failures in fetchVideo report type 1).
            SpUtils.setResolveFailOrUnknowUrl();
            FirebaseUtils.logEvent(mCtx, "ERROR_UNRECOGNIZED_URL");
            FirebaseUtils.logEvent(mCtx, "POST_UNRECOGNIZED");
            String szInalidUrlAddr = StringUtils.getRsString(mCtx, "cant_regonized_urladdr");
            Toast.makeText(mCtx, szInalidUrlAddr, Toast.LENGTH_LONG).show();
            if (!GlobalSetting.isVip) {
                boolean isLoadedFullScreenAndIsTop = GoogleAdsUtils.getInstance().isLoadedFullScreenAndIsTop();
                if (isLoadedFullScreenAndIsTop) {
                    FirebaseUtils.logEvent(mCtx, "ADS_FULLSCREEN_DISPLAY_UNRECOG");
                    GoogleAdsUtils.getInstance().showAds();
                }
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DataViewModel.sharedInstance().resolveFailUrl(szUrl, 2, Utility.getAppVersion(mCtx), "");
                }
            }).start();
        }
    }


    /**
     * Stories need a session cookie. Without one, the login prompt is shown after 1.5 s and the
     * stored cookie is reloaded so the next attempt can use it. Highlights go straight to the
     * reels API; other story pages are fetched to read the owner's id.
     */
    private void instagramStories(String szUrl, int nUrlSource) {
        bFind = false;
        if (Utility.isNullOrEmpty(GlobalSetting.COOKIE_INS)) {
            FirebaseUtils.logEvent(mCtx, "POST_STORY_NEEDLOGIN");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProgressDlg.closeProgressDlg();
                    // Keeps a second login tip from stacking on one that is already showing.
                    if (mDialogLoginInsTip != null && mDialogLoginInsTip.isShowing()) {
                        return;
                    }
                    Locale locale = Locale.getDefault();
                    // Chinese and Russian locales get the login tip dialog; every other locale
                    // gets the free-story dialog loaded with this link.
                    if (locale.getLanguage().startsWith("zh") || locale.getLanguage().startsWith("ru")) {
                        mDialogLoginInsTip = new DialogLoginInsTip(mCtx);
                        mDialogLoginInsTip.showDialogView(((Activity) mCtx).getWindow().getDecorView());
                    } else {
                        FirebaseUtils.logEvent(mCtx, "NEWSTORY_WEBVIEW_LOADING");
                        mDialogFreeStory = ViewUtils.showLoginWithFreeStory(mCtx, szUrl);
                    }
                }
            }, 1500);
            GlobalSetting.COOKIE_INS = SpUtils.getInsCookie(mCtx);
            return;
        } else if (szUrl.contains("stories/highlights")) {
            Uri uri = Uri.parse(szUrl);
            String szId = uri.getLastPathSegment();
            String apiUrl = String.format("https://i.instagram.com/api/v1/feed/reels_media/?reel_ids=highlight:%s", szId);
            fetchVideo(apiUrl, szUrl, nUrlSource, 0);
            return;
        }
        ANRequest.GetRequestBuilder builder = AndroidNetworking.get(szUrl);
        // The page is requested with desktop browser headers plus the session cookie, and the
        // reply is read as text to find the id.
        builder.addHeaders("User-agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/103.0.0.0 Safari/537.36");
        builder.addHeaders("accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9");
        builder.addHeaders("sec-ch-ua", "\".Not/A)Brand\";v=\"99\", \"Google Chrome\";v=\"103\", \"Chromium\";v=\"103\"");
        builder.addHeaders("ec-fetch-user", "?1");
        builder.addHeaders("sec-ch-ua-mobile", "?0");
        builder.addHeaders("sec-fetch-mode", "navigate");
        builder.addHeaders("sec-ch-ua-platform", "macOS");
        builder.addHeaders("viewport-width", "2056");
        builder.addHeaders("upgrade-insecure-requests", "1");
        builder.addHeaders("Cookie", GlobalSetting.COOKIE_INS);
        ANRequest mHttpRequest = builder.build();
        StringRequestListener mResponseCallback = new StringRequestListener() {
            @Override
            public void onResponse(String html) {
                try {
                    // read the user id from the story page and query its reels
                    String szPattern = "\"props\":\\{\"user\":\\{\"id\":\"";
                    Pattern p = Pattern.compile(szPattern);
                    Matcher matcher = p.matcher(html);
                    if (matcher.find()) {
                        int nPos = matcher.start();
                        int nChars = szPattern.length();
                        int nStartPos = nPos + nChars;
                        // The search for the closing quote starts inside the id; indexOf returns
                        // -1 when there is none, and the test below rejects that case.
                        int nEndPos = html.indexOf("\"", nStartPos);
                        if (nEndPos > 1 && nEndPos > nStartPos) {
                            int nIdStartPos = nStartPos - 2;
                            String reels_ids = html.substring(nIdStartPos, nEndPos);
                            // The id found becomes the reel_ids value, and the story link is kept
                            // as the trigger so fetchVideo can pick out the one item it names.
                            String szStoryUrl = String.format("https://i.instagram.com/api/v1/feed/reels_media/?reel_ids=%s", reels_ids);
                            UrlFragment.this.fetchVideo(szStoryUrl, szUrl, nUrlSource, 0);
                            return;
                        }
                    }
                    // no user id in the page, such as a login page
                    checkFailed();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Clearing the cookie before the recursive call sends it down the no-cookie
                    // branch, which prompts for login and reloads the stored cookie, so this call
                    // does not recurse again.
                    GlobalSetting.COOKIE_INS = "";
                    instagramStories(szUrl, nUrlSource);
                }
            }

            @Override
            public void onError(ANError info) {
                // Network errors end the check through checkFailed, which also clears szChkingUrl.
                checkFailed();
            }
        };
        mHttpRequest.getAsString(mResponseCallback);
    }

    /** Ends a check whose link could not be resolved: the progress closes and the same url can be checked again. */
    private void checkFailed() {
        mProgressDlg.closeProgressDlg();
        szChkingUrl = "";
        Utility.toastMakeError(mCtx, getResources().getString(R.string.analysis_fail));
    }

    /**
     * API links need a session cookie. Without it, only the login tip is shown after 1.5 s: there
     * is no locale choice here and no cookie reload. With a cookie, the link is used as both the
     * fetch url and the trigger url.
     */
    private void apiStoriesUrl(String szUrl) {
        if (Utility.isNullOrEmpty(GlobalSetting.COOKIE_INS)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProgressDlg.closeProgressDlg();
                    if (mDialogLoginInsTip != null && mDialogLoginInsTip.isShowing()) {
                        return;
                    }
                    mDialogLoginInsTip = new DialogLoginInsTip(mCtx);
                    mDialogLoginInsTip.showDialogView(((Activity) mCtx).getWindow().getDecorView());
                }
            }, 1500);
        } else {
            fetchVideo(szUrl, szUrl, 1, 0);
        }
    }

    private void fetchVideo(String szUrl) {
        String szOriginUrl = szUrl.replace("embed/", "");
        // fetch through the embed page, keeping the plain url as origin
        String szEmbedUrl = szOriginUrl.contains("/?") ? szOriginUrl.replace("?", "embed/?") : szOriginUrl.replace("?", "/embed/?");
        fetchVideo(szEmbedUrl, szOriginUrl, 1, 0);
    }

    /** A retry's answer gives the stored session back to the app. */
    private void restoreCookie(int retry) {
        // Retry 0 never cleared the cookie, so only later attempts reload it from SpUtils.
        if (retry > 0) {
            GlobalSetting.COOKIE_INS = SpUtils.getInsCookie(mCtx);
        }
    }

    /**
     * retry runs from 0 to 3. Error 0 and error 405 schedule the next attempt 2 s later until
     * retry reaches 3, so one link costs at most four requests. The callbacks close the progress
     * and clear szChkingUrl, and restore the cookie first so later checks see it.
     */
    private void fetchVideo(String szUrl, String szTriggerUrl, int nUrlSource, int retry) {
        // Every retry's request goes without the Instagram cookie; the stored session is taken back
        // once it answers, for the steps below and every later check.
        if (retry > 0) {
            GlobalSetting.COOKIE_INS = "";
        }
        FetchVideoUtils.sharedInstance(mCtx).fetchVideo(szUrl, new FetchVideoUtils.IDownloadFinisheCallback() {
            @Override
            public void onDownloadFinished(List<VideoHistoryModel> arraVideo) {
                restoreCookie(retry);
                mProgressDlg.closeProgressDlg();
                if (retry == 1) {
                    FirebaseUtils.logEvent(mCtx, "RESFAILED_RETRY_ONE_STARTOK");
                } else if (retry == 2) {
                    FirebaseUtils.logEvent(mCtx, "RESFAILED_RETRY_TWO_STARTOK");
                }
                // origin_url is what the download history is matched on later; it is the trigger
                // link when one is given, else the url actually fetched.
                for (VideoHistoryModel item : arraVideo) {
                    if (!Utility.isNullOrEmpty(szTriggerUrl)) {
                        item.origin_url = szTriggerUrl;
                    } else {
                        item.origin_url = szUrl;
                    }
                }
                List<VideoHistoryModel> tempRs = new ArrayList<>();
                // A story link names one item, but the reels API returns the whole reel. Only
                // items whose stories_item_pk appears in the link are kept, and the whole list is
                // kept when none match.
                if (Utility.isStoriesUrl(szTriggerUrl)) {
                    for (VideoHistoryModel item : arraVideo) {
                        String tmp = Utility.getSafeString(szTriggerUrl);
                        if (tmp.contains(item.stories_item_pk)) {
                            tempRs.add(item);
                        }
                    }
                    if (tempRs.size() == 0) {
                        tempRs.addAll(arraVideo);
                    }
                } else {
                    tempRs.addAll(arraVideo);
                }
                showDownloadDialog(tempRs);
                // Cleared only after the dialog or navigation has started, so a repeat of this
                // link in the meantime is still ignored.
                szChkingUrl = "";
            }

            @Override
            public void onDownloadFailed(int error) {
                restoreCookie(retry);
                // 0: resolve failed, 404: private video, 405: topic not exist, 406: private account, 407: linked to facebook, 408: private profile
                if (error != 0 && error != 405 && error != 406 &&
                        error != 408) {
                    // 404 gives the private-video toast and 407 the Facebook tip dialog; -1 and
                    // any other code only reach the progress close at the end.
                    if (error == 404) {
                        FirebaseUtils.logEvent(mCtx, "ERROR_NETWORK_ERROR");
                        String szErrorHtml = getResources().getString(R.string.video_is_private);
                        Toast.makeText(mCtx, szErrorHtml, Toast.LENGTH_LONG).show();
                    } else if (error == -1) {
                    } else if (error == 407) {
                        mDialogFbTip = new DialogFbTip(mCtx);
                        mDialogFbTip.showDialogView(((Activity) mCtx).getWindow().getDecorView());
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", szUrl);
                    if (error == 0) {
                        // Trace: retry 0 fails, then retry 1 runs without the cookie, then retry
                        // 2, then retry 3; a failure at retry 3 takes the stop branch below.
                        if (retry < 3) {
                            if (retry == 1) {
                                FirebaseUtils.logEvent(mCtx, "RESFAILED_RETRY_ONE");
                            } else if (retry == 2) {
                                // The cookie was restored just above, so this tests the stored
                                // session: a reel that still fails at retry 2 with a session stops
                                // early. The return skips the close at the end, so the broadcast
                                // makes mBrocastRecv close the progress.
                                if (Utility.isReelUrl(szUrl) && !Utility.isNullOrEmpty(GlobalSetting.COOKIE_INS)) {
                                    Utility.toastMakeError(mCtx, getResources().getString(R.string.analysis_fail));
                                    Intent intent = new Intent();
                                    intent.setAction("ACTION_CLOSE_INDICATOR");
                                    mCtx.sendBroadcast(intent);
                                    return;
                                }
                                FirebaseUtils.logEvent(mCtx, "RESFAILED_RETRY_TWO");
                            }
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // After a first attempt with a cookie the plain Instagram url
                                    // is fetched; the later retries, which go without it, fetch
                                    // the embed form from Utility.embedUrl.
                                    String szUrlNeedFetch = szUrl;
                                    // Only Instagram links change form between attempts; other
                                    // links are fetched again as they are.
                                    if (Utility.isInsUrl(szUrl)) {
                                        if (retry == 0 && !Utility.isNullOrEmpty(GlobalSetting.COOKIE_INS)) {
                                            szUrlNeedFetch = szUrlNeedFetch.replace("embed/", "");
                                        } else {
                                            szUrlNeedFetch = Utility.embedUrl(szUrl);
                                        }
                                    }
                                    fetchVideo(szUrlNeedFetch, szTriggerUrl, nUrlSource, retry + 1);
                                }
                            }, 2000);
                        } else {
                            FirebaseUtils.logEvent(mCtx, "RESFAILED_RETRY_THREE_STOP");
                            // Final failure: the flag is set, the failure is logged by url type,
                            // an ad may be shown, and the user gets the feedback chosen below.
                            SpUtils.setResolveFailOrUnknowUrl();
                            FirebaseUtils.logEvent(mCtx, "ERROR_RESOLVE_FAILED", bundle);
                            FirebaseUtils.logEvent(mCtx, "POST_RESOLVE_FAILED");
                            if (!GlobalSetting.isVip) {
                                boolean isLoadedFullScreenAndIsTop = GoogleAdsUtils.getInstance().isLoadedFullScreenAndIsTop();
                                if (isLoadedFullScreenAndIsTop) {
                                    FirebaseUtils.logEvent(mCtx, "ADS_FULLSCREEN_DISPLAY_RESOLVEFAILED");
                                    GoogleAdsUtils.getInstance().showAds();
                                }
                            }
                            Resources resource = mCtx.getResources();
                            // Reels get the no-login dialog when no session is stored, else only the
                            // analysis-failed toast. Every other url type gets the general
                            // resolve-fail tips.
                            boolean bShowResovleFailTips = true;
                            if (Utility.isStoriesUrl(szUrl)) {
                                FirebaseUtils.logEvent(mCtx, "POST_RESOLVE_FAILED_STORY");
                            } else if (Utility.isReelUrl(szUrl)) {
                                FirebaseUtils.logEvent(mCtx, "POST_RESOLVE_FAILED_REEL");
                                // The stored preference is read here, not the in-memory cookie, to
                                // decide whether to offer the free-reel login.
                                if (Utility.isNullOrEmpty(SpUtils.getInsCookie(mCtx))) {
                                    ViewUtils.showLoginWithFreeReel(mCtx, szTriggerUrl);
                                } else {
                                    String szInvalidUrlAddr = resource.getString(R.string.analysis_fail);
                                    Toast.makeText(mCtx, szInvalidUrlAddr, Toast.LENGTH_LONG).show();
                                }
                                bShowResovleFailTips = false;
                            } else if (szUrl.contains("instagram.com/tv")) {
                                FirebaseUtils.logEvent(mCtx, "POST_RESOLVE_FAILED_TV");
                            } else if (szUrl.contains("instagram.com/p")) {
                                FirebaseUtils.logEvent(mCtx, "POST_RESOLVE_FAILED_NORMAL");
                            } else {
                                FirebaseUtils.logEvent(mCtx, "POST_RESOLVE_FAILED_OTHER");
                            }
                            if (bShowResovleFailTips) {
                                String szInvalidUrlAddr = resource.getString(R.string.resolve_fail_tips);
                                Toast.makeText(mCtx, szInvalidUrlAddr, Toast.LENGTH_LONG).show();
                            }
                        }
                    } else if (error == 405) {
                        // Error 405 retries the same url without switching forms, using the same 2
                        // s delay and retry limit, and ends with the topic-not-exist toast.
                        if (retry < 3) {
                            if (retry == 1) {
                                FirebaseUtils.logEvent(mCtx, "RESFAILED_RETRY_ONE");
                            } else if (retry == 2) {
                                // The reel early stop here closes the progress directly instead of
                                // broadcasting.
                                if (Utility.isReelUrl(szUrl) && !Utility.isNullOrEmpty(GlobalSetting.COOKIE_INS)) {
                                    mProgressDlg.closeProgressDlg();
                                    Utility.toastMakeError(mCtx, getResources().getString(R.string.analysis_fail));
                                    return;
                                }
                                FirebaseUtils.logEvent(mCtx, "RESFAILED_RETRY_TWO");
                            }
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fetchVideo(szUrl, szTriggerUrl, nUrlSource, retry + 1);
                                }
                            }, 2000);
                        } else {
                            FirebaseUtils.logEvent(mCtx, "RESFAILED_RETRY_THREE_STOP");
                            FirebaseUtils.logEvent(mCtx, "ERROR_TOPIC_NOT_EXIST");
                            String szErrorHtml = StringUtils.getRsString(mCtx, "topic_not_exist");
                            Toast.makeText(mCtx, szErrorHtml, Toast.LENGTH_LONG).show();
                        }
                    } else if (error == 406) {
                        FirebaseUtils.logEvent(mCtx, "ERROR_PRIVATE_ACCOUNT", bundle);
                        FirebaseUtils.logEvent(mCtx, "PRIVATEPOST_DLG_DISPLAY");
                        String szOK = getResources().getString(R.string.ok_1).replace("!", "");
                        // The private-account dialog's button opens the link in WebActivity with
                        // the title "instagram".
                        new AlertDialog.Builder(mCtx).setMessage(R.string.private_account_tips)
                                .setPositiveButton(szOK,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                FirebaseUtils.logEvent(mCtx, "PRIVATEPOST_DLG_CLICK");
                                                WebActivity.navThis(mCtx, szUrl, "instagram");
                                            }
                                        }).create().show();
                    } else if (error == 408) {
                        FirebaseUtils.logEvent(mCtx, "ERROR_PRIVATE_PROFILE", bundle);
                        String szErrorHtml = StringUtils.getRsString(mCtx, "profile_link");
                        Utility.toastMakeSystem(mCtx, szErrorHtml);
                    }
                    // Reached by every 0/405/406/408 failure except the two early returns,
                    // including attempts that have just scheduled a retry. So each of those failed
                    // attempts is reported, with the page html held in
                    // GlobalSetting.szCurrentHtml.
                    szChkingUrl = "";
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DataViewModel.sharedInstance().resolveFailUrl(szUrl, 1, Utility.getAppVersion(mCtx), GlobalSetting.szCurrentHtml);
                        }
                    }).start();
                }
                // Runs after every failure branch except the two early returns.
                mProgressDlg.closeProgressDlg();
            }
        });
    }

    /**
     * Uses the first item to decide: it is checked against the history by origin_url, because the
     * fetched link can differ from the one that was typed. Multi-media results go to navDownload
     * as a list, and single ones as one item or to the Facebook dialog.
     */
    private void showDownloadDialog(List<VideoHistoryModel> arrayHistory) {
        FirebaseUtils.logEvent(mCtx, "HOME_DOWNLOAD_GETINFO_SUCCESS");
        // An empty result ends silently after the success event has been logged.
        if (arrayHistory.size() == 0) {
            return;
        }
        VideoHistoryModel item = arrayHistory.get(0);
        boolean hasTheMedia = DbViewModel.sharedInstance().hasBeenDownloaded(item.origin_url);
        if (hasTheMedia) {
            String szMsg = mCtx.getResources().getString(R.string.video_has_downloaded);
            Utility.toastMakeError(mCtx, szMsg);
            return;
        }
        // mCtx is cast to MainActivity, so this fragment has to be hosted by MainActivity.
        if (item.is_multiply_media) {
            ((MainActivity) mCtx).navDownload(arrayHistory);
        } else {
            FirebaseUtils.logEvent(mCtx, "HOME_MEDIAINFO_VIDEO_ONE");
            // Dismisses any download dialog still open from an earlier check.
            if (mDialogDownload != null && mDialogDownload.getDlg().isShowing()) {
                mDialogDownload.dismiss();
            }
            if (VideoHistoryModel.MEDIA_TYPE_IMAGE.equals(item.media_type)) {
                FirebaseUtils.logEvent(mCtx, "HOME_MEDIAINFO_PHOTO_ONE");
            }
            if (item.isFbUrl()) {
                DialogFacebookDownload.showDialog(mCtx, "", "", arrayHistory);
            } else {
                ((MainActivity) mCtx).navDownload(arrayHistory.get(0));
            }
        }
    }

    /**
     * The download row forwards clicks to btn_download, and the paste icon pastes and checks at
     * once (true). The login button opens InsLoginWebActivity with true.
     */
    private void initPackage5_6() {
        if (ll_download != null) {
            ll_download.setOnClickListener(v -> btn_download.performClick());
        }
        if (btn_login != null) {
            btn_login.setOnClickListener(v -> {
                InsLoginWebActivity.navThis(mCtx, true);
            });
        }
        ImageView img_paste = view.findViewById(R.id.img_paste);
        if (img_paste != null) {
            img_paste.setOnClickListener(v -> btn_past_onClicked(true));
        }
        hiddenOrShowInsLogin();
    }

    /**
     * Shows the login prompt only while no Instagram cookie is held, and only for packages 5 and
     * 6.
     */
    public void hiddenOrShowInsLogin() {
        if (PackageConfigUtils.isPackage5() || PackageConfigUtils.isPackage6()) {
            if (ll_login_ins_container != null) {
                if (Utility.isNullOrEmpty(GlobalSetting.COOKIE_INS)) {
                    ll_login_ins_container.setVisibility(View.VISIBLE);
                } else {
                    ll_login_ins_container.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the latest download only if it was created within 30 minutes (1,800,000 ms). For
     * example, created at 10:00:00 and now 10:20:00 is 1,200,000 ms, so it is shown; at 10:31 it
     * is not. A create_time that fails to parse leaves the list empty.
     */
    private void initLastestItemView() {
        mArrayDatas = new ArrayList<>();
        VideoHistoryModel lastestVideoHistory = DbViewModel.sharedInstance().queryLastestVideoHistory();
        if (lastestVideoHistory != null) {
            // only show the latest item when it was created within the last 30 minutes
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date history_time = sdf.parse(lastestVideoHistory.create_time);
                long cur_time = new Date().getTime();
                long v_time = cur_time - history_time.getTime();
                long time = 1000 * 60 * 30;
                if (v_time < time) {
                    mArrayDatas.add(lastestVideoHistory);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        mAdapterVideoHistory = new DownloadFragment.VideoHistoryAdapter(mCtx, mArrayDatas, view, true, mDownloadFragment);
        LinearLayoutManager mlinearLayoutMngr = new LinearLayoutManager(mCtx);
        rv_lastest.setLayoutManager(mlinearLayoutMngr);
        rv_lastest.setAdapter(mAdapterVideoHistory);
        setItemVisibile();
    }

    /**
     * An empty list shows the how-to-use panel and recomputes the login prompt. Otherwise the item
     * is shown, and for packages 5/6 the login prompt is hidden while that download is unfinished
     * (is_download_finished != 1).
     */
    private void setItemVisibile() {
        if (mArrayDatas.size() == 0) {
            ll_how_to_use.setVisibility(View.VISIBLE);
            ll_item_container.setVisibility(View.GONE);
            hiddenOrShowInsLogin();
        } else {
            ll_how_to_use.setVisibility(View.GONE);
            ll_item_container.setVisibility(View.VISIBLE);
            if (PackageConfigUtils.isPackage5() || PackageConfigUtils.isPackage6()) {
                if (mArrayDatas.get(0).is_download_finished != 1) {
                    ll_login_ins_container.setVisibility(View.GONE);
                }
            }
        }
    }

    public boolean isShowDialogFreeStory() {
        if (mDialogFreeStory != null && mDialogFreeStory.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Puts the first clip item's text into the field and checks it only when the argument is true.
     * With no clip a toast explains; a clip whose first item has no text changes nothing.
     */
    public void btn_past_onClicked(boolean amIClikcing) {
        ClipboardManager cmb = (ClipboardManager) mCtx.getSystemService(Activity.CLIPBOARD_SERVICE);
        if (cmb.hasPrimaryClip()) {
            ClipData cd = cmb.getPrimaryClip();
            if (cd != null && cd.getItemCount() > 0) {
                ClipData.Item item = cd.getItemAt(0);
                if (item.getText() != null) {
                    String urlStr = item.getText().toString();
                    et_url.setText(urlStr);
                    if (amIClikcing) {
                        checkUrl();
                    }
                }
            }
        } else {
            String szMessgage = StringUtils.getRsString(mCtx, "clipboard_no_data");
            Toast.makeText(mCtx, szMessgage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void initData(View rootView) {
        // The field is filled with the last checked link before urlFromShared runs, so a shared
        // link equal to it is not checked a second time.
        String szUrl = DbViewModel.sharedInstance().getParamValue(DbViewModel.PN_AUTO_CHECKED_LAST_URL);
        et_url.setText(szUrl);
        urlFromShared(propertySharedUrl);
        initLastestItemView();
    }

    /**
     * Receives page html from a WebView script and only writes it to the log under TAG.
     */
    public final class IJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            Log.i(TAG, html);
        }
    }

    /**
     * Returns the field text normalized as checkUrl does (line breaks removed), or "" before the
     * views exist.
     */
    public String getTextUrl() {
        if (et_url == null) {
            return "";
        }
        String szText = et_url.getText().toString().replace("\n", "");
        return szText;
    }

    public void setDownloadFragment(DownloadFragment df) {
        mDownloadFragment = df;
    }

    /**
     * Reads through the application context, so the title is available even before the fragment is
     * attached.
     */
    @Override
    public String getTitle() {
        String szTitle = "";
        if (PackageConfigUtils.isPackage6()) {
            szTitle = MyApplication.getContext().getResources().getString(R.string.p6_home);
        } else {
            szTitle = MyApplication.getContext().getResources().getString(R.string.download);
        }
        return szTitle;
    }

    /**
     * Closes the progress when fetchVideo broadcasts ACTION_CLOSE_INDICATOR on its early reel
     * stop.
     */
    public BroadcastReceiver mBrocastRecv = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_CLOSE_INDICATOR".equals(action)) {
                mProgressDlg.closeProgressDlg();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same mCtx that registered the receiver in initControl; an unregister without a matching
        // register throws IllegalArgumentException.
        mCtx.unregisterReceiver(mBrocastRecv);
    }

    /**
     * The same history_id replaces index 0 and sends the "progress" payload for a partial rebind.
     * A different id replaces the item with a full rebind, and an empty list inserts. It returns
     * early before initData has created the list.
     */
    public void refreshLastestItemView(VideoHistoryModel model) {
        if (mArrayDatas == null) {
            return;
        }
        if (mArrayDatas.size() > 0) {
            if (mArrayDatas.get(0).history_id.equals(model.history_id)) {
                mArrayDatas.set(0, model);
                mAdapterVideoHistory.notifyItemChanged(0, "progress");
            } else {
                mArrayDatas.clear();
                mArrayDatas.add(model);
                mAdapterVideoHistory.notifyItemChanged(0);
            }
        } else {
            mArrayDatas.clear();
            mArrayDatas.add(model);
            mAdapterVideoHistory.notifyItemInserted(0);
        }
        setItemVisibile();
    }

    public void startDownload(VideoHistoryModel model) {
        // Adds or moves this model's user to the front of the avatar row (package 9 only).
        insertUserItem(model, 0);
    }

    /**
     * Clears the item only when the removed model is the one shown; otherwise only the visibility
     * is recomputed.
     */
    public void removeLastestItemView(VideoHistoryModel model) {
        if (mArrayDatas.size() > 0) {
            if (mArrayDatas.get(0).history_id.equals(model.history_id)) {
                mArrayDatas.clear();
                mAdapterVideoHistory.notifyItemRemoved(0);
                ll_item_container.setVisibility(View.GONE);
            }
        }
        setItemVisibile();
    }

    /**
     * The ad shows only when every condition holds: not VIP, a template, the new-user flag set, a
     * non-English locale, not package 8 and an ad available. Showing it hides the how-to-use and
     * login panels and preloads the next ad. English users see no change here.
     */
    public void showNativeAds() {
        if (GlobalSetting.isVip) {
            return;
        }
        if (template == null) {
            return;
        }
        Locale locale = Locale.getDefault();
        boolean bLanguageEN = locale.getLanguage().startsWith("en");
        if (SpUtils.getValue(ConstValue.KEY_NEW_USER_20231130)) {
            if (!bLanguageEN) {
                if (PackageConfigUtils.isPackage8()) {
                    return;
                }
                UnifiedNativeAd mAdMoble = GoogleAdsUtils.getInstance().getUnifiedNativeAd(true);
                if (mAdMoble != null) {
                    FirebaseUtils.logEvent(mCtx, "ADS_NATIVE_HOME_DISPLAY");
                    template.setVisibility(View.VISIBLE);
                    ll_how_to_use.setVisibility(View.GONE);
                    if (ll_login_ins_container != null) {
                        ll_login_ins_container.setVisibility(View.GONE);
                    }
                    MediaView mediaView = template.findViewById(R.id.media_view);
                    mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
                    ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
                    NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(colorDrawable).build();
                    template.setStyles(styles);
                    template.setNativeAd(mAdMoble);
                    GoogleAdsUtils.getInstance().loadNextNativeAds(mCtx, true);
                } else {
                    template.setVisibility(View.GONE);
                    FirebaseUtils.logEvent(mCtx, "ADS_NATIVE_HOME_NOADSDISPLAY");
                }
            }
        }
    }

    public void hiddenAds() {
        template.setVisibility(View.GONE);
    }

    /**
     * Hides the ad and latest item to give the how-to-use panel the space; a missing context
     * returns before any view is touched.
     */
    public void showHowToUse(boolean anim) {
        if (mCtx == null) {
            return;
        }
        mIsTempShowHowToUse = true;
        template.setVisibility(View.GONE);
        ll_item_container.setVisibility(View.GONE);
        ll_how_to_use.setVisibility(View.VISIBLE);
        if (anim) {
            Animation howToUse = AnimationUtils.loadAnimation(mCtx, R.anim.unzoom_in);
            ll_how_to_use.startAnimation(howToUse);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Non-OK results and other request codes only pass through to super.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 256) {
                if (data != null) {
                    FirebaseUtils.logEvent(mCtx, "HOME_BINDINSTAGRAM_SUCCESS");
                    // Code 256 carries the login cookie, which is kept in memory and in
                    // preferences. The link in the field is then checked again if it is supported
                    // and not yet downloaded.
                    GlobalSetting.COOKIE_INS = data.getStringExtra("cookie");
                    SpUtils.setInsCookie(mCtx, GlobalSetting.COOKIE_INS);
                    if (et_url != null) {
                        String szUrl = et_url.getText().toString();
                        boolean hasHistories = DbViewModel.sharedInstance().hasBeenDownloaded(szUrl);
                        if (Utility.isSupportUrl(szUrl) && !hasHistories) {
                            checkUrl();
                        }
                    }
                    hiddenOrShowInsLogin();
                } else {
                    // An OK result without data shows the why-login dialog unless the flag was
                    // false, and the flag is reset to true, so a false value skips the dialog just
                    // once.
                    if (GlobalSetting.isNeedShowWhyToLogin) {
                        String szUrl = "";
                        if (et_url != null) {
                            szUrl = et_url.getText().toString();
                        }
                        new DialogWhyLoginIns(mCtx).showDialogView(szUrl);
                    }
                    GlobalSetting.isNeedShowWhyToLogin = true;
                }
            } else if (requestCode == 274) {
                // Code 274 only refreshes the login prompt.
                hiddenOrShowInsLogin();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onFragmentClicked() {
    }

    /**
     * Only after at least one successful download and with a loaded interstitial: the progress
     * flashes for 300 ms before the ad is shown.
     */
    private void showAdsForResolveFailed() {
        final int nShowAdsFrom = DbViewModel.sharedInstance().getIntParamValue(DbViewModel.PN_SUCCESS_DOWNLOAD_TIMES);
        if (nShowAdsFrom > 0) {
            if (GoogleAdsUtils.getInstance().isInterstitialAdLoaded()) {
                if (mProgressDlg != null) {
                    mProgressDlg.showDialog("");
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDlg != null) {
                            mProgressDlg.closeProgressDlg();
                        }
                        GoogleAdsUtils.getInstance().showAds();
                    }
                }, 300);
            }
        }
    }

    public void dismissFreeStory() {
        if (mDialogFreeStory != null && mDialogFreeStory.isShowing()) {
            mDialogFreeStory.dismiss();
        }
    }

    public void refreshItemForMediaTags(VideoHistoryModel item) {
        if (mArrayDatas.size() > 0) {
            VideoHistoryModel album = mArrayDatas.get(0);
            if (item.history_id.equals(album.history_id)) {
                // The title is replaced by the tags as well, so the latest item shows the new
                // tags.
                album.media_tags = item.media_tags;
                album.title = album.media_tags;
                mAdapterVideoHistory.notifyDataSetChanged();
            }
        }
    }

    /**
     * Dismisses the first dialog that is showing, in a fixed order, and returns true; only one
     * dialog is closed per call.
     */
    public boolean isShowingDownloadDialog() {
        if (mDialogDownload != null && mDialogDownload.isShowing()) {
            mDialogDownload.dismiss();
            return true;
        }
        if (mDialogFbTip != null && mDialogFbTip.isShowing()) {
            mDialogFbTip.dismiss();
            return true;
        }
        if (mDialogLoginInsTip != null && mDialogLoginInsTip.isShowing()) {
            mDialogLoginInsTip.dismiss();
            return true;
        }
        if (mDialogFreeStory != null && mDialogFreeStory.isShowing()) {
            mDialogFreeStory.dismiss();
            return true;
        }

        return false;
    }

    public void onTabBarSelected() {
        showNativeAds();
    }

    /**
     * The row is built once: if it already has children (including ones added by startDownload),
     * nothing is reloaded. Otherwise the row is shown only when there are histories, and each is
     * appended in query order.
     */
    private void refreshLastestInsUser() {
        if (PackageConfigUtils.isPackage9()) {
            if (ll_user_item_container.getChildCount() > 0) {
                return;
            }
            LinearLayout ll_user_container = (LinearLayout) findLinearLayoutViewById(R.id.ll_user_container);
            List<VideoHistoryModel> arrayVideoHistorys = DbViewModel.sharedInstance().arrayVideoHistorys(1, 3, -1);
            if (arrayVideoHistorys.size() > 0) {
                ll_user_container.setVisibility(View.VISIBLE);
            } else {
                ll_user_container.setVisibility(View.GONE);
            }
            ll_user_item_container.removeAllViews();
            VideoHistoryModel item;
            for (int i = 0; i < arrayVideoHistorys.size(); i++) {
                item = arrayVideoHistorys.get(i);
                insertUserItem(item, -1);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The ad and avatar row are refreshed before super.onResume runs.
        showNativeAds();
        refreshLastestInsUser();
        super.onResume();
    }

    /**
     * needDelay true skips the equal-text check in urlFromShared, so a shared link that is already
     * in the field is still checked.
     */
    public void toAnalysisUrl(boolean needDelay) {
        if (propertySharedUrl != null) {
            urlFromShared(propertySharedUrl, needDelay);
        }
    }

    private void urlFromShared(String szUrl) {
        urlFromShared(szUrl, false);
    }

    private void urlFromShared(String szUrl, boolean needDelay) {
        // While a check is in flight, nothing is done and propertySharedUrl stays set for a later
        // toAnalysisUrl.
        if (!TextUtils.isEmpty(szChkingUrl)) {
            return;
        }
        if (et_url == null || TextUtils.isEmpty(szUrl)) {
            return;
        }
        // Without a delay, a link equal to the field text is skipped; it also keeps
        // propertySharedUrl.
        if (!needDelay) {
            String szTmp = et_url.getText().toString().replace("\n", "");
            if (szTmp.equals(szUrl)) {
                return;
            }
        }
        et_url.setText(szUrl);
        checkUrl();
        // Cleared only after the check has started, so the same share is not processed twice.
        propertySharedUrl = null;
    }

    /**
     * Gate used by checkUrl for packages 5 and 6; a denied permission stops the check silently.
     */
    private boolean hasWritePermission() {
        return ContextCompat.checkSelfPermission(mCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public View setView(LayoutInflater inflater) {
        // xUtils inflates the @ContentView layout with no parent and fills the @ViewInject fields
        // of this fragment.
        return x.view().inject(this, inflater, null);
    }

}
