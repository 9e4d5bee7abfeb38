package com.bytedance.ttgame.module.pay.api;

/** The "pay" section of the SDK config (read by Gson): the Google Play licence public key that verifies purchases. */
public class PayConfig {
    private String iapKey;

    public String getIapKey() {
        return iapKey;
    }
}
