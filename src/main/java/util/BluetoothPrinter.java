package util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

import b9.ReceiptData;

/**
 * The app's receipt printer over Bluetooth: it lists the paired devices, connects to one over
 * RFCOMM with the serial port profile that ESC/POS receipt printers speak, and writes receipts
 * to it. Adapter and link events reach the Listener; connection and write results come from a
 * worker thread.
 */
public class BluetoothPrinter {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final Context context;
    private final Listener listener;
    private final BluetoothAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile BluetoothSocket socket;
    private boolean started;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                if (adapter.isEnabled()) {
                    listener.onAdapterReady(adapter);
                } else {
                    close();
                    listener.onAdapterStateChanged();
                }
                return;
            }
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (socket != null && device != null && device.getAddress().equals(socket.getRemoteDevice().getAddress())) {
                // The printer went off or out of reach: drop the link and try it once more.
                closeQuietly(socket);
                socket = null;
                listener.onDisconnected();
                connect(device);
            }
        }
    };

    public BluetoothPrinter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
    }

    /** Reports the adapter (missing, off, or ready) and from then on follows it and the printer's link. */
    public void start() {
        if (adapter == null) {
            listener.onBluetoothUnsupported();
            return;
        }
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        started = true;
        if (adapter.isEnabled()) {
            listener.onAdapterReady(adapter);
        } else {
            listener.onAdapterStateChanged();
        }
    }

    /** Stops following the adapter and closes the link. */
    public void stop() {
        if (started) context.unregisterReceiver(receiver);
        started = false;
        close();
    }

    public boolean isEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /** The paired devices. */
    public ArrayList<BluetoothDevice> getDevices() {
        return new ArrayList<>(adapter.getBondedDevices());
    }

    /** Starts looking for devices nearby; false when the adapter is missing or off. */
    public boolean startDiscovery() {
        return adapter != null && adapter.startDiscovery();
    }

    /** Connects to the device, closing the link to any other first. */
    public void connect(BluetoothDevice device) {
        close();
        new Thread(() -> {
            // Discovery slows a connection down, so it is stopped first.
            adapter.cancelDiscovery();
            BluetoothSocket s = null;
            try {
                s = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
                s.connect();
                socket = s;
                listener.onConnected(s);
            } catch (IOException e) {
                if (s != null) closeQuietly(s);
                listener.onConnectFailed(device, e);
            }
        }).start();
    }

    /** Writes the bytes to the printer; onPrinted then runs on the main thread. A failed write ends the link. */
    public void print(BluetoothSocket printer, byte[] data, Runnable onPrinted) {
        new Thread(() -> {
            try {
                printer.getOutputStream().write(data);
                printer.getOutputStream().flush();
                handler.post(onPrinted);
            } catch (IOException e) {
                closeQuietly(printer);
                if (socket == printer) socket = null;
                listener.onConnectionReset();
            }
        }).start();
    }

    private void close() {
        if (socket == null) return;
        closeQuietly(socket);
        socket = null;
        listener.onConnectionClosed();
    }

    private static void closeQuietly(BluetoothSocket s) {
        try {
            s.close();
        } catch (IOException ignored) {
            // Closed either way.
        }
    }

    /**
     * The receipt as ESC/POS bytes: the header and title centred, the rows as label and value on
     * one line of the paper's width (32 characters on 58 mm, 48 on 80 mm), then the serial number,
     * the footer and the message. "{HARGA}" in a value becomes the price.
     */
    public static byte[] receipt(ReceiptData receipt, String price, String size, String header, String footer) {
        int width = size.equals("80mm") ? 48 : 32;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        command(out, 27, 64);        // ESC @: reset
        command(out, 27, 97, 1);     // ESC a 1: centre
        if (!header.isEmpty()) text(out, header);
        command(out, 27, 69, 1);     // ESC E 1: bold
        text(out, receipt.getTitle());
        command(out, 27, 69, 0);
        if (receipt.getSubtitle() != null && !receipt.getSubtitle().isEmpty()) text(out, receipt.getSubtitle());
        text(out, receipt.getDate());
        command(out, 27, 97, 0);     // ESC a 0: left
        text(out, "-".repeat(width));
        for (String[] row : receipt.getRows()) {
            String value = row[1].replace("{HARGA}", price);
            int gap = width - row[0].length() - value.length();
            // A pair too long for one line puts the value on its own line, to the right.
            text(out, gap > 0 ? row[0] + " ".repeat(gap) + value
                    : row[0] + "\n" + " ".repeat(Math.max(0, width - value.length())) + value);
        }
        text(out, "-".repeat(width));
        command(out, 27, 97, 1);
        if (!receipt.getSerialNumber().isEmpty()) {
            text(out, receipt.getSerialNumberLabel());
            command(out, 27, 69, 1);
            text(out, receipt.getSerialNumber());
            command(out, 27, 69, 0);
        }
        if (!footer.isEmpty()) text(out, footer);
        text(out, receipt.getMessage());
        command(out, 27, 100, 3);    // ESC d 3: feed three lines to tear off
        return out.toByteArray();
    }

    private static void command(ByteArrayOutputStream out, int... bytes) {
        for (int b : bytes) out.write(b);
    }

    private static void text(ByteArrayOutputStream out, String line) {
        byte[] bytes = (line + "\n").getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }

    /** Adapter and link events. Connection results and a failed write come from a worker thread. */
    public interface Listener {
        void onAdapterReady(BluetoothAdapter adapter);

        void onAdapterStateChanged();

        void onConnectFailed(BluetoothDevice device, IOException e);

        /** The link was closed here: another printer was chosen, Bluetooth went off, or the screen closed. */
        void onConnectionClosed();

        /** A write failed, so the link is gone. */
        void onConnectionReset();

        void onConnected(BluetoothSocket socket);

        /** The printer dropped the link; a new connection is being tried. */
        void onDisconnected();

        void onBluetoothUnsupported();
    }
}
