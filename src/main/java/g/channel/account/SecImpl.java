package g.channel.account;

/** The host's security hook for the passport layer: this build adds no security parameters. */
public class SecImpl implements SecApi {
}
