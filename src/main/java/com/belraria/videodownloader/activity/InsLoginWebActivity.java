/*
 * Runs the Instagram login in a WebView started for a result. It first clears all stored cookies,
 * then loads the login page. After each finished page it injects a bundled script once; that
 * script can report a user name through the "action" JavaScript bridge. The first time the login
 * URL's cookies contain "sessionid=", it returns the cookie (plus any VideoHistoryModel it was
 * given) and finishes. It also stores the cookie in GlobalSetting, SpUtils and DbViewModel and
 * broadcasts ACTION_INS_LOGIN_SUCCESS. Pages that yield no cookie trigger a one-time background
 * report of build information.
 */
package com.belraria.videodownloader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragmentActivity;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.StatusBarUtil;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.viewmodel.DataViewModel;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import java.io.IOException;
import java.io.InputStream;

public class InsLoginWebActivity extends BaseFragmentActivity {

    /**
     * Uses request code 256. The context must be an Activity, or the cast throws
     * ClassCastException.
     */
    public static void navThis(Context context, boolean isGetuserInfo) {
        Intent intent = new Intent(context, InsLoginWebActivity.class);
        intent.putExtra("url", "https://www.instagram.com/accounts/login/");
        intent.putExtra("isGetUserInfo", isGetuserInfo);
        ((Activity) context).startActivityForResult(intent, 256);
    }

