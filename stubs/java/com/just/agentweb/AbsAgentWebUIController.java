// Replacement for AgentWeb 4.1.3 (not served here): the UI controller of a WebParentLayout.
package com.just.agentweb;

public abstract class AbsAgentWebUIController {
    /** Hides the main-frame error page, if one is showing. */
    public abstract void onShowMainFrame();
}
