package com.bytedance.ttgame.rocketapi.minors;

/** Result of a minors spending-limit request. */
public interface IMinorsCallback {
    /** @param data the stored limit content of a query, null after a set */
    void onSuccess(String data);

    void onFailed(int code, String message);
}
