// Replacement for AgentWeb 4.1.3 (not served here): gives the WebView AgentWeb made and the layout holding it.
package com.just.agentweb;

import android.webkit.WebView;
import android.widget.FrameLayout;

public interface WebCreator {
    WebView getWebView();

    FrameLayout getWebParentLayout();
}
