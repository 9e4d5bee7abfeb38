package g.channel.account;

/** Bundle keys of the protocol (user agreement) page. */
public final class AgreementKeys {
    /** The page's mode: 1 = the player already agreed (the page reports the agreement on open), 2 = not yet. */
    public static final String SEND_EVENT_AGREEMENT = "send_event_agreement";

    private AgreementKeys() {
    }
}
