/*
 * Gathers items with addItem and turns them into views only in show, which builds a new
 * LinearLayout of TextViews. Each TextView carries its icon as a compound drawable, above the
 * title in a row or left of it in a column. show wraps the layout in a focusable PopupWindow under
 * the anchor and stores it in popupWindow. An item's click dismisses that window and then calls
 * the listener with the item's index and id. Items added after show appear only on the next show.
 */
package lib.booster.games.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A popup shown beside an anchor view that lists items with icon and title: in a row for
 * orientation 0 and in a column for orientation 1. Choosing an item reports it to the listener
 * and closes the popup.
 */
public class ActionPopupMenu {

    /**
     * Receives the chosen item.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(ActionPopupMenu popupMenu, int position, int itemId);
    }

    private final Context context;
    private final int orientation;
    private final ArrayList<PopupMenuItem> items = new ArrayList<>();
    private OnItemSelectedListener listener;
    /**
     * Set by show and read by the item clicks, so it exists before any item can be clicked.
     */
    private PopupWindow popupWindow;

    public ActionPopupMenu(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;
    }

    public void addItem(PopupMenuItem item) {
        items.add(item);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        // This is 12 dp in pixels, e.g. 24 px at density 2, and the icon sits half of that away
        // from the title.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(orientation == 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < items.size(); i++) {
            final PopupMenuItem item = items.get(i);
            // Copied into a final local so each click listener reports its own index.
            final int position = i;
            TextView row = new TextView(context);
            row.setText(item.title);
            row.setTextColor(Color.BLACK);
            row.setPadding(padding, padding, padding, padding);
            row.setCompoundDrawablePadding(padding / 2);
            row.setGravity(orientation == 0 ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
            if (orientation == 0) {
                row.setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null);
            } else {
                row.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    if (listener != null) {
                        listener.onItemSelected(ActionPopupMenu.this, position, item.id);
                    }
                }
            });
            container.addView(row);
        }
        // The window is focusable and outside-touchable with a background set, so a touch outside
        // its content dismisses it.
        popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.showAsDropDown(anchor);
    }
}
