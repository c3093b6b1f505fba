/*
 * Tests the screen that adds games to the home grid. Apps are installed through shared helpers,
 * and the screen is opened from the home grid's last tile. The candidate list, search filter and
 * checked state are read by building each row from the adapter. Adding must finish the screen and
 * update both the current home screen and a freshly built one. With no candidates, the screen
 * shows its empty text and a back button.
 */
package com.valsalix.gamebooster.ui;

import static com.valsalix.gamebooster.ui.GameTestSupport.grid;
import static com.valsalix.gamebooster.ui.GameTestSupport.home;
import static com.valsalix.gamebooster.ui.GameTestSupport.idle;
import static com.valsalix.gamebooster.ui.GameTestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.fixlag.freefire.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import lib.booster.games.store.AddedAppStore;

@RunWith(RobolectricTestRunner.class)
public class AddGameActivityTest {

    /**
     * Builds each row fresh from the adapter instead of reading laid-out children, so every
     * candidate is read, and each row must show an icon.
     */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertNotNull(((ImageView) row.findViewById(R.id.ivAppIcon)).getDrawable());
            names.add(((TextView) row.findViewById(R.id.tvAppName)).getText().toString());
        }
        return names;
    }

    /**
     * Clicks the check box on a freshly built row; the later reordering shows that the click
     * reaches the adapter's checked state.
     */
    private static void check(ListView list, int position) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.cbCheckBox).performClick();
    }

    @Test
    public void addTileListsCandidatesSearchesAndAddsCheckedToHome() {
        AddedAppStore store = new AddedAppStore(RuntimeEnvironment.getApplication());
        store.add("com.old");
        store.save();
        install("com.old", "Old", 0, true);
        install("com.zeta", "Zeta", 0, true);
        install("com.alpha", "Alpha", 0, true);
        install("com.beta", "Beta", 0, true);
        // Only Alpha, Beta and Zeta are expected as candidates, sorted by label. Old is already
        // added, Sys has the system flag, and Service is installed with the last argument false.
        install("com.sys", "Sys", ApplicationInfo.FLAG_SYSTEM, true);
        install("com.service", "Service", 0, false);
        HomeActivity home = home().get();
        GridView grid = home.findViewById(R.id.gridView);
        // The last grid tile opens the add screen, and its intent is taken from the home activity.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        AddGameActivity add = Robolectric.buildActivity(AddGameActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        ListView list = add.findViewById(R.id.addgame_listview);
        assertEquals("[Alpha, Beta, Zeta]", rows(list).toString());

        SearchView search = (SearchView) ((Toolbar) add.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // Search ignores case and matches inside labels, so "ETA" keeps Beta and Zeta, and
        // position 1 is Zeta.
        search.setQuery("ETA", false);
        assertEquals("[Beta, Zeta]", rows(list).toString());
        check(list, 1);
        search.setQuery("", false);
        // With the query cleared, checked Zeta moves ahead of the unchecked apps, so position 1 is
        // now Alpha.
        assertEquals("[Zeta, Alpha, Beta]", rows(list).toString());
        check(list, 1);

        add.findViewById(R.id.btnAddGame).performClick();
        assertTrue(add.isFinishing());
        String tile = home.getString(R.string.home_activity_add_game);
        assertEquals("[Old, Zeta, Alpha, " + tile + "]", grid(home).toString());
        // A newly built home screen shows the same tiles, so the additions were saved and not just
        // held in memory.
        assertEquals("[Old, Zeta, Alpha, " + tile + "]", grid(home().get()).toString());
    }

    @Test
    public void noCandidatesShowsEmptyTextAndBackButton() {
        AddGameActivity add = Robolectric.buildActivity(AddGameActivity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, add.findViewById(R.id.empty).getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.layout_button_boost).getVisibility());
        Button back = add.findViewById(R.id.btnAddGame);
        assertEquals(add.getString(R.string.addgame_activity_back), back.getText().toString());
        back.performClick();
        assertTrue(add.isFinishing());
    }
}
