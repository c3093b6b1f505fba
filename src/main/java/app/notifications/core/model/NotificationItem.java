/*
 * Holds fixed data read by NotificationAdapter, which shows each row's icon, title, text and date;
 * id, uniqueId and packageName carry the same values as NotificationRecord's row id, the posting
 * app's notification id and its package.
 */
package app.notifications.core.model;

import android.graphics.drawable.Drawable;

/**
 * A notification as shown in the manager list: the stored row plus the app's icon.
 */
public class NotificationItem {
    private final int id;
    private final long uniqueId;
    private final String packageName;
    private final String title;
    private final String text;
    /**
     * This is the one field NotificationRecord lacks, and NotificationAdapter passes it straight
     * to the row's ImageView.
     */
    private final Drawable icon;
    /**
     * Kept as already formatted text, so the adapter shows it as it is without parsing.
     */
    private final String date;

    public NotificationItem(int id, long uniqueId, String packageName, String title, String text, Drawable icon, String date) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.packageName = packageName;
        this.title = title;
        this.text = text;
        this.icon = icon;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public long getUniqueId() {
        return uniqueId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getDate() {
        return date;
    }
}
