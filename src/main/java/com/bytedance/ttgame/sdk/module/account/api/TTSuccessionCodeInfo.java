package com.bytedance.ttgame.sdk.module.account.api;

/** A succession code (account-transfer code): its id and its password. */
public class TTSuccessionCodeInfo {
    public String succession_id;
    public String succession_code;

    /**
     * Leaves both fields null until they are set.
     */
    public TTSuccessionCodeInfo() {
    }

    public TTSuccessionCodeInfo(String succession_id, String succession_code) {
        this.succession_id = succession_id;
        this.succession_code = succession_code;
    }
}
