package b9;

import android.content.Context;

import app.core.AppSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One deposit as the server sends it in "deposit_history" rows and "deposit_details": the history
 * list and the details screen both read it.
 */
public class DepositHistoryFactory {
    private int depositId;
    private String invoiceId, status, statusLabel, paymentId, paymentName, logoUrl, amount, date;
    private Map<String, String> accountDetails;
    private final ArrayList<String[]> items = new ArrayList<>();

    public static DepositHistoryFactory create(Context context, JSONObject json) {
        DepositHistoryFactory deposit = new DepositHistoryFactory();
        deposit.depositId = json.optInt("id");
        deposit.invoiceId = json.optString("invoice_id");
        deposit.status = json.optString("status");
        deposit.statusLabel = json.optString("status_str");
        deposit.paymentId = json.optString("payment");
        deposit.paymentName = json.optString("payment_name");
        deposit.logoUrl = json.optString("logo");
        // The amount to transfer, fee included, in the app's currency format.
        deposit.amount = AppSession.getInstance(context).formatCurrency(json.optLong("payment_amount"));
        deposit.date = json.optString("date");
        // Only bank transfers carry the account to pay into; null otherwise.
        JSONObject account = json.optJSONObject("account_details");
        if (account != null) {
            deposit.accountDetails = new HashMap<>();
            deposit.accountDetails.put("account", account.optString("account"));
            deposit.accountDetails.put("name", account.optString("name"));
        }
        // Detail rows come as [label, value] pairs.
        JSONArray rows = json.optJSONArray("items");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONArray row = rows.optJSONArray(i);
            deposit.items.add(new String[]{row.optString(0), row.optString(1)});
        }
        return deposit;
    }

    public int getDepositId() {
        return depositId;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public boolean isPending() {
        return status.equals("pending");
    }

    /** The server's text for the status, e.g. "Menunggu Pembayaran". */
    public String getStatusLabel() {
        return statusLabel;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getPaymentName() {
        return paymentName;
    }

    /** The payment method's logo URL; "" when there is none. */
    public String getLogoUrl() {
        return logoUrl;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    /** "account" and "name" of the account to transfer to, or null. */
    public Map<String, String> getAccountDetails() {
        return accountDetails;
    }

    /** Label and value pairs describing the deposit. */
    public ArrayList<String[]> getItems() {
        return items;
    }
}
