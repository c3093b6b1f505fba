/*
 * Runs a memory boost screen and shows ads around its result. onCreate starts a background thread
 * that walks App.runningApps, shows the icon of each of the first ten packages for 600 ms and
 * calls killBackgroundProcesses on every package. When the loop ends it posts boostRunnable, which
 * plays the BoomView animation; 500 ms after that ends, resultRunnable hides the animation and
 * maybeShowInterstitial either shows the interstitial or reveals the result. A native ad loads in
 * parallel and appears on the result only if it has finished loading. Ads are requested only when
 * the network is connected at creation.
 */
package com.valsalix.gamebooster.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.valsalix.gamebooster.utility.App;
import com.valsalix.gamebooster.utility.MemoryUtils;
import com.valsalix.gamebooster.utility.SystemUtils;
import com.valsalix.gamebooster.widget.rocket.BoomView;
import com.fixlag.freefire.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ripple.pulse.RipplePulseLayout;

public class FullBoostActivity extends AppCompatActivity {

    /**
     * Shows the current phase; boostRunnable switches it to the boosting text.
     */
    private TextView statusText;
    private ImageView appIcon;
    private BoomView cleanView;
    private LinearLayout animationLayout;
    private ScrollView resultLayout;
    /**
     * Created in onCreate on the UI thread; the background thread sends all view updates through
     * it.
     */
    private Handler handler;
    /**
     * Counts every package visited, including those past the tenth, and only decides which
     * packages get their icon shown.
     */
    private int killedCount = 0;
    private CardView nativeAdCard;
    private AdLoader adLoader;
    /**
     * Holds the latest native ad; onNativeAdLoaded destroys the previous one before replacing it.
     */
    private UnifiedNativeAd nativeAd;
    /**
     * Stays null when there was no network in onCreate, which maybeShowInterstitial checks before
     * using it.
     */
    private InterstitialAd interstitialAd;
    /**
     * Stores the persistent "adcount" counter used by maybeShowInterstitial.
     */
    private SharedPreferences prefs;
    private RipplePulseLayout scanRipple;

