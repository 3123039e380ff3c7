/*
 * Shows one transaction and offers the actions built on the Order parsed from its reply. onCreate
 * registers two result launchers, one for the share result and one for permissions, wires the
 * buttons, then either parses the intent's "data" or requests the transaction. Both paths end in
 * showReply, which sets order and calls showOrder, or shows a toast and finishes. Actions that
 * need permissions go through withPermissions, which keeps a single pendingAction for the
 * permission callback to run. Printing keeps its state on this activity (bluetooth, printerSocket,
 * the device and name lists, the dialog views), partly package-visible so that ScanClickListener
 * can reach bluetooth. A finished print ends in savePrintTime.
 */
package com.w38s;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.okegaspaymentgo.app.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.checkout.AlertBuilder;
import app.checkout.CheckoutFlow;
import app.core.AppSession;
import app.webview.ApiClient;
import b9.Order;
import b9.ReceiptData;
import model.ImageSaver;
import models.ProductModel;
import progress.ProgressDialog;
import t8.PaymentListAdapter;
import util.BluetoothPrinter;
import util.ToastHelper;

/**
 * One transaction of the account, opened with its "id" (from checkout also with the server's reply
 * as "data"): status, serial number and details, with buy again, the image full screen, the
 * receipt shared as an image or printed over Bluetooth, and cancelling an order still unpaid.
 */
