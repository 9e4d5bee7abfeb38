/*
 * The three possible outcomes of a login attempt.
 */
package g.channel.account;

public enum LoginStatus {
    SUCCESS, FAILED, CANCEL
}
