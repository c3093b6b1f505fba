/*
 * Binds AppInfo rows given by setItems, which replaces the whole list and redraws every row. Each
 * bind looks up the icon and label by package name through SystemUtils and formats usageTime with
 * UsageFormatter, so each item holds only the package and time.
 */
package modules.booster.gameusage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fixlag.freefire.R;
import com.valsalix.gamebooster.utility.SystemUtils;

import lib.appusage.core.model.AppInfo;
import stats.app.usage.util.UsageFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the usage screen: each app's icon, name and usage time.
 */
public class UsageAdapter extends RecyclerView.Adapter<UsageAdapter.ViewHolder> {
    private final Context context;
    /**
     * Starts empty so getItemCount is 0 before the first load; setItems keeps the caller's list
     * without copying, so later changes to it show only after another notifyDataSetChanged.
     */
    private List<AppInfo> items = new ArrayList<>();

    public UsageAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<AppInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.usage_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppInfo app = items.get(position);
        holder.icon.setImageDrawable(SystemUtils.getAppIcon(context, app.packageName));
        holder.name.setText(SystemUtils.getAppLabel(context, app.packageName));
        holder.time.setText(UsageFormatter.formatDuration(app.usageTime));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the three child views found once at creation, so binding needs no findViewById
     * lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView time;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.ivUsageIcon);
            name = view.findViewById(R.id.tvUsageName);
            time = view.findViewById(R.id.tvUsageTime);
        }
    }
}
