package g.channel.account;

/** The host's configuration of the passport layer, given to {@link AccountSdk#init}: server, network, monitor and hooks. */
public interface PassportConfig extends SdkConfig {
    boolean isSecureCaptchaEnabled();

    /** Whether several passport users stay signed in at once, so that switching back needs no new sign-in. */
    boolean isSupportMultiLogin();

    boolean isSaveLoginInfo();

    AccountMonitor getMonitor();

    CaptchaVerifier getCaptchaVerifier();

    /**
     * The security hook; SecImpl is the host's one, adding no parameters.
     */
    SecApi getISec();
}
