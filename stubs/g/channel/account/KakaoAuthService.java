// Stand-in for ByteDance's authorization framework: its Kakao sign-in service (answers from ChannelSdk's settings).
package g.channel.account;

import android.app.Activity;

/** Kakao's sign-in: the answer comes as ChannelSdk's setting for "kakaotalk" says, unless the screen went first. */
public class KakaoAuthService {
    private ChannelSdk.Answer pending;

    public AuthSession authorize(Activity activity, AuthCallbackListener listener) {
        pending = ChannelSdk.answer(activity, "kakaotalk", "access_token", listener);
        return pending;
    }

    /** The screen that signs in is gone: a sign-in under way gets no answer. */
    public void onDestroy() {
        if (pending != null) {
            pending.cancel();
            pending = null;
        }
    }
}