    /**
     * This overload sets no "isGetUserInfo" extra, so mIsGetUserInfo stays false. The history
     * object is echoed back unchanged in the result intent.
     */
    public static void navThis(Context context, VideoHistoryModel videoHistory, int requestCode) {
        Intent intent = new Intent(context, InsLoginWebActivity.class);
        intent.putExtra("videoHistory", videoHistory);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public LinearLayout ll_container;
    public WebView webview;
    public TextView tv_url;

    public String mszUrl;
    public VideoHistoryModel mVideoHistory;
    public boolean isFinished = false;//保证返回和重复登录只回调一次
    public boolean mIsGetUserInfo = false;


    @Override
    public void onBaseCreate() {
        setContentView(R.layout.activity_inslogin_web);
        mszUrl = "https://www.instagram.com/accounts/login/";
        mVideoHistory = (VideoHistoryModel) mIntent.getSerializableExtra("videoHistory");
        mIsGetUserInfo = mIntent.getBooleanExtra("isGetUserInfo", false);
        // The status bar is black, and initControl pushes the container down by the status bar
        // height so the content is not drawn under it.
        StatusBarUtil.setColor(this, 0xff000000);
    }

    @Override
    public void initControl() {
        webview = (WebView) findViewById(R.id.webview);
        // On API 27 and above, autofill is switched off for the whole window tree, including the
        // login form fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        tv_url = (TextView) findViewById(R.id.tv_url);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_container.getLayoutParams();
        layoutParams.setMargins(0, Utility.getStatusBarHeight(), 0, 0);
    }

    @Override
    public void initData() {
        tv_url.setText(mszUrl);
        initWeb();
    }

    private void initWeb() {
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(mWebViewClient);
        webview.setWebChromeClient(mWebChromeClient);
        // Third-party cookies are accepted because the login can set cookies from related domains.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);
        // This removes every stored WebView cookie, not only this site's, so the sessionid check
        // looks for a fresh login. Removal is asynchronous, and its callback ignores the result.
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
            }
        });
        webview.loadUrl(mszUrl);
        // The page sees this object as window.action. Its method runs on a WebView background
        // thread, which is why mszUserName is volatile. Empty names are ignored, so an earlier
        // reported name is kept.
        webview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void getUserName(String name) {
                if (!Utility.isNullOrEmpty(name)) {
                    mszUserName = name;
                    Log.i("InsLoginWebActivity", name);
                }
            }
        }, "action");
    }

    //注意注入时机，要在页面刷新完成后
    public volatile String mszUserName = "";
    /**
     * Set after the first evaluation, so the script is injected at most once per activity even
     * though every finished page calls injectGetUserJs.
     */
    public boolean mIsInjectQueryName = false;

    public void injectGetUserJs() {
        if (mIsInjectQueryName) return;
        String jsContent = "";
        String jsFile = "ins_user.js";
        if (Utility.isNullOrEmpty(jsFile)) return;
        // Reads assets/js/ins_user.js with a single read sized by available(). On IOException the
        // script stays empty, but it is still evaluated and the flag is still set, so there is no
        // retry.
        try (InputStream read = mCtx.getAssets().open("js/" + jsFile)) {
            int size = read.available();
            byte[] buffer = new byte[size];
            read.read(buffer);
            jsContent = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Evaluation is asynchronous, and the callback discards the script's return value.
        webview.evaluateJavascript("javascript:" + jsContent, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
        mIsInjectQueryName = true;
    }


    public WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onLoadResource(WebView view, String url) {
            Log.i("WebView1", url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("WebView", url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // This runs on every finished page in a fixed order: read the cookies, inject the
            // script if not yet done, then test for a session.
            CookieManager cookieManager = CookieManager.getInstance();
            String cookie = Utility.getSafeString(cookieManager.getCookie(mszUrl));
            injectGetUserJs();//注入js脚本
            if (cookie.contains("sessionid=")) {
                // setResult must come before finish so the caller receives the cookie. The storage
                // calls after finish still run, because finish only schedules teardown.
                // mszUserName holds whatever the script has reported so far, possibly empty.
                if (!isFinished) {
                    Intent intent = new Intent();
                    intent.putExtra("cookie", cookie);
                    if (mVideoHistory != null) {
                        intent.putExtra("videoHistory", mVideoHistory);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                    GlobalSetting.COOKIE_INS = cookie;
                    SpUtils.setInsCookie(mCtx, cookie);
                    getUserInfoSave(cookie, mszUserName);
                    //发送广播
                    Intent intentBroadcast = new Intent();
                    intentBroadcast.setAction("ACTION_INS_LOGIN_SUCCESS");
                    mCtx.sendBroadcast(intentBroadcast);
                }
                // Set on every match, so later page loads in the same session neither return nor
                // broadcast again.
                isFinished = true;
            }
            // An empty cookie string, including a null from getCookie after getSafeString, means
            // nothing was stored for the login URL.
            if (Utility.isNullOrEmpty(cookie)) {
                //未解析出cookie信息
                uploadCookieNull();
            }
            super.onPageFinished(view, url);
        }

    };
    public com.just.agentweb.WebChromeClient mWebChromeClient = new com.just.agentweb.WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
    };

    private void getUserInfoSave(String cookie, String userName) {
        // The first argument is always passed as an empty string.
        DbViewModel.sharedInstance().updateCookie("", userName, cookie);
    }

    /**
     * 未解析出cookie信息重新上传
     */
    private void uploadCookieNull() {
        // The persisted flag limits reporting to one success. If a report fails, the flag stays
        // unset and the next empty page retries. Pages that finish before a report completes can
        // start several threads at once.
        boolean isCookieFailedUploaded = DbViewModel.sharedInstance().getBooleanParamValue(DbViewModel.PN_IS_COOKIE_FAILED_UPLOAD);
        if (isCookieFailedUploaded) {
            return;
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The report runs on its own thread, and the flag is written only when
                    // failedCookie returns true.
                    if (DataViewModel.sharedInstance().failedCookie(Utility.getAllBuildInformation())) {
                        // 上传成功
                        DbViewModel.sharedInstance().updateSystemParam(DbViewModel.PN_IS_COOKIE_FAILED_UPLOAD, DbViewModel.PV_YES);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onBackClick(View v) {
        // Back exits with RESULT_OK but no intent, so callers must check for the missing "cookie"
        // extra rather than rely on the result code.
        setResult(RESULT_OK);
        super.onBackClick(v);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
