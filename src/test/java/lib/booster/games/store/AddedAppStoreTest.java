package lib.booster.games.store;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddedAppStoreTest {

    @Test
    public void savedGamesAndRemovalsLastAcrossRestarts() {
        Context context = RuntimeEnvironment.getApplication();
        // Home's store is created first and stays open while the add screen saves two games.
        AddedAppStore home = new AddedAppStore(context);
        // Adds stay in memory until save(), so a fresh store still reads an empty list.
        AddedAppStore addScreen = new AddedAppStore(context);
        addScreen.add("com.example.a");
        addScreen.add("com.example.b");
        assertEquals(Collections.emptyList(), new AddedAppStore(context).getAddedPackages());
        addScreen.save();
        assertEquals(Arrays.asList("com.example.a", "com.example.b"),
                new AddedAppStore(context).getAddedPackages());

        // Home removes one without save; the other game saved meanwhile stays.
        home.remove("com.example.a");
        // home was created before b was saved, yet b survives its remove.
        assertEquals(Collections.singletonList("com.example.b"),
                new AddedAppStore(context).getAddedPackages());
    }
}
