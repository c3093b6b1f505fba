/*
 * Shows a celebration screen that plays confetti, then shows an ad after a delay. When the device
 * is online at creation, it starts loading an interstitial and a native ad. The native loader
 * callback keeps the newest ad and binds it into the layout's ad view once loading ends. Four
 * seconds after the confetti starts, showAd either shows the interstitial or reveals the native
 * container, using a counter kept in shared preferences to space out interstitials. Closing the
 * interstitial finishes the activity, and onDestroy cancels the pending step and frees the held
 * native ad.
 */
package com.valsalix.gamebooster.ui;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valsalix.gamebooster.utility.SystemUtils;
import com.fixlag.freefire.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;

import nl.dionsegijn.konfetti.KonfettiView;

public class TopActionbarAdsActivity extends AppCompatActivity {
    /**
     * Newest native ad delivered. A replaced ad is destroyed before the new one is stored, and
     * onDestroy destroys the last one.
     */
    private UnifiedNativeAd nativeAd;
    private AdLoader nativeAdLoader;
    private InterstitialAd interstitialAd;
    private SharedPreferences prefs;
    private RelativeLayout nativeAdContainer;
    private KonfettiView confettiView;
    /**
     * Created with the activity, so it posts showAd to the main thread, where the view change in
     * showAd has to happen.
     */
    private final Handler adHandler = new Handler();

    /**
     * Registers the layout's child views as the ad's asset views. populateAdView later reads them
     * back through the matching getters and casts them to TextView, Button and ImageView, so the
     * layout must use those types.
     */
    private UnifiedNativeAdView bindAdViews() {
        UnifiedNativeAdView adView = findViewById(R.id.ad_view);

        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));

        return adView;
    }

    private void onNativeAdLoaded(UnifiedNativeAd nativeAd) {
        // Destroying the previous ad before replacing it keeps at most one native ad object alive
        // here.
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
        this.nativeAd = nativeAd;

        // The ad is bound to the views only after the loader reports it has stopped loading. An ad
        // that arrives while loading continues is stored but not shown yet.
        if (!nativeAdLoader.isLoading()) {
            if (this.nativeAd != null) {
                UnifiedNativeAdView adView = bindAdViews();
                populateAdView(this.nativeAd, adView);
            }
        }
    }

    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getString(R.string.admob_topactionbar_activity_interstitial_ad_id));
        // Closing the interstitial also ends this activity.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                finish();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void loadNativeAd() {
        try {
            AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), getString(R.string.admob_topactionbar_activity_native_ad_id));
            builder.forUnifiedNativeAd(nativeAd -> {
                onNativeAdLoaded(nativeAd);
            });

            VideoOptions.Builder videoOptionBuilder = new VideoOptions.Builder();
            videoOptionBuilder.setStartMuted(true);
            VideoOptions videoOptions = videoOptionBuilder.build();

            com.google.android.gms.ads.formats.NativeAdOptions.Builder adOptionBuilder = new com.google.android.gms.ads.formats.NativeAdOptions.Builder();
            adOptionBuilder.setVideoOptions(videoOptions);
            builder.withNativeAdOptions(adOptionBuilder.build());
            // The loader is built after the ad options are added, so they apply to its request.
            nativeAdLoader = builder.build();
            nativeAdLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        com.google.android.gms.ads.formats.NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            // INVISIBLE rather than GONE keeps the icon's space, so the other views do not shift.
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }

    private void playConfetti() {
        Display dimension;
        dimension = getWindowManager().getDefaultDisplay();
        float width = dimension.getWidth();
        float height = dimension.getHeight();

        nl.dionsegijn.konfetti.ParticleSystem party = confettiView.build();

        party.addColors(
                Color.parseColor("#fce18a"),
                Color.parseColor("#ff726d"),
                Color.parseColor("#b48def"),
                Color.parseColor("#f4306d"),
                Color.parseColor("#006ded"),
                Color.parseColor("#3aaab8"),
                Color.parseColor("#38ba9e"),
                Color.parseColor("#bb3d72")
        );

        party.setDirection(0.0, 359.0);
        party.setSpeed(4f, 7f);
        party.setFadeOutEnabled(true);
        party.setTimeToLive(2000L);

        party.addShapes(nl.dionsegijn.konfetti.models.Shape.RECT, nl.dionsegijn.konfetti.models.Shape.CIRCLE);
        party.addSizes(new nl.dionsegijn.konfetti.models.Size(12, 5f));

        // Particles start along a horizontal line from x 0 to the screen width at y -50, just
        // above the visible top edge.
        party.setPosition(0f, width + 0f, -50f, -50f);
        // Emits 300 particles a second for 2000 ms, and each lives 2000 ms. The last ones are gone
        // by about 4000 ms, which is the delay startAdSequence waits before showAd.
        party.streamFor(300, 2000L);
    }

    private void showAd() {
        // The counter is incremented on every call and stored, so it carries over between launches
        // of this screen.
        int adCount = prefs.getInt("adcount", 0) + 1;
        prefs.edit().putInt("adcount", adCount).apply();

        // Interstitial turns are count 1 and every multiple of 3: counts 1, 3, 6 and 9 qualify,
        // while 2, 4, 5 and 7 do not. On a turn a loaded interstitial wins; otherwise the native
        // container is revealed if loading finished with an ad.
        if ((adCount == 1 || adCount % 3 == 0) && SystemUtils.isNetworkConnected(TopActionbarAdsActivity.this)) {
            if ((interstitialAd != null && interstitialAd.isLoaded())) {
                interstitialAd.show();
            } else if (nativeAdLoader != null && !nativeAdLoader.isLoading()) {

                if (nativeAd != null) {
                    nativeAdContainer.setVisibility(View.VISIBLE);
                }
            }

        } else if (nativeAdLoader != null && !nativeAdLoader.isLoading()) {

            // Off turns, or when offline, only the native ad can appear. It needs a loader that
            // exists, has stopped loading and has delivered an ad.
            if (nativeAd != null) {
                nativeAdContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void startAdSequence() {
        playConfetti();

        /* Here we do ads display with delay after confetti finished. */
        adHandler.postDelayed(() -> showAd(), 4000);
    }

    @Override
    protected void onDestroy() {
        // A closed screen shows no ad later and releases the one it holds.
        adHandler.removeCallbacksAndMessages(null);
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homescreen_actionbar_ads_activity);

        prefs = getSharedPreferences("top_action_bar_pref", MODE_PRIVATE);

        // With no connection at creation nothing is loaded. Both ad fields stay null, and showAd
        // shows no ad.
        if (SystemUtils.isNetworkConnected(TopActionbarAdsActivity.this)) {
            loadInterstitialAd();
            loadNativeAd();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // The toolbar's up arrow goes through onBackPressed, the same path as the back key.
        toolbar.setNavigationOnClickListener(view -> openHomeScreen(view));

        // Both views must be found before startAdSequence, because the confetti starts at once and
        // showAd uses the container four seconds later.
        confettiView = findViewById(R.id.konfettiView);
        nativeAdContainer = findViewById(R.id.rlNativeAd);

        startAdSequence();

    }

    private void openHomeScreen(View view) {
        onBackPressed();
    }
}
