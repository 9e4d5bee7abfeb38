// Stand-in for the AppLog analytics SDK (com.ss.android.common.applog, not served): the user id it tags its events with.
package com.ss.android.common.applog;

public class AppLog {
    private static volatile long userId;

    /** The logged-in user (0 for nobody) that later events and request headers carry. */
    public static void setUserId(long id) {
        userId = id;
    }
}
