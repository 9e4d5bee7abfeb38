// Stand-in for ByteDance's passport account SDK (BDAccount): the callback of its API calls.
package g.channel.account;

/** Told the answer of a passport call on the main thread: the answer, or the answer with its error code. */
public interface ApiCallback<T> {
    void onSuccess(T data);

    void onError(T data, int errorCode);
}
