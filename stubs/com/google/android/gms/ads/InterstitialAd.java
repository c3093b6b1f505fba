/*
 * Stand-in for the Google Mobile Ads SDK, which no package registry here serves: only the
 * members this app calls, and no ad ever loads.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** Never loaded, so never shown. */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * Always false here, unlike the SDK once an ad loads.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
