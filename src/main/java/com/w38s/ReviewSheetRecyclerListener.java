package com.w38s;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Loads the next page of the reviews sheet while the list's bottom is in view, that is while the
 * list does not fill the sheet's scroll view, where the bottom scroll trigger never fires.
 */
class ReviewSheetRecyclerListener extends RecyclerView.OnScrollListener {
    final ReviewSheetShowListener showListener;

    ReviewSheetRecyclerListener(ReviewSheetShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        ProductDetailsActivity activity = showListener.activity;
        // Same guard as the show listener's scroll trigger, so both never load one page twice.
        if (activity.page < activity.totalPages
                && !activity.loading
                && recyclerView.getHeight() <= activity.scrollView.getHeight()) {
            activity.loadMoreReviews();
        }
    }
}
