// Stand-in for ByteDance's passport account SDK (BDAccount): access to its saved sign-in state.
package g.channel.account;

import android.content.Context;

/** Gives passport's one saved sign-in state. */
public class AccountApiFactory {
    private static PassportAccountData data;

    public static synchronized PassportAccountData instance(Context context) {
        if (data == null) {
            data = new PassportAccountData(context.getApplicationContext());
        }
        return data;
    }
}
