package com.bytedance.ttgame.sdk.module.account.api;

/**
 * EventBus event of a finished login-type operation; the type names the call it answers:
 * 1 login panel, 2 switch panel, 3 bind with UI, 6 login without UI, 7 bind without UI, 8 connect account,
 * 10 unbind without UI, 11 force rebind without UI.
 */
public class LoginStatusEvent {
    private final TTUserInfoResult userInfo;
    private final int eventType;

    public LoginStatusEvent(TTUserInfoResult userInfo, int eventType) {
        this.userInfo = userInfo;
        this.eventType = eventType;
    }

    public TTUserInfoResult getUserInfo() {
        return userInfo;
    }

    public int getEventType() {
        return eventType;
    }
}
