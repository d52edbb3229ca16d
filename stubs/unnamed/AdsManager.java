// Stand-in for the app's interstitial ad helper, built on the ad SDK that is not served here:
// it keeps its configuration and shows no ad.
package unnamed;

import android.app.Activity;
import android.content.Context;

public class AdsManager {

    private static AdConfig config;

    public static class AdConfig {
        public AdConfig(int first, int every) {
        }
    }

    public static void setConfig(AdConfig adConfig) {
        config = adConfig;
    }

    public static void initialize(Context context) {
    }

    public static void onAppStart(Activity activity) {
    }
}
