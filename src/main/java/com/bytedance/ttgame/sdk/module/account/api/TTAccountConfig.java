/*
 * Read-only view of the account config fields inherited from AccountConfig. Each getter returns
 * its field as it is.
 */
package com.bytedance.ttgame.sdk.module.account.api;

import com.bytedance.ttgame.sdk.module.account.AccountConfig;

import java.util.List;

/** The account config the game hands to {@link ITTAccountService#init}: the "account" config section with getters. */
public class TTAccountConfig extends AccountConfig {

    /**
     * The Google ids come in two forms: the app id and a web app id.
     */
    public String getGoogleAppId() {
        return googleAppId;
    }

    public String getGoogleWebAppId() {
        return googleWebAppId;
    }

    public String getLineChannelId() {
        return lineChannelId;
    }

    public String getFacebookPlatFormId() {
        return facebookPlatFormId;
    }

    public String getLinePlatFormId() {
        return linePlatFormId;
    }

    public String getGooglePlatFormId() {
        return googlePlatFormId;
    }

    public String getTwitterPlatFormId() {
        return twitterPlatFormId;
    }

    public String getTwitterKey() {
        return twitterKey;
    }

    /**
     * The Twitter key and secret are returned exactly as the config holds them.
     */
    public String getTwitterSecret() {
        return twitterSecret;
    }

    /**
     * Returns the stored list reference itself, so changes a caller makes to it change the config.
     */
    public List<String> getSort() {
        return sort;
    }

    public String getKakaoPlatFormId() {
        return kakaoPlatFormId;
    }

    public String getVkPlatFormId() {
        return vkPlatFormId;
    }

    /**
     * The getter keeps the underscore in the field's name.
     */
    public boolean isFacebook_friend_permission() {
        return facebook_friend_permission;
    }
}
