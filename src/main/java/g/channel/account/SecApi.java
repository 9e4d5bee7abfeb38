package g.channel.account;

/** The passport layer's security hook (device and security parameters). */
public interface SecApi {
}
