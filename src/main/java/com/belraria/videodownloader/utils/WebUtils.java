/*
 * Applies one fixed WebView configuration: scripts and storage on, pages fitted to the screen with
 * pinch zoom, and cookies accepted.
 */
package com.belraria.videodownloader.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView setup shared by the browsing screens.
 */
public class WebUtils {

    /**
     * Turns on JavaScript, DOM storage, zoom and cookies (third-party too) for webView.
     */
    public static void setWebSettings(Context ctx, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        // Mixed content follows the platform's browser-compatible mode rather than being blocked
        // outright.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Fixing text zoom at 100 keeps page text from following the system font size.
        settings.setTextZoom(100);
        CookieManager.getInstance().setAcceptCookie(true);
        // Third-party cookies are a per-WebView setting, so this must run for each webView. The
        // accept-cookie switch above applies to the whole process.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }
}
