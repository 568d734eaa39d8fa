/*
 * Shows a dialog that loads a fixed web page in a WebView, injects a bundled script after each
 * finished load, and turns what the page reports into a download request. The script reports back
 * through the navAction bridge with an encoded string, and the text after "url=" becomes
 * mszVideoUrl. An intercepted navigation containing "video/mp4" sets the same link. Either route
 * builds mCurrentVideoHistoryModel, which the download button sends out as an
 * ACTION_START_DOWNLOAD_INS broadcast. Progress and failure broadcasts come back to
 * mBroadcastRecv, which rewrites the button text or arms a retry, and dismissing the dialog
 * unregisters it. showDialogView(String) must run first, since it finds every view the other
 * methods use.
 */
package com.belraria.videodownloader.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.InsLoginWebActivity;
import com.belraria.videodownloader.activity.WebActivity;
import com.belraria.videodownloader.thirdpackage.customview.WhorlView;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DialogFreeReel extends BaseDialogView {
    /**
     * Link given to showDialogView; it is shown in tv_url, stored as origin_url on every model,
     * and substituted for {{url}} in the injected script.
     */
    public String mszUrl = "";
    /**
     * Direct video link, taken from the bridge message or from an intercepted mp4 navigation; the
     * latest one wins.
     */
    public String mszVideoUrl = "";

    //web view
    public WebView webview;
    public TextView tv_download;
    public TextView tv_progress;
    public CardView cv_download;
    public LinearLayout ll_progress_container;

    /**
     * Video the button currently targets; it stays null until the page reports a video, and the
     * receiver matches incoming progress against its video_url.
     */
    public VideoHistoryModel mCurrentVideoHistoryModel;

    /**
     * Searched by stories_item_id when the page calls the bridge's startDownload.
     */
    public List<VideoHistoryModel> mArrayDatas = new ArrayList<>();

    /**
     * Highest page-load percentage seen so far, so the label never moves backwards.
     */
    public int nLastProgress = 0;
    /**
     * Set whenever mBroadcastRecv is registered; the private startDownload() skips registering
     * again, and the dismiss listener unregisters only when it is true.
     */
    public boolean isRegisterRecv = false;

    /**
     * Set by a failure broadcast; from then on every tap on the download button sends a retry
     * broadcast instead of a fresh start.
     */
    public boolean bIsRetry = false;

    /**
     * Listens for downloader broadcasts: progress for the current video becomes the button text,
     * and a failure re-enables the button for a retry.
     */
    public BroadcastReceiver mBroadcastRecv = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_DOWNLOAD_PROGRESS".equals(intent.getAction())) {
                VideoHistoryModel videoHistoryModel = (VideoHistoryModel) intent.getSerializableExtra("videoInfo");
                // Progress for any other video is ignored by comparing video URLs.
                if (videoHistoryModel.video_url.equals(mCurrentVideoHistoryModel.video_url)) {
                    // has_download_percent is a fraction: 0.425 times 100 is 42.5, shown as
                    // "42.5%" with the default locale's decimal mark.
                    String percentageStr = String.format("%.1f%%", videoHistoryModel.has_download_percent * 100);
                    // A finished download replaces the percentage with the localized done text.
                    if (videoHistoryModel.is_download_finished == 1) {
                        FirebaseUtils.logEvent(mCtx, "REEL_WEBVIEWDLG_DOWNLOAD_SUCCESS");
                        percentageStr = mCtx.getResources().getString(R.string.p6_has_download);
                    }
                    updateDownloadProgress(percentageStr);
                }
            } else if ("ACTION_DOWNLOAD_FAIL".equals(intent.getAction())) {
                // The click handler disabled the button, so a failure must enable it again; the
                // next tap then goes down the retry branch.
                bIsRetry = true;
                tv_download.setEnabled(true);
            }
        }
    };

    public DialogFreeReel(Context ctx) {
        super(ctx);
    }

    //set up the web view and its js bridge
    private void initData() {
        // Both the injected script and the navAction bridge need JavaScript on.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setVisibility(View.VISIBLE);
        // Exposed to page scripts as navAction. Its methods run on a WebView background thread,
        // not the UI thread.
        webview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onGetReelVideos(final String strMsg) {
                FirebaseUtils.logEvent(mCtx, "REEL_WEBVIEWDLG_LOADED");
                // The message is URL-decoded, and only the text after the first "url=" is kept:
                // "abc?url=v.mp4" yields "v.mp4".
                String szVideoUrl = Uri.decode(Utility.getSafeString(strMsg));
                int index = szVideoUrl.indexOf("url=");
                // A message that starts with "url=" (index 0) or lacks it leaves mszVideoUrl
                // unchanged, so the model below reuses the previous link or the empty default.
                if (index > 0) {
                    mszVideoUrl = szVideoUrl.substring(index + 4);
                }

                // Each message builds a new model with a fresh GUID, and the video link doubles as
                // the thumbnail URL.
                mCurrentVideoHistoryModel = new VideoHistoryModel();
                mCurrentVideoHistoryModel.history_id = Utility.getGUID();
                mCurrentVideoHistoryModel.media_type = VideoHistoryModel.MEDIA_TYPE_MP4;
                mCurrentVideoHistoryModel.video_url = mszVideoUrl;
                mCurrentVideoHistoryModel.thumb_url = mCurrentVideoHistoryModel.video_url;
                mCurrentVideoHistoryModel.origin_url = mszUrl;

                ((Activity) mCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread, which needs mCtx to be an Activity for the cast
                        // above. It hides the loading panel and shows the download button enabled
                        // in its active colour.
                        ll_progress_container.setVisibility(View.INVISIBLE);
                        webview.setVisibility(View.VISIBLE);
                        tv_download.setVisibility(View.VISIBLE);
                        tv_download.setEnabled(true);
                        cv_download.setCardBackgroundColor(Color.parseColor("#EC5771"));
                    }
                });
            }

            //click callback from the injected js
            @JavascriptInterface
            public void startDownload(final String id) {
                // Finds the item whose stories_item_id equals the id sent by the page; an unknown
                // id does nothing.
                VideoHistoryModel videoHistoryModel = null;
                for (VideoHistoryModel historyModel : mArrayDatas) {
                    if (id.equals(historyModel.stories_item_id)) {
                        videoHistoryModel = historyModel;
                        break;
                    }
                }

                if (videoHistoryModel != null) {
                    FirebaseUtils.logEvent(mCtx, "STORY_WEBVIEW_DOWNLOAD");
                    videoHistoryModel.origin_url = mszUrl;
                    mCurrentVideoHistoryModel = videoHistoryModel;

                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("ACTION_DOWNLOAD_PROGRESS");
                    mCtx.registerReceiver(mBroadcastRecv, intentFilter);
                    isRegisterRecv = true;

                    // Hands the chosen model to the downloader by broadcast, then resets the
                    // button text to "0%".
                    Intent intent = new Intent();
                    intent.setAction("ACTION_START_DOWNLOAD_INS");
                    intent.putExtra("videoInfo", videoHistoryModel);
                    mCtx.sendBroadcast(intent);

                    String percentage = "0%";
                    updateDownloadProgress(percentage);
                }
            }
        }, "navAction");


        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Keeps the maximum: reports of 40, 30 and 70 show 40%, 40% and 70%.
                if (newProgress > nLastProgress)
                    nLastProgress = newProgress;
                tv_progress.setText(String.format("%d%%", nLastProgress));
                // The loading panel hides once progress reaches 99 or more, not only at 100.
                if (newProgress >= 99) {
                    ll_progress_container.setVisibility(View.INVISIBLE);
                }
            }
        });

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            // A URL containing "google" in any case opens in WebActivity and is blocked here. A
            // URL containing "video/mp4" starts a download but still loads in the WebView, since
            // false is returned.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();

                if (uri != null) {
                    String strUrl = Utility.getSafeString(uri.toString());
                    if (strUrl.toLowerCase().contains("google")) {
                        WebActivity.navThis(mCtx, strUrl, "");
                        return true;
                    }

                    if (strUrl.contains("video/mp4")) {
                        mszVideoUrl = strUrl;
                        overrideUrlDownload();
                    }
                }
                return false;
            }

            // Injects the script again after each finished load, so every new page in the WebView
            // gets it.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                injectJsEvent();
            }
        });
    }

    /**
     * Reads the bundled script from assets, fills in the escaped dialog URL, and runs it in the
     * current page. On a read error the script stays empty, and the empty script is still
     * evaluated.
     */
    public void injectJsEvent() {
        if (Utility.isNullOrEmpty("free_reel.js"))
            return;


        String jsScript = "";
        try (InputStream is = mCtx.getAssets().open("js/free_reel.js")) {
            byte[] bt = new byte[is.available()];
            is.read(bt);
            jsScript = new String(bt);
            // Each "{{url}}" placeholder is replaced with the escaped URL, so quotes and line
            // breaks in it stay inside a JS string literal.
            jsScript = jsScript.replace("{{url}}", escapeJsString(mszUrl));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The script's return value is ignored.
        webview.evaluateJavascript("javascript:" + jsScript, new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String s) {

            }

        });

    }

    private static String escapeJsString(String value) {
        String src = Utility.getSafeString(value);
        StringBuilder sb = new StringBuilder(src.length() + 16);
        for (int i = 0; i < src.length(); i++) {
            char c = src.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '`': sb.append("\\`"); break;
                case '$': sb.append("\\$"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '<': sb.append("\\u003C"); break;
                case '>': sb.append("\\u003E"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04X", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * Builds a fresh model for the intercepted link, then goes through the button's click handler.
     * Logging, disabling and the retry choice therefore match a user tap.
     */
    private void overrideUrlDownload() {
        mCurrentVideoHistoryModel = new VideoHistoryModel();
        mCurrentVideoHistoryModel.history_id = Utility.getGUID();
        mCurrentVideoHistoryModel.media_type = VideoHistoryModel.MEDIA_TYPE_MP4;
        mCurrentVideoHistoryModel.video_url = mszVideoUrl;
        mCurrentVideoHistoryModel.thumb_url = mCurrentVideoHistoryModel.video_url;
        mCurrentVideoHistoryModel.origin_url = mszUrl;
        tv_download.performClick();
    }

    /**
     * Does nothing until a video has been reported. It registers for both progress and failure
     * broadcasts once, then sends the model to the downloader and shows "0%".
     */
    private void startDownload() {
        if (mCurrentVideoHistoryModel == null)
            return;

        if (!isRegisterRecv) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_DOWNLOAD_PROGRESS");
            intentFilter.addAction("ACTION_DOWNLOAD_FAIL");
            mCtx.registerReceiver(mBroadcastRecv, intentFilter);
            isRegisterRecv = true;
        }

        Intent intent = new Intent();
        intent.setAction("ACTION_START_DOWNLOAD_INS");
        intent.putExtra("videoInfo", mCurrentVideoHistoryModel);
        mCtx.sendBroadcast(intent);

        String percentage = "0%";
        updateDownloadProgress(percentage);
    }

    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.dialog_free_reel, null);
    }

    /**
     * Shows the dialog, then finds every view, starts loading the page and installs the WebView
     * callbacks.
     */
    public void showDialogView(String szUrl) {
        super.showDialogView();

        // If mView is null after the base call, none of the setup below happens.
        if (mView == null) {
            return;
        }

        FirebaseUtils.logEvent(mCtx, "REEL_WEBVIEWDLG_DISPLAY");
        mDlg.setCanceledOnTouchOutside(false);
        // However the dialog closes, its download progress is no longer shown.
        mDlg.setOnDismissListener(dialog -> {
            if (isRegisterRecv) {
                mCtx.unregisterReceiver(mBroadcastRecv);
                isRegisterRecv = false;
            }
        });
        // Stored before tv_url and the injected script read it.
        mszUrl = szUrl;

        ImageView img_close = (ImageView) mView.findViewById(R.id.img_close);
        img_close.setOnClickListener(view -> {
            dismiss();
        });

        Button btn_login = (Button) mView.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(view -> {
            FirebaseUtils.logEvent(mCtx, "REEL_WEBVIEWDLG_LOGIN");
            // This dialog closes before the login screen opens, so its receiver is released first.
            dismiss();
            InsLoginWebActivity.navThis(mCtx, false);
        });

        //set dialog width to the screen width
        Resources resources = mCtx.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        LinearLayout ll_container = mView.findViewById(R.id.ll_container);
        ViewGroup.LayoutParams params = ll_container.getLayoutParams();
        params.width = dm.widthPixels;

        ll_progress_container = mView.findViewById(R.id.ll_progress_container);
        tv_progress = mView.findViewById(R.id.tv_progress);

        webview = mView.findViewById(R.id.webview);
        cv_download = mView.findViewById(R.id.cv_download);
        tv_download = mView.findViewById(R.id.tv_download);

        TextView tv_url = mView.findViewById(R.id.tv_url);
        tv_url.setText(mszUrl);

        ll_progress_container.setVisibility(View.INVISIBLE);

        WhorlView whorlView = mView.findViewById(R.id.whorlView);
        whorlView.start();

        webview.setVisibility(View.INVISIBLE);
        webview.loadUrl("https://instavideosave.net/");
        ll_progress_container.setVisibility(View.VISIBLE);

        // Disables the button until a failure broadcast re-enables it. After any failure, taps
        // resend the current model as ACTION_START_DOWNLOAD_RETRY instead of starting fresh.
        tv_download.setOnClickListener(view -> {
            FirebaseUtils.logEvent(mCtx, "REEL_WEBVIEWDLG_DOWNLOAD_START");
            tv_download.setEnabled(false);

            if (bIsRetry) {

                Intent intent = new Intent();
                intent.setAction("ACTION_START_DOWNLOAD_RETRY");
                intent.putExtra("videoInfo", mCurrentVideoHistoryModel);
                mCtx.sendBroadcast(intent);
            } else {
                startDownload();
            }
        });

        // Runs last, after the fields it uses have been found.
        initData();
    }

    /**
     * Progress is shown as the download button's own text.
     */
    public void updateDownloadProgress(String s) {
        tv_download.setText(s);
    }
}
