/*
 * Robolectric tests for the full boost screen. It runs once with no listed running apps and again
 * with two installed ones. boostToResult waits for the rocket view and checks the "boosting"
 * status. It then advances the looper three seconds and expects the animation area hidden, the
 * result layout shown, and the ripple's first child no longer animating. The second run also
 * checks that the scan ripple animates at start, that an app icon loads, and which package was
 * killed last.
 */
package com.valsalix.gamebooster.ui;

import static com.valsalix.gamebooster.ui.GameTestSupport.await;
import static com.valsalix.gamebooster.ui.GameTestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fixlag.freefire.R;
import com.valsalix.gamebooster.utility.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FullBoostActivityTest {

    /**
     * Shared ending for both runs: it waits through the worker-posted steps, then lets the
     * three-second delay elapse before checking the final layout.
     */
    private static void boostToResult(FullBoostActivity boost) throws Exception {
        await(() -> boost.findViewById(R.id.cleanView).getVisibility() == View.VISIBLE);
        assertEquals(boost.getString(R.string.boosting),
                ((TextView) boost.findViewById(R.id.tvStatus)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, boost.findViewById(R.id.llAnimation).getVisibility());
        assertEquals(View.VISIBLE, boost.findViewById(R.id.layout_result).getVisibility());
        // A null animation on the ripple's first child means the scan animation was cleared when
        // the result appeared.
        assertNull(((ViewGroup) boost.findViewById(R.id.rippleScan)).getChildAt(0).getAnimation());
    }

    @Test
    public void showsIconsKillsEveryListedAppThenRocketAndResult() throws Exception {
        // With an empty list there are no icons to show and nothing to kill, yet the screen must
        // still reach the result.
        App.runningApps = Collections.emptyList();
        boostToResult(Robolectric.buildActivity(FullBoostActivity.class).setup().get());

        // install also gives each package a green ColorDrawable icon, so ivAppIcon has something
        // to load.
        install("com.chat", "Chat", 0, true);
        install("com.mail", "Mail", 0, true);
        App.runningApps = Arrays.asList("com.chat", "com.mail");
        FullBoostActivity boost = Robolectric.buildActivity(FullBoostActivity.class).setup().get();
        // The ripple is already animating right after setup, before any worker result arrives.
        assertNotNull(((ViewGroup) boost.findViewById(R.id.rippleScan)).getChildAt(0).getAnimation());
        ImageView icon = boost.findViewById(R.id.ivAppIcon);
        await(() -> icon.getDrawable() != null);
        boostToResult(boost);
        // With com.chat then com.mail listed, the shadow ActivityManager's last killed package is
        // com.mail.
        assertEquals("com.mail", shadowOf((ActivityManager) boost.getSystemService(
                Context.ACTIVITY_SERVICE)).getBackgroundPackage());
    }
}
