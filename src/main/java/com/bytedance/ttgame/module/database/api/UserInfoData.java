package com.bytedance.ttgame.module.database.api;

import java.io.Serializable;
import java.util.List;

/** One account: the server's user data of a login answer, and a row of the account history. */
public class UserInfoData implements Serializable, Cloneable {
    public long userId;
    /** Passport (platform) uid of the account, kept from the history on every refresh. */
    public long ttUserId;
    /** 1 guest, 2 phone, 5 Google, 6 Facebook, 7 Twitter, 8 Line, 9 Kakao, 10 VK, 99 succession code. */
    public int userType;
    public int isScLogin;
    public int loginWay;
    /** Last login, in seconds. */
    public long loginTime;
    public String token;
    public String nickname;
    public String avatarUrl;
    public String mobile;
    public String email;
    public String sdkOpenId;
    public boolean isBound;
    public boolean isPay;
    public boolean isVerified;
    public boolean hasPwd;
    public boolean canBindVisitor;
    public String awemeName;
    public String toutiaoName;
    public boolean isAwemeNew;
    public boolean isToutiaoNew;
    public String awemeSecPlatformUid;
    public boolean multiBindStatus;
    public long conflictUserId;
    public int encrypted;
    public String uuid;
    public List<ConnectInfoData> connect_infos;

    @Override
    public UserInfoData clone() {
        try {
            return (UserInfoData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "UserInfoData{userId=" + userId + ", userType=" + userType + ", nickname=" + nickname + "}";
    }
}
