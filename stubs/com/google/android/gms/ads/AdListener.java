/*
 * Stand-in for the Google Mobile Ads SDK, which no package registry here serves: only the
 * members this app calls, and no ad ever loads.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    /** Called when a shown ad is closed; never called here, since no ad is shown. */
    public void onAdClosed() {
    }
}
