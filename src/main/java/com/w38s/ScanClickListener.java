package com.w38s;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

/**
 * The scan button of the print settings dialog: looks for printers nearby and feeds them to the
 * dialog's device list through a DeviceDiscoveryReceiver for this one run.
 */
class ScanClickListener implements View.OnClickListener {
    final PrintSettingsDialogListener settingsListener;
    final Button scanButton;

    ScanClickListener(PrintSettingsDialogListener settingsListener, Button scanButton) {
        this.settingsListener = settingsListener;
        this.scanButton = scanButton;
    }

    @Override
    public void onClick(View v) {
        TransactionDetailsActivity activity = settingsListener.activity;
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        DeviceDiscoveryReceiver receiver = new DeviceDiscoveryReceiver(this);
        ContextCompat.registerReceiver(activity, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // With Bluetooth off no discovery starts, so no "finished" would ever unregister it.
        if (!activity.bluetooth.startDiscovery()) {
            activity.unregisterReceiver(receiver);
        }
    }
}
