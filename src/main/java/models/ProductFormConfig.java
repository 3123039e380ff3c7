package models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * How the order form of a product type looks and how its fields are sent, from the product's
 * "form" object in the stored product list.
 */
public class ProductFormConfig {
    private final String productLabel, providerLabel, voucherLabel, customerIdLabel, customerKey, providerKey, phoneKey;
    private final boolean phoneRequired, phoneSanitized;
    private final ArrayList<String> allowedPayments;

    public ProductFormConfig(JSONObject product) {
        JSONObject form = product.optJSONObject("form");
        productLabel = product.optString("name");
        providerLabel = form.optString("provider_label");
        voucherLabel = form.optString("voucher_label");
        customerIdLabel = form.has("customer_id_label") ? form.optString("customer_id_label") : null;
        phoneRequired = form.optBoolean("phone_required");
        phoneSanitized = form.optBoolean("phone_sanitized");
        customerKey = form.optString("customer_key");
        providerKey = form.optString("provider_key");
        phoneKey = form.optString("phone_key");
        JSONArray allowed = form.optJSONArray("allowed_payments");
        if (allowed == null) {
            allowedPayments = null;
        } else {
            allowedPayments = new ArrayList<>();
            for (int i = 0; i < allowed.length(); i++) allowedPayments.add(allowed.optString(i));
        }
    }

    /** The product's name, shown as the product row of the forms. */
    public String getProductLabel() {
        return productLabel;
    }

    public String getProviderLabel() {
        return providerLabel;
    }

    public String getVoucherLabel() {
        return voucherLabel;
    }

    /** The label of the customer id field, or null when the product has no such field. */
    public String getCustomerIdLabel() {
        return customerIdLabel;
    }

    public boolean isPhoneRequired() {
        return phoneRequired;
    }

    /** Whether the phone is put into local form before it is shown and checked. */
    public boolean isPhoneSanitized() {
        return phoneSanitized;
    }

    /** Payment codes this product may be paid with, or null when any will do. */
    public ArrayList<String> getAllowedPayments() {
        return allowedPayments;
    }

    /** The key the last ordered customer id is remembered under. */
    public String getCustomerKey() {
        return customerKey;
    }

    /** "rp" sends the customer id as digits only. */
    public String getProviderKey() {
        return providerKey;
    }

    /** "rp" sends the phone as digits only. */
    public String getPhoneKey() {
        return phoneKey;
    }
}
