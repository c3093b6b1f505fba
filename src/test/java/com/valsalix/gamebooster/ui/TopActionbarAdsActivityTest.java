/*
 * Builds the activity and checks that the confetti view is running, then renders twenty frames and
 * checks that particles exist. It then advances the clock five more seconds and checks that the
 * native ad slot is hidden.
 */
package com.valsalix.gamebooster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.fixlag.freefire.R;

import java.time.Duration;

import nl.dionsegijn.konfetti.KonfettiView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopActionbarAdsActivityTest {

    @Test
    public void confettiFallsOnScreen() {
        TopActionbarAdsActivity activity =
                Robolectric.buildActivity(TopActionbarAdsActivity.class).setup().get();
        KonfettiView confetti = activity.findViewById(R.id.konfettiView);
        assertTrue(confetti.isActive());
        // The bitmap takes the view's laid-out size; createBitmap throws if either side is zero.
        Bitmap frame = Bitmap.createBitmap(confetti.getWidth(), confetti.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Twenty steps of 50 ms make one simulated second, with a draw after each step.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            confetti.draw(new Canvas(frame));
        }
        // Only the first confetti system is checked.
        assertTrue(confetti.getActiveSystems().get(0).activeParticles() > 0);
        // No ad loads here, so the ad slot stays hidden after the confetti.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, activity.findViewById(R.id.rlNativeAd).getVisibility());
    }
}
