package com.bytedance.ttgame.module.webview.api;

import android.app.Activity;

import com.bytedance.ttgame.framework.module.spi.IService;

/** The web-view module's service: shows a web page inside the SDK. */
public interface IWebViewService extends IService {
    void showWebView(Activity activity, String title, String url);
}
