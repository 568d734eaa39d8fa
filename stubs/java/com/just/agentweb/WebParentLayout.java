// Replacement for AgentWeb 4.1.3 (not served here): the layout holding AgentWeb's WebView and its main-frame error page.
package com.just.agentweb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class WebParentLayout extends FrameLayout {
    private final WebView webView;
    private final int errorLayoutRes, errorClickId;
    private View errorView;

    private final AbsAgentWebUIController controller = new AbsAgentWebUIController() {
        @Override
        public void onShowMainFrame() {
            if (errorView != null) errorView.setVisibility(GONE);
        }
    };

    WebParentLayout(Context context, WebView webView, int errorLayoutRes, int errorClickId) {
        super(context);
        this.webView = webView;
        this.errorLayoutRes = errorLayoutRes;
        this.errorClickId = errorClickId;
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public AbsAgentWebUIController provide() {
        return controller;
    }

    /** Shows the error layout over the page; a click on it (or on its view errorClickId) reloads. */
    void showErrorPage() {
        // Without an error layout no error page shows here; AgentWeb shows its own.
        if (errorLayoutRes == 0) return;
        if (errorView == null) {
            errorView = LayoutInflater.from(getContext()).inflate(errorLayoutRes, this, false);
            addView(errorView);
            View target = errorClickId == -1 ? errorView : errorView.findViewById(errorClickId);
            if (target != null) target.setOnClickListener(v -> webView.reload());
        }
        errorView.setVisibility(VISIBLE);
    }
}
