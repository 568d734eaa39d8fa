/*
 * Drives a WebView that shows a user's stories from an external web page and lets the app view or
 * download them without a login. loadUrl checks and parses a stories URL, hides the WebView and
 * loads the page. Scripts from the js assets are injected on every resource load and page finish,
 * and those scripts call back through the "navAction" bridge. onGetStories fills mArrayDatas,
 * which onItemClicked and startDownload later search by story id. startDownload registers
 * mBroadcastRecv and broadcasts a start request, and progress broadcasts are written back into the
 * page. unRegisterRecv releases the receiver.
 */
package com.belraria.videodownloader.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebviewFreeLogin {
    /**
     * The bridge callbacks cast this to Activity, so it must be an Activity.
     */
    public Context mCtx;
    public WebView webview;
    public final String TAG = WebviewFreeLogin.class.getName();
    // Filled on the bridge thread and read on the UI thread.
    public List<VideoHistoryModel> mArrayDatas = new CopyOnWriteArrayList<>();
    public LinearLayout ll_progress_container;
    public TextView tv_progress;
    /**
     * Only ever raised, so the displayed load percentage never goes down, even across later loads.
     */
    public int nLastProgress = 0;

    /**
     * Second path segment of the stories URL; stays empty until loadUrl finds one.
     */
    public String mszUserName = "";

    public String getUserName() {
        return mszUserName;
    }

    /**
     * Third path segment of the stories URL. When it is empty, hiddenStory does nothing.
     */
    public String mszStoryId = "";
    /**
     * Set once startDownload registers the receiver; unRegisterRecv acts only when it is true.
     */
    public boolean isRegisterRecv = false;

    /**
     * initData installs the bridge and both clients here, before any loadUrl call, so the first
     * page already sees them.
     */
    public WebviewFreeLogin(Context ctx, WebView webviewParam) {
        mCtx = ctx;
        webview = webviewParam;
        initData();
    }

    private void initData() {
        // JavaScript is required for both the injected asset scripts and the navAction bridge.
        webview.getSettings().setJavaScriptEnabled(true);
        // Bridge methods run on a WebView background thread, not the UI thread, which is why each
        // UI change is posted through runOnUiThread.
        webview.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void onGetStories(String szJson) {
                try {
                    JSONArray storiesList = new JSONArray(szJson);
                    for (int i = 0; i < storiesList.length(); ++i) {
                        JSONObject storyItem = storiesList.optJSONObject(i);
                        VideoHistoryModel videoHistoryModel = new VideoHistoryModel();
                        videoHistoryModel.thumb_url = storyItem.optString("display_url");
                        videoHistoryModel.stories_item_id = storyItem.optString("id");
                        boolean is_video = storyItem.optBoolean("is_video");
                        if (is_video) {
                            videoHistoryModel.media_type = VideoHistoryModel.MEDIA_TYPE_MP4;
                            videoHistoryModel.time = storyItem.optInt("video_duration");
                            JSONArray videoList = storyItem.optJSONArray("video_resources");
                            if (videoList != null && videoList.length() > 0) {
                                JSONObject videoItem = videoList.optJSONObject(videoList.length() - 1);
                                videoHistoryModel.video_quality = videoItem.optString("config_width") + "x" + videoItem.optString("config_height");
                                videoHistoryModel.video_url = videoItem.optString("src");
                            }
                        } else {
                            videoHistoryModel.media_type = VideoHistoryModel.MEDIA_TYPE_IMAGE;
                            JSONArray videoList = storyItem.optJSONArray("display_resources");
                            if (videoList != null && videoList.length() > 0) {
                                JSONObject videoItem = videoList.optJSONObject(videoList.length() - 1);
                                videoHistoryModel.video_url = videoItem.optString("src");
                            }
                        }

                        JSONObject owner = storyItem.optJSONObject("owner");
                        if (owner != null) {
                            videoHistoryModel.user_name = owner.optString("username");
                            videoHistoryModel.user_profile_url = owner.optString("profile_pic_url");
                        }

                        mArrayDatas.add(videoHistoryModel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Fires both for an empty array and when parsing failed before the first story was
                // added.
                if (mArrayDatas.size() == 0) {
                    FirebaseUtils.logEvent(mCtx, "STORY_WEBVIEW_LOADED_NULL");
                }
                ((Activity) mCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FirebaseUtils.logEvent(mCtx, "POST_NOLOGIN_WEB_LOADED");
                        ll_progress_container.setVisibility(View.INVISIBLE);
                        // Passes the story id taken from the URL to the hidden_story script, then
                        // reveals the WebView that loadUrl hid.
                        hiddenStory(mszStoryId);
                        FirebaseUtils.logEvent(mCtx, "STORY_WEBVIEW_LOADED_ONE");
                        webview.setVisibility(View.VISIBLE);
                    }
                });
            }

            @JavascriptInterface
            public void onItemClicked(String szStoryId) {
                ((Activity) mCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoHistoryModel itemModel = null;
                        for (VideoHistoryModel videoItem : mArrayDatas) {
                            if (szStoryId.equals(videoItem.stories_item_id)) {
                                itemModel = videoItem;
                                break;
                            }
                        }
                        if (itemModel != null) {
                            itemModel.origin_url = mszUrl;
                            mCurrentVideoHistoryModel = itemModel;
                            FirebaseUtils.logEvent(mCtx, "POST_NOLOGIN_WEB_VIEW");
                            FirebaseUtils.logEvent(mCtx, "STORY_WEBVIEW_VIEW");
                            ArrayList<VideoHistoryModel> arrayDatas = new ArrayList<>();
                            arrayDatas.add(itemModel);
                            StoriesActivity.navThis(mCtx, arrayDatas, true);
                        }

                    }
                });
            }

            @JavascriptInterface
            public void startDownload(String szStoryId) {
                VideoHistoryModel itemModel = null;
                for (VideoHistoryModel videoItem : mArrayDatas) {
                    if (szStoryId.equals(videoItem.stories_item_id)) {
                        itemModel = videoItem;
                        break;
                    }
                }
                if (itemModel != null) {
                    FirebaseUtils.logEvent(mCtx, "STORY_WEBVIEW_DOWNLOAD");
                    itemModel.origin_url = mszUrl;
                    mCurrentVideoHistoryModel = itemModel;
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("ACTION_DOWNLOAD_PROGRESS");
                    mCtx.registerReceiver(mBroadcastRecv, intentFilter);
                    isRegisterRecv = true;

                    // download
                    Intent intent = new Intent();
                    intent.setAction("ACTION_START_DOWNLOAD_INS");
                    // The model goes out as a Serializable extra; mBroadcastRecv reads progress
                    // back under the same "videoInfo" key.
                    intent.putExtra("videoInfo", itemModel);
                    mCtx.sendBroadcast(intent);
                    // The page script runs on the WebView's thread, not on this bridge thread.
                    final String szItemId = itemModel.stories_item_id;
                    ((Activity) mCtx).runOnUiThread(() -> updateDownloadProgress(szItemId, "0%"));
                }
            }
        }, "navAction");
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Keeps the highest progress reported, so a lower value never moves the text
                // backwards.
                if (newProgress > nLastProgress) {
                    nLastProgress = newProgress;
                }
                // tv_progress is assigned in loadUrl, so this callback relies on loadUrl having
                // run first.
                tv_progress.setText(String.format("%d%%", nLastProgress));
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri szUrl = request.getUrl();
                if (szUrl != null) {
                    String szUrlAddr = Utility.getSafeString(szUrl.toString());
                    if (szUrlAddr.toLowerCase().contains("google")) {
                        // external google url
                        WebActivity.navThis(mCtx, szUrlAddr, "");
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Injects freestory.js each time a page finishes loading.
                injectJs();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Runs for every resource the page fetches, so freestory_event.js is evaluated
                // many times per page.
                Log.i(TAG, url);
                injectJsEvent();
                super.onLoadResource(view, url);
            }
        });
    }

    /**
     * Errors from unregistering are printed and swallowed.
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

    public void injectJs() {
        String szJsFile = "freestory.js";
        if (Utility.isNullOrEmpty(szJsFile)) {
            return;
        }
        String szJsContent = "";
        // If the asset cannot be read, the evaluated text is only the "javascript:" prefix.
        try (InputStream is = mCtx.getAssets().open("js/" + szJsFile)) {
            int size = is.available();
            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            szJsContent = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        szJsContent = "javascript:" + szJsContent;

        webview.evaluateJavascript(szJsContent, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    public void injectJsEvent() {
        String szJsFile = "freestory_event.js";
        if (Utility.isNullOrEmpty(szJsFile)) {
            return;
        }
        String szJsContent = "";
        try (InputStream is = mCtx.getAssets().open("js/" + szJsFile)) {
            int size = is.available();
            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            szJsContent = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        szJsContent = "javascript:" + szJsContent;

        webview.evaluateJavascript(szJsContent, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    /**
     * Loads js/hidden_story.js and fills two placeholders: story_id_param gets the escaped story
     * id, and {{download}} gets the localized download label.
     */
    public void hiddenStory(String szStoryId) {
        if (Utility.isNullOrEmpty(szStoryId)) {
            return;
        }

        String szJsContent = "";
        try (InputStream is = mCtx.getAssets().open("js/hidden_story.js")) {
            int size = is.available();
            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            szJsContent = new String(buffer);
            // The id is escaped so that quotes or backslashes in it cannot break the script's
            // string literal.
            szJsContent = szJsContent.replace("story_id_param", escapeJsString(szStoryId));
            szJsContent = szJsContent.replace("{{download}}", mCtx.getResources().getString(R.string.download));
        } catch (IOException e) {
            e.printStackTrace();
        }
        szJsContent = "javascript:" + szJsContent;

        webview.evaluateJavascript(szJsContent, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    public VideoHistoryModel mCurrentVideoHistoryModel;

    /**
     * Receivers registered without a Handler run on the main thread, so updateDownloadProgress is
     * called here on the UI thread.
     */
    public BroadcastReceiver mBroadcastRecv = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String szAction = intent.getAction();
            if ("ACTION_DOWNLOAD_PROGRESS".equals(szAction)) {
                VideoHistoryModel videoInfo = (VideoHistoryModel) intent.getSerializableExtra("videoInfo");
                // Progress for any video other than the current download is ignored, matched by
                // video_url.
                if (!videoInfo.video_url.equals(mCurrentVideoHistoryModel.video_url)) {
                    return;
                }
                // The percent is a fraction: 0.375 gives "37.5%". A finished download shows the
                // localized done text instead.
                String szDownladProgress = String.format("%.1f%%", videoInfo.has_download_percent * 100f);
                if (videoInfo.is_download_finished == 1) {
                    FirebaseUtils.logEvent(mCtx, "STORY_WEBVIEW_DOWNLOADOK");
                    szDownladProgress = mCtx.getResources().getString(R.string.p6_has_download);
                }
                updateDownloadProgress(videoInfo.stories_item_id, szDownladProgress);
            } else if ("ACTION_DOWNLOAD_FAIL".equals(szAction)) {
            }
        }
    };

    /**
     * Fills {{id}} and {{szProgress}} in js/update_progress.js and evaluates the result. Both
     * callers run it on the UI thread.
     */
    public void updateDownloadProgress(String szItemId, String szProgress) {
        String szJsContent = "";
        try (InputStream is = mCtx.getAssets().open("js/update_progress.js")) {
            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);

            szJsContent = new String(buffer);
            szJsContent = szJsContent.replace("{{id}}", escapeJsString(szItemId));
            szJsContent = szJsContent.replace("{{szProgress}}", szProgress);
        } catch (IOException e) {
            e.printStackTrace();
        }
        szJsContent = "javascript:" + szJsContent;

        webview.evaluateJavascript(szJsContent, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    private static String escapeJsString(String szValue) {
        if (szValue == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(szValue.length());
        for (int i = 0; i < szValue.length(); ++i) {
            char c = szValue.charAt(i);
            if (c < 128 && (Character.isLetterOrDigit(c) || c == '_')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * The normalized stories URL, copied into the origin_url of each viewed or downloaded model.
     */
    public String mszUrl = "";

    public void loadUrl(String szUrl, LinearLayout ll_progress_container) {
        this.ll_progress_container = ll_progress_container;
        tv_progress = ll_progress_container.findViewById(R.id.tv_progress);
        szUrl = szUrl.replace("https://instagram.com", "https://www.instagram.com");
        if (!szUrl.startsWith("https://www.instagram.com/stories")) {
            Utility.toastMakeError(mCtx, "no stories url");
            return;
        }
        mszUrl = szUrl;
        Uri szUri = Uri.parse(szUrl);
        List<String> listPathSegments = szUri.getPathSegments();
        if (listPathSegments.size() > 1) {
            mszUserName = listPathSegments.get(1);
        }
        if (listPathSegments.size() > 2) {

            mszStoryId = listPathSegments.get(2);
        }
        FirebaseUtils.logEvent(mCtx, "STORY_WEBVIEW_LOADING");
        // Stays hidden until onGetStories makes it visible; the progress container is shown in the
        // meantime.
        webview.setVisibility(View.INVISIBLE);
        // The external page is addressed by user name only. A URL with just the stories segment
        // leaves the previous user name in place, which is empty on first use.
        webview.loadUrl("https://insta-stories.online/" + mszUserName);
        ll_progress_container.setVisibility(View.VISIBLE);
    }
}
