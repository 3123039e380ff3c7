/*
 * Checkout listener in which the phone and customer end icons open a picker through the activity,
 * instead of copying values from the order. Submission goes straight back to the flow. A finished
 * transaction reopens the details screen for the new id and finishes this one. Errors show a
 * dialog.
 */
package com.w38s;

import android.content.Intent;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Map;

import app.checkout.CheckoutFlow;
import app.checkout.ErrorDialogs;

class ValidatingFormCallback implements CheckoutFlow.CheckoutListener {
	final TransactionDetailsActivity activity;

	ValidatingFormCallback(TransactionDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSubmitOrder(CheckoutFlow flow, Map params) {
		flow.submitOrder(params);
	}

	@Override
	public void onPhoneEndIconClick(TextInputEditText phoneField) {
		// Only the picked phone is used; the contact's name and photo are ignored.
		activity.startPickingInto(phoneField, (phone, name, photo) -> {
			activity.setPhoneText(phoneField, phone);
		});
	}

	@Override
	public void onCustomerEndIconClick(TextInputEditText customerField) {
		// The customer field is also filled with the picked phone value, through the same
		// setPhoneText call.
		activity.startPickingInto(customerField, (phone, name, photo) -> {
			activity.setPhoneText(customerField, phone);
		});
	}

	@Override
	public void onTransactionDone(int transactionId, String data) {
		Intent intent = new Intent(activity.context, TransactionDetailsActivity.class);
		intent.putExtra("id", transactionId);

		// The "data" extra is added only when there is a reply to pass on.
		if (data != null) {
			intent.putExtra("data", data);
		}

		// Finishing after starting the new screen keeps this one off the back stack.
		activity.startActivity(intent);
		activity.finish();
	}

	@Override
	public void onError(String message) {
		ErrorDialogs.showErrorDialog(activity.context, message, false);
	}
}
