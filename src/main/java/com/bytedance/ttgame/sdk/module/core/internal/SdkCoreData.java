package com.bytedance.ttgame.sdk.module.core.internal;

import android.content.Context;

import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.network.RetrofitService;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.cloud.CloudService;
import com.bytedance.ttgame.module.cloud.api.ICloudService;
import com.bytedance.ttgame.module.database.DatabaseService;
import com.bytedance.ttgame.module.database.api.IDatabaseService;
import com.bytedance.ttgame.module.loccom.LocationCommonService;
import com.bytedance.ttgame.module.pay.PayService;
import com.bytedance.ttgame.module.pay.api.IPayService;
import com.bytedance.ttgame.module.loccom.api.ILocationCommonService;
import com.bytedance.ttgame.module.secure.SecureService;
import com.bytedance.ttgame.module.secure.api.ISecureService;
import com.bytedance.ttgame.module.webview.WebViewService;
import com.bytedance.ttgame.module.webview.api.IWebViewService;
import com.bytedance.ttgame.sdk.module.account.TTAccountService;
import com.bytedance.ttgame.sdk.module.account.api.ITTAccountService;
import com.bytedance.ttgame.sdk.module.account.settings.AccountSettingsRequestServiceImpl;

import org.json.JSONObject;

import timber.log.Timber;

/** The SDK's core state: the application context and the settings the game gives at start. */
public class SdkCoreData {

    /** The game's settings for the SDK. */
    public static class Config {
        public String appId;
        public String channel;
        public int serverRegion;
        public String channelOp;
        /** Base URL of the account server (BSDK, GSDK, passport and token hosts), ending in '/'. */
        public String serverUrl;

        public String getChannelOp() {
            return channelOp;
        }
    }

    /**
     * Built eagerly; getConfig and getAppContext return null until init.
     */
    private static final SdkCoreData INSTANCE = new SdkCoreData();

    private Context appContext;
    private Config config;

    public static SdkCoreData getInstance() {
        return INSTANCE;
    }

    /**
     * The SDK's start: keeps the context and settings, points the server hosts at the setting, registers the services,
     * and gives the settings framework the account settings request, whose settings go to the cloud config.
     */
    public void init(Context context, Config config) {
        // The application context, so this static singleton keeps no activity alive.
        this.appContext = context.getApplicationContext();
        this.config = config;
        // Set first, so the server hosts are in place before any service below is built.
        ChannelConstants.setServerUrl(config.serverUrl);
        // RetrofitService's common parameters read this config, which is already set above.
        ModuleManager.registerService(IRetrofitService.class, new RetrofitService());
        ModuleManager.registerService(IDatabaseService.class, new DatabaseService(appContext));
        // The same instance is registered and also receives the settings updates below.
        CloudService cloud = new CloudService();
        ModuleManager.registerService(ICloudService.class, cloud);
        ModuleManager.registerService(ISecureService.class, new SecureService());
        ModuleManager.registerService(IWebViewService.class, new WebViewService());
        ModuleManager.registerService(ILocationCommonService.class, new LocationCommonService());
        ModuleManager.registerService(IPayService.class, new PayService());
        ModuleManager.registerService(ITTAccountService.class, new TTAccountService());
        // Each settings answer hands the object under SETTINGS_ID to the cloud config.
        // optJSONObject gives null when that key is absent or not an object.
        SettingsManager.init(new AccountSettingsRequestServiceImpl(),
                data -> cloud.update(data.appSettings.optJSONObject(AccountSettingsRequestServiceImpl.SETTINGS_ID)));
    }

    public Context getAppContext() {
        return appContext;
    }

    public Config getConfig() {
        return config;
    }

    public void sendLog(String key, JSONObject params) {
        // Only writes a debug log through Timber. Every LoginReporter event ends here.
        Timber.tag("SdkLog").d("%s %s", key, params);
    }
}
