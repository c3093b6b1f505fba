/*
 * Holds one app's name, package name and icon, together with a checked flag kept as an int. The
 * flag starts at 0, and AppAdapter sets it to 1 or 0 and sorts the list by it.
 */
package apps.adapter;

import android.graphics.drawable.Drawable;

public class AppEntry {
    private Drawable icon;
    private String name;
    private String packageName;
    private int checked = 0;

    public AppEntry(String name, String pkg, Drawable icon) {
        this.name = name;
        this.packageName = pkg;
        this.icon = icon;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public String getName() {
        return this.name;
    }

    public int getChecked() {
        return this.checked;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }
}
