package com.bytedance.ttgame.framework.module.network.livedata;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.bytedance.ttgame.framework.module.network.ApiResponse;
import com.bytedance.ttgame.framework.module.network.Resource;

/**
 * A resource fetched from the network only: LOADING, then SUCCESS with the body when the HTTP call succeeded (the
 * server's own code is in the body for the caller to judge), else ERROR with the failure message and any body.
 * Both carry the server's log id. Built on the main thread.
 */
public abstract class NetworkOnlyBoundResource<T> {
    private final MediatorLiveData<Resource<T>> result = new MediatorLiveData<>();

    @MainThread
    public NetworkOnlyBoundResource() {
        result.setValue(Resource.loading(null));
        LiveData<ApiResponse<T>> call = createCall();
        result.addSource(call, response -> {
            result.removeSource(call);
            result.setValue(response.isSuccessful()
                    ? new Resource<>(Resource.Status.SUCCESS, response.body, null, response.logId)
                    : new Resource<>(Resource.Status.ERROR, response.body, response.errorMessage, response.logId));
        });
    }

    @NonNull
    protected abstract LiveData<ApiResponse<T>> createCall();

    public LiveData<Resource<T>> asLiveData() {
        return result;
    }
}
