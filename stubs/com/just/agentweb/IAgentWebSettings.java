// Stand-in for the AgentWeb WebView wrapper library (com.just.agentweb, not served by a registry): the web settings hook.
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

public interface IAgentWebSettings<T extends WebSettings> {
    IAgentWebSettings toSetting(WebView webView);

    T getWebSettings();
}
