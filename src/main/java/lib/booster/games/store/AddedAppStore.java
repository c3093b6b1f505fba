package lib.booster.games.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Keeps the package names of the games the user added, in the order they were added, in shared
 * preferences so they last across restarts. Additions are written by save(); a removal is written
 * at once.
 */
public class AddedAppStore {
    private static final String PREFS_NAME = "added_app_pref";
    private static final String KEY_PACKAGES = "packages";

    private final SharedPreferences preferences;
    private final ArrayList<String> packages;

    public AddedAppStore(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        packages = load();
    }

    private ArrayList<String> load() {
        // Stored as one comma-joined string. A missing or empty value gives an empty list.
        String stored = preferences.getString(KEY_PACKAGES, "");
        ArrayList<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(stored)) {
            // Package names contain no commas, so splitting restores each entry.
            list.addAll(Arrays.asList(stored.split(",")));
        }
        return list;
    }

    private void write(ArrayList<String> list) {
        preferences.edit().putString(KEY_PACKAGES, TextUtils.join(",", list)).apply();
    }

    /**
     * @return the added package names, oldest first
     */
    public ArrayList<String> getAddedPackages() {
        // Returns a copy, so callers cannot change the store's own list.
        return new ArrayList<>(packages);
    }

    public boolean isAdded(String packageName) {
        return packages.contains(packageName);
    }

    public void add(String packageName) {
        // Duplicates are ignored. The addition stays in memory until save().
        if (!packages.contains(packageName)) {
            packages.add(packageName);
        }
    }

    /**
     * Removes the package and writes the change at once. The stored list is re-read first, so
     * games saved meanwhile through another store instance are kept.
     */
    public void remove(String packageName) {
        // Also dropped from memory, so a later save() does not write it back.
        packages.remove(packageName);
        ArrayList<String> stored = load();
        stored.remove(packageName);
        write(stored);
    }

    /**
     * Writes the added packages.
     */
    public void save() {
        // Overwrites the stored list with this instance's list, including entries written
        // meanwhile by other instances.
        write(packages);
    }
}
