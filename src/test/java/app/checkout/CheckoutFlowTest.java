/*
 * Robolectric tests of the checkout. Each test starts a session, opens a voucher's
 * ProductDetailsActivity with the extras the product list sends, and taps through the order
 * dialogs by view id. Dialog views appear only after asynchronous steps, so every tap goes through
 * click, which polls with until before touching the view. Outcomes are read from the intent that
 * starts TransactionDetailsActivity, from toasts and dialog messages, or from the favorites table.
 */
package app.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.okegaspaymentgo.app.R;
import com.w38s.OrderActivity;
import com.w38s.ProductDetailsActivity;
import com.w38s.ShippingAddressActivity;
import com.w38s.TransactionDetailsActivity;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppTestCase;
import app.webview.AppDatabaseHelper;
import models.ProductModel;

public class CheckoutFlowTest extends AppTestCase {

    private ProductModel voucher(String productId, int voucherId) throws Exception {
        for (ProductModel voucher : session.getVouchers(productId, 0)) if (voucher.getVoucherId() == voucherId) return voucher;
        // A missing voucher fails the test here, with its id in the message, instead of passing
        // null on as the productModel extra.
        throw new AssertionError(voucherId);
    }

    /** Opens a voucher's details as the product list does. */
    private ProductDetailsActivity open(String productId, int voucherId, String phone, String customerId) throws Exception {
        // A null phone or customer id is still put, as a null extra, rather than left out.
        return launch(ProductDetailsActivity.class, new Intent(app, ProductDetailsActivity.class)
                .putExtra("productModel", voucher(productId, voucherId)).putExtra("phoneNumber", phone).putExtra("customerId", customerId));
    }

    private ProductDetailsActivity buy(String productId, int voucherId, String phone, String customerId) throws Exception {
        ProductDetailsActivity activity = open(productId, voucherId, phone, customerId);
        activity.findViewById(R.id.buttonBuy).performClick();
        return activity;
    }

    /** Waits as waitFor does, letting delayed steps (a pick's short pause, retries) run too. */
    private void until(BooleanSupplier condition) {
        waitFor(() -> {
            // Idling before each check lets posted and delayed tasks run, so the condition sees
            // their effects.
            idle(50);
            return condition.getAsBoolean();
        });
    }

    private void click(int id) {
        // The view is fetched again after the wait, since it may exist only once the wait ends.
        until(() -> inDialog(id) != null);
        ((View) inDialog(id)).performClick();
    }

    /** The transaction TransactionDetailsActivity was started with. */
    private JSONObject transactionDetails(int id) throws Exception {
        Intent done = started(TransactionDetailsActivity.class);
        // A missing id extra reads as 0, so it fails against any expected id above zero.
        assertEquals(id, done.getIntExtra("id", 0));
        // The transaction travels in the "data" extra as a JSON string, nested under
        // transaction_details and then results.
        return new JSONObject(done.getStringExtra("data")).getJSONObject("transaction_details").getJSONObject("results");
    }

    @Test
    public void orderFromTheProductList() throws Exception {
        startAsDemo();
        OrderActivity list = launch(OrderActivity.class, session.getOrderIntent().putExtra("product_id", "pulsa")
                .putExtra("provider_id", 1).putExtra("phone", "0812-3456-7890"));
        row(list.findViewById(R.id.recyclerView), 0).performClick();
        ProductDetailsActivity details = launch(ProductDetailsActivity.class, nextStarted());
        details.findViewById(R.id.buttonBuy).performClick();
        click(R.id.next);
        // The phone came in as "0812-3456-7890", so the sheet shows it with the dashes stripped.
        assertEquals("081234567890", text(inDialog(R.id.phoneNumber)));
        assertEquals("Saldo", text(inDialog(R.id.selectedPaymentName)));
        assertEquals("Rp 10.500", text(inDialog(R.id.paymentAmount)));
        click(R.id.buttonBuy);
        JSONObject trx = transactionDetails(1);
        assertEquals("081234567890", trx.getString("phone"));
        // The sheet's default payment, shown as "Saldo", is sent as "balance".
        assertEquals("balance", trx.getString("payment"));
        // Ordering also finishes the details screen it started from.
        assertTrue(details.isFinishing());
    }

