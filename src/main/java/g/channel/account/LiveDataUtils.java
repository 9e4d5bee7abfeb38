/*
 * Provides a switchMap variant whose output is a SingleLiveEvent, so values from the current
 * mapped LiveData reach an observer once instead of being replayed.
 */
package g.channel.account;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

public class LiveDataUtils {


    // Like Transformations.switchMap, but the result only delivers each value once.
    @MainThread
    public static <X, Y> SingleLiveEvent<Y> switchMap(@NonNull LiveData<X> source, @NonNull final Function<X, LiveData<Y>> func) {
        final SingleLiveEvent<Y> result = new SingleLiveEvent<>();
        result.addSource(source, new Observer<X>() {
            // Holds the LiveData being forwarded right now. It lives in the anonymous observer, so
            // each switchMap call tracks its own.
            LiveData<Y> mSource;

            @Override
            public void onChanged(@Nullable X x) {
                LiveData<Y> newLiveData = func.apply(x);
                // When func returns the instance already attached, the subscription is kept and
                // nothing is added again.
                if (mSource == newLiveData) {
                    return;
                }
                // The old source is detached before the switch, so late values from an earlier
                // request cannot overwrite a newer one. A null from func leaves result with no
                // inner source.
                if (mSource != null) {
                    result.removeSource(mSource);
                }
                mSource = newLiveData;
                if (mSource != null) {
                    result.addSource(mSource, new Observer<Y>() {
                        @Override
                        public void onChanged(@Nullable Y y) {
                            result.setValue(y);
                        }
                    });
                }
            }
        });
        return result;
    }
}
