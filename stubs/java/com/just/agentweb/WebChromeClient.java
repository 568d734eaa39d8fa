// Replacement for AgentWeb 4.1.3 (not served here): the WebChromeClient base class apps extend; a plain android.webkit.WebChromeClient.
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
