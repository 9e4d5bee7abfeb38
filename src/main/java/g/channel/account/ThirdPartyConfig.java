package g.channel.account;

/** Two more names of the one {@link PlatformConfig} object, used by the login screens. */
public final class ThirdPartyConfig {
    public static final PlatformConfig config = PlatformConfig.INSTANCE, instance = PlatformConfig.INSTANCE;

    private ThirdPartyConfig() {
    }
}
