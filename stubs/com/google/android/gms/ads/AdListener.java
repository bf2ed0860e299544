// Stand-in for the ad service's listener (Google Mobile Ads, not served here).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
