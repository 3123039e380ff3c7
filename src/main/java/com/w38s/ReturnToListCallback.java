/*
 * Handles the server reply to a request made from the transaction details screen. The progress
 * dialog is dismissed first on every path. A reply whose success flag is true shows its message as
 * a toast, opens the transactions list and finishes this screen. Any other outcome shows an error
 * dialog.
 */
package com.w38s;

import android.content.Intent;
import android.widget.Toast;

import app.checkout.ErrorDialogs;
import app.webview.ApiClient;
import util.ToastHelper;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import progress.ProgressDialog;

class ReturnToListCallback implements ApiClient.ApiCallback {
	final TransactionDetailsActivity activity;
	final ProgressDialog progressDialog;

	ReturnToListCallback(TransactionDetailsActivity activity, ProgressDialog progressDialog) {
		this.activity = activity;
		this.progressDialog = progressDialog;
	}

	@Override
	public void onError(String msg) {
		progressDialog.dismiss();
		ErrorDialogs.showErrorDialog(activity.context, msg, false);
	}

	@Override
	public void onSuccess(String json) {
		progressDialog.dismiss();

		try {
			JSONObject response = new JSONObject(json);
			if (response.getBoolean("success")) {
				ToastHelper.makeToast(activity.context, response.getString("message"), Toast.LENGTH_LONG, ToastHelper.SUCCESS).show();
				activity.startActivity(new Intent(activity.context, TransactionsActivity.class));
				activity.finish();
			} else {
				ErrorDialogs.showErrorDialog(activity.context, response.getString("message"), false);
			}
		} catch (JSONException e) {
			// Reached by malformed JSON or a reply missing "success" or "message", and the
			// exception's message is shown.
			ErrorDialogs.showErrorDialog(activity.context, Objects.requireNonNull(e.getMessage()), false);
		}
	}
}
