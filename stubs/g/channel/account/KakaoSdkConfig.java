// Stand-in for ByteDance's authorization framework: the configuration that starts its Kakao sign-in service.
package g.channel.account;

import android.content.Context;

/** Starts Kakao's sign-in service. */
public class KakaoSdkConfig implements ChannelSdk.Config {

    @Override
    public void start(Context context) {
        ChannelSdk.register(KakaoAuthService.class, new KakaoAuthService());
    }
}
