package com.bytedance.ttgame.sdk.module.account.api;

/** The age-gate decision without UI. */
public interface IAccountAgeGateCallback {

    /**
     * @param currentTimestamp server time in seconds
     * @param windowType -1 not configured, 0 unknown, 1 date picker, 2 age confirm, 3 year picker, 4/5 checkbox on/off
     * @param limitAge the minimum age
     * @param isInCoolingPeriod whether the user failed lately and must wait
     */
    void onSuccess(long currentTimestamp, int windowType, int limitAge, boolean isInCoolingPeriod);

    /** @param code -3000 for a network error */
    void onFail(int code, String message);
}
