package lib.booster.games.menu;

import android.graphics.drawable.Drawable;

/**
 * One entry of an ActionPopupMenu: an id reported on selection, a title and an icon.
 */
public class PopupMenuItem {
    /**
     * Package-private: ActionPopupMenu reads these when it builds its rows.
     */
    final int id;
    final String title;
    final Drawable icon;

    public PopupMenuItem(int id, String title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }
}
