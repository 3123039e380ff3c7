package b9;

import android.content.Context;

import com.okegaspaymentgo.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A transaction of the account, as the server's "transaction_details" section gives it.
 */
public class Order {
    private final JSONObject json;
    private long paidAmount;

    public Order(JSONObject json) {
        this.json = json;
        // Until the seller sets the price the buyer paid, the receipt shows what was paid here.
        paidAmount = json.optLong("payment_amount");
    }

    public int getId() {
        return json.optInt("id");
    }

    public int getVoucherId() {
        return json.optInt("voucher_id");
    }

    public String getPhone() {
        return json.optString("phone");
    }

    /** The customer id (meter or account number) the order was made for; "" when none. */
    public String getCustomer() {
        return json.optString("customer_id");
    }

    public String getInvoice() {
        return json.optString("invoice");
    }

    /** "unpaid", "process", "success" or "cancelled". */
    public String getStatus() {
        return json.optString("status");
    }

    public String getStatusText() {
        return json.optString("status_str");
    }

    /** The URL of the transaction's image; "" when it has none. */
    public String getImage() {
        return json.optString("image");
    }

    /** The price the buyer paid the seller, printed on the receipt. */
    public long getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(long paidAmount) {
        this.paidAmount = paidAmount;
    }

    /** The receipt of this transaction; its price row holds "{HARGA}". */
    public ReceiptData getReceipt(Context context) {
        ArrayList<String[]> rows = new ArrayList<>();
        rows.add(new String[]{context.getString(R.string.receipt_invoice), getInvoice()});
        rows.add(new String[]{context.getString(R.string.receipt_target), getCustomer().isEmpty() ? getPhone() : getCustomer()});
        JSONArray billing = json.optJSONArray("billing_details");
        for (int i = 0; billing != null && i < billing.length(); i++) {
            rows.add(new String[]{billing.optJSONArray(i).optString(0), billing.optJSONArray(i).optString(1)});
        }
        rows.add(new String[]{context.getString(R.string.receipt_payment), json.optString("payment_name")});
        rows.add(new String[]{context.getString(R.string.receipt_status), getStatusText()});
        rows.add(new String[]{context.getString(R.string.receipt_price), "{HARGA}"});
        return new ReceiptData(json.optString("date"), json.optString("product_name"), json.optString("voucher_name"), rows,
                json.optString("sn"), context.getString(R.string.serial_number), context.getString(R.string.receipt_message));
    }
}
