/*
 * Request parameter keys; MailboxRepositoryImpl uses TOKEN, EMAIL and CODE.
 */
package g.channel.account;

public interface AuthConstants {
    String TOKEN = "token";
    String EMAIL = "email";
    String CODE = "code";

    String SOURCE = "source";
}
