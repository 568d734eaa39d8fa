/*
 * Loads the mobile Facebook login page with JavaScript on and shows its address in tv_url. After
 * each page finishes loading it reads the cookies CookieManager holds for that same address, so
 * one URL is both what is loaded and what the cookies are read from.
 */
package com.belraria.videodownloader.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragmentActivity;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.Utility;

/**
 * Facebook login page in a WebView. Once the cookies hold c_user (logged in) they are kept in
 * GlobalSetting.COOKIE_FACEBOOK and the screen closes.
 */
public class FbLoginWebActivity extends BaseFragmentActivity {
    public WebView webview;
    public String mszUrl = "https://m.facebook.com/login/";

    public static void navThis(Context ctx) {
        ctx.startActivity(new Intent(ctx, FbLoginWebActivity.class));
    }

    @Override
    public void onBaseCreate() {
        // This screen uses the activity_inslogin_web layout.
        setContentView(R.layout.activity_inslogin_web);
    }

    @Override
    public void initControl() {
        webview = (WebView) findViewById(R.id.webview);
    }

    @Override
    public void initData() {
        ((TextView) findViewById(R.id.tv_url)).setText(mszUrl);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Cookies are read for mszUrl, not for the page just finished, so only cookies
                // sent to that address count.
                String cookie = Utility.getSafeString(CookieManager.getInstance().getCookie(mszUrl));
                // The check runs after every finished page, and each step of the login redirects
                // triggers it again; the first page that finishes with c_user set closes the
                // screen.
                if (cookie.contains("c_user=")) {
                    // The whole cookie string is stored, not just the c_user value.
                    GlobalSetting.COOKIE_FACEBOOK = cookie;
                    finish();
                }
            }
        });
        webview.loadUrl(mszUrl);
    }
}
