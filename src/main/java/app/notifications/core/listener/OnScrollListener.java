package app.notifications.core.listener;

import android.widget.AbsListView;

/**
 * Calls onLoadMore once when the list is scrolled to its last item, and again only after the
 * list has grown from that load.
 */
public abstract class OnScrollListener implements AbsListView.OnScrollListener {
    private int previousTotal = 0;
    private boolean loading = false;

    public abstract void onLoadMore(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The next load is allowed only once the list has grown past the count seen at the last
        // load.
        if (loading && totalItemCount > previousTotal)
            loading = false;
        // An empty list never asks for a load.
        if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            previousTotal = totalItemCount;
            onLoadMore(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
