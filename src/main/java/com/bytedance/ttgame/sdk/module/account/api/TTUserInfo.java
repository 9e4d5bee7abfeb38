/*
 * Mutable holder for the user shown to the game. The hasPwd and aweme fields are public and can be
 * set directly, beside their setters. The other fields go through getters and setters. The
 * bind-result fields conflictUserId, bindType and bindStatus have setters only in this class.
 */
package com.bytedance.ttgame.sdk.module.account.api;

import com.bytedance.ttgame.module.database.api.ConnectInfoData;

import java.util.List;

/**
 * The logged-in user as the game sees it, copied from the account's {@code UserInfoData}; user id 0 means nobody.
 * After a bind or unbind it also carries the platform type bound ({@code bindType}), 1 bound / 0 unbound
 * ({@code bindStatus}) and, on a bind conflict, the other account's id ({@code conflictUserId}).
 */
public class TTUserInfo {
    /**
     * Public field with a setter but no getter here, so readers take the field directly.
     */
    public boolean hasPwd;
    public String awemeName;
    /**
     * Public field with no accessor at all. It is read and written only as a field.
     */
    public String awemeSecPlatformUid;
    /**
     * A long, so a server id above the int range is kept whole.
     */
    private long userId;
    private String avatarUrl;
    private String email;
    private String mobile;
    private String nickname;
    private String sdkOpenId;
    private String token;
    private String toutiaoName;
    /**
     * The meaning of the int code is defined by the server, not by this class.
     */
    private int userType;
    private int loginWay;
    /**
     * Stored as a long exactly as set. No unit is converted here.
     */
    private long loginTime;
    /**
     * Whether this user may take over the device's guest account, as in the bind_visitor call.
     */
    private boolean canBindVisitor;
    private boolean awemeNew;
    private boolean bound;
    private boolean pay;
    private boolean toutiaoNew;
    private boolean verified;
    /**
     * Kept as the given list reference, with no copy made on set or get.
     */
    private List<ConnectInfoData> connectInfos;
    /**
     * Zero unless a bind conflict set it.
     */
    private long conflictUserId;
    private int bindType;
    /**
     * 1 after a bind, 0 after an unbind.
     */
    private int bindStatus;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSdkOpenId() {
        return sdkOpenId;
    }

    public void setSdkOpenId(String sdkOpenId) {
        this.sdkOpenId = sdkOpenId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToutiaoName() {
        return toutiaoName;
    }

    public void setToutiaoName(String toutiaoName) {
        this.toutiaoName = toutiaoName;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getLoginWay() {
        return loginWay;
    }

    public void setLoginWay(int loginWay) {
        this.loginWay = loginWay;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public boolean isCanBindVisitor() {
        return canBindVisitor;
    }

    public void setCanBindVisitor(boolean canBindVisitor) {
        this.canBindVisitor = canBindVisitor;
    }

    public boolean isAwemeNew() {
        return awemeNew;
    }

    public void setAwemeNew(boolean awemeNew) {
        this.awemeNew = awemeNew;
    }

    public boolean isBound() {
        return bound;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public boolean isPay() {
        return pay;
    }

    public void setPay(boolean pay) {
        this.pay = pay;
    }

    public boolean isToutiaoNew() {
        return toutiaoNew;
    }

    public void setToutiaoNew(boolean toutiaoNew) {
        this.toutiaoNew = toutiaoNew;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * The getter is named getConnect_infos while the setter is setConnectInfos. Both use the same
     * field.
     */
    public List<ConnectInfoData> getConnect_infos() {
        return connectInfos;
    }

    /**
     * The list is stored as passed; later changes to it show through the getter.
     */
    public void setConnectInfos(List<ConnectInfoData> connectInfos) {
        this.connectInfos = connectInfos;
    }

    /**
     * The only accessor for this field in this class.
     */
    public void setConflictUserId(long conflictUserId) {
        this.conflictUserId = conflictUserId;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    public void setBindStatus(int bindStatus) {
        this.bindStatus = bindStatus;
    }

    public String getAwemeName() {
        return awemeName;
    }

    public void setAwemeName(String awemeName) {
        this.awemeName = awemeName;
    }

    /**
     * Only a setter exists here; hasPwd is read as the public field.
     */
    public void setHasPwd(boolean hasPwd) {
        this.hasPwd = hasPwd;
    }
}
