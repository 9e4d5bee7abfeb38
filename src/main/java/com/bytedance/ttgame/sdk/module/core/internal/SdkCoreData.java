package com.bytedance.ttgame.sdk.module.core.internal;

import android.content.Context;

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

    private static final SdkCoreData INSTANCE = new SdkCoreData();

    private Context appContext;
    private Config config;

    public static SdkCoreData getInstance() {
        return INSTANCE;
    }

    /** The SDK's start: keeps the context and settings, points the server hosts at the setting. */
    public void init(Context context, Config config) {
        this.appContext = context.getApplicationContext();
        this.config = config;
        ChannelConstants.setServerUrl(config.serverUrl);
    }

    public Context getAppContext() {
        return appContext;
    }

    public Config getConfig() {
        return config;
    }

    public void sendLog(String key, JSONObject obj) {
        Timber.tag("SdkLog").d("%s %s", key, obj);
    }
}
