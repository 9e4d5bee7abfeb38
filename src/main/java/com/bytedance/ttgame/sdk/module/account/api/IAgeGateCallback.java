package com.bytedance.ttgame.sdk.module.account.api;

/** The result of the age gate with UI. */
public interface IAgeGateCallback {

    /** @param passed true when passed, already passed or no gate is configured; false when the user left as too young */
    void onResult(boolean passed);
}