    @Test
    public void shippedProductWithCourierAndCoupon() throws Exception {
        startAsDemo();
        ProductDetailsActivity details = buy("merchandise", 151, null, null);
        // No address yet: the notice leads to the address form, which returns when saved.
        assertEquals(View.VISIBLE, ((View) inDialog(R.id.empty)).getVisibility());
        click(R.id.button);
        Intent add = nextStarted();
        assertTrue(add.getBooleanExtra("add", false));
        ShippingAddressActivity form = launch(ShippingAddressActivity.class, add);
        ((EditText) inDialog(R.id.name)).setText("Rina");
        ((EditText) inDialog(R.id.phone)).setText("081355556666");
        ((EditText) inDialog(R.id.postalCode)).setText("12940");
        ((EditText) inDialog(R.id.address)).setText("Jl. Melati 5");
        Spinner province = inDialog(R.id.province);
        // The province is picked by calling the spinner's listener directly with position 0 rather
        // than through a touch.
        province.getOnItemSelectedListener().onItemSelected(province, null, 0, 0);
        click(R.id.save);
        assertTrue(form.isFinishing());

        details.findViewById(R.id.buttonBuy).performClick();
        TextInputEditText quantity = inDialog(R.id.quantity);
        quantity.setText("9");
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A quantity of 9 is refused when confirmed with the keyboard's done action; the error
        // sits on the TextInputLayout, two parents above the field.
        assertEquals("Jumlah minimal 1 dan maksimal 5", ((TextInputLayout) quantity.getParent().getParent()).getError().toString());
        quantity.setText("2");
        click(R.id.next);
        // Tapping the first row opens a new list, the couriers, so the list view is fetched again
        // after the wait.
        row(inDialog(R.id.recyclerView), 0).performClick();
        until(() -> inDialog(R.id.recyclerView) != null);
        RecyclerView couriers = inDialog(R.id.recyclerView);
        assertEquals("Est. 2-3 hari", text(row(couriers, 0).findViewById(R.id.estimation)));
        row(couriers, 0).performClick();
        assertEquals("Jl. Melati 5  - Jakarta Selatan 12940", text(inDialog(R.id.shippingAddress)));
        assertEquals("2-3 hari", text(inDialog(R.id.etd)));
        assertEquals("Rp 75.000 x 2 = Rp 150.000", text(inDialog(R.id.price)));
        // Two items at Rp 75.000 make Rp 150.000, so the Rp 159.000 total carries Rp 9.000 on top
        // of the items.
        assertEquals("Rp 159.000", text(inDialog(R.id.paymentAmount)));

        // The coupon sheet lists what the order qualifies for and returns to the order.
        click(R.id.couponLayout);
        RecyclerView coupons = inDialog(R.id.recyclerView);
        until(() -> coupons.getAdapter().getItemCount() == 2);
        // The first coupon is not clickable, so only the second can be applied.
        assertFalse(row(coupons, 0).isClickable());
        row(coupons, 1).performClick();
        until(() -> inDialog(R.id.couponCode) != null);
        assertEquals("KAOSBARU", text(inDialog(R.id.couponCode)));
        click(R.id.buttonBuy);
        JSONObject trx = transactionDetails(1);
        assertEquals(2, trx.getInt("quantity"));
        // The coupon's discount of 15000 is sent with the order, together with the quantity and
        // the courier's id.
        assertEquals(15000, trx.getLong("discount"));
        assertEquals("jne_reg", trx.getJSONObject("shipping").getString("courier_id"));
    }

    @Test
    public void accountCheckAndBillInquiry() throws Exception {
        startAsDemo();
        buy("pln", 131, null, "999");
        click(R.id.next);
        View panel = inDialog(R.id.checkInfo);
        // For customer id 999 the check panel ends hidden, while the full-length id below fills it
        // with three rows, the account name in the second.
        until(() -> panel.getVisibility() == View.GONE);

        buy("pln", 131, null, "12345678901");
        click(R.id.next);
        LinearLayout rows = inDialog(R.id.checkInfoView);
        until(() -> rows.getChildCount() == 3);
        assertEquals("SITI AMINAH", text(rows.getChildAt(1).findViewById(R.id.text2)));

        // A bill check goes on as a new order of the bill, with its details shown.
        buy("pln_pasca", 140, null, "512345678901");
        click(R.id.next);
        // A bill voucher's button first reads cek_now; tapping it runs the bill check, and the
        // sheet then shows six detail rows and the bill's amount.
        assertEquals(app.getString(R.string.cek_now), text(inDialog(R.id.buttonBuy)));
        click(R.id.buttonBuy);
        until(() -> inDialog(R.id.checkInfoView) != null && ((LinearLayout) inDialog(R.id.checkInfoView)).getChildCount() == 6);
        assertEquals("Rp 217.500", text(inDialog(R.id.paymentAmount)));
        click(R.id.buttonBuy);
        JSONObject trx = transactionDetails(2);
        assertEquals("512345678901", trx.getString("customer_id"));
    }

