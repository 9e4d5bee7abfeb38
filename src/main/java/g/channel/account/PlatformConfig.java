package g.channel.account;

import java.util.List;

/**
 * The third-party sign-in settings, one mutable object: the platforms' passport app ids, their SDK keys, the
 * login-button order {@code sort} ("google", "line", "facebook", ...) and the account's multi-bind flag.
 * {@code TTAccountService.init} writes it from the game's {@code TTAccountConfig}; the login flows read it.
 */
public class PlatformConfig {
    /**
     * The one shared object; its fields are public and mutable, so the values written at init are
     * what every login flow reads.
     */
    public static final PlatformConfig INSTANCE = new PlatformConfig();

    public String sGoogleAppId;
    public String sGoogleWebAppId;
    public String sLineChannelId;
    public String sTwitterKey;
    public String sTwitterSecret;
    public String facebookPlatFormId;
    public String googlePlatFormId;
    public String linePlatFormId;
    public String twitterPlatFormId;
    public String kakaoTalkPlatFormId;
    public String vkPlatFormId;
    public boolean facebook_friend_permission;
    public boolean multiBindStatus;
    public List<String> sort;

    /**
     * Private, so INSTANCE stays the only object.
     */
    private PlatformConfig() {
    }
}
