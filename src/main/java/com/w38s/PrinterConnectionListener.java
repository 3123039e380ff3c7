/*
 * Turns BluetoothPrinter events into activity state and UI. A ready adapter starts a printer scan
 * over the known devices. State changes, closed connections and reset connections only refresh the
 * printer status. A successful connect stores the printer address under "print_device", keeps the
 * socket on the activity and enables printing, while a disconnect clears the socket and disables
 * the controls.
 */
package com.w38s;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.okegaspaymentgo.app.R;

import util.BluetoothPrinter;
import util.ToastHelper;

import java.io.IOException;

class PrinterConnectionListener implements BluetoothPrinter.Listener {
	final TransactionDetailsActivity activity;

	PrinterConnectionListener(TransactionDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdapterReady(BluetoothAdapter adapter) {
		activity.startPrinterScan(activity.bluetooth.getDevices());
	}

	@Override
	public void onAdapterStateChanged() {
		activity.updatePrinterStatus();
	}

	@Override
	public void onConnectFailed(BluetoothDevice device, IOException e) {
		// The view updates are posted with runOnUiThread. Each view is null-checked because the
		// settings dialog may never have been built.
		activity.runOnUiThread(() -> {
			if (activity.scanProgress != null) {
				activity.scanProgress.setVisibility(View.GONE);
			}
			if (activity.printerLayout != null) {
				activity.printerLayout.setError(activity.getString(R.string.connecting_failed));
				activity.printerLayout.setErrorEnabled(true);
				activity.printerLayout.setEnabled(true);
			}
		});
	}

	@Override
	public void onConnectionClosed() {
		activity.updatePrinterStatus();
	}

	@Override
	public void onConnectionReset() {
		activity.updatePrinterStatus();
	}

	@Override
	public void onConnected(BluetoothSocket socket) {
		activity.runOnUiThread(() -> {
			// Remember the printer for the next session
			activity.appUtils.getPreferences().edit().putString("print_device", socket.getRemoteDevice().getAddress()).apply();
			// This socket is what PrintSettingsDialogListener checks to decide whether the print
			// button starts enabled.
			activity.printerSocket = socket;

			if (activity.scanProgress != null) {
				activity.scanProgress.setVisibility(View.GONE);
			}

			if (activity.printButton != null) {
				activity.printButton.setEnabled(true);
			}

			if (activity.printerLayout != null) {
				activity.printerLayout.setErrorEnabled(false);
				activity.printerLayout.setEnabled(true);
			}

		});
	}

	@Override
	public void onDisconnected() {
		// Unlike the connect callbacks, this runs on whichever thread calls it, without
		// runOnUiThread.
		activity.printerSocket = null;

		if (activity.scanProgress != null) {
			// The progress view is shown again while the printer field and print button are
			// disabled.
			activity.scanProgress.setVisibility(View.VISIBLE);
		}

		if (activity.printButton != null) {
			activity.printButton.setEnabled(false);
		}

		if (activity.printerLayout != null) {
			activity.printerLayout.setErrorEnabled(false);
			activity.printerLayout.setEnabled(false);
		}
	}

	@Override
	public void onBluetoothUnsupported() {
		ToastHelper.makeToast(activity.context, activity.getString(R.string.bluetooth_not_supported), Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
	}
}
