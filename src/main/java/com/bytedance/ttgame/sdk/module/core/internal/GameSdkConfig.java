package com.bytedance.ttgame.sdk.module.core.internal;

/** The process-wide login session state that tags requests and reports. */
public class GameSdkConfig {
    public static String sourceToActivation;

    private static String loginType;
    private static String loginWay;
    private static boolean isLoggingIn;
    private static boolean isCreateVisitor;
    /**
     * 0 means nobody is logged in. Request parameters then leave user_id out, and the analytics
     * SDK is handed 0.
     */
    private static long userId;
    private static String awemeName;
    private static String uniqueId;
    private static String accessToken;

    public static String getLoginType() {
        return loginType;
    }

    public static void setLoginType(String type) {
        loginType = type;
    }

    public static String getLoginWay() {
        return loginWay;
    }

    public static void setLoginWay(String way) {
        loginWay = way;
    }

    public static boolean isLoggingIn() {
        return isLoggingIn;
    }

    public static void setIsLoggingIn(boolean loggingIn) {
        isLoggingIn = loggingIn;
    }

    public static void setIsCreateVisitor(boolean createVisitor) {
        isCreateVisitor = createVisitor;
    }

    public static long getUserId() {
        return userId;
    }

    public static void setUserId(long id) {
        userId = id;
    }

    public static void setAwemeName(String name) {
        awemeName = name;
    }

    public static String getUniqueId() {
        return uniqueId;
    }

    public static void setUniqueId(String id) {
        uniqueId = id;
    }

    /** Nothing in the module gives a login id: none is sent. */
    public static String getLoginId() {
        return null;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static void setAccessToken(String token) {
        accessToken = token;
    }

    /** 1 when the login panel is shown, 0 for the without-UI calls; nothing in the module sets it, so 0. */
    public static int getUiFlag() {
        return 0;
    }

    /** Forgets the current user's identity. */
    public static void resetUserInfo() {
        // Only the identity is cleared. Login type, login way, the logging-in flag and the visitor
        // flag are kept.
        userId = 0;
        uniqueId = null;
        accessToken = null;
        awemeName = null;
    }
}
