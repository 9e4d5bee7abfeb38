// Stand-in for ByteDance's passport account SDK (BDAccount): one platform bound to its user.
package g.channel.account;

/** One platform bound to a passport user: its name ("google", "mobile", ...) and the user's name there. */
public class UserBindInfo {
    public String mName;
    public String mNickname;

    UserBindInfo(String name, String nickname) {
        mName = name;
        mNickname = nickname;
    }
}
