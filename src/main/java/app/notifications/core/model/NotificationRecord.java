package app.notifications.core.model;

/**
 * One stored row of tbl_notification: row id, the posting app's notification id, package, title,
 * text and the formatted post time.
 */
public class NotificationRecord {
    private final int id;
    /**
     * Read with getLong from the notificationid column.
     */
    private final long uniqueId;
    private final String packageName;
    private final String title;
    /**
     * Filled from the subtitle column.
     */
    private final String text;
    private final String date;

    /**
     * Arguments follow the SELECT column order in getRecords: id, notificationid, packagename,
     * title, subtitle, datetime.
     */
    public NotificationRecord(int id, long uniqueId, String packageName, String title, String text, String date) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.packageName = packageName;
        this.title = title;
        this.text = text;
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

    public String getDate() {
        return date;
    }
}
