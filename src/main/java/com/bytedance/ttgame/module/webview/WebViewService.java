/*
 * Each call builds a new WebView and a plain Dialog, loads the URL into the view, shows the
 * dialog, and then stretches its window to fill the screen.
 */
package com.bytedance.ttgame.module.webview;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.ttgame.module.webview.api.IWebViewService;

/** The web-view module: a dialog over the activity, titled, holding a WebView that loads the page. */
public class WebViewService implements IWebViewService {
    @Override
    public void showWebView(Activity activity, String title, String url) {
        WebView webView = new WebView(activity);
        // Setting a WebViewClient keeps links the page opens inside this WebView instead of
        // handing them to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        Dialog dialog = new Dialog(activity);
        dialog.setTitle(title);
        dialog.setContentView(webView);
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