    @Test
    public void productChoices() throws Exception {
        startAsDemo();
        buy("data", 120, "081234567890", null);
        click(R.id.next);
        click(R.id.buttonBuy);
        click(R.id.sButton1);
        // This voucher has choices: confirming without picking one only toasts, and picking row 1
        // lets the order go through.
        assertEquals("Silakan pilih item terlebih dahulu!", ShadowToast.getTextOfLatestToast());
        row(inDialog(R.id.recyclerView), 1).performClick();
        click(R.id.sButton1);
        assertEquals(2, started(TransactionDetailsActivity.class).getIntExtra("id", 0));
    }

    @Test
    public void paymentMethodPinAndRepeatOrder() throws Exception {
        // The server PIN is on: startup asks for it before opening home.
        startAsBudi();
        buy("pulsa", 101, "081298765432", null);
        click(R.id.next);
        click(R.id.selectedPaymentLayout);
        RecyclerView groups = inDialog(R.id.recyclerView);
        // Four payment groups are listed; the first method of group 3 is disabled, and the first
        // of group 1 is Bank BCA.
        assertEquals(4, groups.getAdapter().getItemCount());
        RecyclerView retail = row(groups, 3).findViewById(R.id.recyclerView);
        assertFalse(row(retail, 0).isEnabled());
        row(row(groups, 1).findViewById(R.id.recyclerView), 0).performClick();
        until(() -> text(inDialog(R.id.selectedPaymentName)).equals("Bank BCA"));
        // The pick is remembered in preferences under last_selected_payment_id.
        assertEquals("bank_bca", session.getPreferences().getString("last_selected_payment_id", ""));
        // Each order in this test asks for the PIN, which is entered by setting six digits into
        // otp_view with no further tap.
        click(R.id.buttonBuy);
        ((EditText) inDialog(R.id.otp_view)).setText("123456");
        JSONObject trx = transactionDetails(1);
        assertEquals("bank_bca", trx.getString("payment"));
        assertEquals("unpaid", trx.getString("status"));

        // The same voucher to the same number again asks to confirm first.
        buy("pulsa", 101, "081298765432", null);
        click(R.id.next);
        click(R.id.buttonBuy);
        ((EditText) inDialog(R.id.otp_view)).setText("123456");
        // The repeat warning is an alert whose positive button confirms; the second order is then
        // sent with balance as its payment.
        until(() -> inDialog(android.R.id.button1) != null);
        assertTrue(text(inDialog(android.R.id.message)).contains("sudah pernah dilakukan pada"));
        click(android.R.id.button1);
        assertEquals("balance", transactionDetails(2).getString("payment"));
    }

    @Test
    public void refusedInputs() throws Exception {
        startAsDemo();
        // An empty phone is refused; an unavailable voucher cannot be bought.
        buy("pulsa", 103, null, null);
        click(R.id.next);
        TextInputEditText phone = inDialog(R.id.phoneNumber);
        // An empty phone is refused on next, with the error on the field's TextInputLayout.
        assertEquals("Nomor HP wajib diisi", ((TextInputLayout) phone.getParent().getParent()).getError().toString());
        phone.setText("081234567890");
        click(R.id.next);
        // Once past the phone step, voucher 103's button is disabled and labelled not_available.
        assertFalse(((View) inDialog(R.id.buttonBuy)).isEnabled());
        assertEquals(app.getString(R.string.not_available), text(inDialog(R.id.buttonBuy)));

        // A short notification number is refused before sending; the server refuses another
        // operator's number.
        buy("pulsa", 101, "081712345678", null);
        click(R.id.next);
        ((View) inDialog(R.id.checkbox)).performClick();
        TextInputEditText notification = inDialog(R.id.notification);
        // With the checkbox on, a four-digit notification number is refused locally with error_wa;
        // turning the checkbox off lets the order go to the server.
        notification.setText("0812");
        click(R.id.buttonBuy);
        assertEquals(app.getString(R.string.error_wa), ((TextInputLayout) notification.getParent().getParent()).getError().toString());
        ((View) inDialog(R.id.checkbox)).performClick();
        click(R.id.buttonBuy);
        until(() -> inDialog(android.R.id.message) != null);
        assertEquals("Nomor 081712345678 bukan nomor Telkomsel", text(inDialog(android.R.id.message)));
    }

