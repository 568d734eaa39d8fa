/*
 * Shows a web page under a title, and when started through navThisWithInsLogin it doubles as a
 * login page whose cookies are captured. initData applies the settings, attaches the chrome and
 * view clients, then loads mszUrl. After each page finishes, the view client reads the cookies for
 * the starting address. Once they hold a sessionid entry, it returns them as the activity result
 * under "cookie", stores them in GlobalSetting.COOKIE_INS and saves them through SpUtils. The
 * title "instagram" replaces the text title with a logo.
 */
package com.belraria.videodownloader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.xutils.x;

import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragmentActivity;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.utils.Utility;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.io.File;

@ContentView(R.layout.activity_web)
public class WebActivity extends BaseFragmentActivity {

    public String mszUrl;
    public String mszTitle;

    @ViewInject(R.id.webview)
    public WebView webview;

    @ViewInject(R.id.img_logo)
    public ImageView img_logo;

    @ViewInject(R.id.ll_container)
    public LinearLayout ll_container;

    public static void navThis(Context ctx, String szUrl, String szTitle) {
        Intent it = new Intent(ctx, WebActivity.class);
        it.putExtra("url", szUrl);
        it.putExtra("title", szTitle);
        ctx.startActivity(it);
    }

    /**
     * The title comes from the string resource named menu_privacy_policy.
     */
    public static void navThisPrivacy(Context ctx) {
        WebActivity.navThis(ctx, "https://policies.vendor.example/privacy.html",
                StringUtils.getRsString(ctx,"menu_privacy_policy"));
    }

    /**
     * Unlike navThis, this starts the screen for a result with request code 256, and the cast
     * means it needs an Activity context.
     */
    public static void navThisWithInsLogin(Context ctx, String szUrl, String szTitle) {
        Intent it = new Intent(ctx, WebActivity.class);
        it.putExtra("url", szUrl);
        it.putExtra("title", szTitle);
        ((Activity)ctx).startActivityForResult(it, 256);
    }


    @Override
    public void onBaseCreate() {
        x.view().inject(this);
        // Either extra is null if the caller left it out; a null title goes to the else branch in
        // initControl.
        mszUrl = mIntent.getStringExtra("url");
        mszTitle = mIntent.getStringExtra("title");
    }

    @Override
    public void initControl() {
        // This is an exact, case-sensitive match, so only the title "instagram" shows the logo
        // instead of a text title.
        if ("instagram".equals(mszTitle)) {
            img_logo.setVisibility(View.VISIBLE);
        } else {
            setStatusTitle(mszTitle);
        }
    }



    public WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView webview, String url, Bitmap favicon) {
        }

        public void onPageFinished(WebView view, String url) {

            // Cookies are read for mszUrl, the starting address, not for the page that just
            // finished, so cookies set only for other hosts reached by redirects are not seen
            // here.
            String szCookies = Utility.getSafeString(CookieManager.getInstance().getCookie(mszUrl));

            // the cookie value carries the session id, so only its length is logged
            Log.i("Cookies", "cookie length: " + szCookies.length());

            // This runs on every finished page, so each later page after login sets the result and
            // stored cookie again. Before login nothing is set, and the result keeps its default
            // RESULT_CANCELED.
            if (szCookies.contains("sessionid=")) {
                Intent it = new Intent();
                it.putExtra("cookie", szCookies);
                setResult(Activity.RESULT_OK, it);
                GlobalSetting.COOKIE_INS = szCookies;
                SpUtils.setInsCookie(mCtx, szCookies);
            }

            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning false lets the webview load every navigation itself instead of handing it
            // to another app.
            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Log.i("WebView1", url);
        }
    };


    public com.just.agentweb.WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
    };


    private void setWebSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        // Lets secure pages load insecure subresources instead of having them blocked.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        settings.setTextZoom(100);  //禁止字体缩放
        settings.setDatabaseEnabled(true);

        settings.setLoadsImagesAutomatically(true);
        settings.setSupportMultipleWindows(false);
        settings.setBlockNetworkImage(false);//是否阻止网络图像
        // File URLs may be opened, but the next two settings keep scripts in them from reaching
        // other files or any other origin.
        settings.setAllowFileAccess(true); //允许访问文件
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//支持内容重新布局
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(false);
        settings.setDomStorageEnabled(true);
        settings.setNeedInitialFocus(true);//当webview调用requestFocus时为webview设置节点
        settings.setDefaultTextEncodingName("utf-8");//设置编码格式
        settings.setDefaultFontSize(16);
        settings.setMinimumFontSize(12);//设置 WebView 支持的最小字体大小，默认为 8
        settings.setGeolocationEnabled(true);
        // Geolocation and database data share this one directory under the app cache.
        String cacheDirPath = mCtx.getCacheDir().getAbsolutePath() + File.separator + "agentweb-cache";

        //设置数据库路径
        settings.setGeolocationDatabasePath(cacheDirPath);
        settings.setDatabasePath(cacheDirPath);

        String szUACustom = settings.getUserAgentString();

        // Appends two tokens to the stock user agent, so the device's own string stays at the
        // front.
        szUACustom = szUACustom.concat(" AgentWeb/4.1.3 ")
                .concat("UCBrowser/11.6.4.950");

        settings.setUserAgentString(szUACustom);
    }

    @Override
    public void initData() {
        // Settings and clients are set before loadUrl, so the first page already uses them and its
        // onPageFinished runs the cookie check.
        setWebSettings(webview);
        webview.setWebChromeClient(mWebChromeClient);
        webview.setWebViewClient(mWebViewClient);
        webview.loadUrl(mszUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
