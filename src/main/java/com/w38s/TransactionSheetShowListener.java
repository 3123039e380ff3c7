/*
 * Prepares the transactions sheet once it is on screen, the same way as for reviews. It sizes the
 * sheet, sets the activity's scrollView to the sheet, and requests the next transaction page when
 * the sheet reaches the bottom.
 */
package com.w38s;

import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.okegaspaymentgo.app.R;

class TransactionSheetShowListener implements DialogInterface.OnShowListener {
	final ProductDetailsActivity activity;
	final View sheetView;
	final LinearLayoutManager layoutManager;

	TransactionSheetShowListener(
		ProductDetailsActivity activity,
		View sheetView,
		LinearLayoutManager layoutManager
	) {
		this.activity = activity;
		this.sheetView = sheetView;
		this.layoutManager = layoutManager;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		BottomSheetDialog sheetDialog = (BottomSheetDialog) dialog;
		FrameLayout frameLayout = sheetDialog.findViewById(
			R.id.design_bottom_sheet
		);
		if (frameLayout != null) {
			// A peek height equal to the sheet content's height opens the sheet with all of its
			// content visible.
			BottomSheetBehavior
				.from(frameLayout)
				.setPeekHeight(sheetView.getHeight());
		}

		// loadMoreTransactions scrolls this view, so it must be set before any page after the
		// first.
		activity.scrollView = sheetView.findViewById(R.id.nestedScrollView);
		activity.scrollView.setOnScrollChangeListener(
			(NestedScrollView.OnScrollChangeListener) (
				v,
				scrollX,
				scrollY,
				oldScrollX,
				oldScrollY
			) -> {
				// Load the next page once the sheet is scrolled to the bottom
				if (
					scrollY ==
					v.getChildAt(0).getMeasuredHeight() -
					v.getMeasuredHeight()
				) {
					activity.firstVisibleItem =
						layoutManager.getItemCount();
					activity.lastVisibleItem =
						layoutManager.findLastVisibleItemPosition();
					// Requests another page only when page is below totalPages, nothing is loading
					// and the item count is at most one past the last visible position; 8 items
					// with position 7 visible qualifies.
					if (
						activity.page < activity.totalPages &&
						!activity.loading &&
						activity.firstVisibleItem <=
						activity.lastVisibleItem + 1
					) {
						activity.loadMoreTransactions();
					}
				}
			}
		);

		activity.recyclerView.addOnScrollListener(
			new TransactionSheetRecyclerListener(this)
		);

		sheetView.findViewById(R.id.close).setOnClickListener(view ->
				activity.bottomSheet.dismiss()
		);
	}
}