    @Test
    public void failedOrderAndTheResendATokenMade() throws Exception {
        startAsDemo();
        buy("pulsa", 101, "081234567890", null);
        click(R.id.next);
        // Pointing base_url at a path the server does not serve makes each request fail with 404.
        session.getPreferences().edit().putString("base_url", server.baseUrl() + "hilang/").commit();
        // A token comes while the order is on its way and sends it again; both fail.
        synchronized (server) {
            // The tap and the token broadcast both happen while this thread holds the server
            // object's lock, and idle runs the queued work before the lock is released.
            click(R.id.buttonBuy);
            app.sendBroadcast(new Intent("com.w38s.TOKEN_RECEIVER").setPackage(app.getPackageName()).putExtra("token", "t1"));
            idle();
        }
        String error = app.getString(R.string.api_server_error, 404);
        // Two alerts with the 404 message are expected: one for the order and one for the resend
        // the token triggered.
        until(() -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(android.R.id.message) != null
                        && error.equals(text(d.findViewById(android.R.id.message)))).count() == 2);
        // Afterwards no receiver for the token action is left registered.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("com.w38s.TOKEN_RECEIVER")).isEmpty());
    }

    @Test
    public void redirectProductOpensItsPage() throws Exception {
        startAsDemo();
        ProductDetailsActivity activity = open("pulsa", 101, null, null);
        JSONObject json = new JSONObject().put("id", 101).put("product_id", "pulsa").put("provider_id", 1).put("provider_name", "Telkomsel")
                .put("name", "Telkomsel 10.000").put("price", 10500).put("redirect_url", "https://toko.example/beli?x=1");
        CheckoutFlow flow = new CheckoutFlow(activity);
        flow.setVoucher(ProductModel.fromJson(app, json));
        flow.setPhoneNumber("0812 3456 7890");
        flow.showCheckout();
        // The redirect url already has a query, so the parameters join with &: voucher_id=101, the
        // phone with its spaces removed, and an empty customer_id since none was set.
        assertEquals("https://toko.example/beli?x=1&voucher_id=101&phone=081234567890&customer_id=",
                nextStarted().getDataString());
    }

    @Test
    public void favouriteFromTheOrderSheet() throws Exception {
        startAsDemo();
        ProductDetailsActivity details = buy("pulsa", 102, null, null);
        ((EditText) inDialog(R.id.phoneNumber)).setText("081234567890");
        click(R.id.next);
        // With a phone entered, the order sheet shows its favourite button; tapping it toasts and
        // adds one favorites row for voucher 102.
        assertEquals(View.VISIBLE, ((View) inDialog(R.id.buttonFavorite)).getVisibility());
        click(R.id.buttonFavorite);
        assertEquals("Ditambahkan ke favorit", ShadowToast.getTextOfLatestToast());
        assertEquals(1, DatabaseUtils.queryNumEntries(new AppDatabaseHelper(app).getReadableDatabase(), "favorites", "voucher_id=102", null));
        click(R.id.dialogCloseButton);
        // The details screen was told, so its own button removes the favourite with one tap.
        details.findViewById(R.id.buttonFavorite).performClick();
        // The count back at 0 shows the details button knew the voucher was already a favourite.
        assertEquals(0, DatabaseUtils.queryNumEntries(new AppDatabaseHelper(app).getReadableDatabase(), "favorites", "voucher_id=102", null));
    }

    @Test
    public void publicSetters() throws Exception {
        startAsDemo();
        ProductDetailsActivity activity = open("pulsa", 101, null, null);
        CheckoutFlow flow = new CheckoutFlow(activity);
        flow.setVoucher(voucher("pulsa", 101));
        flow.setPhoneSkipped(true);
        ColorDrawable image = new ColorDrawable(0xFF1565C0);
        flow.setProductImage(image);
        int[] told = new int[1];
        // The listener cannot assign a local, so it writes into a one-element array: the voucher
        // id when added, its negation when removed.
        flow.setFavoriteListener((voucherId, isFavorite) -> told[0] = isFavorite ? voucherId : -voucherId);
        flow.showCheckout();
        // The phone step is skipped, so the order waits for a phone.
        assertFalse(((View) inDialog(R.id.buttonBuy)).isEnabled());
        assertSame(image, ((android.widget.ImageView) inDialog(R.id.imageView)).getDrawable());
        click(R.id.buttonFavorite);
        assertEquals(101, told[0]);
        assertEquals(1, DatabaseUtils.queryNumEntries(new AppDatabaseHelper(app).getReadableDatabase(), "favorites", "voucher_id=101", null));
        flow.dismissSheet();
        assertFalse(flow.bottomSheet.isShowing());

        CheckoutFlow pln = new CheckoutFlow(activity);
        pln.setVoucher(voucher("pln", 131));
        pln.setEndIcon(image);
        pln.showCheckout();
        // The end icon lands on the customer id field's TextInputLayout, two parents above the
        // field, for a voucher that asks for a customer id.
        assertSame(image, ((TextInputLayout) ((View) inDialog(R.id.customerId)).getParent().getParent()).getEndIconDrawable());
    }
}
