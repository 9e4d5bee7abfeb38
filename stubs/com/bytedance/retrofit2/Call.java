// Stand-in for ByteDance's retrofit2 HTTP interface library (not served by any registry): the call type of its API
// interfaces. The working client is RetrofitClient beside this file.
package com.bytedance.retrofit2;

import g.base.RetrofitCallback;
import g.base.RetrofitResponse;

public interface Call<T> {
    RetrofitResponse<T> execute() throws Exception;

    void enqueue(RetrofitCallback<T> callback);
}
