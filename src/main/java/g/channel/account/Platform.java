/*
 * Lists the supported login platforms, each with a fixed name and a runtime platform id and auth
 * value.
 */
package g.channel.account;

public enum Platform {
    Facebook("facebook"), Google("google"), Twitter("twitter"), Line("line"),
    Tiktok("tiktok"), Kakao("kakaotalk"), Vk("vk"), SuccessionCode("quote"), EMAIL("email");

    private String platformName;
    /**
     * Enum constants are process-wide singletons, so these setters change shared state for every
     * user of the constant.
     */
    private String platformId;
    private int auth;

    Platform(String platformName) {
        this.platformName = platformName;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public String getPlatformId() { return platformId; }
    public String getPlatformName() { return platformName; }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public int getAuth() {
        return auth;
    }

}
