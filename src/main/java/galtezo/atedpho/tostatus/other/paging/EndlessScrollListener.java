/*
 * Scroll listener for a RecyclerView with a LinearLayoutManager that asks a subclass for another
 * page when the user nears the end of the loaded items. A loading flag and the item count from the
 * last request make onLoadMore fire once for each growth of the list.
 */
package galtezo.atedpho.tostatus.other.paging;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    int totalItemCount, childCount, firstVisibleItem;
    private int previousTotal = 0;
    /**
     * Starts at 1, so the first onLoadMore call receives page 2.
     */
    private int currentPage = 1;
    private boolean loading = true;
    private LinearLayoutManager layoutManager;
    private int visibleThreshold = 10;

    public EndlessScrollListener(LinearLayoutManager linearLayoutManager) {
        this.layoutManager = linearLayoutManager;
    }

    public abstract void onLoadMore(int page);

    /**
     * Overwrites the baseline count and the loading flag; currentPage keeps its value.
     */
    public void resetState(int total, boolean loading) {
        this.previousTotal = total;
        this.loading = loading;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);

        childCount = view.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // A load counts as finished once the adapter holds more items than at the last request.
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }
        // With 50 items, 8 on screen and the first visible item at 32: 50-8=42 <= 32+10, so the
        // next page is requested.
        if (!loading && (totalItemCount - childCount) <= (firstVisibleItem + visibleThreshold)) {
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }
}
