// Stand-in for the app's ad request helper, built on the ad SDK that is not served here.
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class AdRequestFactory {

    public static void init(Context context) {
    }

    public static AdRequest create(Context context) {
        return new AdRequest();
    }
}
