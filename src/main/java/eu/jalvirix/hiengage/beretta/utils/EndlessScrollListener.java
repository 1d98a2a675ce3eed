package eu.jalvirix.hiengage.beretta.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled near its end. The first call asks for page 1
 * (the page after the first one, page 0, which the screen loads itself).
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /** How many items below the last visible one trigger the next load. */
    private static final int VISIBLE_THRESHOLD = 5;
    private static final int STARTING_PAGE_INDEX = 0;

    private int currentPage = STARTING_PAGE_INDEX;
    private int previousTotalItemCount = 0;
    /**
     * Starts true, so the first page, which the screen loads itself, is awaited before any
     * request.
     */
    private boolean loading = true;
    private final LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();

        // The list shrank (e.g. it was cleared): start over.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = STARTING_PAGE_INDEX;
            previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                // With the list empty, wait for items again before asking for more.
                loading = true;
            }
        }
        // The list grew: the page asked for has arrived.
        if (loading && totalItemCount > previousTotalItemCount) {
            // The page asked for has arrived: another request may follow.
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // e.g. 20 items with the last visible at 16: 16 + 5 = 21 > 20, so the next page is asked
        // for.
        if (!loading && lastVisibleItemPosition + VISIBLE_THRESHOLD > totalItemCount) {
            // The first call passes page 1.
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
            // No further request until the item count changes.
            loading = true;
        }
    }

    /**
     * Forgets the pages loaded so far, e.g. when a new search replaces the list.
     */
    public void resetState() {
        currentPage = STARTING_PAGE_INDEX;
        previousTotalItemCount = 0;
        loading = true;
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
