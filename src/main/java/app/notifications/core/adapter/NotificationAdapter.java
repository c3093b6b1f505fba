package app.notifications.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fixlag.freefire.R;

import app.notifications.core.model.NotificationItem;

import java.util.List;

/**
 * Rows of the notification manager list: app icon, title, text and date. The given list is the
 * adapter's own, so addAll and removals on it show up in the list.
 */
public class NotificationAdapter extends ArrayAdapter<NotificationItem> {
    private final int layoutResId;

    /**
     * The layout must hold ivIcon, tvTitle, tvText and tvDate; each is looked up on every call.
     */
    public NotificationAdapter(Context context, int resource, List<NotificationItem> items) {
        super(context, resource, items);
        layoutResId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled in full, so no field may be left unset or it would show
        // another item's value.
        View row = convertView;
        if (row == null)
            row = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);

        NotificationItem item = getItem(position);
        ((ImageView) row.findViewById(R.id.ivIcon)).setImageDrawable(item.getIcon());
        ((TextView) row.findViewById(R.id.tvTitle)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.tvText)).setText(item.getText());
        ((TextView) row.findViewById(R.id.tvDate)).setText(item.getDate());
        return row;
    }
}
