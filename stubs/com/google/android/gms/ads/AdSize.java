// Stand-in for the Google Mobile Ads SDK's AdSize (the SDK is not served here).
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    /** The anchored adaptive banner size for a width in dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Ignores width; the SDK sizes to it.
        return new AdSize();
    }
}
