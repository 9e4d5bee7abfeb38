package g.channel.account;

/** Receives the answer of a pre-registration award query. */
public interface PreregisterCallback<T> {
    void onSuccess(T result);
}
