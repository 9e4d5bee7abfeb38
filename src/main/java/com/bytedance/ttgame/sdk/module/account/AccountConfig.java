package com.bytedance.ttgame.sdk.module.account;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The "account" section of the SDK's JSON config: sign-in platform ids and keys, and the order of the login methods. */
public class AccountConfig {
    @SerializedName("google_app_id")
    public String googleAppId;
    @SerializedName("google_web_app_id")
    public String googleWebAppId;
    @SerializedName("line_channel_id")
    public String lineChannelId;
    @SerializedName("facebook_platform_id")
    public String facebookPlatFormId;
    @SerializedName("line_platform_id")
    public String linePlatFormId;
    @SerializedName("google_platform_id")
    public String googlePlatFormId;
    @SerializedName("twitter_platform_id")
    public String twitterPlatFormId;
    @SerializedName("twitter_key")
    public String twitterKey;
    @SerializedName("twitter_secret")
    public String twitterSecret;
    /** Login method names ("google", "facebook", "line", "twitter", "kakaotalk", "vk") in display order. */
    @SerializedName("sort")
    public List<String> sort;
    @SerializedName("kakao_platform_id")
    public String kakaoPlatFormId;
    @SerializedName("vk_platform_id")
    public String vkPlatFormId;
    /** Whether Facebook login also asks for the friends list permission. */
    @SerializedName("facebook_friend_permission")
    public boolean facebook_friend_permission;
}
