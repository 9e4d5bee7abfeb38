/*
 * Key name for the current account; it is not final, so it can be reassigned.
 */
package g.channel.account;

public class AccountConstants {
    public static String CURRENT_ACCOUNT = "current_account";
}
