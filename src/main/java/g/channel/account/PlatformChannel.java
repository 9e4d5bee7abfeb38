/*
 * The contract for setting up platform SDKs, starting an authorization and passing activity
 * results back to it.
 */
package g.channel.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface PlatformChannel {
     void init(Context context);

    void authorize(Activity targetActivity, Platform platform, LoginMethodItem.AuthorizeCallback callback, String errorMsg);

    /**
     * Both default methods do nothing, so implementations only need to override the flows they
     * support.
     */
    default void authorize(Activity targetActivity, Platform platform, LoginMethodItem.AuthorizeCallback callback, String errorMsg, boolean isErrorLogin) {
    }

    default void authorizeForBind(Activity targetActivity, Platform platform, LoginMethodItem.LoginTokenCallback callback) {
    }


    void onActivityResult(int requestCode, int resultCode, Intent data);

}
