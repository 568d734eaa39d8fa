/*
 * Loads a third-party save-stories page for the user named in a stories address into a WebView,
 * injects an asset script into it and exposes a "navAction" JavaScript bridge through which the
 * page reports item clicks, download requests and button ids. A click builds a VideoHistoryModel
 * and opens the stories screen. A download request, from the bridge or from the WebView's own
 * download listener, registers mBroadcastRecv, broadcasts ACTION_START_DOWNLOAD_INS with the model
 * and writes "0%" onto the page. Progress broadcasts for the current model are then written back
 * into the page through a second asset script. loadUrl must run before the page loads, because the
 * progress views it sets are used by the load callbacks.
 */
package com.belraria.videodownloader.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.StoriesActivity;
import com.belraria.videodownloader.activity.WebActivity;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class WebviewFreeLoginNew {
    public final String TAG = WebviewFreeLogin.class.getName();
    public Context mCtx;
    public WebView webview;
    public LinearLayout ll_progress_container;
    public TextView tv_progress;
    public List<VideoHistoryModel> mArrayDatas = new ArrayList<VideoHistoryModel>();
    /**
     * Highest load percent seen so far; onProgressChanged only ever raises it.
     */
    public int nLastProgress = 0;
    /**
     * Filled by loadUrl from the stories address and stamped on every model built here.
     */
    public String mszUserName = "";
    public String mszStoryId = "";
    /**
     * Set once a download has registered mBroadcastRecv; unRegisterRecv checks it before
     * unregistering.
     */
    public boolean isRegisterRecv = false;
    public String mszUrl = "";
    /**
     * Number part of the last button id the page sent; updateDownloadProgress uses it when a
     * download has no item id.
     */
    public String szButtonIndex = "";
    public boolean mIsGetMediaSuccess = false;
    public int mRetryCount = 0;
    /**
     * Model of the latest click or download; mBroadcastRecv ignores progress for any other video
     * URL.
     */
    public VideoHistoryModel mCurrentVideoHistoryModel;

    public WebviewFreeLoginNew(Context ctx, WebView web) {
        mCtx = ctx;
        webview = web;
        initData();
    }

    private String getRealUrl(String szUrl) {
        String decode = replaceNewCharest(szUrl);
        try {
            decode = URLDecoder.decode(decode, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int index = decode.indexOf("url=");
        if (index > 0) {
            decode = decode.substring(index + 4);
        }
        return decode;
    }

    /**
     * Runs once from the constructor. JavaScript must be on for the injected script and the
     * bridge, and mixed content is allowed so https pages can still load http resources.
     */
    private void initData() {
        final WebSettings settings = this.webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        webview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onItemClicked(String szThumbUrl, String szDownloadUrl) {
                ((Activity) mCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String decodeUrl = getRealUrl(szDownloadUrl);

                        VideoHistoryModel videoInfo = new VideoHistoryModel();
                        // The media type is guessed only from ".mp4" in the raw address; anything
                        // else counts as an image.
                        if (szDownloadUrl.contains(".mp4")) {
                            videoInfo.media_type = videoInfo.MEDIA_TYPE_MP4;
                        } else {
                            videoInfo.media_type = videoInfo.MEDIA_TYPE_IMAGE;
                        }
                        videoInfo.thumb_url = getRealUrl(szThumbUrl);
                        videoInfo.video_url = decodeUrl;
                        videoInfo.user_name = mszUserName;
                        videoInfo.origin_url = decodeUrl;

                        mCurrentVideoHistoryModel = videoInfo;

                        FirebaseUtils.logEvent(mCtx, "STORY_WEBVIEW_VIEW");

                        ArrayList<VideoHistoryModel> arData = new ArrayList<VideoHistoryModel>();
                        arData.add(videoInfo);

                        // 스토리 화면 현시 함수

                        StoriesActivity.navThis(mCtx, arData, true);
                    }
                });
            }

            // Unlike onItemClicked this keeps the page's item id, so progress can be written to
            // the matching button. The receiver is registered before the start broadcast so early
            // progress events can reach it, and it is registered again on each call.
            @JavascriptInterface
            public void startDownload(String thumb_url, String video_url, String id) {
                VideoHistoryModel videoInfo = new VideoHistoryModel();

                if (video_url.contains(".mp4")) {
                    videoInfo.media_type = videoInfo.MEDIA_TYPE_MP4;
                } else {
                    videoInfo.media_type = videoInfo.MEDIA_TYPE_IMAGE;
                }
                videoInfo.thumb_url = getRealUrl(thumb_url);
                videoInfo.video_url = getRealUrl(video_url);
                videoInfo.stories_item_id = id;
                videoInfo.origin_url = videoInfo.video_url;
                videoInfo.user_name = mszUserName;

                FirebaseUtils.logEvent(mCtx, "STORY_WEBVIEW_DOWNLOAD");
                mCurrentVideoHistoryModel = videoInfo;

                IntentFilter intentfilter = new IntentFilter();
                intentfilter.addAction("ACTION_DOWNLOAD_PROGRESS");
                mCtx.registerReceiver(mBroadcastRecv, intentfilter);

                isRegisterRecv = true;

                Intent intent = new Intent();
                intent.setAction("ACTION_START_DOWNLOAD_INS");
                intent.putExtra("videoInfo", videoInfo);
                mCtx.sendBroadcast(intent);

                // The page script runs on the WebView's thread, not on this bridge thread.
                ((Activity) mCtx).runOnUiThread(() -> updateDownloadProgress(videoInfo.stories_item_id, "0%"));
            }

            @JavascriptInterface
            public void getMediaStorySuccess() {
                mIsGetMediaSuccess = true;
            }

            @JavascriptInterface
            public void sendButtonId(String szButtonId) {
                // Example: "btn_3" becomes "3".
                szButtonIndex = Utility.getSafeString(szButtonId).replace("btn_", "");
            }
        }, "navAction");

        // Files the WebView itself would download go to the private startDownload, with the
        // reported content length as the size.
        this.webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Log.i(TAG, "downloadStart:" + url);
                startDownload(url, contentLength);
            }
        });

        this.webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The label never goes backwards: reports of 80 then 40 both leave "80%".
                // tv_progress is only set by loadUrl.
                if (newProgress > nLastProgress) {
                    nLastProgress = newProgress;
                }
                tv_progress.setText(String.format("%d%%", nLastProgress));
            }
        });

        this.webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                Log.i(TAG, url);
                // Once the page is nearly loaded, each further resource load runs the script
                // again.
                if (view.getProgress() >= 99) {
                    injectJs();
                }

                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Waits one second after the page finishes, then injects the script and reveals
                // the WebView that loadUrl hid during loading.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        injectJs();
                        ll_progress_container.setVisibility(View.INVISIBLE);
                        FirebaseUtils.logEvent(mCtx, "STORY_WEBVIEW_LOADED_NEW");
                        FirebaseUtils.logEvent(mCtx, "NEWSTORY_WEBVIEW_LOADED");
                        webview.setVisibility(View.VISIBLE);
                    }
                }, 1000);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final WebResourceRequest request) {
                // Any navigation whose address contains "google", in any case, is opened in
                // WebActivity and cancelled here; all others load in place.
                Uri newUrl = request.getUrl();
                if (newUrl != null) {
                    String szUrl = Utility.getSafeString(newUrl.toString());
                    if (szUrl.toLowerCase().contains("google")) {
                        WebActivity.navThis(mCtx, szUrl, "");
                        return true;
                    }
                }

                return false;
            }
        });
    }

    private void refreshIfFail() {
    }

    private String replaceNewCharest(String urlStr) {
        urlStr = Utility.getSafeString(urlStr);
        int nStr = urlStr.indexOf("https");

        // Drop anything in front of the embedded https address
        if (nStr > 0)
            urlStr = urlStr.substring(nStr);

        return urlStr.replace("%253A", ":")
                .replace("%252F", "/")
                .replace("%253D", "=")
                .replace("%2526", "&")
                .replace("%253F", "?");
    }

    /**
     * Uses the address unchanged as thumbnail, video and origin, stores the size and turns off
     * dialog ads. No item id is set, so the "0%" update falls back to szButtonIndex.
     */
    private void startDownload(String url, long nSize) {

        FirebaseUtils.logEvent(mCtx, "NEWSTORY_WEBVIEW_DOWNLOAD_START");

        String decodeUrl = url;

        VideoHistoryModel videoInfo = new VideoHistoryModel();

        if (decodeUrl.contains(".mp4")) {
            videoInfo.media_type = videoInfo.MEDIA_TYPE_MP4;
        } else {
            videoInfo.media_type = videoInfo.MEDIA_TYPE_IMAGE;
        }
        videoInfo.thumb_url = decodeUrl;
        videoInfo.video_url = decodeUrl;
        videoInfo.origin_url = decodeUrl;
        videoInfo.user_name = mszUserName;
        videoInfo.size = nSize;
        videoInfo.has_dialog_ads = false;

        FirebaseUtils.logEvent(mCtx, "STORY_WEBVIEW_DOWNLOAD");

        mCurrentVideoHistoryModel = videoInfo;

        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("ACTION_DOWNLOAD_PROGRESS");
        mCtx.registerReceiver(mBroadcastRecv, intentfilter);

        isRegisterRecv = true;

        Intent intent = new Intent();
        intent.setAction("ACTION_START_DOWNLOAD_INS");
        intent.putExtra("videoInfo", videoInfo);
        mCtx.sendBroadcast(intent);

        updateDownloadProgress(videoInfo.stories_item_id, "0%");
    }

    public String getUserName() {
        return mszUserName;
    }

    public void injectJs() {

        String mJsContent = "";
        if (Utility.isNullOrEmpty("freestory_instasaved.js")) {
            return;
        }

        // Reads the whole asset and puts the localized "download" label in place of
        // "{{download}}"; a read error is only logged.
        try (InputStream fst = mCtx.getAssets().open("js/freestory_instasaved.js")) {
            byte[] buf = new byte[fst.available()];
            fst.read(buf);

            mJsContent = new String(buf);
            mJsContent = mJsContent.replace("{{download}}", mCtx.getResources().getString(R.string.download));

        } catch (IOException e) {
            e.printStackTrace();
        }

        String szJsCommand = "javascript:" + mJsContent;
        webview.evaluateJavascript(szJsCommand, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }

    /**
     * Normalizes the host, rejects anything that is not a stories address with a toast, and takes
     * the user name from path segment 1 and the story id from segment 2. Example:
     * ".../stories/alice/123" has the segments stories, alice and 123, so the user is "alice" and
     * the id is "123". The save-stories page for that user is loaded, not the given address.
     */
    public void loadUrl(String szUrl, LinearLayout ll_progress_container) {
        this.ll_progress_container = ll_progress_container;
        tv_progress = (TextView) ll_progress_container.findViewById(R.id.tv_progress);
        szUrl = szUrl.replace("https://instagram.com", "https://www.instagram.com");
        if (!szUrl.startsWith("https://www.instagram.com/stories"))
        {
            // Not Stories Url

            Utility.toastMakeError(mCtx, "no stories url");
            return;
        }

        mszUrl = szUrl;
        Uri uri = Uri.parse(szUrl);
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 1)
            mszUserName = segments.get(1);
        if (segments.size() > 2)
            mszStoryId = segments.get(2);

        FirebaseUtils.logEvent(mCtx, "STORY_WEBVIEW_LOADING");
        webview.setVisibility(View.INVISIBLE);
        szUrl = "https://instasaved.net/en/save-stories/" + mszUserName;
        this.webview.loadUrl(szUrl);
        ll_progress_container.setVisibility(View.VISIBLE);

    }

    /**
     * Unregister errors are caught and logged.
     */
    public void unRegisterRecv() {
        if (isRegisterRecv) {
            try {
                mCtx.unregisterReceiver(mBroadcastRecv);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty id falls back to the last button index. Both values are escaped before they fill
     * the asset script's placeholders, so a quote in either one cannot end the script's string
     * literal.
     */
    public void updateDownloadProgress(String id, String szProgress) {
        if (Utility.isNullOrEmpty(id)) {
            id = szButtonIndex;
        }
        try (InputStream fst = mCtx.getAssets().open("js/" + "update_progress.js")) {
            byte[] buf = new byte[fst.available()];
            fst.read(buf);

            String content = new String(buf);
            if (Utility.isNullOrEmpty(content))
                return;

            content = content.replace("{{id}}", escapeJsString(id))
                    .replace("{{szProgress}}", escapeJsString(szProgress));

            webview.evaluateJavascript("javascript:" + content,
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder();
        for (char c : Utility.getSafeString(value).toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '`': sb.append("\\u0060"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003C"); break;
                case '>': sb.append("\\u003E"); break;
                default:
                    if (c == (char) 0x2028 || c == (char) 0x2029) {
                        sb.append(String.format("\\u%04X", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * Only ACTION_DOWNLOAD_PROGRESS does any work, and only for the current model's video URL.
     * has_download_percent is a fraction: 0.425 gives "42.5%", with the decimal mark of the
     * default locale. When the download is finished, the text becomes the download label instead.
     */
    public BroadcastReceiver mBroadcastRecv = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // 액션 취득
            String action = intent.getAction();
            //조건에 맞는 작업으로 분기
            if ("ACTION_DOWNLOAD_PROGRESS".equals(action)) {
                VideoHistoryModel videoInfo = (VideoHistoryModel) intent.getSerializableExtra("videoInfo");
                if (!videoInfo.video_url.equals(mCurrentVideoHistoryModel.video_url)) {
                    return;
                }
                String szProgress = String.format("%.1f%%", videoInfo.has_download_percent * 100.0F);
                if (videoInfo.is_download_finished == 1) {
                    FirebaseUtils.logEvent(mCtx, "STORY_WEBVIEW_DOWNLOADOK");
                    FirebaseUtils.logEvent(mCtx, "NEWSTORY_WEBVIEW_DOWNLOADED_DLG");
                    szProgress = mCtx.getResources().getString(R.string.download);
                }

                updateDownloadProgress(videoInfo.stories_item_id, szProgress);
            } else if ("ACTION_DOWNLOAD_FAIL".equals(action)) {
            }
        }
    };
}
