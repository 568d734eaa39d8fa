/*
 * Hosts a browser tab that opens the web login page when no session cookie is saved, and the home
 * page otherwise, and turns taps inside the page into downloads. After every resource load and
 * every page finish, a bundled asset script is run in the page; its calls arrive through the
 * object registered as "callback", which hands the URL to startDownloading. onPageFinished also
 * saves the session cookie once one appears, and on story pages it shows a floating download
 * button that sends the URL kept in mszStoriesUrl. The hosting activity drives the same WebView
 * through refreshPage, navUrl, canGoBack and goBack.
 */
package com.belraria.videodownloader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.xutils.x;

import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.MyApplication;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragment;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.utils.WebUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.io.InputStream;

@ContentView(R.layout.fragment_ins)
public class InsFragment extends BaseFragment {
    public String TAG = InsFragment.class.getName();
    public static final String INS_URL = "https://www.instagram.com";
    public static final String INS_LOGIN_URL = "https://www.instagram.com/accounts/login/";

    @ViewInject(R.id.webview)
    public WebView webview;
    @ViewInject(R.id.img_download)
    public ImageView img_download;
    @ViewInject(R.id.ll_web_container)
    public LinearLayout ll_web_container;
    @ViewInject(R.id.ll_bottom_container)
    public LinearLayout ll_bottom_container;
    @ViewInject(R.id.ll_container)
    public LinearLayout ll_container;
    @ViewInject(R.id.btn_login)
    public Button btn_login;
    @ViewInject(R.id.pb_web_progress)
    public ProgressBar pb_web_progress;
    @ViewInject(R.id.refresh_layout)
    public SwipeRefreshLayout refresh_layout;
    /**
     * URL of the story page that finished loading last, or null once any other page finishes. The
     * download button sends it, and the delayed show check in onPageFinished compares against it.
     */
    public String mszStoriesUrl;


