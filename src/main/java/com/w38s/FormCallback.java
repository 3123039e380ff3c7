/*
 * Relays checkout-form events to TransactionDetailsActivity. The phone and customer end icons fill
 * their fields from the current order. A finished transaction reopens the details screen for the
 * returned id and closes this one. Errors go to an error dialog, and submission is handed straight
 * back to the CheckoutFlow.
 */
package com.w38s;

import android.content.Intent;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Map;

import app.checkout.CheckoutFlow;
import app.checkout.ErrorDialogs;

class FormCallback implements CheckoutFlow.CheckoutListener {
	final TransactionDetailsActivity activity;

	FormCallback(TransactionDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPhoneEndIconClick(TextInputEditText field) {
		field.setText(activity.order.getPhone());
	}

	@Override
	public void onCustomerEndIconClick(TextInputEditText field) {
		field.setText(activity.order.getCustomer());
	}

	@Override
	public void onTransactionDone(int transactionId, String data) {
		Intent intent = new Intent(activity.context, TransactionDetailsActivity.class);
		intent.putExtra("id", transactionId);

		// The "data" extra is added only when there is a reply to pass on.
		if (data != null) {
			intent.putExtra("data", data);
		}

		// Finishing right after starting the new screen replaces this one, so it is not left under
		// the new details view.
		activity.startActivity(intent);
		activity.finish();
	}

	@Override
	public void onError(String message) {
		ErrorDialogs.showErrorDialog(activity.context, message, false);
	}

	@Override
	public void onSubmitOrder(CheckoutFlow flow, Map params) {
		flow.submitOrder(params);
	}
}
