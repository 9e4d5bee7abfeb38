package com.bytedance.ttgame.sdk.module.core.internal;

import android.net.Uri;

/** Server endpoints, all from the account server setting given at start ({@link SdkCoreData.Config#serverUrl}). */
public class ChannelConstants {
    public static String BSDK_SERVER_URL;
    public static String GSDK_SERVER_URL;

    static void setServerUrl(String url) {
        BSDK_SERVER_URL = url;
        GSDK_SERVER_URL = url;
    }

    public static String getHostToPassport() {
        return BSDK_SERVER_URL;
    }

    public static String getTokenHosts() {
        return BSDK_SERVER_URL == null ? null : Uri.parse(BSDK_SERVER_URL).getHost();
    }
}