public class TransactionDetailsActivity extends AbstractContactPicker {
    /**
     * Set only by showReply. It stays null until a reply has been parsed, and every action button
     * reads from it.
     */
    Order order;
    /** The file name the image gets once saving may go ahead. */
    String pendingFilePath;
    /**
     * Refilled by showOrder from the payments recorded on the device for this order.
     */
    PaymentAdapter paymentAdapter;
    /**
     * Created and started the first time the print dialog opens, so it is null until then;
     * onDestroy checks for that.
     */
    BluetoothPrinter bluetooth;
    /**
     * Treated as the connected printer. print skips the dialog while it is set, and
     * updatePrinterStatus clears it once the socket reports it is no longer connected.
     */
    BluetoothSocket printerSocket;
    // Views of the print settings dialog, set when it is built.
    Button printButton;
    /**
     * Shown, and the printer picker disabled, while connectPrinter waits on a connection.
     */
    View scanProgress;
    /**
     * Null until the first print dialog is built, which is why updatePrinterStatus checks it.
     */
    TextInputLayout printerLayout;
    /**
     * The printer dropdown of the dialog currently shown; startPrinterScan gives it a new adapter
     * after each scan.
     */
    private AutoCompleteTextView printerSpinner;
    /**
     * Kept so that the save-print-time callback receives the dialog the print was started from.
     */
    private AlertDialog printDialog;
    /**
     * Kept parallel to printerNames: entry i of the names is the label of device i.
     * startPrinterScan adds to both together, and the dropdown listener depends on that.
     */
    private final ArrayList<BluetoothDevice> printerDevices = new ArrayList<>();
    /**
     * A device without a name is listed by its address.
     */
    private final ArrayList<String> printerNames = new ArrayList<>();
    /**
     * One client for every request this screen makes.
     */
    private ApiClient apiClient;
    private ImageView image;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Receives the result of ShareActivity and passes on the image it made.
     */
    private ActivityResultLauncher<Intent> shareLauncher;
    /**
     * Its callback runs pendingAction only when every permission asked for was granted.
     */
    private ActivityResultLauncher<String[]> permissionLauncher;
    /** What runs once the permissions asked for are granted. */
    private Runnable pendingAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing "id" extra reads as 0 and is treated as no transaction.
        int id = getIntent().getIntExtra("id", 0);
        if (id == 0) {
            ToastHelper.makeToast(context, appUtils.getLocalizedString("transaction_not_found", R.string.transaction_not_found), Toast.LENGTH_LONG, ToastHelper.ERROR).show();
            finish();
            return;
        }
        // The launchers are registered in onCreate because registration must happen before the
        // activity is started. Placing them after the early return skips them for a screen that
        // closes at once.
        shareLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                // ShareActivity reports the saved receipt image as a URI string under "image_uri".
                shareImage(result.getData().getStringExtra("image_uri"));
            }
        });
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
            // A single denied permission is enough to refuse. The pending action is then kept but
            // not run.
            if (result.containsValue(false)) {
                ToastHelper.makeToast(context, getString(R.string.permission_denied), Toast.LENGTH_SHORT, ToastHelper.WARNING).show();
            } else {
                // Only the action stored last runs, so a second request made before the first
                // answer replaces the first action.
                pendingAction.run();
            }
        });

        setContentView(R.layout.transaction_details_activity);
        setTitle(R.string.transaction_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        // Checked because getSupportActionBar can return null.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        apiClient = new ApiClient(this);
        image = findViewById(R.id.image);
        image.setOnClickListener(v -> showImage());
        // appUtils serves as the AppSession that the adapter uses to format amounts.
        paymentAdapter = new PaymentAdapter(appUtils);
        RecyclerView payments = findViewById(R.id.payments);
        payments.setLayoutManager(new LinearLayoutManager(this));
        payments.setAdapter(paymentAdapter);
        findViewById(R.id.buyAgain).setOnClickListener(v -> buyAgain());
        findViewById(R.id.share).setOnClickListener(v -> shareReceipt());
        findViewById(R.id.print).setOnClickListener(v -> print());
        findViewById(R.id.cancel).setOnClickListener(v -> cancelTransaction());
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        // The lambda keeps this screen's id, so a swipe reloads the same transaction.
        refreshLayout.setOnRefreshListener(() -> loadTransaction(id));

        // Checkout hands over the reply it last had, so no request is needed for it.
        String data = getIntent().getStringExtra("data");
        if (data != null) {
            // Checkout's reply goes through the same parsing as a fetched one.
            showReply(data);
        } else {
            loadTransaction(id);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the Bluetooth service when it was started; a screen that never printed has none.
        if (bluetooth != null) {
            bluetooth.stop();
        }
        super.onDestroy();
    }

    /**
     * Not cancelable by the user. It is returned so that the caller, or the callback it is handed
     * to, can dismiss it.
     */
    private ProgressDialog showProgress(int message) {
        ProgressDialog progressDialog = new ProgressDialog.ProgressDialogBuilder(context)
                .setMessage(getString(message))
                .setCancelable(false)
                .build();
        progressDialog.show();
        return progressDialog;
    }

    /** Runs the action now if the permissions are granted, else asks for them and runs it once they are. */
    private void withPermissions(Runnable action, String... permissions) {
        // With every permission already held, the action runs at once and pendingAction is left
        // unchanged.
        if (appUtils.hasPermissions(permissions)) {
            action.run();
        } else {
            pendingAction = action;
            permissionLauncher.launch(permissions);
        }
    }

    private void loadTransaction(int id) {
        // The swipe spinner stops at once; the progress dialog shows the wait instead.
        refreshLayout.setRefreshing(false);
        ProgressDialog progressDialog = showProgress(R.string.please_wait_);
        appUtils.requestTransaction(apiClient, id, new ApiClient.ApiCallback() {
            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                ToastHelper.makeToast(context, error, Toast.LENGTH_LONG, ToastHelper.ERROR).show();
                // A failed request closes the screen, because there is no transaction to show.
                finish();
            }

            @Override
            public void onSuccess(String response) {
                progressDialog.dismiss();
                showReply(response);
            }
        });
    }

    /** Shows the transaction of a "get" reply with transaction_details; a failed one closes the screen. */
    private void showReply(String response) {
        String error;
        try {
            JSONObject json = new JSONObject(response);
            // Two reply shapes are accepted. A "get" reply whose own success is true nests the
            // transaction in transaction_details. Otherwise the reply itself is read. For example,
            // {"success":false,"message":"x"} gives the error "x". If the outer success is true
            // and the inner one false, the inner message is shown.
            JSONObject details = json.getBoolean("success") ? json.getJSONObject("transaction_details") : json;
            if (details.getBoolean("success")) {
                order = new Order(details.getJSONObject("results"));
                showOrder();
                return;
            }
            error = details.getString("message");
        } catch (JSONException e) {
            // A missing key or non-JSON text shows the parser's message and closes the screen.
            error = e.getMessage();
        }
        ToastHelper.makeToast(context, error, Toast.LENGTH_LONG, ToastHelper.ERROR).show();
        finish();
    }

    private void showOrder() {
        // Built each time from the current order, so a refresh shows new values.
        ReceiptData receipt = order.getReceipt(this);
        TextView status = findViewById(R.id.status);
        status.setText(order.getStatusText());
        // success, unpaid and process each get their own color; any other status gets danger.
        status.setTextColor(ContextCompat.getColor(this, order.getStatus().equals("success") ? R.color.success
                : order.getStatus().equals("unpaid") ? R.color.warning
                : order.getStatus().equals("process") ? R.color.info : R.color.danger));
        ((TextView) findViewById(R.id.title)).setText(receipt.getTitle());
        ((TextView) findViewById(R.id.subtitle)).setText(receipt.getSubtitle());
        ((TextView) findViewById(R.id.date)).setText(receipt.getDate());
        LinearLayout details = findViewById(R.id.details);
        // Cleared first, so a refresh or a print does not add a second set of rows.
        details.removeAllViews();
        for (String[] row : receipt.getRows()) {
            View view = View.inflate(this, R.layout.share_list, null);
            ((TextView) view.findViewById(R.id.text)).setText(row[0]);
            ((TextView) view.findViewById(R.id.text2)).setText(row[1].replace("{HARGA}", appUtils.formatCurrency(order.getPaidAmount())));
            details.addView(view);
        }
        // The serial number block appears only when the receipt has one.
        findViewById(R.id.snLayout).setVisibility(receipt.getSerialNumber().isEmpty() ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.serialNumberLabel)).setText(receipt.getSerialNumberLabel());
        ((TextView) findViewById(R.id.sn)).setText(receipt.getSerialNumber());
        // The image view is hidden when the order has no image, which also makes it impossible to
        // tap it to open showImage.
        image.setVisibility(order.getImage().isEmpty() ? View.GONE : View.VISIBLE);
        if (!order.getImage().isEmpty()) {
            Picasso.get().load(order.getImage()).placeholder(R.drawable.image_default).error(R.drawable.image_broken).into(image);
        }
        // Only an order still waiting for its payment can be cancelled.
        findViewById(R.id.cancel).setVisibility(order.getStatus().equals("unpaid") ? View.VISIBLE : View.GONE);
        // The payments come from preferences under the order's id, as written by recordPayment.
        paymentAdapter.setPayments(appUtils.getPayments(order.getId()));
        // The content stays hidden until the first order has been shown.
        findViewById(R.id.content).setVisibility(View.VISIBLE);
    }

    // ---- buy again ----

    private void buyAgain() {
        // The voucher is fetched by its id through the "get" endpoint, so the checkout uses the
        // current voucher data, not the one stored in the order.
        Map<String, String> params = appUtils.getParams();
        params.put("requests[vouchers_by_id][id]", String.valueOf(order.getVoucherId()));
        // The reply and the progress dialog go to VoucherListCallback.
        apiClient.request(appUtils.getUrl("get"), params, new VoucherListCallback(this, showProgress(R.string.please_wait_)));
    }

    /**
     * A checkout of the voucher for this order. Its end icons give back the order's number, or
     * pick one from the contacts when the order has none.
     */
    CheckoutFlow createCheckout(ProductModel voucher) {
        CheckoutFlow checkout = new CheckoutFlow(this);
        checkout.setVoucher(voucher);
        // Only an order with both phone and customer empty gets ValidatingFormCallback; either
        // value alone is enough for FormCallback.
        checkout.setListener(order.getPhone().isEmpty() && order.getCustomer().isEmpty()
                ? new ValidatingFormCallback(this) : new FormCallback(this));
        return checkout;
    }

    private void cancelTransaction() {
        new AlertBuilder(context)
                .setTitle(R.string.cancel_transaction)
                .setMessage(R.string.cancel_transaction_message)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    Map<String, String> params = appUtils.getParams();
                    params.put("id", String.valueOf(order.getId()));
                    // ReturnToListCallback receives the reply along with the progress dialog.
                    apiClient.request(appUtils.getUrl("cancel_transaction"), params,
                            new ReturnToListCallback(this, showProgress(R.string.processing)));
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    // ---- image ----

    private void showImage() {
        // The picture is loaded again (from memory by now) so the full view gets it once it is in.
        Picasso.get().load(order.getImage()).noPlaceholder().into(image, new ImageLoadCallback(this,
                showProgress(R.string.please_wait_), new SubsamplingScaleImageView(this), image,
                new ImageSaver.SaveRequest(order.getInvoice() + ".png")));
    }

    /**
     * pendingFilePath must already hold the file name before this runs.
     */
    void saveImage() {
        // Before Android 10 the picture is written as a file, which needs the storage permission.
        withPermissions(() -> {
            // The cast relies on the image view holding a bitmap drawable. A null result from
            // ImageSaver.save counts as not saved.
            boolean saved = ImageSaver.save(context, ((BitmapDrawable) image.getDrawable()).getBitmap(), pendingFilePath) != null;
            ToastHelper.makeToast(context, getString(saved ? R.string.image_saved : R.string.image_not_saved), Toast.LENGTH_SHORT,
                    saved ? ToastHelper.SUCCESS : ToastHelper.ERROR).show();
        }, Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} : new String[0]);
    }

    // ---- share ----

    private void shareReceipt() {
        // The header and footer here are the same print preferences the print dialog edits.
        SharedPreferences preferences = appUtils.getPreferences();
        // ShareActivity is no BaseActivity, so the trip there must not lock the app.
        prepareLaunch();
        // The file name is made from the invoice: invoice INV1 gives "struk-INV1.png". The receipt
        // object itself travels as the "data" extra.
        shareLauncher.launch(new Intent(this, ShareActivity.class)
                .putExtra("header", preferences.getString("print_header", ""))
                .putExtra("footer", preferences.getString("print_footer", ""))
                .putExtra("file_name", "struk-" + order.getInvoice() + ".png")
                .putExtra("harga", appUtils.formatCurrency(order.getPaidAmount()))
                .putExtra("print_logo", preferences.getBoolean("print_use_logo", false))
                .putExtra("data", order.getReceipt(this)));
    }

    /** Hands the receipt image ShareActivity made to the app the user picks. */
    private void shareImage(String uri) {
        // The read grant lets the receiving app open the content URI.
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse(uri))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Called again because the chooser leaves the app just as ShareActivity did.
        prepareLaunch();
        startActivity(Intent.createChooser(send, getString(R.string.share)));
    }

    // ---- print ----

    private void print() {
        // From Android 12 Bluetooth asks for its own permissions; before, finding devices needs location.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        // With Bluetooth off or a printer not yet paired, the dialog path below is taken whenever
        // no socket is set.
        withPermissions(() -> {
            // With a printer connected the settings show first only when "print_show_form" is on.
            if (printerSocket != null && !appUtils.getPreferences().getBoolean("print_show_form", false)) {
                // Prints straight away with the settings already saved.
                refreshPrintSettings();
            } else {
                showPrintDialog();
            }
        }, permissions);
    }

    /**
     * Builds a new dialog on each call and points the shared view fields at its views, so older
     * dialogs are no longer updated.
     */
    private void showPrintDialog() {
        SharedPreferences preferences = appUtils.getPreferences();
        View view = View.inflate(this, R.layout.print_settings_dialog, null);
        printerLayout = view.findViewById(R.id.printerLayout);
        scanProgress = view.findViewById(R.id.scanProgress);
        printerSpinner = view.findViewById(R.id.printer);
        // The adapter wraps the shared name list, so startPrinterScan can fill it and then install
        // a fresh adapter.
        printerSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, printerNames));
        // The dropdown may show a filtered list, so the pick is found by its name.
        printerSpinner.setOnItemClickListener((parent, v, position, id) ->
                connectPrinter(printerDevices.get(printerNames.indexOf(parent.getItemAtPosition(position)))));
        TextInputEditText amount = view.findViewById(R.id.amount);
        // The amount starts at what was paid for the order.
        amount.setText(String.valueOf(order.getPaidAmount()));
        AutoCompleteTextView size = view.findViewById(R.id.size);
        size.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, appUtils.getPaperSizes()));
        // 58mm is the default paper size when none has been saved. Passing false as the second
        // argument keeps the dropdown from filtering on the set text.
        size.setText(preferences.getString("print_size", "58mm"), false);
        TextInputEditText header = view.findViewById(R.id.header);
        header.setText(preferences.getString("print_header", ""));
        TextInputEditText footer = view.findViewById(R.id.footer);
        footer.setText(preferences.getString("print_footer", ""));

        // The buttons get no listeners here. The dialog is handed to PrintSettingsDialogListener,
        // which runs once the dialog is shown.
        printDialog = new AlertBuilder(this)
                .setTitle(R.string.print_receipt)
                .setView(view)
                .setPositiveButton(R.string.print, null)
                .setNeutralButton(R.string.scan_printer, null)
                .setNegativeButton(R.string.close, null)
                .create();
        printDialog.setOnShowListener(new PrintSettingsDialogListener(this, printerNames, printerSpinner,
                findViewById(android.R.id.content), printDialog, printerDevices, amount, view.findViewById(R.id.paid),
                size, header, footer));
        printDialog.show();
        // Bluetooth is started once per screen; a later dialog shows the state it is in.
        if (bluetooth == null) {
            // The first dialog creates and starts the printer service with its connection
            // listener.
            bluetooth = new BluetoothPrinter(this, new PrinterConnectionListener(this));
            bluetooth.start();
        } else {
            // A later dialog reuses the running service and only refreshes the printer state on
            // its new views.
            updatePrinterStatus();
        }
    }

    /**
     * Disables the picker while connecting, so a second device cannot be picked in the meantime.
     */
    private void connectPrinter(BluetoothDevice device) {
        scanProgress.setVisibility(View.VISIBLE);
        printerLayout.setEnabled(false);
        // The result of the connection attempt is handled by the listener the service was created
        // with.
        bluetooth.connect(device);
    }

    /** Lists the paired devices and connects again to the printer used last, when it is among them. */
    void startPrinterScan(ArrayList<BluetoothDevice> devices) {
        // The address of the printer used last, or an empty text when none has been saved.
        String lastPrinter = appUtils.getPreferences().getString("print_device", "");
        for (BluetoothDevice device : devices) {
            // Duplicates are detected by address, so repeated scans do not list a device twice.
            if (!isDeviceListed(printerDevices, device.getAddress())) {
                printerDevices.add(device);
                printerNames.add(device.getName() != null ? device.getName() : device.getAddress());
            }
            // Reconnects only while no socket is set. For example, if the saved address is among
            // the devices and a printer is already connected, nothing happens.
            if (printerSocket == null && device.getAddress().equals(lastPrinter)) {
                connectPrinter(device);
            }
        }
        // A new adapter, so the dropdown offers the grown name list.
        printerSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, printerNames));
        updatePrinterStatus();
    }

    /**
     * Matches by Bluetooth address. Each element is cast to BluetoothDevice, so the list may hold
     * only devices.
     */
    boolean isDeviceListed(ArrayList devices, String address) {
        for (Object device : devices) {
            if (((BluetoothDevice) device).getAddress().equals(address)) return true;
        }
        return false;
    }

    /** Shows whether Bluetooth is on and a printer connected; may be called off the main thread. */
    void updatePrinterStatus() {
        // Posted to the main thread because the views below may only be changed there.
        runOnUiThread(() -> {
            // A socket that has dropped is forgotten, which disables printing and lets print open
            // the dialog again.
            if (printerSocket != null && !printerSocket.isConnected()) {
                printerSocket = null;
            }
            if (printButton != null) {
                // Printing needs a connected printer.
                printButton.setEnabled(printerSocket != null);
            }
            if (printerLayout != null) {
                // While Bluetooth is off, the picker is disabled and shows the bluetooth_off
                // error.
                printerLayout.setEnabled(bluetooth.isEnabled());
                printerLayout.setError(bluetooth.isEnabled() ? null : getString(R.string.bluetooth_off));
                printerLayout.setErrorEnabled(!bluetooth.isEnabled());
            }
        });
    }

    /** Notes on the device what the buyer paid the seller for this transaction. */
    void recordPayment(long amount, int orderId, String status, String source) {
        // Appends to the JSON array stored under "order_payments_" plus the order id; order 42
        // uses "order_payments_42". The date is device-local time.
        JSONArray payments = appUtils.getPayments(orderId);
        try {
            payments.put(new JSONObject()
                    .put("amount", amount)
                    .put("status", status)
                    .put("source", source)
                    .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
        } catch (JSONException ignored) {
            // Plain values and keys: put does not fail here.
        }
        // apply writes in the background; showOrder reads the new entry through getPayments.
        appUtils.getPreferences().edit().putString("order_payments_" + orderId, payments.toString()).apply();
    }

    /** Rereads the print settings, shows the receipt's price on the screen and prints the receipt. */
    void refreshPrintSettings() {
        // The print settings are read from preferences at the time of printing, so values the
        // dialog has just saved are used.
        SharedPreferences preferences = appUtils.getPreferences();
        // Re-renders the order, so the details rows and the payment list show current values.
        showOrder();
        // The receipt text is built for the chosen paper size, with the saved header and footer.
        // savePrintTime runs as the print's completion callback.
        bluetooth.print(printerSocket, BluetoothPrinter.receipt(order.getReceipt(this), appUtils.formatCurrency(order.getPaidAmount()),
                preferences.getString("print_size", "58mm"), preferences.getString("print_header", ""),
                preferences.getString("print_footer", "")), this::savePrintTime);
    }

    /** Tells the server when the receipt was printed. */
    private void savePrintTime() {
        // Sends only the transaction id; the server records the time itself.
        Map<String, String> params = appUtils.getParams();
        params.put("id", String.valueOf(order.getId()));
        apiClient.request(appUtils.getUrl("save-print-time"), params,
                new SavePrintTimeCallback(this, showProgress(R.string.processing), printDialog));
    }

    /** The payments recorded on the device for the transaction: date, then amount and status. */
    static class PaymentAdapter extends PaymentListAdapter {
        /**
         * Formats each payment's amount.
         */
        private final AppSession session;
        /**
         * The same list instance is given to the superclass and kept here, so setPayments refills
         * it in place.
         */
        private final ArrayList<String[]> rows;

        PaymentAdapter(AppSession session) {
            this(session, new ArrayList<>());
        }

        private PaymentAdapter(AppSession session, ArrayList<String[]> rows) {
            // The second argument to the superclass is null.
            super(rows, null);
            this.session = session;
            this.rows = rows;
        }

        void setPayments(JSONArray payments) {
            // Cleared first, so each call shows exactly the payments passed in.
            rows.clear();
            for (int i = 0; i < payments.length(); i++) {
                JSONObject payment = payments.optJSONObject(i);
                // Each row holds two texts: the date, then the formatted amount, a space and the
                // status. For example, amount 10000 with status "paid" gives formatCurrency(10000)
                // followed by " paid".
                rows.add(new String[]{payment.optString("date"),
                        session.formatCurrency(payment.optLong("amount")) + " " + payment.optString("status")});
            }
            // A full refresh, since every row may have changed.
            notifyDataSetChanged();
        }
    }
}
