package com.talvirex.takenmate.listeners;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Grid version of EndlessLinearScrollListener: calls loadMoreItems2 once the last cell is on
 * screen, unless a page is loading or the last page is already in.
 */
public abstract class EndlessGridScrollListener extends RecyclerView.OnScrollListener {

    private GridLayoutManager layoutManager;

    public EndlessGridScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        if (!isLoading2() && !isLastPage2()) {
            if (firstVisibleItemPosition >= 0 && totalItemCount > 0
                    && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                loadMoreItems2();
            }
        }
    }

    protected abstract void loadMoreItems2();

    public abstract boolean isLastPage2();

    public abstract boolean isLoading2();
}
