package com.w38s;

import android.content.Intent;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Map;

import app.checkout.CheckoutFlow;
import app.checkout.ErrorDialogs;

/**
 * Unlike FormCallback, the end icons open an input request, and the returned value is then applied
 * to the field.
 */
class ValidatingFormCallback implements CheckoutFlow.CheckoutListener {
	final TransactionDetailsActivity activity;

	ValidatingFormCallback(TransactionDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSubmitOrder(CheckoutFlow workflow, Map params) {
		workflow.submitOrder(params);
	}

	@Override
	public void onPhoneEndIconClick(TextInputEditText phoneField) {
		// Only the first callback argument is used; the raw input and the dialog flag are ignored.
		activity.startPickingInto(phoneField, (input, rawInput, hasDialog) -> {
			activity.setPhoneText(phoneField, input);
		});
	}

	@Override
	public void onCustomerEndIconClick(TextInputEditText emailField) {
		activity.startPickingInto(emailField, (input, rawInput, hasDialog) -> {
			activity.setPhoneText(emailField, input);
		});
	}

	@Override
	public void onTransactionDone(int lastOrderId, String lastOrderName) {
		Intent i = new Intent(activity.context, TransactionDetailsActivity.class);
		// The details screen is reopened for the new order and the current one finishes, so only
		// one details screen remains.
		i.putExtra("id", lastOrderId);

		// The "data" extra is added only when a name exists.
		if (lastOrderName != null) {
			i.putExtra("data", lastOrderName);
		}

		activity.startActivity(i);
		activity.finish();
	}

	@Override
	public void onError(String message) {
		ErrorDialogs.showErrorDialog(activity.context, message, false);
	}
}
