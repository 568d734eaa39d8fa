// Replacement for AgentWeb 4.1.3 (not served here): the WebViewClient base class apps extend; a failed main frame shows the error page.
package com.just.agentweb;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame() && view.getParent() instanceof WebParentLayout) {
            ((WebParentLayout) view.getParent()).showErrorPage();
        }
    }
}
