package com.bytedance.ttgame.framework.module.callback;

import androidx.annotation.Nullable;

/** Result of one asynchronous request of the SDK's public API: exactly one of the two is called, once. */
public interface ICallback<T> {
    void onSuccess(@Nullable T result);

    void onFailed(@Nullable T result);
}
