// Stand-in for ByteDance's third-party authorization framework and the platform sign-in SDKs under it (Facebook,
// Google, Line, Twitter, Kakao, VK): each platform answers a sign-in as it would, from a setting of this class.
package g.channel.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of the platforms' sign-in services: {@link #init} with a platform's configuration starts that
 * platform's service, {@link #getService} gives it (null when not started).
 * <p>
 * What a platform answers is a setting: the user signed in there ({@link #setSignedInUser}; by default one stable user
 * of this device), or an error or the player's cancel ({@link #setAuthError}, {@link #setAuthCancel}). A success
 * carries the token {@code <platform-name>:<uid>} under "access_token" (under "code" from Google's web sign-in).
 */
public class ChannelSdk {

    /** A platform's configuration: starts that platform's service. */
    public interface Config {
        void start(Context context);
    }

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();
    private static final Map<String, String> USERS = new ConcurrentHashMap<>();
    private static final Map<String, AuthError> FAILURES = new ConcurrentHashMap<>();

    /** Starts the service of the configuration's platform; a platform already started stays as it is. */
    public static void init(Context context, Config config) {
        config.start(context.getApplicationContext());
    }

    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(SERVICES.get(clazz));
    }

    static <T> void register(Class<T> clazz, T service) {
        SERVICES.putIfAbsent(clazz, service);
    }

    /** From now on the platform ("google", "facebook", "twitter", "line", "kakaotalk", "vk") signs in this user. */
    public static void setSignedInUser(String platform, String uid) {
        USERS.put(platform, uid);
        FAILURES.remove(platform);
    }

    /** From now on the platform answers a sign-in with this error. */
    public static void setAuthError(String platform, String errorCode, String errorMsg) {
        FAILURES.put(platform, new AuthError(errorCode, errorMsg, false));
    }

    /** From now on the player cancels a sign-in on the platform. */
    public static void setAuthCancel(String platform) {
        FAILURES.put(platform, new AuthError("-2", "cancelled by the player", true));
    }

    /** Answers one sign-in on the main thread, after the call that started it returned. */
    static Answer answer(Context context, String platform, String credentialKey, AuthCallbackListener listener) {
        Answer answer = new Answer(() -> {
            AuthError failure = FAILURES.get(platform);
            if (failure != null) {
                listener.onError(failure);
                return;
            }
            String uid = USERS.get(platform);
            if (uid == null) {
                uid = deviceUser(context);
            }
            Bundle result = new Bundle();
            result.putString(credentialKey, platform + ":" + uid);
            listener.onSuccess(result);
        });
        answer.handler.post(answer);
        return answer;
    }

    /** The user of this device on every platform that has no user set: made once, kept in the preferences. */
    private static synchronized String deviceUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("channel_sdk", Context.MODE_PRIVATE);
        String uid = prefs.getString("device_user", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefs.edit().putString("device_user", uid).apply();
        }
        return uid;
    }

    /** One sign-in under way: its answer is posted on the main thread; the platform's screen returns no result. */
    static final class Answer implements AuthSession, Runnable {
        final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable deliver;

        Answer(Runnable deliver) {
            this.deliver = deliver;
        }

        @Override
        public void run() {
            deliver.run();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        /** The screen that waited for the answer is gone: no answer is given. */
        void cancel() {
            handler.removeCallbacks(this);
        }
    }
}
