package com.bytedance.ttgame.sdk.module.account.api;

import android.content.Context;

/** The game's observer of every login-type result. */
public interface ILoginStatusListener {

    /** @param context where the login happened, null when not known */
    void onLogin(Context context, TTUserInfoResult result);
}
