/*
 * Robolectric tests for the boost screen that runs between choosing a game and launching it. The
 * first test goes through home: it saves an installed, launchable game to the added-app store,
 * taps its tile, and builds BoostingActivity from the intent home started. The second builds the
 * boost screen directly and stops and restarts it partway through. Worker threads post each step's
 * result to the main thread, so the tests poll with await, which sleeps and drains the main looper
 * until the condition holds. Both tests then advance the looper three seconds and expect the
 * game's launcher activity to start.
 */
package com.valsalix.gamebooster.ui;

import static com.valsalix.gamebooster.ui.GameTestSupport.await;
import static com.valsalix.gamebooster.ui.GameTestSupport.home;
import static com.valsalix.gamebooster.ui.GameTestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.fixlag.freefire.R;
import com.valsalix.gamebooster.utility.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

import lib.booster.games.store.AddedAppStore;

@RunWith(RobolectricTestRunner.class)
public class BoostingActivityTest {

    @Test
    public void tappingGameRunsThreeStepsKillsRocketLaunchesGameAndClosesHome() throws Exception {
        // launchable is true, so com.game gets a MAIN/LAUNCHER activity named com.game.Main, which
        // is the class the final assertion expects.
        install("com.game", "Game", 0, true);
        // The store is saved before home() builds HomeActivity, so the grid loads this entry as
        // its first tile.
        AddedAppStore store = new AddedAppStore(App.getContext());
        store.add("com.game");
        store.save();
        App.runningApps = Arrays.asList("com.chat", "com.mail");
        HomeActivity home = home().get();
        ((GridView) home.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        // The boost screen is built from the intent home actually started, so it receives whatever
        // extras home set.
        BoostingActivity boost = Robolectric.buildActivity(BoostingActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        // Step one is done once ivOne shows; step two's progress bar is visible by then and the
        // listed apps have already been killed.
        await(() -> boost.findViewById(R.id.ivOne).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, boost.findViewById(R.id.pbTwo).getVisibility());
        assertEquals("com.mail", shadowOf((ActivityManager) boost.getSystemService(
                Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        await(() -> boost.findViewById(R.id.ivTwo).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, boost.findViewById(R.id.pbThree).getVisibility());
        await(() -> boost.findViewById(R.id.ivThree).getVisibility() == View.VISIBLE);
        // cleanView is the rocket phase, and the app icon view is hidden during it.
        await(() -> boost.findViewById(R.id.cleanView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, boost.findViewById(R.id.ivAppIcon).getVisibility());

        // Advancing the paused looper's clock three seconds runs the delayed launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent game = shadowOf(boost).getNextStartedActivity();
        assertEquals("com.game.Main", game.getComponent().getClassName());
        // Launching the game finishes both the boost screen and the home that started it.
        assertTrue(boost.isFinishing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void boostLeftAndReturnedToStillLaunchesTheGame() throws Exception {
        install("com.game", "Game", 0, true);
        // The intent carries the "packagename" extra by hand instead of coming from home.
        Intent intent = new Intent(App.getContext(), BoostingActivity.class).putExtra("packagename", "com.game");
        ActivityController<BoostingActivity> controller = Robolectric.buildActivity(BoostingActivity.class, intent).setup();
        // Stopping and restarting mid-run must not lose the pending steps; the launch at the end
        // still has to happen.
        controller.pause().stop();
        controller.restart().resume();
        BoostingActivity boost = controller.get();
        await(() -> boost.findViewById(R.id.cleanView).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("com.game.Main", shadowOf(boost).getNextStartedActivity().getComponent().getClassName());
    }
}
