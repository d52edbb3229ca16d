/*
 * Builds a new Retrofit instance on every call, pointed at AppConstants.BASE_URL, for interfaces
 * such as StreamApi.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;

public class ApiClient {

    public Retrofit getClient() {
        // Answers go to the main thread, where the callers update their views.
        Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(AppConstants.BASE_URL)
                .callbackExecutor(mainThread::post)
                .build();
    }
}
