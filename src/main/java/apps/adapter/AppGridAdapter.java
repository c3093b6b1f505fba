/*
 * Shows InstalledApp items as an icon and a label in a grid. An item of type 1 shows a fixed
 * add-game drawable. Any other type loads its icon from its ApplicationInfo through the
 * PackageManager each time the item is bound. insertItem changes the shared list without
 * notifying, so the caller must refresh the grid afterwards.
 */
package apps.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fixlag.freefire.R;

import java.util.ArrayList;
import java.util.List;

public class AppGridAdapter extends ArrayAdapter<InstalledApp> {
    private ArrayList<InstalledApp> items;
    private LayoutInflater inflater;
    private PackageManager packageManager;


    public AppGridAdapter(Context context, List<InstalledApp> items) {
        super(context, 0, items);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list must really be an ArrayList or this cast throws. It is the same list given to
        // super, so insertItem changes what the adapter shows.
        this.items = (ArrayList<InstalledApp>) items;

        packageManager =context.getPackageManager();


    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View itemView;
        if (view == null) {
            // There is no view holder, so both findViewById lookups run on every bind, including
            // for recycled views.
            itemView = inflater.inflate(R.layout.grid_item_layout, null);
        } else {
            itemView = view;
        }

        final InstalledApp item = this.items.get(position);

        ImageView image = itemView.findViewById(R.id.image);
        TextView text = itemView.findViewById(R.id.text);
        text.setText(item.getLabel());

        // Type 1 is the "add game" entry
        if(item.getType() == 1) {
            image.setImageResource(R.drawable.ic_addgame);
        }else {
            // Types other than 1 need a non-null appInfo here. The icon is loaded again on every
            // bind.
            Drawable icon = item.getAppInfo().loadIcon(packageManager);
            image.setImageDrawable(icon);
        }

        return itemView;
    }

    public void insertItem(int position, InstalledApp item) {
        // The adapter is not notified here, so the grid stays stale until notifyDataSetChanged is
        // called.
        this.items.add(position, item);
    }
}
