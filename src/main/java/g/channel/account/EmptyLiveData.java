package g.channel.account;

import androidx.lifecycle.LiveData;

/** A LiveData that holds {@code null} at once: the "no request" branch of a {@code switchMap}. */
public class EmptyLiveData<T> extends LiveData<T> {

    private EmptyLiveData() {
        postValue(null);
    }

    public static <T> LiveData<T> create() {
        return new EmptyLiveData<>();
    }
}
