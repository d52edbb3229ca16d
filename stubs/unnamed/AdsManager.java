// Stand-in for the app's interstitial ad helper, built on the ad SDK that is not served here:
// it keeps its configuration and shows no ad.
package unnamed;

import android.app.Activity;
import android.content.Context;

public class AdsManager {

    private static AdConfig config;

    public static class AdConfig {
        final int firstAdAfter;
        final int adEvery;

        public AdConfig(int firstAdAfter, int adEvery) {
            this.firstAdAfter = firstAdAfter;
            this.adEvery = adEvery;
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
