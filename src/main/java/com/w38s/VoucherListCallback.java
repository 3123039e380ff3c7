/*
 * Parses a voucher lookup reply whose outer object and inner "vouchers_by_id" object each carry a
 * success flag. Any result whose id equals the order's voucher id is turned into a product and
 * opened in checkout. Each result with a description is collected by id. The descriptions are
 * saved only when at least one was found. Outer, inner and parse errors show a dialog, while a
 * transport error just closes the progress dialog.
 */
package com.w38s;

import models.ProductModel;

import app.webview.ApiClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import progress.ProgressDialog;

import app.checkout.ErrorDialogs;

class VoucherListCallback implements ApiClient.ApiCallback {
	final TransactionDetailsActivity activity;
	final ProgressDialog progressDialog;

	VoucherListCallback(TransactionDetailsActivity activity, ProgressDialog progressDialog) {
		this.activity = activity;
		this.progressDialog = progressDialog;
	}

	@Override
	public void onError(String msg) {
		// No message is shown when the request itself fails.
		progressDialog.dismiss();
	}

	@Override
	public void onSuccess(String json) {
		progressDialog.dismiss();

		try {
			JSONObject response = new JSONObject(json);

			if (response.getBoolean("success")) {
				if (response.getJSONObject("vouchers_by_id").getBoolean("success")) {
					JSONArray results = response.getJSONObject("vouchers_by_id").getJSONArray("results");
					Map descriptions = new HashMap();

					for (int i = 0; i < results.length(); ++i) {
						JSONObject voucherJson = results.getJSONObject(i);

						// Open checkout for the voucher of this order
						if (activity.order.getVoucherId() == voucherJson.getInt("id")) {
							ProductModel voucher = ProductModel.fromJson(activity.context, voucherJson);
							activity.createCheckout(voucher).showCheckout();
						}

						if (voucherJson.has("description")) {
							// Keys are ids as strings, so id 42 is stored under "42".
							descriptions.put(String.valueOf(voucherJson.getInt("id")), voucherJson.getString("description"));
						}
					}

					if (!descriptions.isEmpty()) {
						activity.appUtils.saveVoucherDescriptions(descriptions);
					}
				} else {
					ErrorDialogs.showErrorDialog(activity.context, response.getJSONObject("vouchers_by_id").getString("message"), false);
				}
			} else {
				ErrorDialogs.showErrorDialog(activity.context, response.getString("message"), false);
			}
		} catch (JSONException e) {
			ErrorDialogs.showErrorDialog(activity.context, Objects.requireNonNull(e.getMessage()), false);
		}
	}
}
