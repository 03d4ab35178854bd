package redshift.closer.views;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled near its end. Pages count from 0 (the list as
 * first shown); the first call of onLoadMore is for page 1. A delegate, when given, receives every
 * onScrolled call too.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Rows left below the last visible one when the next page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager mLayoutManager;
    private final RecyclerView.OnScrollListener mDelegate;

    private int mCurrentPage = 0;
    private int mPreviousTotalItemCount = 0;
    private boolean mLoading = true;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this(layoutManager, null);
    }

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager, RecyclerView.OnScrollListener delegate) {
        mLayoutManager = layoutManager;
        mDelegate = delegate;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        if (mDelegate != null) {
            mDelegate.onScrolled(view, dx, dy);
        }

        int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
        int totalItemCount = mLayoutManager.getItemCount();

        // The list was emptied: start again from the first page.
        if (totalItemCount < mPreviousTotalItemCount) {
            mCurrentPage = 0;
            mPreviousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                mLoading = true;
            }
        }

        // The list grew: the page asked for has arrived.
        if (mLoading && totalItemCount > mPreviousTotalItemCount) {
            mLoading = false;
            mPreviousTotalItemCount = totalItemCount;
        }

        if (!mLoading && lastVisibleItemPosition + VISIBLE_THRESHOLD > totalItemCount) {
            mCurrentPage++;
            onLoadMore(mCurrentPage, totalItemCount);
            mLoading = true;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (mDelegate != null) {
            mDelegate.onScrollStateChanged(recyclerView, newState);
        }
    }

    /**
     * For a list whose rows were replaced by a new first page: the next load is page 1 again.
     */
    public void resetState() {
        mCurrentPage = 0;
        mPreviousTotalItemCount = 0;
        mLoading = true;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
