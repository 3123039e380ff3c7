package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import com.okegaspaymentgo.app.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.core.AppTestCase;

public class TransactionDetailsActivityTest extends AppTestCase {

    private TransactionDetailsActivity open(int id) {
        TransactionDetailsActivity activity = launch(TransactionDetailsActivity.class,
                new Intent(app, TransactionDetailsActivity.class).putExtra("id", id));
        waitFor(() -> activity.order != null || activity.isFinishing());
        return activity;
    }

    /** The label and value rows under the given layout, as "label=value" lines. */
    private static String rows(LinearLayout rows) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++)
            s.append(text(rows.getChildAt(i).findViewById(R.id.text))).append('=')
                    .append(text(rows.getChildAt(i).findViewById(R.id.text2))).append('\n');
        return s.toString();
    }

    @Test
    public void showDetails() throws Exception {
        loginAs("demo", "demo123");
        int id = order("140", "", "512345678901", "");
        TransactionDetailsActivity activity = open(id);

        View content = activity.findViewById(R.id.content);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals("Sukses", text(content.findViewById(R.id.status)));
        assertEquals("Tagihan PLN", text(content.findViewById(R.id.title)));
        assertEquals("Cek Tagihan PLN", text(content.findViewById(R.id.subtitle)));
        assertEquals("Tagihan Rp 215.000", text(content.findViewById(R.id.sn)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.snLayout).getVisibility());
        String rows = rows(activity.findViewById(R.id.details));
        assertTrue(rows, rows.contains("No. Transaksi=TRX000001\nTujuan=512345678901\nID Pelanggan=512345678901\n"
                + "Nama=BUDI SANTOSO\nTarif=R1/2200VA\nTagihan=Rp 215.000\nAdmin=Rp 2.500\nTotal=Rp 217.500\n"));
        // Paid orders cannot be cancelled.
        assertEquals(View.GONE, activity.findViewById(R.id.cancel).getVisibility());
    }

    @Test
    public void missingTransactionClosesTheScreen() throws Exception {
        loginAs("demo", "demo123");
        TransactionDetailsActivity activity = open(0);
        assertTrue(activity.isFinishing());
        assertEquals("Transaksi tidak ditemukan", ShadowToast.getTextOfLatestToast());

        // The server's answer for an id the account does not have.
        activity = open(99);
        assertTrue(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Transaksi tidak ditemukan", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyAgain() throws Exception {
        startAsDemo();
        TransactionDetailsActivity activity = open(order("101", "081234567890", "", ""));
        activity.findViewById(R.id.buyAgain).performClick();
        // The checkout asks for the number first; its end icon gives back the order's number.
        Dialog sheet = shown(BottomSheetDialog.class);
        TextView phone = sheet.findViewById(R.id.phoneNumber);
        ((TextInputLayout) phone.getParent().getParent()).findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        assertEquals("081234567890", text(phone));
        sheet.findViewById(R.id.next).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != sheet);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonBuy).performClick();
        // The same voucher to the same number today asks to confirm first.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent next = started(TransactionDetailsActivity.class);
        assertEquals(2, next.getIntExtra("id", 0));
        assertTrue(activity.isFinishing());
        // The new screen shows the reply checkout handed over.
        TransactionDetailsActivity details = launch(TransactionDetailsActivity.class, next);
        assertEquals(2, details.order.getId());
        assertEquals("Diproses", text(details.findViewById(R.id.status)));
    }

    @Test
    public void cancelReturnsToList() throws Exception {
        loginAs("demo", "demo123");
        TransactionDetailsActivity activity = open(order("101", "081234567890", "", "bank_bca"));
        assertEquals("Menunggu Pembayaran", text(activity.findViewById(R.id.status)));
        activity.findViewById(R.id.cancel).performClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        started(TransactionsActivity.class);
        assertTrue(activity.isFinishing());
        assertEquals("Transaksi TRX000001 dibatalkan", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelRefusedKeepsTheScreen() throws Exception {
        loginAs("demo", "demo123");
        int id = order("101", "081234567890", "", "bank_bca");
        TransactionDetailsActivity stale = open(id), activity = open(id);
        activity.findViewById(R.id.cancel).performClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        nextStarted();

        // A screen opened before the cancel still offers it; the server's refusal shows and the screen stays.
        stale.findViewById(R.id.cancel).performClick();
        AlertDialog confirm = latestAlert();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Transaksi ini tidak bisa dibatalkan", text(latestAlert().findViewById(android.R.id.message)));
        assertFalse(stale.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void showAndSaveImage() throws Exception {
        loginAs("demo", "demo123");
        TransactionDetailsActivity activity = open(order("101", "081234567890", "", ""));
        ImageView image = activity.findViewById(R.id.image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        image.performClick();
        AlertDialog full = latestAlert();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), file);
        full.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("Gambar disimpan di galeri", ShadowToast.getTextOfLatestToast());
        ContentValues saved = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("TRX000001.png", saved.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertTrue(file.size() > 0);
    }

    @Test
    public void shareReceipt() throws Exception {
        loginAs("demo", "demo123");
        session.getPreferences().edit().putString("print_header", "Konter Maju").putString("print_footer", "Semoga puas")
                .putBoolean("print_use_logo", true).putString("logo", ShareActivityTest.PNG).commit();
        TransactionDetailsActivity activity = open(order("101", "081234567890", "", ""));
        activity.findViewById(R.id.share).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        File png = File.createTempFile("receipt", ".png");
        png.deleteOnExit();
        shadowOf(app.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"),
                new FileOutputStream(png));

        ShareActivity share = launch(ShareActivity.class, request);
        waitFor(share::isFinishing);
        assertEquals("Konter Maju", text(share.findViewById(R.id.header)));
        assertEquals("Semoga puas", text(share.findViewById(R.id.footer)));
        assertEquals(View.VISIBLE, share.findViewById(R.id.logo).getVisibility());
        assertTrue(rows(share.findViewById(R.id.body)).endsWith("Harga=Rp 10.500\n"));
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        assertTrue(png.length() > 0);

        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(share).getResultIntent());
        Intent chooser = nextStarted();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // A gallery that takes no image: the screen closes with no result to share.
        Robolectric.setupContentProvider(AbstractContactPickerTest.Contacts.class, MediaStore.AUTHORITY);
        ShareActivity refused = launch(ShareActivity.class, request);
        waitFor(refused::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
    }

    private static final String PAIRED = "00:11:22:33:44:55";

    /** Bluetooth on (or off) with one paired printer, and the permissions granted. */
    private BluetoothAdapter bluetooth(boolean on) {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(on);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device(PAIRED, "RPP02N")));
        return adapter;
    }

    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** Robolectric's one Bluetooth socket stands in for the printer; it answers as the given device. */
    private static BluetoothSocket socketOf(BluetoothDevice device) throws IOException {
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        ReflectionHelpers.setField(socket, "mDevice", device);
        return socket;
    }

    /** Picks a printer from the dropdown as a tap on its row does. */
    private static void pick(AutoCompleteTextView printers, int position) {
        printers.showDropDown();
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(printers, "mPopup")).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Clicks print on the screen and returns the print settings dialog. */
    private AlertDialog printDialog(TransactionDetailsActivity activity) {
        activity.findViewById(R.id.print).performClick();
        return latestAlert();
    }

    /** Reads what the printer got until the condition holds (a full pipe holds the writer up). */
    private String printed(TransactionDetailsActivity activity, BooleanSupplier until) {
        PipedInputStream sink = shadowOf(activity.printerSocket).getOutputStreamSink();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        waitFor(() -> {
            try {
                while (sink.available() > 0) bytes.write(sink.read());
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            return until.getAsBoolean();
        });
        return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void printReceipt() throws Exception {
        bluetooth(true);
        loginAs("demo", "demo123");
        TransactionDetailsActivity activity = open(order("101", "081234567890", "", ""));
        AlertDialog dialog = printDialog(activity);
        AutoCompleteTextView printers = dialog.findViewById(R.id.printer);
        assertEquals("RPP02N", printers.getAdapter().getItem(0));

        // A scan adds the printers found nearby, each once.
        Button scan = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        scan.performClick();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        idle();
        assertFalse(scan.isEnabled());
        BluetoothDevice nearby = device("66:77:88:99:AA:BB", "MTP-II");
        for (BluetoothDevice found : new BluetoothDevice[]{nearby, device(PAIRED, "RPP02N")})
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
        assertTrue(scan.isEnabled());
        assertEquals(2, printers.getAdapter().getCount());

        socketOf(nearby);
        pick(printers, 1);
        waitFor(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertEquals("66:77:88:99:AA:BB", session.getPreferences().getString("print_device", ""));

        ((AutoCompleteTextView) dialog.findViewById(R.id.size)).setText("80mm", false);
        ((TextView) dialog.findViewById(R.id.header)).setText("Konter Maju");
        ((TextView) dialog.findViewById(R.id.footer)).setText("Semoga puas");
        ((TextView) dialog.findViewById(R.id.amount)).setText("Rp 15.000");
        ((CompoundButton) dialog.findViewById(R.id.paid)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String receipt = printed(activity, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Struk TRX000001 dicetak pada"));
        // 48 characters to a line on 80 mm paper, the price as typed, header and footer as set.
        assertTrue(receipt, receipt.startsWith("\u001b@\u001ba\u0001Konter Maju\n"));
        assertTrue(receipt, receipt.contains("\n" + "-".repeat(48) + "\n"));
        assertTrue(receipt, receipt.contains("\nHarga" + " ".repeat(34) + "Rp 15.000\n"));
        assertTrue(receipt, receipt.contains("\u0001Semoga puas\n"));
        assertFalse(dialog.isShowing());
        assertTrue(session.getPreferences().getLong("last_request_time", 0) > 0);
        assertEquals(15000, session.getPayments(1).getJSONObject(0).getLong("amount"));

        // Connected, a second print goes straight to the printer.
        activity.findViewById(R.id.print).performClick();
        assertTrue(printed(activity, () -> ShadowToast.shownToastCount() == 2).contains("Rp 15.000"));
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.printer) != null).count());
    }

    @Test
    public void printSettingsRules() throws Exception {
        bluetooth(true);
        loginAs("demo", "demo123");
        session.getPreferences().edit().putString("print_device", PAIRED).putBoolean("print_show_form", true)
                .putString("print_header", "Toko Lama").putString("print_footer", "Lama").commit();
        socketOf(ShadowBluetoothDevice.newInstance(PAIRED));
        TransactionDetailsActivity activity = open(order("101", "081234567890", "", ""));
        AlertDialog dialog = printDialog(activity);
        // The printer used last is connected again by itself.
        waitFor(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

        // An emptied header is dropped, the footer is cut at 360 characters, and without an amount no payment is noted.
        ((TextView) dialog.findViewById(R.id.header)).setText("");
        ((TextView) dialog.findViewById(R.id.footer)).setText("x".repeat(400));
        ((TextView) dialog.findViewById(R.id.amount)).setText("");
        ((CompoundButton) dialog.findViewById(R.id.paid)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String receipt = printed(activity, () -> ShadowToast.shownToastCount() == 1);
        assertFalse(session.getPreferences().contains("print_header"));
        assertEquals(360, session.getPreferences().getString("print_footer", "").length());
        assertFalse(receipt.contains("Toko Lama"));
        assertTrue(receipt.contains("\u0001" + "x".repeat(360) + "\n"));
        assertTrue(receipt.contains("\nHarga" + " ".repeat(18) + "Rp 10.500\n"));
        assertEquals(0, session.getPayments(1).length());

        // With "print_show_form" on, the settings show before every print.
        assertTrue(printDialog(activity).isShowing());
        assertFalse(ShadowDialog.getLatestDialog() == dialog);
    }

    @Test
    public void printerMissingOffOrUnreachable() throws Exception {
        loginAs("demo", "demo123");
        int id = order("101", "081234567890", "", "");
        BluetoothAdapter adapter = bluetooth(false);
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        open(id).findViewById(R.id.print).performClick();
        assertEquals("Perangkat ini tidak mendukung Bluetooth", ShadowToast.getTextOfLatestToast());
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);

        // Off: the printer field says so and printing stays off; switched on, the paired printers show.
        TransactionDetailsActivity activity = open(id);
        AlertDialog dialog = printDialog(activity);
        TextInputLayout printer = dialog.findViewById(R.id.printerLayout);
        assertEquals("Bluetooth tidak aktif", printer.getError().toString());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        shadowOf(adapter).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        idle();
        assertNull(printer.getError());
        AutoCompleteTextView printers = dialog.findViewById(R.id.printer);
        assertEquals(1, printers.getAdapter().getCount());

        // A printer that does not answer leaves printing off with a message.
        BluetoothSocket socket = socketOf(adapter.getBondedDevices().iterator().next());
        shadowOf(socket).setConnectException(new IOException("unreachable"));
        socket.close();
        pick(printers, 0);
        waitFor(() -> printer.getError() != null);
        assertEquals("Gagal terhubung ke printer", printer.getError().toString());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertNull(activity.printerSocket);
    }
}
