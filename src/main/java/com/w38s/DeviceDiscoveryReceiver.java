/*
 * Reacts to Bluetooth discovery broadcasts during a printer scan. It reaches the dialog's views
 * and device lists through the ScanClickListener it was built with and that listener's
 * settingsListener. A start broadcast disables the scan button and shows the progress view. Each
 * found device not yet listed is added to the lists. The finish broadcast restores the controls
 * and unregisters this receiver, so every scan needs a fresh registration.
 */
package com.w38s;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;

class DeviceDiscoveryReceiver extends BroadcastReceiver {
	final ScanClickListener scanClick;

	DeviceDiscoveryReceiver(ScanClickListener scanClick) {
		this.scanClick = scanClick;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		if (intent.getAction() == null) {
			return;
		}

		if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {
			scanClick.scanButton.setEnabled(false);
			scanClick.settingsListener.activity.scanProgress.setVisibility(View.VISIBLE);
		} else if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			// Add each newly found device only once
			if (device != null && !scanClick.settingsListener.activity.isDeviceListed(scanClick.settingsListener.devices, device.getAddress())) {
				scanClick.settingsListener.activity.printerLayout.setEnabled(true);
				scanClick.settingsListener.devices.add(device);
				// A device with no name is listed by its address.
				scanClick.settingsListener.deviceNames.add((device.getName() != null) ? device.getName() : device.getAddress());
				// A new adapter is built over deviceNames after each add, so the dropdown shows
				// the grown list.
				scanClick.settingsListener.deviceSpinner.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, scanClick.settingsListener.deviceNames));

				if (!scanClick.settingsListener.deviceNames.isEmpty()) {
					// Limit the dropdown to half the height of the anchor view
					scanClick.settingsListener.deviceSpinner.setDropDownHeight(scanClick.settingsListener.anchorView.getHeight() / 2);
				}
			}
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
			scanClick.settingsListener.activity.scanProgress.setVisibility(View.GONE);
			scanClick.scanButton.setEnabled(true);
			// Unregistering here means one registration covers one discovery run.
			scanClick.settingsListener.activity.unregisterReceiver(this);
		}
	}
}
