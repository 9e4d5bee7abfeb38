package g.base;

import com.bytedance.retrofit2.Call;

/** The answer of an enqueued {@link Call}: a response (any HTTP status), or the failure that kept it from coming. */
public interface RetrofitCallback<T> {
    void onResponse(Call<T> call, RetrofitResponse<T> response);

    void onFailure(Call<T> call, Throwable t);
}
