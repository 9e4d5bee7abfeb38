/*
 * Plain holder for an auth way code, a verified ticket and a profile key.
 */
package g.channel.account;

public class VerifyInfo {
    public int authWay;
    public String verifiedTicket;
    public String profileKey;
}
