/*
 * Requests the next deposit history page from the RecyclerView's scroll callback, for the case
 * where the list is no taller than its enclosing NestedScrollView. It reads and updates the
 * activity's page, totalPages and loading fields, so it never starts a load while one is already
 * running.
 */
package com.w38s;

import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

class PaginationListener
    extends RecyclerView.OnScrollListener {
  final DepositActivityV2 activity;
  final NestedScrollView scrollView;

  PaginationListener(DepositActivityV2 activity, NestedScrollView scrollView) {
    this.activity = activity;
    this.scrollView = scrollView;
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    super.onScrolled(recyclerView, dx, dy);
    // Triggers only when more pages remain, nothing is loading and the list is no taller than the
    // scroll view.
    if (activity.page < activity.totalPages
        && !activity.loading
        && recyclerView.getHeight() <= scrollView.getHeight()) {
      activity.loading = true;
      activity.progressBar.setVisibility(View.VISIBLE);
      // Same deferred sequence as the activity's own scroll listener: scroll to the bottom, step
      // the page, then load it.
      activity.progressBar.post(
          () -> {
            scrollView.fullScroll(View.FOCUS_DOWN);
            activity.page++;
            activity.loadDepositData();
          });
    }
  }
}
