/*
 * Builds an AgentWeb settings object that configures a WebView's own WebSettings in toSetting and
 * keeps a reference to them. getWebSettings therefore returns null until toSetting has run once.
 */
package g.base;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.just.agentweb.IAgentWebSettings;

/** Web settings of the agreement pages: JavaScript on, no file or content access, no mixed content. */
public class WebSettingsFactory {

    public static IAgentWebSettings<WebSettings> create() {
        return new IAgentWebSettings<WebSettings>() {
            private WebSettings settings;

            @Override
            public IAgentWebSettings toSetting(WebView webView) {
                settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setAllowFileAccess(false);
                settings.setAllowContentAccess(false);
                // MIXED_CONTENT_NEVER_ALLOW stops an https page from loading http subresources.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                return this;
            }

            @Override
            public WebSettings getWebSettings() {
                return settings;
            }
        };
    }
}
