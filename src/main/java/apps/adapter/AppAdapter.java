/*
 * Backs a checkable list of apps that can be filtered by name. The constructor keeps the caller's
 * list as the visible list, which is the same list handed to ArrayAdapter, and also keeps a
 * separate copy of every entry. filterApps rebuilds the visible list in place from that copy and
 * then notifies the list. getView binds each row and writes checkbox changes back to the entry
 * through setItemChecked. Both lists share the same AppEntry objects, so a checked state set while
 * filtered is still there after the filter is cleared.
 */
package apps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsalix.gamebooster.ui.AddGameActivity;
import com.fixlag.freefire.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class AppAdapter extends ArrayAdapter<AppEntry> {
    private ArrayList<AppEntry> visibleApps;
    private final ArrayList<AppEntry> allApps = new ArrayList<>();
    private int layoutResId;
    private AddGameActivity activity;

    public AppAdapter(Context context, int resourceId, ArrayList<AppEntry> list) {
        super(context, resourceId, list);
        // The context must be an AddGameActivity, otherwise this cast throws ClassCastException
        // during construction.
        activity = (AddGameActivity) context;
        layoutResId = resourceId;
        // This is the same list passed to super, so clearing and refilling it changes what the
        // adapter counts and shows.
        visibleApps = list;
        // This is a snapshot copy of the list, so clearing visibleApps during filtering leaves the
        // full set intact here.
        allApps.addAll(list);
    }

    private class ViewHolder {
        TextView name;
        ImageView icon;
        CheckBox checkBox;
    }

    /**
     * The position indexes the current filtered list, so it names whichever entry that row showed
     * when it was bound. True is stored as 1 and false as 0.
     */
    private void setItemChecked(final int position, final CompoundButton compoundButton, final boolean isChecked) {
        if (isChecked) {
            visibleApps.get(position).setChecked(1);
            return;
        }
        visibleApps.get(position).setChecked(0);
    }

    public void filterApps(final String s) {
        // Both the query and the names are lowercased with the same locale, which makes the match
        // case-insensitive.
        final String query = s.toLowerCase(Locale.getDefault());
        visibleApps.clear();
        if (query.length() == 0) {
            visibleApps.addAll(allApps);
            // Checked apps first
            Collections.sort(this.visibleApps, (left, right) -> right.getChecked() - left.getChecked());
        }
        else
            for (AppEntry filteredApp : allApps) {
                // This is a substring match, so the query "fire" keeps an entry named "Free Fire".
                if (filteredApp.getName().toLowerCase(Locale.getDefault()).contains(query))
                    visibleApps.add(filteredApp);
            }
        // Without this call the list keeps drawing the old rows even though visibleApps has
        // already changed.
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder tag;
        if (view == null) {

            view = LayoutInflater.from(activity).inflate(layoutResId,null);
            tag = new ViewHolder();
            tag.icon = view.findViewById(R.id.ivAppIcon);
            tag.name = view.findViewById(R.id.tvAppName);
            tag.checkBox = view.findViewById(R.id.cbCheckBox);
            view.setTag(tag);
        }
        else {
            tag = (ViewHolder) view.getTag();
            // The old listener is removed before setChecked runs. Otherwise a recycled row would
            // write the new entry's state into the entry it showed before.
            tag.checkBox.setOnCheckedChangeListener(null);
        }
        final AppEntry app = visibleApps.get(position);
        tag.icon.setImageDrawable(app.getIcon());
        tag.name.setText(app.getName());
        if (app.getChecked() == 1)
            tag.checkBox.setChecked(true);
        else
            tag.checkBox.setChecked(false);
        // The lambda captures this row's position, so a later toggle updates that index in
        // visibleApps.
        tag.checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> setItemChecked(position, compoundButton, isChecked));
        return view;
    }
}
