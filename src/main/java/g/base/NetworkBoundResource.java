/*
 * Base class that merges a database LiveData and a network call into one LiveData of Resource.
 * Subclasses supply loadFromDb, shouldFetch, createCall and saveCallResult. The constructor runs
 * on the main thread and starts at once. The first database value decides whether to fetch.
 */
package g.base;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.bytedance.ttgame.framework.module.network.ApiResponse;
import com.bytedance.ttgame.framework.module.network.AppExecutors;
import com.bytedance.ttgame.framework.module.network.Resource;

/**
 * A resource kept in the database and refreshed from the network when {@link #shouldFetch} says so: LOADING, then
 * SUCCESS with every database value (after saving the fetched one), or ERROR with the database value if the fetch fails.
 */
public abstract class NetworkBoundResource<ResultType, RequestType> {
    private final AppExecutors appExecutors;
    private final MediatorLiveData<Resource<ResultType>> result = new MediatorLiveData<>();

    @MainThread
    public NetworkBoundResource(AppExecutors appExecutors) {
        this.appExecutors = appExecutors;
        // The first value is LOADING with no data, before the database answers.
        result.setValue(Resource.loading(null));
        LiveData<ResultType> dbSource = loadFromDb();
        result.addSource(dbSource, data -> {
            // The source is removed first because MediatorLiveData rejects a source re-added with
            // a different observer; this also makes the fetch decision once.
            result.removeSource(dbSource);
            // data may be null when the database has nothing stored.
            if (shouldFetch(data)) {
                fetchFromNetwork(dbSource);
            } else {
                result.addSource(dbSource, newData -> result.setValue(Resource.success(newData)));
            }
        });
    }

    private void fetchFromNetwork(LiveData<ResultType> dbSource) {
        // The call is created before its source is added, and the database keeps emitting as
        // LOADING while the request runs.
        LiveData<ApiResponse<RequestType>> apiResponse = createCall();
        result.addSource(dbSource, newData -> result.setValue(Resource.loading(newData)));
        result.addSource(apiResponse, response -> {
            // Both sources are dropped, so a response is handled once and stale LOADING values
            // stop.
            result.removeSource(apiResponse);
            result.removeSource(dbSource);
            if (response.isSuccessful()) {
                appExecutors.diskIO().execute(() -> {
                    // Saving runs on the disk thread. Only after it ends is a fresh loadFromDb
                    // source added on the main thread, so SUCCESS carries the saved data.
                    saveCallResult(response.body);
                    appExecutors.mainThread().execute(() -> result.addSource(loadFromDb(),
                            newData -> result.setValue(Resource.success(newData))));
                });
            } else {
                // On failure the cached database values are still shown, as ERROR with the
                // response's message.
                result.addSource(dbSource, newData -> result.setValue(Resource.error(response.errorMessage, newData)));
            }
        });
    }

    @NonNull
    protected abstract LiveData<ResultType> loadFromDb();

    @NonNull
    protected abstract LiveData<ApiResponse<RequestType>> createCall();

    protected abstract boolean shouldFetch(@Nullable ResultType data);

    protected abstract void saveCallResult(@NonNull RequestType item);

    public LiveData<Resource<ResultType>> asLiveData() {
        return result;
    }
}
