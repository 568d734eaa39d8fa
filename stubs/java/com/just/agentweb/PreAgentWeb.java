// Replacement for AgentWeb 4.1.3 (not served here): the step between building AgentWeb and loading its first URL.
package com.just.agentweb;

import android.text.TextUtils;

public class PreAgentWeb {
    private final AgentWeb agentWeb;

    PreAgentWeb(AgentWeb agentWeb) {
        this.agentWeb = agentWeb;
    }

    public PreAgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        if (!TextUtils.isEmpty(url)) agentWeb.getWebCreator().getWebView().loadUrl(url);
        return agentWeb;
    }
}
