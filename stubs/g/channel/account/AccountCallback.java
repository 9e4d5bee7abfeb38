// Stand-in for ByteDance's passport account SDK (BDAccount): the callback of its logout.
package g.channel.account;

/** Told the answer of a passport call on the main thread, success or not (see {@link AuthResult#success}). */
public interface AccountCallback<T> {
    void onResponse(T response);
}
