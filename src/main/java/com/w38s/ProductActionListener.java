/*
 * Connects checkout events to the product screen. A picked contact's phone fills the given field,
 * a finished transaction opens its details and closes this screen, order submission goes straight
 * back to the flow, and errors appear as a dialog.
 */
package com.w38s;

import android.content.Intent;

import app.checkout.CheckoutFlow;
import app.checkout.ErrorDialogs;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Map;

class ProductActionListener implements CheckoutFlow.CheckoutListener {
	final ProductDetailsActivity activity;

	ProductActionListener(ProductDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPhoneEndIconClick(TextInputEditText phoneEditText) {
		activity.startPickingInto(phoneEditText, (phone, name, email) ->
			activity.setPhoneText(phoneEditText, phone)
		);
	}

	/**
	 * Finishing keeps back navigation from returning to this product. The reply is passed as
	 * "data" only when it is not null.
	 */
	@Override
	public void onTransactionDone(int transactionId, String data) {
		Intent intent = new Intent(
			activity.context,
			TransactionDetailsActivity.class
		);
		intent.putExtra("id", transactionId);
		if (data != null) {
			intent.putExtra("data", data);
		}
		activity.startActivity(intent);
		activity.finish();
	}

	@Override
	public void onSubmitOrder(CheckoutFlow flow, Map params) {
		flow.submitOrder(params);
	}

	@Override
	public void onCustomerEndIconClick(TextInputEditText phoneEditText) {
		// Behaves the same as the phone icon: only the picked phone is written into the field, and
		// name and email are dropped.
		activity.startPickingInto(phoneEditText, (phone, name, email) ->
			activity.setPhoneText(phoneEditText, phone)
		);
	}

	@Override
	public void onError(String message) {
		ErrorDialogs.showErrorDialog(activity.context, message, false);
	}
}
