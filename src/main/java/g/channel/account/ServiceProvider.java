package g.channel.account;

/**
 * Gives the one third-party sign-in channel of the process: a sign-in it starts is completed by the activity results
 * that LoginActivity and AccountManagementActivity forward to it.
 */
public class ServiceProvider {
    private static final PlatformChannel AUTHORIZE_SERVICE = new PlatformChannelImpl();

    public static PlatformChannel provideAuthorizeService() {
        return AUTHORIZE_SERVICE;
    }
}
