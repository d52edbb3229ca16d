/*
 * Retrofit interface, built through ApiClient, that returns the raw body for callers to parse
 * themselves.
 */
package unnamed;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface StreamApi {

    /** The stream of params' station_id, as StationResponse JSON. */
    @GET("stream")
    Call<ResponseBody> getStreamUrl(@QueryMap Map<String, String> params);
}
