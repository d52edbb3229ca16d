// Stand-in for the Google Mobile Ads SDK's AdRequest (the SDK is not served here).
package com.google.android.gms.ads;

public class AdRequest {
}
