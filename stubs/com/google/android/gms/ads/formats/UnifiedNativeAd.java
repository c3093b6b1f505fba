/*
 * Stand-in for the Google Mobile Ads SDK, which no package registry here serves: only the
 * members this app calls, and no ad ever loads.
 */
package com.google.android.gms.ads.formats;

/** A loaded native ad; never created here, since no ad loads. */
public abstract class UnifiedNativeAd extends NativeAd {

    public abstract void destroy();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract String getHeadline();

    public abstract NativeAd.Image getIcon();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