    private void loadInterstitialAd() {
        //Initialize the Ad object
        interstitialAd = new InterstitialAd(getApplicationContext());
        //Store unit id in the AdID variable
        String AdID = getString(R.string.admob_fullboost_activity_interstitial_ad_id);
        //Set the ad unit id for the interstitial object
        interstitialAd.setAdUnitId(AdID);
        //Create and Set AdListener
        interstitialAd.setAdListener(new AdListener() {
            // When the interstitial is shown, this is the only path to the result layout, because
            // maybeShowInterstitial skips showResultLayout in that case.
            @Override
            public void onAdClosed() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showResultLayout();
                    }
                }, 300);
            }
        });
        //Create AdRequest object
        AdRequest adRequest = new AdRequest.Builder().build();
        //Make Ad Request
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Carries one package name from the background thread to the UI thread, since appIcon must
     * only be changed on the UI thread.
     */
    public class AppIconTask implements Runnable {
        private String packageName;

        public AppIconTask(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void run() {
            appIcon.setImageDrawable(SystemUtils.getAppIcon(FullBoostActivity.this, packageName));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Fills the asset views that findNativeAdView registered, so that method must run first or the
     * casts fail. A missing icon is made INVISIBLE rather than GONE, which keeps its space in the
     * layout.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        //Set icon
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        //Assign native ad object to the native view
        adView.setNativeAd(nativeAd);
    }

    /**
     * Find native ad view
     */
    private UnifiedNativeAdView findNativeAdView() {
        // Registers each child view with the ad view so the SDK knows which view holds which
        // asset.
        UnifiedNativeAdView adView = findViewById(R.id.ad_view);
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        return adView;
    }

    private void loadNativeAd() {
        String AdID = getString(R.string.admob_fullboost_activity_native_ad_id);
        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), AdID);
        builder.forUnifiedNativeAd(nativeAd -> {
            onNativeAdLoaded(nativeAd);
        });
        adLoader = builder.build();
        VideoOptions.Builder videoOptionBuilder = new VideoOptions.Builder();
        videoOptionBuilder.setStartMuted(true);
        VideoOptions videoOptions = videoOptionBuilder.build();
        NativeAdOptions.Builder optionBuilder = new NativeAdOptions.Builder();
        optionBuilder.setVideoOptions(videoOptions);
        builder.withNativeAdOptions(optionBuilder.build());
        //Finally, start requesting ads
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Destroys any earlier ad to release it, then fills the view only once the loader reports it
     * is no longer loading. This only fills the view; the card itself becomes visible in
     * showResultLayout.
     */
    private void onNativeAdLoaded(UnifiedNativeAd nativeAd) {
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
        this.nativeAd = nativeAd;
        if (!adLoader.isLoading()) {
            if (this.nativeAd != null) {
                UnifiedNativeAdView nativeAdView = findNativeAdView();
                populateNativeAdView(this.nativeAd, nativeAdView);
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_boost);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);
        // Without a connection, adLoader and interstitialAd stay null, and the result screen then
        // skips both ads.
        if (SystemUtils.isNetworkConnected(this)) {
            loadInterstitialAd();
            loadNativeAd();
        }
        prefs = getSharedPreferences("full_boost_pref", Context.MODE_PRIVATE);
        nativeAdCard = findViewById(R.id.cvNativeAd);
        animationLayout = findViewById(R.id.llAnimation);
        resultLayout = findViewById(R.id.layout_result);
        statusText = findViewById(R.id.tvStatus);
        handler = new Handler();
        appIcon = findViewById(R.id.ivAppIcon);
        scanRipple = findViewById(R.id.rippleScan);
        scanRipple.startRippleAnimation();
        cleanView = findViewById(R.id.cleanView);
        startKillingProcesses();
    }

    private void onNavigationClicked(final View view) {
        onBackPressed();
    }

    /**
     * The native card is shown only when the loader exists, has finished, and holds an ad. For
     * example, with no network adLoader is null, so the card stays hidden.
     */
    private void showResultLayout() {
        resultLayout.setVisibility(View.VISIBLE);
        if (adLoader != null && !adLoader.isLoading() && nativeAd != null) {
            nativeAdCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Final step of the flow; also used directly as a fallback when the worker thread cannot be
     * started.
     */
    private Runnable resultRunnable = new Runnable() {
        @Override
        public void run() {
            animationLayout.setVisibility(View.GONE);
            maybeShowInterstitial();
        }
    };

    /**
     * Runs on the UI thread after the kill loop finishes. It runs garbage collection and swaps the
     * app icon for the BoomView animation.
     */
    private Runnable boostRunnable = new Runnable() {
        @Override
        public void run() {
            MemoryUtils.runGarbageCollection();
            statusText.setText(getString(R.string.boosting));
            cleanView.setVisibility(View.VISIBLE);
            appIcon.setVisibility(View.GONE);
            cleanView.playAnimation();
            cleanView.setAnimatorListener(new BoomView.AnimationListener() {
                @Override
                public void onAnimationEnd() {
                    if (scanRipple != null)
                        scanRipple.stopRippleAnimation();
                    // Waits 500 ms after the animation ends before moving on to the result.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.post(resultRunnable);
                        }
                    }, 500);
                }
            });
        }
    };

    /**
     * The work runs off the UI thread so the 600 ms sleeps do not block the screen. For example,
     * with 15 running apps it shows 10 icons over about 6 s and makes 15 kill calls. A null or
     * empty list skips straight to boostRunnable.
     */
    private void startKillingProcesses() {
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (App.runningApps != null && App.runningApps.size() > 0) {
                        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                        for (String packageName : App.runningApps) {
                            killedCount++;
                            // Only the first ten apps are shown while boosting
                            if (killedCount <= 10) {
                                handler.post(new AppIconTask(packageName));
                                try {
                                    Thread.sleep(600);
                                } catch (Exception e) {
                                }
                            }
                            // A failure for one package is ignored so that the remaining packages
                            // are still processed.
                            try {
                                activityManager.killBackgroundProcesses(packageName);
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Posted whether or not any apps were found, so the animation always follows
                    // the loop.
                    handler.post(boostRunnable);
                }
            });
            thread.start();
        } catch (Exception e) {
            // If the thread cannot be created or started, the animation is skipped and the result
            // is shown directly.
            handler.post(resultRunnable);
        }
    }

    /**
     * The counter is incremented and saved on every boost. The interstitial is offered on counts
     * 1, 3, 6, 9 and so on: count 2 goes straight to the result, while count 3 shows the ad if it
     * is loaded. A shown ad reveals the result later through onAdClosed.
     */
    private void maybeShowInterstitial() {
        int count = prefs.getInt("adcount", 0) + 1;
        prefs.edit().putInt("adcount", count).apply();

        // show ads for 1st time
        // then every third time
        if ((count == 1 || count % 3 == 0) && SystemUtils.isNetworkConnected(this)) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                showResultLayout();
            }
        } else {
            showResultLayout();
        }
    }
}
