/*
 * Handles the reply to a save request issued while a dialog is open, closing the progress dialog
 * in every case. The caller's dialog is dismissed only on a successful reply, which also stores
 * the current time via appUtils and toasts the message. On failure the dialog stays open and an
 * error is shown.
 */
package com.w38s;

import android.content.DialogInterface;
import android.widget.Toast;

import app.checkout.ErrorDialogs;
import app.webview.ApiClient;
import util.ToastHelper;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import progress.ProgressDialog;

class SavePrintTimeCallback implements ApiClient.ApiCallback {
	final TransactionDetailsActivity activity;
	final ProgressDialog progressDialog;
	final DialogInterface dialog;

	SavePrintTimeCallback(TransactionDetailsActivity activity, ProgressDialog progressDialog, DialogInterface dialog) {
		this.activity = activity;
		this.progressDialog = progressDialog;
		this.dialog = dialog;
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
				dialog.dismiss();
				// Store the current time in seconds
				activity.appUtils.setLastRequestTime(System.currentTimeMillis() / 1000);
				ToastHelper.makeToast(activity.context, response.getString("message"), Toast.LENGTH_LONG, ToastHelper.SUCCESS).show();
			} else {
				ErrorDialogs.showErrorDialog(activity.context, response.getString("message"), false);
			}
		} catch (JSONException e) {
			// Bad JSON or a missing key is reported through the same error dialog.
			ErrorDialogs.showErrorDialog(activity.context, Objects.requireNonNull(e.getMessage()), false);
		}
	}
}
