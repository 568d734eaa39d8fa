/*
 * Loads the Instagram login page in a JavaScript-enabled WebView and watches the cookies after
 * each page finishes. Once the cookie string for the login URL contains "sessionid=", it is
 * returned to the caller as the "cookie" extra with RESULT_OK and the activity finishes. Unlike
 * InsLoginWebActivity, it neither clears existing cookies nor stores the result.
 */
package com.belraria.videodownloader.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.xutils.x;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragmentActivity;
import com.belraria.videodownloader.utils.Utility;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_inslogin_no_cookie_web)
public class InsLoginNoCookieWebActivity extends BaseFragmentActivity {

    public static void navThis(Context context) {
        Intent intent = new Intent(context, InsLoginNoCookieWebActivity.class);
        context.startActivity(intent);
    }

    @ViewInject(R.id.webview)
    public WebView webview;

    public final String INS_LOGIN_URL = "https://www.instagram.com/accounts/login/";

    @Override
    public void initData() {
        WebSettings mWebSettings = webview.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView follow every navigation itself, so login
                // redirects stay inside this view.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                CookieManager cookieManager = CookieManager.getInstance();
                // getCookie reads every cookie stored for the login URL as one "name=value; ..."
                // string. It passes through getSafeString before the contains test.
                String cookie = Utility.getSafeString(cookieManager.getCookie(INS_LOGIN_URL));
                // This check runs after every finished page. Until the login sets a session
                // cookie, the activity stays open.
                if (cookie.contains("sessionid=")) {
                    Intent intent = new Intent();
                    intent.putExtra("cookie", cookie);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                super.onPageFinished(view, url);
            }
        });
        // Loading starts only after both clients are set, so onPageFinished sees the very first
        // page.
        webview.loadUrl(INS_LOGIN_URL);
    }

    @Override
    public void onBaseCreate() {
        x.view().inject(this);
    }

    @Override
    public void initControl() {
    }

}
