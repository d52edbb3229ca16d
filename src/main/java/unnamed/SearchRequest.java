/*
 * Adds nothing to StringRequest; the type only marks search requests, and the answer arrives as
 * raw text for the caller to parse.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/** A station search sent to AppConstants.SEARCH_URL; the answer is GetCountriesResponse JSON. */
public class SearchRequest extends StringRequest {

    public SearchRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
