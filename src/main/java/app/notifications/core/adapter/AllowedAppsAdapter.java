package app.notifications.core.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.fixlag.freefire.R;

import app.notifications.core.database.NotificationDatabase;
import app.notifications.core.model.AllowedApp;

import java.util.List;

/**
 * Rows of the notification settings list: app icon, name and a switch whose state is stored as
 * allowed 1 or 0 for the package in tbl_allow_notification.
 */
public class AllowedAppsAdapter extends ArrayAdapter<AllowedApp> {
    private final int layoutResId;
    private final NotificationDatabase database;

    /**
     * The database must already be open when a switch is toggled, since every toggle writes
     * through it.
     */
    public AllowedAppsAdapter(Context context, int resource, List<AllowedApp> apps, NotificationDatabase database) {
        super(context, resource, apps);
        layoutResId = resource;
        this.database = database;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A given convertView is reused, so every field below must be set on each call.
        View row = convertView;
        if (row == null)
            row = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);

        // The listener captures this row's app, so a reused row writes only for the app it
        // currently shows.
        final AllowedApp app = getItem(position);
        ((ImageView) row.findViewById(R.id.ivAppIcon)).setImageDrawable(app.getAppIcon());
        ((TextView) row.findViewById(R.id.tvAppName)).setText(app.getAppName());

        SwitchCompat swAllowed = row.findViewById(R.id.swAllowed);
        // The listener is detached first so showing a reused row's state stores nothing.
        swAllowed.setOnCheckedChangeListener(null);
        swAllowed.setChecked(app.isAllowed());
        swAllowed.setOnCheckedChangeListener((buttonView, isChecked) -> {
            app.setAllowed(isChecked);
            // One row per package: the old state is replaced by the new one.
            database.delete("tbl_allow_notification", "packagename", app.getPackageName());
            ContentValues values = new ContentValues();
            values.put("packagename", app.getPackageName());
            values.put("allowed", isChecked ? 1 : 0);
            // Delete and insert are separate statements; if the insert fails, the package has no
            // row until the next toggle.
            database.insert("tbl_allow_notification", values);
        });
        return row;
    }
}
