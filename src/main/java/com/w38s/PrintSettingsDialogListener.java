/*
 * Wires up the print-settings dialog once it is shown, holding its fields and the device lists
 * that ScanClickListener and DeviceDiscoveryReceiver later fill. The neutral button starts a scan.
 * The positive button becomes the activity's print button and starts disabled while no printer
 * socket exists. Pressing it dismisses the dialog and may record a payment from the amount field.
 * It then saves size, header and footer to preferences and refreshes the activity's print
 * settings.
 */
package com.w38s;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

class PrintSettingsDialogListener implements DialogInterface.OnShowListener {
	final TransactionDetailsActivity activity;
	final ArrayList deviceNames;
	final AutoCompleteTextView deviceSpinner;
	final View anchorView;
	final AlertDialog dialog;
	final ArrayList devices;
	final TextInputEditText amountField;
	final MaterialCheckBox markPaidCheckBox;
	final AutoCompleteTextView sizeSpinner;
	final TextInputEditText headerField;
	final TextInputEditText footerField;

	PrintSettingsDialogListener(
			TransactionDetailsActivity activity,
			ArrayList deviceNames,
			AutoCompleteTextView deviceSpinner,
			View anchorView,
			AlertDialog dialog,
			ArrayList devices,
			TextInputEditText amountField,
			MaterialCheckBox markPaidCheckBox,
			AutoCompleteTextView sizeSpinner,
			TextInputEditText headerField,
			TextInputEditText footerField
	) {
		this.activity = activity;
		this.deviceNames = deviceNames;
		this.deviceSpinner = deviceSpinner;
		this.anchorView = anchorView;
		this.dialog = dialog;
		this.devices = devices;
		this.amountField = amountField;
		this.markPaidCheckBox = markPaidCheckBox;
		this.sizeSpinner = sizeSpinner;
		this.headerField = headerField;
		this.footerField = footerField;
	}

	@Override
	public void onShow(DialogInterface ctx) {
		// Limit the dropdown to half the height of the anchor view
		if (deviceNames.size() > 3) {
			// For example, an anchor 801 px tall gives 400.
			deviceSpinner.setDropDownHeight(anchorView.getHeight() / 2);
		}

		// Setting the listener on the shown button replaces the dialog's default handler, so a
		// scan click does not close the dialog.
		Button scanButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		scanButton.setOnClickListener(new ScanClickListener(this, scanButton));

		// Stored on the activity so PrinterConnectionListener can enable or disable it as the
		// connection changes.
		activity.printButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

		if (activity.printerSocket == null) {
			activity.printButton.setEnabled(false);
		}

		activity.printButton.setOnClickListener(view -> {
			dialog.dismiss();

			// Every non-digit is stripped, so "Rp 12.500" becomes "12500". A null or digit-free
			// field skips the whole payment step.
			String digits = amountField.getText() != null ? amountField.getText().toString().replaceAll("\\D", "") : "";
			if (!digits.isEmpty()) {
				long nominal = Long.parseLong(digits);
				// A payment is recorded only when the box is checked, passing the fixed strings
				// "lunas" and "print". The order's paid amount is set either way.
				if (markPaidCheckBox.isChecked()) {
					activity.recordPayment(
									nominal,
									activity.order.getId(),
									"lunas",
									"print"
					);
				}

				activity.order.setPaidAmount(nominal);

				// The payment list is reloaded only if its adapter has been created.
				if (activity.paymentAdapter != null) {
					activity.paymentAdapter.setPayments(activity.appUtils.getPayments(activity.order.getId()));
				}
			}

			String selectedSize = sizeSpinner.getText().toString();
			activity.appUtils.getPreferences().edit().putString("print_size", selectedSize).apply();

			// Header is capped at 180 characters, footer at 360
			if (headerField.getText() != null) {
				// A 200-character header keeps its first 180 characters.
				String header = headerField.getText().length() > 180 ? headerField.getText().toString().substring(0, 180) : headerField.getText().toString();

				if (!header.isEmpty()) {
					activity.appUtils.getPreferences().edit().putString("print_header", header).apply();
				} else {
					// An empty header removes the key instead of storing an empty string, and the
					// footer below follows the same rule.
					activity.appUtils.getPreferences().edit().remove("print_header").apply();
				}
			}

			if (footerField.getText() != null) {
				String footer = footerField.getText().length() > 360 ? footerField.getText().toString().substring(0, 360) : footerField.getText().toString();

				if (!footer.isEmpty()) {
					activity.appUtils.getPreferences().edit().putString("print_footer", footer).apply();
				} else {
					activity.appUtils.getPreferences().edit().remove("print_footer").apply();
				}
			}

			// Runs after all preference writes, so the refresh sees the new size, header and
			// footer.
			activity.refreshPrintSettings();
		});
	}
}
