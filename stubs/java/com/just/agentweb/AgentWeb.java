// Replacement for AgentWeb 4.1.3 (not served here): puts an android.webkit.WebView into the given parent and hands on to the given clients.
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * The builder chain runs from with through setAgentWebParent and useDefaultIndicator to the
 * CommonBuilder setters, and createAgentWeb then builds a WebView with JavaScript and DOM storage
 * on. It gives that WebView any clients set, wraps it in a WebParentLayout with the error-page
 * settings, and adds the layout to the parent at the given index and layout params.
 */
public final class AgentWeb {
    public enum SecurityType {
        DEFAULT_CHECK, STRICT_CHECK
    }

    private final WebView webView;
    private final WebParentLayout webParentLayout;

    @SuppressLint("SetJavaScriptEnabled")
    private AgentWeb(CommonBuilder b) {
        webView = new WebView(b.parent.getContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (b.webViewClient != null) webView.setWebViewClient(b.webViewClient);
        if (b.webChromeClient != null) webView.setWebChromeClient(b.webChromeClient);
        webParentLayout = new WebParentLayout(b.parent.getContext(), webView, b.errorLayoutRes, b.errorClickId);
        b.parent.addView(webParentLayout, b.index, b.layoutParams);
    }

    /**
     * The fragment is ignored and the WebView takes its context from the parent given later,
     * unlike AgentWeb, which takes its activity from the fragment.
     */
    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder();
    }

    public WebCreator getWebCreator() {
        return new WebCreator() {
            @Override
            public WebView getWebView() {
                return webView;
            }

            @Override
            public FrameLayout getWebParentLayout() {
                return webParentLayout;
            }
        };
    }

    public static final class AgentBuilder {
        private AgentBuilder() {
        }

        public IndicatorBuilder setAgentWebParent(ViewGroup parent, int index, ViewGroup.LayoutParams lp) {
            CommonBuilder b = new CommonBuilder();
            b.parent = parent;
            b.index = index;
            b.layoutParams = lp;
            return new IndicatorBuilder(b);
        }
    }

    public static final class IndicatorBuilder {
        private final CommonBuilder builder;

        private IndicatorBuilder(CommonBuilder builder) {
            this.builder = builder;
        }

        /** No progress bar is drawn here: the callers show their own. */
        public CommonBuilder useDefaultIndicator(int color, int heightDp) {
            return builder;
        }
    }

    public static final class CommonBuilder {
        private ViewGroup parent;
        private int index;
        private ViewGroup.LayoutParams layoutParams;
        private int errorLayoutRes, errorClickId = -1;
        private android.webkit.WebViewClient webViewClient;
        private android.webkit.WebChromeClient webChromeClient;

        private CommonBuilder() {
        }

        public CommonBuilder setSecurityType(SecurityType type) {
            return this;
        }

        public CommonBuilder setMainFrameErrorView(int layoutRes, int clickViewId) {
            errorLayoutRes = layoutRes;
            errorClickId = clickViewId;
            return this;
        }

        public CommonBuilder setWebChromeClient(android.webkit.WebChromeClient client) {
            webChromeClient = client;
            return this;
        }

        public CommonBuilder setWebViewClient(android.webkit.WebViewClient client) {
            webViewClient = client;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }
}