    @Override
    public void initControl(View view) {
        String nav_url;
        ll_bottom_container.setVisibility(View.GONE);
        // An empty saved cookie means no login yet, so the login page loads and the login overlay
        // (ll_container) stays visible. Otherwise the overlay is hidden and the home page loads.
        if (Utility.isNullOrEmpty(GlobalSetting.COOKIE_INS)) {
            nav_url = INS_LOGIN_URL;
        } else {
            ll_container.setVisibility(View.GONE);
            nav_url = INS_URL;
        }
        refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webview.reload();
                // The swipe spinner is cleared at once; load progress is shown instead by
                // pb_web_progress through mChromeClient.
                refresh_layout.setRefreshing(false);
            }
        });
        WebUtils.setWebSettings(mCtx, webview);
        WebSettings webSettings = webview.getSettings();
        // JavaScript must be on, or neither the injected asset script nor the callback bridge
        // below can run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webview.setWebViewClient(mWebviewClient);
        webview.setWebChromeClient(mChromeClient);
        // Exposed to page scripts as window.callback, which the injected script can call with a
        // media URL. Methods marked @JavascriptInterface run on a WebView background thread, not
        // the UI thread, which is why startDownloading posts its toast through runOnUiThread.
        webview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onClicked(String url) {
                FirebaseUtils.logEvent(mCtx, "BROWSE_DOWNLOAD_START");
                startDownloading(url);
            }
        }, "callback");
        // The first page is loaded only after the clients and the bridge are installed, so it
        // already gets cookie capture and script injection.
        webview.loadUrl(nav_url);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseUtils.logEvent(mCtx, "BROWSE_TAB_LOGINS");
                // This only animates the overlay away; the WebView behind it keeps whatever page
                // it loaded in initControl.
                Animation zoomout = AnimationUtils.loadAnimation(mCtx, R.anim.unzoom_out);
                ll_container.setAnimation(zoomout);
                ll_container.setVisibility(View.GONE);
            }
        });
        // Sends the story page URL kept by onPageFinished rather than a URL reported by the page
        // script.
        img_download.setOnClickListener(v -> {
            FirebaseUtils.logEvent(mCtx, "BROWSE_STORYDOWNLOAD_START");
            startDownloading(mszStoriesUrl);
        });
    }

    @Override
    public void initData(View view) {

    }

    /**
     * Re-checks login state, for example after a logout empties GlobalSetting.COOKIE_INS: an empty
     * cookie brings the overlay back and loads the login page, otherwise the overlay hides and the
     * home page loads. Returns early while the views are not injected yet and ll_container is
     * null.
     */
    public void refreshPage() {
        if (ll_container == null) return;
        String url = INS_URL;
        if (Utility.isNullOrEmpty(GlobalSetting.COOKIE_INS)) {
            ll_container.setVisibility(View.VISIBLE);
            url = INS_LOGIN_URL;
        } else {
            ll_container.setVisibility(View.GONE);
        }
        if (webview != null) {
            webview.loadUrl(url);
        }
    }

    public WebViewClient mWebviewClient = new WebViewClient() {
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // Called for every resource the page fetches, so the script is evaluated again and
            // again as content loads, not only when the page finishes.
            injectInsJs();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            injectInsJs();
            String cookies = CookieManager.getInstance().getCookie(INS_URL);
            // A cookie string counts as a logged-in session only if it contains sessionid=. It is
            // then kept both in memory and in preferences, so the next start skips the login page.
            if (Utility.getSafeString(cookies).contains("sessionid=")) {
                GlobalSetting.COOKIE_INS = cookies;
                SpUtils.setInsCookie(mCtx, GlobalSetting.COOKIE_INS);
            }
            String safeUrl = Utility.getSafeString(url);
            // On story pages the download button appears after a 1200 ms delay. Any other finished
            // page hides the button at once and clears mszStoriesUrl.
            if (safeUrl.startsWith("https://www.instagram.com/stories")) {
                mszStoriesUrl = url;
                // Example: story A finishes, then page B finishes 500 ms later. By the time this
                // runnable fires, mszStoriesUrl is null, equals returns false, and the button
                // stays hidden.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only while no other page has finished since.
                        if (url.equals(mszStoriesUrl)) {
                            img_download.setVisibility(View.VISIBLE);
                        }
                    }
                }, 1200);
                Log.i(TAG, "stories url:" + mszStoriesUrl);

            } else {
                img_download.setVisibility(View.GONE);
                mszStoriesUrl = null;
            }
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.i(TAG, request.getUrl().toString());
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, url);
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    /**
     * Marks the download as started from the browser tab, shows a toast, and passes the URL to the
     * URL fragment's checkUrl with false and 2. mCtx must be a MainActivity or the cast throws. If
     * there is no URL fragment, nothing is downloaded, but isBrowseDownload stays set. For page
     * taps, checkUrl runs on the bridge thread that called this method.
     */
    private void startDownloading(String url) {
        GlobalSetting.isBrowseDownload = true;
        UrlFragment f = ((MainActivity) mCtx).getUrlFragment();
        if (f != null) {
            GlobalSetting.isStartDownloadShowToast = true;
            ((Activity) mCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utility.toastMake(mCtx, StringUtils.getRsString(mCtx, "start_downloading"),
                            Toast.LENGTH_SHORT, Gravity.BOTTOM);
                }
            });
            f.checkUrl(url, false, 2);
        }
    }

    public WebChromeClient mChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // WebView reports progress from 0 to 100, which is copied straight to the bar.
            pb_web_progress.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    };

    private void injectInsJs() {
        // Reads the whole asset into one buffer sized by available(), decodes it with the default
        // charset and evaluates it in the page, ignoring the returned value. A read error is
        // printed and skips injection for this call only.
        try (InputStream is = mCtx.getAssets().open("js/insweb.js")) {
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            String js = new String(buffer);
            webview.evaluateJavascript("javascript:" + js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Returns false while the view is not injected; goBack and navUrl likewise do nothing in that
     * state.
     */
    public boolean canGoBack() {
        if (webview != null) {
            return webview.canGoBack();
        }
        return false;
    }

    public void goBack() {
        if (webview != null) {
            webview.goBack();
        }
    }

    public void navUrl(String url) {
        if (webview != null) {
            webview.loadUrl(url);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request code 256 matches the one SettingFragment uses to start the login activity.
            // On success the overlay is hidden and the home page loads. webview has no separate
            // null check here because it is injected together with ll_container.
            if (requestCode == 256) {
                if (ll_container != null) {
                    ll_container.setVisibility(View.GONE);
                    webview.loadUrl(INS_URL);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View setView(LayoutInflater inflater) {
        // xUtils inflates the @ContentView layout and fills every @ViewInject field here; those
        // fields stay null until this runs.
        return x.view().inject(this, inflater, null);
    }

    @Override
    public String getTitle() {
        return MyApplication.getContext().getResources().getString(R.string.instagram);
    }
}
