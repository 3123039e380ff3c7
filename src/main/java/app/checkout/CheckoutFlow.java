/*
 * Drives a product purchase as a chain of bottom-sheet steps that ends in an order request and a
 * wait for the resulting transaction. showCheckout is the dispatcher: from the current quantity,
 * customer ID, phone, shipping address and pending coupon it opens the quantity, phone, address,
 * coupon or order-details sheet. Each step that collects a value calls reopenWithState, which
 * hands the values to a new CheckoutFlow and dispatches again; picking an address fetches shipping
 * costs and a courier list, and the courier choice re-enters the same way. The order sheet builds
 * request parameters, which may pass through the listener, a PIN dialog and a token broadcast
 * before requestOrder posts them, and the new transaction is then polled and shown through the
 * listener or the transaction details screen.
 */
package app.checkout;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.webview.ApiClient;
import app.webview.AppDatabaseHelper;
import util.ToastHelper;

import app.core.AppSession;
import data.CheckInfoRequest;
import data.Courier;
import data.PaymentMethod;
import data.PaymentMethod.PaymentGroup;
import models.ProductFormConfig;
import models.ProductModel;
import data.ShippingAddress;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.okegaspaymentgo.app.R;
import com.w38s.ShippingAddressActivity;
import com.w38s.TransactionDetailsActivity;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import progress.ProgressDialog;

import adapters.CouponAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mengelola seluruh alur checkout produk: dialog kuantitas, nomor telepon, detail order,
 * input alamat pengiriman, pemilihan kurir, kupon, sampai pengiriman request ke server.
 */
public class CheckoutFlow {
    /**
     * Shared session from AppSession.getInstance; supplies request parameters, URLs, product
     * forms, payment methods and saved preferences.
     */
    private final AppSession session;
    /**
     * Value pollCount must reach before an in-process transaction stops being polled; see
     * requestOrder for how fast pollCount grows.
     */
    private final int pollLimit = 10;
    /**
     * One sheet is reused by every step on this instance: each step swaps in its own content view
     * and show listener, and showCheckout shows it.
     */
    BottomSheetDialog bottomSheet;
    /**
     * Courier list dialog from showCourierDialog, kept so CourierAdapter can close it when a
     * courier is tapped.
     */
    AlertDialog courierSheet;
    final Activity activity;
    /**
     * Either a JSONArray of label and value pairs or an HTML string; when set, the order sheet
     * draws it in the check-info panel instead of asking the server.
     */
    private Object billingDetails;
    private ProductFormConfig productConfig;
    private ProductModel voucher;
    /**
     * customerId and phoneNumber start empty and their setters turn null into empty; an empty
     * value means the step that asks for it is still needed. The prefilled pair only seeds the
     * fields of the phone sheet.
     */
    private String customerId= "", phoneNumber = "", prefilledName, prefilledPhone;
    private CouponAdapter.Coupon coupon;
    Courier courier;
    ShippingAddress shippingAddress;
    private FavoriteListener favoriteListener;
    /**
     * pendingCoupon makes the next showCheckout open the coupon sheet; phoneSkipped lets the
     * dispatcher pass over the phone sheet even while a required phone or customer ID is still
     * empty.
     */
    private boolean isFavorite, pendingCoupon = false, phoneSkipped = false;
    private Drawable productImage, endIcon;
    private CheckoutListener listener;
    /**
     * quantity 0 means none chosen yet; order, coupon and shipping-cost requests send it as 1.
     * pollCount stays 0 until an order is accepted and then counts up once per second.
     */
    private int pollCount = 0, quantity;
    /**
     * Ticks pollCount while a placed transaction is polled; cancelled and cleared by
     * openTransactionDetails or when the poll limit is hit.
     */
    private Timer pollTimer;
    /**
     * Processing dialog shown by requestOrder and kept up through transaction polling; built once
     * and reused for later attempts on this instance.
     */
    private ProgressDialog progressDialog;
    /**
     * Receiver for token broadcasts, registered by requestOrder only while this field is null; it
     * is set back to null each time it is unregistered.
     */
    private BroadcastReceiver tokenReceiver;
    /**
     * Payment method ID sent with the order; showOrderDetails sets it to balance and the payment
     * picker changes it.
     */
    private String selectedPayment;

    /**
     * Callback untuk menangani event favorite dari luar.
     */
    public interface FavoriteListener {
        void onFavoriteChanged(int voucherId, boolean isFavorite);
    }
    /**
     * Callback yang dipanggil selama alur checkout berjalan.
     */
    public interface CheckoutListener {
        /**
         * Dipanggil sebelum order dikirim ke API.
         */
        void onSubmitOrder(CheckoutFlow sender, Map params);
        /**
         * Dipanggil ketika proses transaksi selesai.
         */
        void onTransactionDone(int transactionId, String data);
        /**
         * Dipanggil ketika ada error.
         */
        void onError(String message);
        /**
         * Dipanggil saat user menekan tombol ikon di field customer ID.
         */
        void onCustomerEndIconClick(TextInputEditText customer);
        /**
         * Dipanggil saat user menekan tombol ikon di field nomor telepon.
         */
        void onPhoneEndIconClick(TextInputEditText phone);
    }

    /**
     * @param activity aktivitas tempat alur checkout dijalankan
     */
    public CheckoutFlow(Activity activity){
        // Every instance gets its own sheet, so a step that goes through reopenWithState continues
        // on a new sheet after the old one is dismissed.
        this.bottomSheet = new BottomSheetDialog(activity);
        this.activity = activity;
        this.session = AppSession.getInstance(activity);
        // Starts at 0, so showCheckout asks for a quantity unless the voucher's limits already
        // accept 0 or its maximum is 1 or less.
        quantity = 0;
    }

