// Stand-in for ByteDance's authorization framework: its Facebook sign-in service (answers from ChannelSdk's settings).
package g.channel.account;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;

/**
 * Facebook's sign-in: the answer comes as ChannelSdk's setting for "facebook" says; the permissions are granted, and
 * the token carries them ({@code facebook:<uid>:<permission>,<permission>}).
 */
public class FacebookAuthService {

    public AuthSession loginWithReadPermissions(Activity activity, List<String> permissions, AuthCallbackListener listener) {
        return ChannelSdk.answer(activity, "facebook", "access_token", new AuthCallbackListener() {
            @Override
            public void onSuccess(Bundle data) {
                data.putString("access_token", data.getString("access_token") + ":" + String.join(",", permissions));
                listener.onSuccess(data);
            }

            @Override
            public void onError(AuthError error) {
                listener.onError(error);
            }
        });
    }
}
