/*
 * Setup installs two launchable games, Alpha and Beta, saves both to the store and opens home
 * through home(), so the grid reads Alpha, Beta, then the add tile. choose long-presses a grid
 * position and clicks the popup entry whose text matches. The Remove test checks both the grid and
 * a freshly read store. The Uninstall test checks the system delete intent and that the game
 * leaves the grid only after its package is gone and home resumes.
 */
package com.valsalix.gamebooster.ui;

import static com.valsalix.gamebooster.ui.GameTestSupport.grid;
import static com.valsalix.gamebooster.ui.GameTestSupport.home;
import static com.valsalix.gamebooster.ui.GameTestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.fixlag.freefire.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import lib.booster.games.store.AddedAppStore;

/** Long press on a game in home's grid: the popup's Remove and Uninstall. */
@RunWith(RobolectricTestRunner.class)
public class HomeGameMenuTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<HomeActivity> controller;
    /**
     * The add tile's label, read from resources, which ends every expected grid listing.
     */
    private String tile;

    @Before
    public void setUp() {
        AddedAppStore store = new AddedAppStore(app);
        for (String name : new String[] {"Alpha", "Beta"}) {
            // Package names come from the labels, for example Alpha gives com.alpha.
            install("com." + name.toLowerCase(), name, 0, true);
            store.add("com." + name.toLowerCase());
        }
        store.save();
        controller = home();
        tile = app.getString(R.string.home_activity_add_game);
    }

    private void choose(int position, String action) {
        GridView grid = controller.get().findViewById(R.id.gridView);
        // The listener is called directly, with the grid also passed as the clicked view and the
        // position as the id.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid, position, position);
        ViewGroup menu = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Every entry whose text equals the action is clicked; if none matches, nothing
            // happens.
            if (((TextView) menu.getChildAt(i)).getText().toString().equals(action)) {
                menu.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void removeDropsGameFromGridAndStore() {
        choose(0, "Remove");
        assertEquals("[Beta, " + tile + "]", grid(controller.get()).toString());
        // A new store reads the saved list, so this proves the removal was written, not just
        // shown.
        assertEquals("[com.beta]", new AddedAppStore(app).getAddedPackages().toString());
    }

    @Test
    public void uninstallOpensSystemScreenAndDropsTheGameOnceGone() {
        choose(1, "Uninstall");
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.beta", delete.getDataString());
        // Resuming while com.beta is still installed keeps it in the grid.
        controller.pause().resume();
        assertEquals("[Alpha, Beta, " + tile + "]", grid(controller.get()).toString());

        choose(1, "Uninstall");
        // Once the package is removed, the next resume drops Beta from the grid.
        shadowOf(app.getPackageManager()).removePackage("com.beta");
        controller.pause().resume();
        assertEquals("[Alpha, " + tile + "]", grid(controller.get()).toString());
    }
}