    /**
     * Menampilkan formulir order: customer ID, nomor telepon, ringkasan harga, dan metode pembayaran.
     */
    private void showOrderDetails() {
        // When the product form asks for it, the phone is reformatted through the session before
        // it is shown here or sent with the order.
        if (productConfig.isPhoneSanitized()) {
            phoneNumber = session.formatNumber(phoneNumber);
        }

        View view = View.inflate(activity, R.layout.order_details_dialog, null);
        TextView titleTextView = view.findViewById(R.id.title);
        titleTextView.setText(R.string.order_details);
        view.findViewById(R.id.dialogCloseButton).setOnClickListener(v -> bottomSheet.dismiss());

        if (favoriteListener != null) {
            ImageButton buttonFavorite = view.findViewById(R.id.buttonFavorite);
            // Favorite state is read fresh from the local favorites table each time the sheet is
            // built: any row with this voucher ID marks it as a favorite. try-with-resources
            // closes the helper afterwards.
            try (SQLiteOpenHelper databaseHelper = new AppDatabaseHelper(activity)) {
                SQLiteDatabase database = databaseHelper.getReadableDatabase();
                long rows = DatabaseUtils.queryNumEntries(database, "favorites",
                        "voucher_id="+voucher.getVoucherId(), null);
                this.isFavorite = rows != 0;
            }
            if (this.isFavorite) {
                Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.ic_favorite_primary_24dp);
                buttonFavorite.setImageDrawable(drawable);
            }
            buttonFavorite.setVisibility(View.VISIBLE);
            // A tap toggles the stored row and the icon together, then reports the new state
            // through the listener. Example: for a voucher shown as favorite, a tap deletes its
            // favorites rows, sets the border icon, shows the removed toast and sends
            // onFavoriteChanged with false.
            buttonFavorite.setOnClickListener(v -> {
                if (isFavorite) {
                    isFavorite = false;
                    try (SQLiteOpenHelper helper = new AppDatabaseHelper(activity)) {
                        SQLiteDatabase db = helper.getReadableDatabase();
                        db.delete("favorites", "voucher_id="+voucher.getVoucherId(), null);
                    }
                    Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.ic_favorite_border_black_24dp);
                    buttonFavorite.setImageDrawable(drawable);
                    ToastHelper.makeToast(
                            activity,
                            activity.getString(R.string.deleted_from_favorites),
                            Toast.LENGTH_SHORT,
                            ToastHelper.DEFAULT
                    ).show();
                } else {
                    isFavorite = true;
                    ContentValues values = new ContentValues();
                    values.put("product_id", voucher.getProductId());
                    values.put("provider_id", voucher.getProviderId());
                    values.put("voucher_id", voucher.getVoucherId());
                    try (SQLiteOpenHelper helper = new AppDatabaseHelper(activity)) {
                        SQLiteDatabase db = helper.getReadableDatabase();
                        db.insert("favorites", null, values);
                    }
                    Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.ic_favorite_primary_24dp);
                    buttonFavorite.setImageDrawable(drawable);
                    ToastHelper.makeToast(
                            activity,
                            activity.getString(R.string.added_to_favorites),
                            Toast.LENGTH_SHORT,
                            ToastHelper.DEFAULT
                    ).show();
                }
                favoriteListener.onFavoriteChanged(voucher.getVoucherId(), isFavorite);
            });
        }

        ImageView productIcon = view.findViewById(R.id.imageView);

        if (productImage != null) {
            productIcon.setImageDrawable(productImage);
        } else {
            productIcon.setVisibility(View.GONE);
        }

        TextView productNameTextView = view.findViewById(R.id.productName);
        TextView providerNameTextView = view.findViewById(R.id.providerName);
        TextView voucherNameTextView = view.findViewById(R.id.voucher);
        TextView priceTextView = view.findViewById(R.id.price);
        TextView customerIdTextView = view.findViewById(R.id.customerId);
        TextView phoneNumberTextView = view.findViewById(R.id.phoneNumber);

        productNameTextView.setText(productConfig.getProductLabel());
        TextView labelProviderNameTextView = view.findViewById(R.id.labelProviderName);
        labelProviderNameTextView.setText(productConfig.getProviderLabel());

        providerNameTextView.setText(voucher.getProviderName());

        TextView labelVoucherTextView = view.findViewById(R.id.labelVoucher);
        labelVoucherTextView.setText(productConfig.getVoucherLabel());
        voucherNameTextView.setText(voucher.getVoucherName());
        String description = session.getVoucherDescription(voucher.getProductId(), voucher.getVoucherId());
        // The description is shown only when non-empty. A link tapped inside it closes the sheet
        // and is opened through the session rather than inside the WebView.
        if (description != null && !description.isEmpty()) {
            WebView descriptionWebView = view.findViewById(R.id.webView);
            descriptionWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    bottomSheet.dismiss();
                    session.openUrl(url);
                    return true;
                }
            });
            session.loadHtml(activity, descriptionWebView, description, null);
            view.findViewById(R.id.descriptionLayout).setVisibility(View.VISIBLE);
        }

        // On an instance made by reopenWithState after a courier pick, the address and the courier
        // arrive together, so courier is read here without a null check; the courier's payment
        // amount replaces the voucher price as the amount due.
        if (shippingAddress != null) {
            TextView shippingReceiverTextView = view.findViewById(R.id.shippingReceiver);
            TextView shippingPhoneTextView = view.findViewById(R.id.shippingPhone);
            TextView shippingAddressTextView = view.findViewById(R.id.shippingAddress);
            TextView courierNameTextView = view.findViewById(R.id.courierName);
            TextView courierCostTextView = view.findViewById(R.id.courierCost);
            TextView etdTextView = view.findViewById(R.id.etd);
            TextView paymentAmountTextView = view.findViewById(R.id.paymentAmount);
            shippingReceiverTextView.setText(shippingAddress.getName());
            shippingPhoneTextView.setText(shippingAddress.getPhone());
            String address = shippingAddress.getAddress()
                    + " "+shippingAddress.getDistrict()
                    + " - "+shippingAddress.getCity()
                    + " "+shippingAddress.getPostalCode();
            shippingAddressTextView.setText(address);

            courierNameTextView.setText(courier.getName());
            courierCostTextView.setText(courier.getCostText());
            // Drops the first five characters of the estimation text that showCourierDialog built
            // from its template.
            etdTextView.setText(courier.getEstimation().substring(5));
            paymentAmountTextView.setText(courier.getPaymentAmountText());
        } else {
            view.findViewById(R.id.shipment).setVisibility(View.GONE);

            TextView paymentAmountTextView = view.findViewById(R.id.paymentAmount);
            paymentAmountTextView.setText(voucher.getPriceText());
        }

        // Only delivery type 0 shows the customer ID and phone rows and the check-info panel; any
        // other type hides both rows.
        if (voucher.getDeliveryType() == 0) {
            // The panel has three sources, tried in order. Billing details handed in by
            // showInquiryDetails are drawn at once. A check request known to the session starts a
            // live check. Otherwise a default request keyed customer_id is built and no panel is
            // made yet.
            CheckInfoPanel panel = null;
            CheckInfoRequest request = session.findCheckInfoRequest(voucher.getProviderId(), voucher.getVoucherId());
            if (billingDetails != null) {
                panel = new CheckInfoPanel(activity, view, request);
                panel.showCheckResult(billingDetails);
            } else if (request != null) {
                panel = new CheckInfoPanel(activity, view, request);
                panel.startCheck(customerId, phoneNumber);
            } else {
                request = new CheckInfoRequest();
                request.setProviderId(voucher.getProviderId());
                request.setVoucherId(voucher.getVoucherId());
                request.setCustomerValue("");
                request.setKey("customer_id");
            }

            if (productConfig.getCustomerIdLabel() != null) {
                customerIdTextView.setText(customerId);
                TextView labelCustomerIdTextView = view.findViewById(R.id.labelCustomerId);
                labelCustomerIdTextView.setText(productConfig.getCustomerIdLabel());
                // panel is still null here only when the default request was built above, so this
                // live check runs only for a voucher with no session request and no billing
                // details, and only when the voucher carries its own customer ID.
                if (panel == null && request != null && voucher.getCustomerId() != null) {
                    request.setCustomerValue(voucher.getCustomerId());
                    panel = new CheckInfoPanel(activity, view, request);
                    panel.startCheck(customerId, phoneNumber);
                }
            } else {
                ((LinearLayout) customerIdTextView.getParent().getParent()).setVisibility(View.GONE);
            }

            if (productConfig.isPhoneRequired()) {
                phoneNumberTextView.setText(phoneNumber);

                // Same fallback for the phone: a check starts with the voucher's fallback phone,
                // unless the customer ID branch above already made a panel.
                if (panel == null && request != null && voucher.getFallbackPhone() != null) {
                    request.setCustomerValue(voucher.getFallbackPhone());
                    panel = new CheckInfoPanel(activity, view, request);
                    panel.startCheck(customerId, phoneNumber);
                }
            } else {
                ((LinearLayout) phoneNumberTextView.getParent().getParent()).setVisibility(View.GONE);
            }
        } else {
            ((LinearLayout) customerIdTextView.getParent().getParent()).setVisibility(View.GONE);
            ((LinearLayout) phoneNumberTextView.getParent().getParent()).setVisibility(View.GONE);
        }

        // Example: price 10000 and quantity 3 show the formatted 10000, then " x 3 = ", then the
        // formatted 30000. A quantity of 0 or 1 shows the plain price text.
        if (quantity > 1) {
            String qPrice = session.formatCurrency(voucher.getPrice())
                    + " x "+quantity
                    + " = "+session.formatCurrency(voucher.getPrice() * quantity);
            priceTextView.setText(qPrice);
        } else {
            priceTextView.setText(voucher.getPriceText());
        }

        // The picker appears only when the session lists payment methods; with none the order goes
        // with balance and the picker row is hidden.
        ArrayList<PaymentMethod> paymentMethods = session.getPaymentMethods();
        if (paymentMethods.isEmpty()) {
            selectedPayment = "balance";
            view.findViewById(R.id.selectedPaymentName).setVisibility(View.GONE);
        } else {
            // names maps both ways, ID to name and name to ID, so one map serves both lookups;
            // only enabled methods count as available.
            Map<String, String> names = new HashMap<>();
            ArrayList<String> availableMethods = new ArrayList<>();
            for (int i = 0; i < paymentMethods.size(); i ++) {
                PaymentMethod item = paymentMethods.get(i);
                names.put(item.getId(), item.getName());
                names.put(item.getName(), item.getId());
                if (item.isEnabled()) availableMethods.add(item.getName());
            }
            selectedPayment = "balance";
            TextView selectedPaymentName = view.findViewById(R.id.selectedPaymentName);
            selectedPaymentName.setText(names.get(selectedPayment));
            // The picker is hidden when the only enabled method is the one already selected.
            // Example: a single enabled method whose name equals names.get("balance") leaves
            // nothing else to choose, so the row is hidden.
            if (availableMethods.size() == 1 && availableMethods.get(0).equals(names.get(selectedPayment))) {
                view.findViewById(R.id.selectedPaymentName).setVisibility(View.GONE);
            } else {
                // Picker groups: first a group holding only account balance, whose label and
                // amount come from saved preferences, then the session's payment groups.
                ArrayList<PaymentGroup> groups = new ArrayList<>();
                ArrayList<PaymentMethod> balanceMethods = new ArrayList<>();
                String balance = session.getPreferences().getString("balance_str", "");
                PaymentMethod paymentBalance = new PaymentMethod()
                        .setId("balance")
                        .setName(session.getPreferences().getString("account_balance",
                                activity.getString(R.string.account_balance)))
                        .setDescription("")
                        .setAmount(balance.isEmpty() ? "" : balance)
                        .setEnabled(true);
                balanceMethods.add(paymentBalance);
                PaymentGroup balancePaymentGroup = new PaymentGroup()
                        .setTitle("").setPayments(balanceMethods);
                groups.add(balancePaymentGroup);
                // With an allowed-payments list, methods outside it stay listed but are disabled;
                // methods that are already disabled are left as they are.
                if (productConfig.getAllowedPayments() != null) {
                    ArrayList<PaymentGroup> paymentGroups = session.getPaymentGroups(null, false);
                    for (PaymentGroup group : paymentGroups) {
                        ArrayList<PaymentMethod> methods = new ArrayList<>();
                        for (PaymentMethod method : group.getPayments()) {
                            if (method.isEnabled() && !productConfig.getAllowedPayments().contains(method.getId())) {
                                method.setEnabled(false);
                            }
                            methods.add(method);
                        }
                        group.setPayments(methods);
                        groups.add(group);
                    }
                } else {
                    groups.addAll(session.getPaymentGroups(null, false));
                }

                // Each tap rebuilds the groups and marks as selected only the method whose ID
                // equals selectedPayment, so the dialog opens on the current choice.
                view.findViewById(R.id.selectedPaymentLayout).setOnClickListener(v -> {
                    ArrayList<PaymentGroup> selectionGroups = new ArrayList<>();
                    for (PaymentGroup group : groups) {
                        PaymentGroup selectionGroup = new PaymentGroup();
                        selectionGroup.setTitle(group.getTitle());
                        ArrayList<PaymentMethod> selectionMethods = new ArrayList<>();
                        for (PaymentMethod method : group.getPayments()) {
                            method.setSelected(selectedPayment != null && selectedPayment.equals(method.getId()));
                            selectionMethods.add(method);
                        }
                        selectionGroup.setPayments(selectionMethods);
                        selectionGroups.add(selectionGroup);
                    }
                    PaymentGroupDialog dialog = new PaymentGroupDialog(activity,
                            activity.getString(R.string.select_payment),
                            selectionGroups,
                            new PaymentGroupDialog.OnPaymentSelectedListener() {
                                @Override
                                public void onPaymentSelected(PaymentMethod paymentMethod) {
                                    // The ID goes with the order; the name is only shown.
                                    selectedPayment = paymentMethod.getId();
                                    selectedPaymentName.setText(paymentMethod.getName());
                                }
                            });
                    dialog.show();
                });
            }
        }

        // The coupon sheet runs on this instance and returns to showCheckout when it closes, so
        // the chosen coupon shows here and goes with the order.
        TextView couponCode = view.findViewById(R.id.couponCode);
        // The code of a chosen coupon is shown; with none the layout's own text stays.
        if (coupon != null) couponCode.setText(coupon.getCode());
        // Dismissing first and setting pendingCoupon before showCheckout is what sends the
        // dispatcher to the coupon sheet instead of rebuilding this one.
        view.findViewById(R.id.couponLayout).setOnClickListener(v -> {
            bottomSheet.dismiss();
            pendingCoupon = true;
            showCheckout();
        });

        MaterialCheckBox checkBox = view.findViewById(R.id.checkbox);
        TextInputEditText notification = view.findViewById(R.id.notification);
        TextInputLayout notificationLayout = (TextInputLayout) notification.getParent().getParent();
        MaterialButton buttonBuy = view.findViewById(R.id.buttonBuy);
        // isRequired is true when a required phone or customer ID is still empty. The button is
        // enabled only when nothing is missing or the product is not delivery type 0.
        boolean isRequired = (phoneNumber.isEmpty() && productConfig.isPhoneRequired())
                || (productConfig.getCustomerIdLabel() != null && customerId.isEmpty());
        buttonBuy.setEnabled(
                (!isRequired || voucher.getDeliveryType() != 0)
        );
        // The label follows the first matching prefix: product IDs starting with rental or sewa,
        // then donasi, then voucher names starting with cek or bayar in lower case; otherwise the
        // layout's own label stays.
        if (voucher.getProductId().startsWith("rental") || voucher.getProductId().startsWith("sewa")) {
            buttonBuy.setText(R.string.rent_now);
        } else if (voucher.getProductId().startsWith("donasi")) {
            buttonBuy.setText(R.string.donation_now);
        } else if (voucher.getVoucherName().toLowerCase().startsWith("cek")) {
            buttonBuy.setText(R.string.cek_now);
        } else if (voucher.getVoucherName().toLowerCase().startsWith("bayar")) {
            buttonBuy.setText(R.string.pay_now);
        }
        // With the checkbox ticked, a notification number of at least 8 characters is needed,
        // otherwise the field shows an error and nothing is sent; unticked, the order goes with an
        // empty number.
        buttonBuy.setOnClickListener(v -> {
            if (checkBox.isChecked()) {
                if (notification.getText() != null) {
                    if (notification.getText().toString().length() < 8) {
                        notificationLayout.setError(activity.getString(R.string.error_wa));
                        notificationLayout.setErrorEnabled(true);
                    } else {
                        placeOrder(voucher.getVoucherId(), notification.getText().toString());
                    }
                } else {
                    notificationLayout.setError(activity.getString(R.string.error_wa));
                    notificationLayout.setErrorEnabled(true);
                }
            } else {
                placeOrder(voucher.getVoucherId(), "");
            }
        });

        // An unavailable voucher overrides every earlier label and enabling, even when all inputs
        // are filled.
        if (voucher.getStatus() != 1) {
            buttonBuy.setText(activity.getString(R.string.not_available));
            buttonBuy.setEnabled(false);
        }

        bottomSheet.setContentView(view);
        // Peek height is set to the content height when the sheet shows, so it opens at the full
        // height of its content; every step sheet in this class repeats this.
        bottomSheet.setOnShowListener(dialog -> {
            FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).setPeekHeight(view.getHeight());
            }
        });
    }

    /**
     * Menampilkan dialog pemilihan alamat pengiriman dari database lokal.
     */
    private void showShippingAddressDialog() {
        View view = View.inflate(activity, R.layout.order_shipping_dialog, null);
        RecyclerView shippingRecyclerView = view.findViewById(R.id.recyclerView);
        ArrayList<ShippingAddress> shippingAddresses = new ArrayList<>();
        // Loads every saved address, highest ID first, reading each column by name; the list keeps
        // that order on screen.
        try (SQLiteOpenHelper databaseHelper = new AppDatabaseHelper(activity)) {
            SQLiteDatabase database = databaseHelper.getReadableDatabase();
            Cursor cursor = database.rawQuery("select * from shipping_address order by id desc", null);
            int rows = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < rows; i++) {
                ShippingAddress shippingAddress = new ShippingAddress();
                shippingAddress.setId(cursor.getInt(cursor.getColumnIndex("id")));
                shippingAddress.setName(cursor.getString(cursor.getColumnIndex("name")));
                shippingAddress.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                shippingAddress.setProvinceId(cursor.getInt(cursor.getColumnIndex("province_id")));
                shippingAddress.setProvince(cursor.getString(cursor.getColumnIndex("province")));
                shippingAddress.setCityId(cursor.getInt(cursor.getColumnIndex("city_id")));
                shippingAddress.setCity(cursor.getString(cursor.getColumnIndex("city")));
                shippingAddress.setPostalCode(cursor.getString(cursor.getColumnIndex("postal_code")));
                shippingAddress.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                shippingAddresses.add(shippingAddress);
                cursor.moveToNext();
            }
            cursor.close();
        }
        shippingRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        shippingRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter writes the chosen address back to this instance and continues with
        // requestShippingCosts.
        shippingRecyclerView.setAdapter(new ShippingAddressAdapter(this, shippingAddresses));

        view.findViewById(R.id.close).setOnClickListener(v -> bottomSheet.dismiss());
        // Adding an address opens the address screen with add set; nothing in this class resumes
        // checkout when that screen returns.
        view.findViewById(R.id.button).setOnClickListener(v -> {
            bottomSheet.dismiss();
            activity.startActivity(new Intent(activity, ShippingAddressActivity.class).putExtra("add", true));
        });
        bottomSheet.setContentView(view);
        bottomSheet.setOnShowListener(dialog -> {
            FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).setPeekHeight(view.getHeight());
            }
        });
    }

    /**
     * Menampilkan formulir input nomor telepon dan customer ID berdasarkan {@link ProductFormConfig}.
     */
    private void showPhoneNumberDialog() {
        View view = View.inflate(activity, R.layout.order_phone_number_dialog, null);
        // The local views customerId and phoneNumber shadow the fields of the same names, so the
        // handlers below reach the fields through this.
        TextInputEditText customerId = view.findViewById(R.id.customerId);
        // The edit text sits in an inner frame of its TextInputLayout, hence two getParent calls;
        // every input layout in this class is found the same way.
        TextInputLayout customerIdLayout = (TextInputLayout) customerId.getParent().getParent();

        // The customer ID field shows only when the product form gives it a label, and then it
        // takes focus first.
        if (productConfig.getCustomerIdLabel() != null) {
            customerIdLayout.setHint(productConfig.getCustomerIdLabel());
            customerIdLayout.setVisibility(View.VISIBLE);
            if (endIcon != null) customerIdLayout.setEndIconDrawable(endIcon);
            customerIdLayout.setEndIconTintList(
                    AppCompatResources.getColorStateList(activity, R.color.colorPrimary)
            );
            customerId.requestFocus();
        }

        TextInputEditText phoneNumber = view.findViewById(R.id.phoneNumber);
        TextInputLayout phoneNumberLayout = (TextInputLayout) phoneNumber.getParent().getParent();

        // When no phone is needed the phone field is hidden and the customer ID field's keyboard
        // action becomes Done; otherwise the phone field takes focus unless the customer ID field
        // already has it.
        if (!productConfig.isPhoneRequired()) {
            phoneNumberLayout.setVisibility(View.GONE);
            if (productConfig.getCustomerIdLabel() != null)  {
                customerId.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        } else if (!customerId.isFocused()){
            phoneNumber.requestFocus();
        }

        // End-icon taps hand the field itself to the listener so the caller can fill it; without a
        // listener no end-icon handler is set here.
        if (listener != null) {
            customerIdLayout.setEndIconOnClickListener(v -> {
                listener.onCustomerEndIconClick(customerId);
            });
            phoneNumberLayout.setEndIconOnClickListener(v -> {
                listener.onPhoneEndIconClick(phoneNumber);
            });
        }

        if (prefilledName != null) {
            customerId.setText(prefilledName);
            customerId.setSelection(prefilledName.length());
        }
        if (prefilledPhone != null) {
            phoneNumber.setText(prefilledPhone);
            phoneNumber.setSelection(prefilledPhone.length());
        }
        // Keyboard Done on the phone field runs the same checks as the next button below. Checks
        // stop at the first failure: an empty customer ID when it has a label, then an empty phone
        // when one is required.
        phoneNumber.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE){
                CharSequence customerIdText = customerId.getText();
                CharSequence phoneNumberText = phoneNumber.getText();
                if (productConfig.getCustomerIdLabel() != null
                        && (customerIdText == null || customerIdText.length() == 0)
                ) {
                    customerIdLayout.setError(activity.getString(R.string.error_field_empty)
                            .replace("{FIELD}", productConfig.getCustomerIdLabel()));
                } else if (productConfig.isPhoneRequired()
                        && (phoneNumberText == null || phoneNumberText.length() == 0)
                ) {
                    phoneNumberLayout.setError(activity.getString(R.string.error_field_empty)
                            .replace("{FIELD}", activity.getString(R.string.phone_number)));
                    phoneNumberLayout.setErrorEnabled(true);
                } else {
                    // A phone is stored only when required, so an optional phone keeps its earlier
                    // value; the customer ID text is stored whenever present, even when its field
                    // is hidden.
                    if (productConfig.isPhoneRequired()) {
                        this.phoneNumber = phoneNumberText != null ? phoneNumberText.toString() : "";
                    }
                    if (customerIdText != null) {
                        this.customerId = customerIdText.toString();
                    }
                    reopenWithState();
                }

            }
            // Returning false lets the keyboard carry out its default action as well.
            return false;
        });
        FloatingActionButton fab = view.findViewById(R.id.next);
        fab.setColorFilter(Color.WHITE);
        // The next button hides while the keyboard is up, so the keyboard's Done action is the way
        // forward then.
        KeyboardVisibilityEvent.setEventListener(activity, isKeyboardVisible -> {
            if (isKeyboardVisible) {
                fab.setVisibility(View.GONE);
            } else {
                fab.setVisibility(View.VISIBLE);
            }
        });
        // Same validation and hand-off as the keyboard handler above.
        fab.setOnClickListener(v -> {
            CharSequence customerIdText = customerId.getText();
            CharSequence phoneNumberText = phoneNumber.getText();

            if (productConfig.getCustomerIdLabel() != null
                    && (customerIdText == null || customerIdText.length() == 0)
            ) {
                customerIdLayout.setError(activity.getString(R.string.error_field_empty)
                        .replace("{FIELD}", productConfig.getCustomerIdLabel()));
            } else if (productConfig.isPhoneRequired()
                    && (phoneNumberText == null || phoneNumberText.length() == 0)
            ) {
                phoneNumberLayout.setError(activity.getString(R.string.error_field_empty)
                        .replace("{FIELD}", activity.getString(R.string.phone_number)));
                phoneNumberLayout.setErrorEnabled(true);
            } else {
                if (productConfig.isPhoneRequired()) {
                    this.phoneNumber = phoneNumberText != null ? phoneNumberText.toString() : "";
                }
                if (customerIdText != null) {
                    this.customerId = customerIdText.toString();
                }
                reopenWithState();
            }
        });
        bottomSheet.setContentView(view);
        // Opens the keyboard with the sheet and resizes the window around it so the fields stay in
        // view.
        bottomSheet.setOnShowListener(dialog -> {
            FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
            Window window = ((BottomSheetDialog) dialog).getWindow();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).setPeekHeight(view.getHeight());
            }
        });
    }

    /**
     * Menampilkan dialog input PIN keamanan sebelum order dikirim.
     */
    private void showPinDialog(Map params) {
        // The entered PIN goes into the same parameter map, so submitOrder then finds the pin key
        // and goes on to requestOrder; cancelling just closes the dialog and nothing is sent.
        VerifyPinDialog pinDialog = new VerifyPinDialog(activity);
        pinDialog.setListener(new VerifyPinDialog.PinListener() {
            @Override
            public void onPinEntered(VerifyPinDialog dialog, String pin) {
                dialog.dismiss();
                params.put("pin", pin);
                submitOrder(params);
            }

            @Override
            public void onCancel(VerifyPinDialog dialog) {
                dialog.dismiss();
            }
        });
        pinDialog.show();
    }

    /**
     * Menampilkan dialog input kupon promo.
     * Jika sudah ada kupon terpilih, kodenya diisi ke field input.
     */
    private void showCouponDialog() {
        View view = View.inflate(activity, R.layout.order_coupon_dialog, null);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setTint(Color.BLACK);
        }
        EditText code = view.findViewById(R.id.code);
        // A coupon already chosen is shown in the code field so it can be kept, edited or cleared.
        if (coupon != null) {
            code.setText(coupon.getCode());
        }
        MaterialButton buttonGet = view.findViewById(R.id.button);
        TextView titleCoupons = view.findViewById(R.id.title);
        LinearLayout progressLayout = view.findViewById(R.id.progressLayout);
        RecyclerView couponRecyclerView = view.findViewById(R.id.recyclerView);
        couponRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        couponRecyclerView.setItemAnimator(new DefaultItemAnimator());
        CouponAdapter couponAdapter = new CouponAdapter();
        couponRecyclerView.setAdapter(couponAdapter);

        bottomSheet.setCancelable(true);
        bottomSheet.setContentView(view);
        // The listener removes itself before calling showCheckout, so only this closing returns to
        // the order sheet and later dismissals of the reused sheet do not.
        bottomSheet.setOnDismissListener(dialog -> {
            bottomSheet.setOnDismissListener(null);
            showCheckout();
        });
        bottomSheet.setOnShowListener(dialog -> {
            FrameLayout layout = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
            if (layout != null) {
                BottomSheetBehavior.from(layout).setPeekHeight(view.getHeight());
            }
            toolbar.setNavigationOnClickListener(v -> bottomSheet.dismiss());
            // Picking a listed coupon keeps its server reference; closing the sheet then returns
            // to the order sheet.
            couponAdapter.setOnItemClickListener(position -> {
                coupon = couponAdapter.getItem(position);
                bottomSheet.dismiss();
            });
            // A typed code equal to the current coupon's code keeps that coupon and its reference;
            // a new code makes a coupon with an empty reference; an empty field clears the coupon.
            buttonGet.setOnClickListener(v -> {
                String codeValue = code.getText().toString();
                if (!codeValue.isEmpty()) {
                    if (coupon == null || !coupon.getCode().equals(codeValue)) {
                        coupon = new CouponAdapter.Coupon()
                                .setCode(code.getText().toString())
                                .setRefId("")
                                .setName("")
                                .setDescription("")
                                .setEnabled(true);
                    }
                } else {
                    coupon = null;
                }
                bottomSheet.dismiss();
            });
            // Coupons are fetched only once the sheet is showing, sent with the current order
            // context; quantity 0 goes as 1 and missing values as empty strings.
            Map params = session.getParams();
            params.put("requests[coupon][product]", String.valueOf(voucher.getProductId()));
            params.put("requests[coupon][provider_id]", String.valueOf(voucher.getProviderId()));
            params.put("requests[coupon][voucher_id]", String.valueOf(voucher.getVoucherId()));
            params.put("requests[coupon][phone_number]", phoneNumber != null ? phoneNumber : "");
            params.put("requests[coupon][customer_id]", customerId != null ? customerId : "");
            params.put("requests[coupon][quantity]", String.valueOf(quantity == 0 ? 1 : quantity));
            params.put("requests[coupon][courier]", courier != null ? courier.getId() : "");
            params.put("requests[coupon][payment]", selectedPayment != null ? selectedPayment : "");
            // The callback gets the dialog so it can check that the sheet is still open before
            // touching its views.
            new ApiClient(activity).request(session.getUrl("get"), params, new CouponResponseCallback(
                    this, dialog, progressLayout, titleCoupons, couponAdapter
            ));
        });
    }

    /**
     * Kirim order ke server, meminta PIN lebih dulu jika PIN diaktifkan.
     */
    public void submitOrder(Map params) {
        // The pin key marks a PIN as already entered: with PIN enabled the first call shows the
        // PIN dialog, which calls back here with the key set.
        if (session.isPinEnabled() && !params.containsKey("pin")) {
            showPinDialog(params);
        } else {
            requestOrder(params);
        }
    }

    /**
     * Menampilkan formulir input jumlah. Muncul jika jumlah di luar batas min/max.
     */
    private void showQuantityDialog() {
        View view = View.inflate(activity, R.layout.order_quantity_dialog, null);
        TextInputEditText quantity = view.findViewById(R.id.quantity);
        // Starts at the minimum quantity with the cursor after its first digit.
        quantity.setText(String.valueOf(voucher.getMinQuantity()));
        quantity.setSelection(1);
        TextInputLayout quantityLayout = (TextInputLayout) quantity.getParent().getParent();
        // Example: minimum 1 and maximum 5 fill the template with 1 and 5; the text is shown as
        // the error for an empty or out-of-range entry.
        String quantityHelper = activity.getString(R.string.quantity_helper)
                .replace("{MIN}", String.valueOf(voucher.getMinQuantity()))
                .replace("{MAX}", String.valueOf(voucher.getMaxQuantity()));
        quantity.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE){
                CharSequence quantityText = quantity.getText();
                if (quantityText == null || quantityText.length() == 0) {
                    quantityLayout.setError(quantityHelper);
                    quantityLayout.setErrorEnabled(true);
                } else {
                    // Example: with limits 1 to 5, entering 7 shows the helper error and the sheet
                    // stays; entering 3 stores 3 and reopens, where showCheckout now accepts the
                    // quantity.
                    int qty = Integer.parseInt(quantityText.toString());
                    if ((qty < voucher.getMinQuantity() || qty > voucher.getMaxQuantity())) {
                        quantityLayout.setError(quantityHelper);
                        quantityLayout.setErrorEnabled(true);
                    } else {
                        this.quantity = qty;
                        reopenWithState();
                    }
                }
            }
            return false;
        });
        FloatingActionButton fab = view.findViewById(R.id.next);
        fab.setColorFilter(Color.WHITE);
        KeyboardVisibilityEvent.setEventListener(activity, isKeyboardVisible -> {
            if (isKeyboardVisible) {
                fab.setVisibility(View.GONE);
            } else {
                fab.setVisibility(View.VISIBLE);
            }
        });
        // Same validation as the keyboard Done handler above.
        fab.setOnClickListener(v -> {
            CharSequence quantityText = quantity.getText();
            if (quantityText == null || quantityText.length() == 0) {
                quantityLayout.setError(quantityHelper);
                quantityLayout.setErrorEnabled(true);
            } else {
                int qty = Integer.parseInt(quantityText.toString());
                if ((qty < voucher.getMinQuantity() || qty > voucher.getMaxQuantity())) {
                    quantityLayout.setError(quantityHelper);
                    quantityLayout.setErrorEnabled(true);
                } else {
                    this.quantity = qty;
                    reopenWithState();
                }
            }
        });
        bottomSheet.setContentView(view);
        bottomSheet.setOnShowListener(dialog -> {
            FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
            Window window = ((BottomSheetDialog) dialog).getWindow();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).setPeekHeight(view.getHeight());
            }
        });
    }

    /**
     * Builds Courier objects from the shipping-cost results and shows them in a dialog kept in
     * courierSheet. A malformed entry stops parsing and keeps the couriers read before it. The
     * estimation text is the template with {EST} replaced by the server's etd value.
     */
    private void showCourierDialog(JSONArray results) {
        String stringEstimation = activity.getResources().getString(R.string._estimation_);
        ArrayList<Courier> couriers = new ArrayList<>();
        try {
            for (int i = 0; i < results.length(); i++) {
                JSONObject jsonObject = results.getJSONObject(i);
                Courier courier = new Courier();
                courier.setId(jsonObject.getString("id"));
                courier.setName(jsonObject.getString("name"));
                courier.setCost(jsonObject.getInt("cost"));
                courier.setCostText(jsonObject.getString("cost_str"));
                courier.setEstimation(stringEstimation.replace("{EST}", jsonObject.getString("etd")));
                courier.setPaymentAmount(jsonObject.getInt("payment_amount"));
                courier.setPaymentAmountText(jsonObject.getString("payment_amount_str"));
                couriers.add(courier);
            }
        } catch (JSONException ignored) {  }

        View view = View.inflate(activity, R.layout.order_courier_dialog, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new CourierAdapter(this, couriers));

        // The dialog is cancelable; closing it without a pick leaves the flow with no step open.
        AlertBuilder alertBuilder = new AlertBuilder(activity);
        alertBuilder.setCancelable(true);
        alertBuilder.setView(view);
        courierSheet = alertBuilder.create();
        courierSheet.show();
    }

    /**
     * Asks the server for courier options for the chosen address, so shippingAddress must be set
     * first, as ShippingAddressAdapter does. Success opens the courier dialog; a request error, a
     * false success flag or a JSON failure goes to showError. Quantity 0 is sent as 1.
     */
    final void requestShippingCosts() {
        ProgressDialog progressDialog = new ProgressDialog.ProgressDialogBuilder(activity)
                .setMessage(activity.getString(R.string.processing))
                .setCancelable(false)
                .build();
        progressDialog.show();

        Map params = session.getParams();
        params.put("requests[shipping_costs][voucher_id]", String.valueOf(voucher.getVoucherId()));
        params.put("requests[shipping_costs][province_id]", String.valueOf(shippingAddress.getProvinceId()));
        params.put("requests[shipping_costs][city_id]", String.valueOf(shippingAddress.getCityId()));
        params.put("requests[shipping_costs][postal_code]", shippingAddress.getPostalCode());
        params.put("requests[shipping_costs][quantity]", quantity == 0 ? "1":String.valueOf(quantity));
        new ApiClient(activity).request(session.getUrl("get"), params, new ApiClient.ApiCallback() {
            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                showError(error);
            }

            @Override
            public void onSuccess(String result) {
                progressDialog.dismiss();
                try {
                    JSONObject responseObject = new JSONObject(result);
                    if (responseObject.getBoolean("success")) {
                        JSONObject resultObject = responseObject.getJSONObject("shipping_costs");
                        if (resultObject.getBoolean("success")) {
                            showCourierDialog(resultObject.getJSONArray("results"));
                        } else {
                            showError(resultObject.getString("message"));
                        }
                    } else {
                        showError(responseObject.getString("message"));
                    }
                } catch (JSONException e) {
                    showError(e.getMessage());
                }
            }
        });
    }

    /**
     * Fetches the transaction once and decides what comes next. Only transactions flagged
     * is_inquiry_product or is_ppob_cek are followed further: a ppob_product opens a new checkout
     * for it, product choices open a choices dialog, a finished one opens its details, and one
     * still in process is fetched again at once until pollCount reaches pollLimit. Every other
     * outcome, errors included, goes to openTransactionDetails, with the raw response when it was
     * parsed.
     */
    private void pollTransaction(ApiClient apiClient, int id) {
        session.requestTransaction(apiClient, id, new ApiClient.ApiCallback() {
            @Override
            public void onError(String error) {
                openTransactionDetails(id, null);
            }

            @Override
            public void onSuccess(String result) {
                // pollCount is 0 only when no order was accepted, since requestOrder sets it to 1
                // before the first poll.
                if (pollCount != 0) {
                    try {
                        JSONObject responseObject = new JSONObject(result);
                        JSONObject resultObject = responseObject.getJSONObject("transaction_details");
                        if (resultObject.getBoolean("success")) {
                            JSONObject transaction = resultObject.getJSONObject("results");
                            if (
                                    (transaction.has("is_inquiry_product") && transaction.getBoolean("is_inquiry_product"))
                                    || (transaction.has("is_ppob_cek") && transaction.getBoolean("is_ppob_cek"))
                            ) {
                                // These two branches stop the timer and the dialog themselves
                                // because they do not go through openTransactionDetails.
                                if (transaction.has("ppob_product")) {
                                    pollTimer.cancel();
                                    progressDialog.dismiss();
                                    ProductModel voucher = ProductModel
                                            .fromJson(activity, transaction.getJSONObject("ppob_product"));
                                    showInquiryDetails(transaction, voucher);
                                    return;
                                }

                                if (transaction.has("product_choices")
                                        && transaction.getJSONObject("product_choices")
                                        .getJSONArray("items").length() > 0
                                ) {
                                    pollTimer.cancel();
                                    progressDialog.dismiss();
                                    // The dialog gets the transaction ID and its product_choices
                                    // object, which has at least one item here.
                                    ProductChoicesDialog dialog = new ProductChoicesDialog(activity, transaction.getInt("id"),
                                            transaction.getJSONObject("product_choices"));
                                    dialog.showDialog();
                                    return;
                                }

                                // Once past the checks above, a missing is_in_process key makes
                                // getBoolean throw, and the catch opens the details without data.
                                if (!transaction.getBoolean("is_in_process")) {
                                    openTransactionDetails(id, result);
                                    return;
                                }
                                // Example: pollCount starts at 1 and the timer adds 1 at once and
                                // then each second, so the limit of 10 is reached about eight
                                // seconds after the order was accepted; until then each new
                                // request goes out as soon as the previous answer arrives.
                                if (pollCount >= pollLimit) {
                                    if (pollTimer != null) {
                                        pollTimer.cancel();
                                        pollTimer.purge();
                                        pollTimer = null;
                                    }
                                    openTransactionDetails(id, result);
                                } else {
                                    pollTransaction(apiClient, id);
                                }
                            } else {
                                openTransactionDetails(id, result);
                            }
                        } else {
                            openTransactionDetails(id, result);
                        }
                    } catch (JSONException e) {
                        openTransactionDetails(id, null);
                    }
                } else {
                    openTransactionDetails(id, null);
                }
            }
        });
    }

    /**
     * Ends polling and the processing dialog, then hands the result on: to the listener when one
     * is set, otherwise to the transaction details screen with the ID and, when present, the raw
     * response, closing the current activity. details is null when no usable response was read.
     */
    private void openTransactionDetails(int transactionId, String details) {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer.purge();
            pollTimer = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (listener != null) {
            bottomSheet.dismiss();
            listener.onTransactionDone(transactionId, details);
        } else {
            bottomSheet.dismiss();
            Intent intent = new Intent(activity, TransactionDetailsActivity.class);
            intent.putExtra("id", transactionId);
            if (details != null) {
                intent.putExtra("data", details);
            }
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Each step gets a fresh instance. Quantity, voucher, customer ID, phone, image, courier,
     * address and both listeners carry over; coupon, payment choice, billing details, prefilled
     * values, end icon and phoneSkipped do not. The old sheet is dismissed first.
     */
    final void reopenWithState() {
        if (bottomSheet.isShowing()) bottomSheet.dismiss();
        CheckoutFlow orderDetails = new CheckoutFlow(activity);
        orderDetails.setQuantity(quantity);
        orderDetails.setVoucher(voucher);
        orderDetails.setCustomerId(customerId);
        orderDetails.setPhoneNumber(phoneNumber);
        orderDetails.setProductImage(productImage);
        orderDetails.setSelectedCourier(courier);
        orderDetails.setShippingAddress(shippingAddress);
        orderDetails.setListener(listener);
        orderDetails.setFavoriteListener(favoriteListener);
        orderDetails.showCheckout();
    }

    /**
     * Posts the order and, once it is accepted, starts polling the new transaction. Location
     * values and, for an empty phone, the saved user phone come from preferences.
     */
    private void requestOrder(Map params) {
        params.put("longitude", session.getPreferences().getString("longitude", ""));
        params.put("latitude", session.getPreferences().getString("latitude", ""));
        params.put("location_updated", String.valueOf(
                session.getPreferences().getLong("location_updated", 0)
        ));
        // Only an empty phone is replaced; a missing key stays missing.
        String phone = (String) params.get("phone");
        if (phone != null && phone.isEmpty()) {
            params.put("phone", session.getPreferences().getString("user_phone", ""));
        }
        // The dialog is kept across attempts on this instance, such as a resend after a token
        // broadcast or after the confirmation in handleOrderError.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog.ProgressDialogBuilder(activity)
                    .setMessage(activity.getString(R.string.processing))
                    .setCancelable(false)
                    .build();
        }
        if (!progressDialog.isShowing()) progressDialog.show();
        // While registered, each broadcast carrying a token resends these same parameters with
        // that token through dispatchOrder, so they pass through the listener or the PIN check
        // again; a broadcast without a token unregisters the receiver and closes the dialog.
        if (tokenReceiver == null) {
            tokenReceiver = new BroadcastReceiver(){
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getStringExtra("token") != null) {
                        params.put("token", intent.getStringExtra("token"));
                        dispatchOrder(params);
                    } else {
                        // Unregistering here means the next requestOrder call registers a new
                        // receiver.
                        activity.unregisterReceiver(tokenReceiver);
                        tokenReceiver = null;
                        progressDialog.dismiss();
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.w38s.TOKEN_RECEIVER");
            ContextCompat.registerReceiver(activity, tokenReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        ApiClient apiClient = new ApiClient(activity);
        apiClient.request(session.getUrl("order"), params, new ApiClient.ApiCallback() {
            @Override
            public void onError(String error) {
                // A failed request unregisters the token receiver, so the next attempt registers a
                // new one. A tokenless broadcast or another failed request may have done so already.
                if (tokenReceiver != null) {
                    activity.unregisterReceiver(tokenReceiver);
                    tokenReceiver = null;
                }
                progressDialog.dismiss();
                showError(error);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject responseObject = new JSONObject(result);
                    // Two flags: success says the request was handled and status says the order
                    // was taken; a false in either goes with the server message to
                    // handleOrderError.
                    if (responseObject.getBoolean("success")) {
                        if (responseObject.getBoolean("status")) {
                            // Saves the customer ID that was sent, or the phone when that ID was
                            // empty, under the product form's customer key. placeOrder always puts
                            // id_plgn, at least as an empty string.
                            session.saveCustomerField(
                                    productConfig.getCustomerKey(),
                                    !((String) Objects.requireNonNull(params.get("id_plgn"))).isEmpty() ?
                                            (String) params.get("id_plgn") : (String) params.get("phone")
                            );
                            bottomSheet.dismiss();
                            // The order is taken: a later token must not send it again.
                            if (tokenReceiver != null) {
                                activity.unregisterReceiver(tokenReceiver);
                                tokenReceiver = null;
                            }
                            // pollCount goes to 1 so pollTransaction accepts responses, and a
                            // one-second timer raises it as the stop signal checked against
                            // pollLimit.
                            pollCount = 1;
                            pollTimer = new Timer();
                            pollTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    pollCount = pollCount + 1;
                                }
                            }, 0, 1000);
                            JSONObject resultObject = responseObject.getJSONObject("results");
                            // The same ApiClient is passed on for every polling request.
                            pollTransaction(apiClient, resultObject.getInt("id"));
                        } else {
                            progressDialog.dismiss();
                            handleOrderError(params, responseObject.getString("message"));
                        }
                    } else {
                        progressDialog.dismiss();
                        handleOrderError(params, responseObject.getString("message"));
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    showError(e.getMessage());
                }
            }
        });
    }

    /**
     * Sends parameters to the listener, which receives this instance and can go on through its
     * public submitOrder, or straight to submitOrder when no listener is set.
     */
    private void dispatchOrder(Map params) {
        if (listener != null) {
            listener.onSubmitOrder(this, params);
        } else {
            submitOrder(params);
        }
    }

    /**
     * Turns the collected state into order parameters and hands them to dispatchOrder. A voucherId
     * of 0 falls back to the current voucher's ID.
     */
    private void placeOrder(int voucherId, String whatsAppNumber) {
        Map params = session.getParams();
        params.put("voucher_id", String.valueOf(
                voucherId == 0 ? voucher.getVoucherId() : voucherId
        ));
        // With the provider key rp only digits are kept. Example: 0812-3456 becomes 08123456.
        if (customerId != null) {
            params.put(
                    "id_plgn",productConfig.getProviderKey() != null
                            && productConfig.getProviderKey().equals("rp")
                            ? customerId.replaceAll("\\D","") : customerId
            );
        } else {
            params.put("id_plgn", "");
        }
        // Same digit-only rule when the phone key is rp.
        if (phoneNumber != null) {
            params.put(
                    "phone", productConfig.getPhoneKey() != null
                            && productConfig.getPhoneKey().equals("rp")
                            ? phoneNumber.replaceAll("\\D","") : phoneNumber
            );
        } else {
            params.put("phone", "");
        }
        // An unchosen quantity of 0 is sent as 1, which matches the dispatcher letting vouchers
        // with a maximum of 1 or less skip the quantity step.
        params.put("quantity", quantity == 0 ? "1" : String.valueOf(quantity));
        params.put("sms_notification", whatsAppNumber);
        // The reference is empty for a typed code and filled for a coupon picked from the server
        // list.
        if (coupon != null) {
            params.put("coupon_code", coupon.getCode());
            params.put("coupon_ref_id", coupon.getRefId());
        }
        // For delivered products the receiver's phone replaces the phone collected earlier.
        if (shippingAddress != null) {
            params.put("phone", shippingAddress.getPhone());
            params.put("shipping[name]", shippingAddress.getName());
            params.put("shipping[phone]", shippingAddress.getPhone());
            params.put("shipping[province_id]", String.valueOf(shippingAddress.getProvinceId()));
            params.put("shipping[city_id]", String.valueOf(shippingAddress.getCityId()));
            params.put("shipping[postal_code]", shippingAddress.getPostalCode());
            params.put("shipping[address]", shippingAddress.getAddress());
        }
        if (courier != null) {
            params.put("shipping[courier_id]", courier.getId());
        }
        params.put("payment", selectedPayment != null ? selectedPayment : "");
        dispatchOrder(params);
    }

    /**
     * Entry point utama. Memulai alur checkout dengan mendeteksi state produk secara otomatis.
     */
    public void showCheckout() {
        // A voucher with a redirect URL leaves the sheets: the voucher ID, phone and customer ID
        // are appended, joined with & when the URL already has a query and with ? otherwise, and
        // no sheet is shown. Example: a URL ending in ?a=1 gets &voucher_id= and the other values
        // added after it.
        if (voucher.getRedirectUrl() != null && !voucher.getRedirectUrl().isEmpty()) {
            session.openUrl(voucher.getRedirectUrl()
                    + (voucher.getRedirectUrl().contains("?") ? "&" : "?")
                    + "voucher_id="+voucher.getVoucherId()
                    + "&phone="+Uri.encode(phoneNumber != null ? phoneNumber : "")
                    + "&customer_id="+Uri.encode(customerId != null ? customerId : "")
            );
            return;
        } else {
            // The database is opened only to count saved addresses for delivered products.
            try (SQLiteOpenHelper databaseHelper = new AppDatabaseHelper(activity)) {
                SQLiteDatabase database = databaseHelper.getReadableDatabase();
                // Checks run in order: a pending coupon, then a delivered product with no saved
                // address, then the quantity, then a missing phone or customer ID, then a missing
                // address choice, and only then the order sheet.
                if (pendingCoupon)  {
                    pendingCoupon = false;
                    showCouponDialog();
                } else if (voucher.getDeliveryType() != 0
                        && DatabaseUtils.queryNumEntries(database, "shipping_address") == 0
                ) {
                    showEmptyShippingDialog();
                } else if (voucher.getMinQuantity() <= quantity
                        && quantity <= voucher.getMaxQuantity()
                        || voucher.getMaxQuantity() <= 1
                ) {
                    // Reached when the quantity lies within the limits or the maximum is 1 or
                    // less, since && binds before || in the test above. Example: a new instance
                    // has quantity 0; with limits 1 to 1 it passes and the order later sends 1,
                    // while with limits 1 to 5 the quantity sheet opens.
                    boolean isRequired = phoneNumber.isEmpty() && productConfig.isPhoneRequired()
                            || (productConfig.getCustomerIdLabel() != null && customerId.isEmpty());
                    // phoneSkipped and non-zero delivery types pass over this sheet; delivered
                    // products go to the address choice instead, which leads on to shipping costs
                    // and the courier choice.
                    if (isRequired && voucher.getDeliveryType() == 0 && !phoneSkipped) {
                        showPhoneNumberDialog();
                    } else if (voucher.getDeliveryType() != 0 && shippingAddress == null) {
                        showShippingAddressDialog();
                    } else {
                        showOrderDetails();
                    }
                } else {
                    showQuantityDialog();
                }
            }
        }
        // Shows whichever content the chosen step set; the redirect path returned before this
        // point.
        bottomSheet.show();
    }

    /**
     * Tutup bottom sheet yang sedang terbuka, kalau ada.
     */
    public void dismissSheet() {
        if (bottomSheet != null && bottomSheet.isShowing()) {
            bottomSheet.dismiss();
        }
    }

    /**
     * Same layout as the address list, with the empty notice shown and the list hidden; its only
     * way on is adding an address in the address screen.
     */
    private void showEmptyShippingDialog() {
        View view = View.inflate(activity, R.layout.order_shipping_dialog, null);
        RecyclerView shippingRecyclerView = view.findViewById(R.id.recyclerView);
        view.findViewById(R.id.empty).setVisibility(View.VISIBLE);
        shippingRecyclerView.setVisibility(View.GONE);
        view.findViewById(R.id.close).setOnClickListener(v -> bottomSheet.dismiss());
        view.findViewById(R.id.button).setOnClickListener(v -> {
            bottomSheet.dismiss();
            activity.startActivity(new Intent(activity, ShippingAddressActivity.class).putExtra("add", true));
        });
        bottomSheet.setContentView(view);
        bottomSheet.setOnShowListener(dialog -> {
            FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).setPeekHeight(view.getHeight());
            }
        });
    }

    /**
     * Starts a new checkout for the follow-up product of an inquiry transaction, carrying the
     * phone, customer ID and listener but not the quantity, address, image or favorite listener.
     * Billing details become a non-empty JSONArray, or the sn string when there is no
     * billing_details key, and null when empty, so the new order sheet draws them instead of
     * running a live check.
     */
    private void showInquiryDetails(JSONObject results, ProductModel voucher) throws JSONException {
        CheckoutFlow orderDetails = new CheckoutFlow(activity);
        orderDetails.setVoucher(voucher);
        if (results.has("billing_details")) {
            Object billingDetails = null;
            if (results.getJSONArray("billing_details").length() > 0) {
                billingDetails = results.getJSONArray("billing_details");
            }
            orderDetails.setBillingDetails(billingDetails);
        } else {
            orderDetails.setBillingDetails(
                    results.getString("sn").isEmpty() ? null : results.getString("sn")
            );
        }
        orderDetails.setPhoneNumber(phoneNumber);
        if (customerId != null) orderDetails.setCustomerId(customerId);
        if (listener != null) {
            orderDetails.setListener(listener);
        }
        orderDetails.showCheckout();
    }

    /**
     * Check-info area of the order sheet: runs a repeated server check and draws its answer as
     * label and value rows or as HTML text. CheckInfoResponseCallback reads elapsedSeconds and
     * timeoutSeconds to decide when polling stops.
     */
    static class CheckInfoPanel {
        final int timeoutSeconds = 30;
        CheckInfoRequest checkInfoRequest;
        Activity activity;
        String customerIdValue, phoneValue;
        LinearLayout checkInfoLayout, checkInfoResultLayout, checkInfoView;
        TextView checkInfoText;
        ProgressBar checkInfoProgress;
        /**
         * 0 until startCheck runs, then raised once a second by timer.
         */
        int elapsedSeconds = 0;
        private Timer timer;
        CheckInfoPanel(Activity activity, View view, CheckInfoRequest checkInfoRequest) {
            this.activity = activity;
            this.checkInfoRequest = checkInfoRequest;
            this.checkInfoLayout = view.findViewById(R.id.checkInfo);
            this.checkInfoResultLayout = view.findViewById(R.id.checkInfoResult);
            this.checkInfoText = view.findViewById(R.id.checkInfoText);
            this.checkInfoView = view.findViewById(R.id.checkInfoView);
            this.checkInfoProgress = view.findViewById(R.id.checkInfoProgressBar);
        }
        void startCheck(String customerId, String phone) {
            // Null inputs become empty strings, so requestCheckInfo always sends both values.
            this.customerIdValue = customerId == null ? "" : customerId;
            this.phoneValue = phone == null ? "" : phone;
            // Starting at 1 marks the check as started for CheckInfoResponseCallback, which treats
            // 0 as no check.
            elapsedSeconds = 1;
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    elapsedSeconds++;
                }
            }, 0, 1000);
            requestCheckInfo();
        }

        /**
         * Draws a check answer: a non-empty JSONArray of two-element arrays as label and value
         * rows, a non-empty string as HTML text; anything else, null included, hides the whole
         * panel. A malformed row also hides it, though rows already added stay in the container.
         */
        void showCheckResult(Object results) {
            checkInfoProgress.setVisibility(View.GONE);
            if (results instanceof JSONArray
                    && ((JSONArray) results).length() > 0
            ) {
                checkInfoText.setVisibility(View.GONE);
                // Old rows are cleared so a redrawn answer does not pile onto the previous one.
                checkInfoView.removeAllViews();
                try {
                    for (int i = 0; i < ((JSONArray) results).length(); i++) {
                        JSONArray item = ((JSONArray) results).getJSONArray(i);
                        View view = View.inflate(activity, R.layout.order_details_billing_detail_item, null);
                        TextView textView = view.findViewById(R.id.text);
                        textView.setText(item.getString(0));
                        TextView text2 = view.findViewById(R.id.text2);
                        text2.setText(item.getString(1));
                        checkInfoView.addView(view);
                    }
                    checkInfoView.setVisibility(View.VISIBLE);
                    checkInfoResultLayout.setVisibility(View.VISIBLE);
                    checkInfoLayout.setVisibility(View.VISIBLE);
                } catch (JSONException ignored) {
                    checkInfoLayout.setVisibility(View.GONE);
                }
            } else if (results instanceof String && !((String) results).isEmpty()) {
                checkInfoView.setVisibility(View.GONE);
                // From Android N the HTML mode must be given; older versions use the
                // single-argument form.
                checkInfoText.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? Html.fromHtml((String) results, Html.FROM_HTML_MODE_LEGACY)
                        : Html.fromHtml((String) results));
                checkInfoText.setVisibility(View.VISIBLE);
                checkInfoResultLayout.setVisibility(View.VISIBLE);
                checkInfoLayout.setVisibility(View.VISIBLE);
            } else {
                checkInfoLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Shows the progress state and sends one check request. Every parameter is nested under
         * the request's key, where CheckInfoResponseCallback also looks for the answer.
         */
        final void requestCheckInfo() {
            checkInfoResultLayout.setVisibility(View.GONE);
            checkInfoProgress.setVisibility(View.VISIBLE);
            checkInfoLayout.setVisibility(View.VISIBLE);
            AppSession session = AppSession.getInstance(activity);
            Map params = session.getParams();
            params.put("requests["+checkInfoRequest.getKey()+"][action]", "check");
            params.put("requests["+checkInfoRequest.getKey()+"][id]",
                    checkInfoRequest.getId());
            params.put("requests["+checkInfoRequest.getKey()+"][provider_id]",
                    String.valueOf(checkInfoRequest.getProviderId()));
            params.put("requests["+checkInfoRequest.getKey()+"][voucher_id]",
                    String.valueOf(checkInfoRequest.getVoucherId()));
            params.put("requests["+checkInfoRequest.getKey()+"][customer_id]",
                    customerIdValue != null ? customerIdValue : "");
            params.put("requests["+checkInfoRequest.getKey()+"][phone_number]",
                    phoneValue != null ? phoneValue : "");
            new ApiClient(activity).request(session.getUrl("get"), params,
                    new CheckInfoResponseCallback(this)
            );
        }

        /**
         * Cancels and drops the timer, so elapsedSeconds stops growing and a later call finds
         * nothing to cancel.
         */
        final void stopTimer() {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }

    /**
     * Views of one saved-address row for ShippingAddressAdapter.
     */
    static class ShippingAddressHolder extends RecyclerView.ViewHolder {
        final View divider;
        final TextView addressText, receiverText, phoneText;
        ShippingAddressHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.divider);
            receiverText = itemView.findViewById(R.id.shippingReceiver);
            phoneText = itemView.findViewById(R.id.shippingPhone);
            addressText = itemView.findViewById(R.id.shippingAddress);
        }
    }

    /**
     * Views of one courier row for CourierAdapter.
     */
    static class CourierHolder extends RecyclerView.ViewHolder {
        final View divider;
        final TextView nameText, costText, estimationText;
        CourierHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.divider);
            nameText = itemView.findViewById(R.id.name);
            estimationText = itemView.findViewById(R.id.estimation);
            costText = itemView.findViewById(R.id.cost);
        }
    }

    /**
     * Called by reopenWithState to carry the picked courier over; CourierAdapter writes the field
     * directly.
     */
    private void setSelectedCourier(Courier courier) {
        this.courier = courier;
    }

    /**
     * Errors go to the listener when one is set, otherwise to an error dialog on the activity.
     */
    private void showError(String errorMessage) {
        if (listener == null) {
            ErrorDialogs.showErrorDialog(activity, errorMessage, false);
        } else {
            listener.onError(errorMessage);
        }
    }

    /**
     * A message containing the phrase checked here gets one confirmation: confirming resends with
     * confirm set to 1, and if that meets the same message it goes to showError because the key is
     * now present. Other messages go straight to showError.
     */
    private void handleOrderError(Map params, String message) {
        if (message.toLowerCase().contains("sudah pernah dilakukan pada")
                && !params.containsKey("confirm")
        ) {
            new AlertBuilder(activity)
                    .setCancelable(false)
                    .setTitle(R.string.error)
                    .setMessage(message)
                    .setNegativeButton(R.string.close, (dialog, which) -> { })
                    .setPositiveButton(R.string.confirm, (dialog, which) -> {
                        params.put("confirm", "1");
                        requestOrder(params);
                    })
                    .show();
        } else {
            showError(message);
        }
    }

    private void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Called by reopenWithState; ShippingAddressAdapter writes the field directly.
     */
    private void setShippingAddress(ShippingAddress shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    /**
     * Set ID pelanggan awal.
     */
    public void setCustomerId(String customerId) {
        // Null becomes empty, which showCheckout treats as a missing customer ID.
        this.customerId = customerId == null ? "" : customerId;
    }

    /**
     * Isi awal field customer ID di form sebelum form tampil.
     */
    public void setPrefilledName(String prefilledName) {
        this.prefilledName = prefilledName;
    }

    /**
     * Ganti ikon tombol di field customer ID yang muncul di bagian dalam form.
     */
    public void setEndIcon(Drawable endIcon) {
        this.endIcon = endIcon;
    }

    /**
     * Atur apakah validasi nomor telepon dilewati. Kalau true, langkah input telepon tidak akan ditampilkan.
     */
    public void setPhoneSkipped(boolean phoneSkipped) {
        this.phoneSkipped = phoneSkipped;
    }

    /**
     * Set listener untuk menangani klik tombol favorit. Tombol favorit hanya tampil jika listener ini diset.
     */
    public void setFavoriteListener(FavoriteListener favoriteListener) {
        this.favoriteListener = favoriteListener;
    }

    /**
     * Set gambar produk yang akan ditampilkan di header form order.
     */
    public void setProductImage(Drawable productImage) {
        this.productImage = productImage;
    }

    /**
     * Hubungkan listener yang menangani event submit, selesai transaksi, error, dan klik tombol input.
     */
    public void setListener(CheckoutListener listener) {
        this.listener = listener;
    }

    /**
     * Set nomor telepon pengguna. Nomor akan otomatis dibersihkan dari karakter selain angka jika panjangnya minimal 3.
     */
    public void setPhoneNumber(String phoneNumber) {
        if (phoneNumber != null && phoneNumber.length() >= 3) {
            // Example: "+62 812-34" becomes "6281234"; a two-character value such as "+6" is kept
            // as it is.
            this.phoneNumber = phoneNumber.replaceAll("\\D","");
        } else {
            this.phoneNumber = phoneNumber == null ? "" : phoneNumber;
        }
    }

    /**
     * Isi nomor telepon di form sebelum form tampil.
     */
    public void setPrefilledPhone(String prefilledPhone) {
        this.prefilledPhone = prefilledPhone;
    }

    /**
     * Gunakan data produk untuk checkout. Ini wajib sebelum {@link #showCheckout}, karena
     * {@link ProductFormConfig} akan dimuat dari {@link ProductModel#getProductId}.
     */
    public void setVoucher(ProductModel voucher) {
        this.voucher = voucher;
        productConfig = session.getProductForm(voucher.getProductId());
    }

    /**
     * Takes a JSONArray of label and value pairs or an HTML string, as drawn by
     * CheckInfoPanel.showCheckResult; with null the order sheet runs a live check when a check
     * request exists.
     */
    public void setBillingDetails(Object billingDetails) {
        this.billingDetails = billingDetails;
    }

}
