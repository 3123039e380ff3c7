package models;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.AppSession;

/**
 * A voucher of a product as the server lists it. Serializable so a screen can pass it in an
 * intent.
 */
public class ProductModel implements Serializable {
    private int voucherId, providerId, status, deliveryType, minQuantity, maxQuantity, weight, weightFlag;
    private String productId, providerName, voucherName, priceText, redirectUrl, customerId, fallbackPhone;
    private long price;

    /** Reads a voucher object; the price text is the price in the session's currency format. */
    public static ProductModel fromJson(Context context, JSONObject json) throws JSONException {
        ProductModel model = new ProductModel();
        model.voucherId = json.getInt("id");
        model.productId = json.getString("product_id");
        model.providerId = json.getInt("provider_id");
        model.providerName = json.getString("provider_name");
        model.voucherName = json.getString("name");
        model.price = json.getLong("price");
        model.priceText = AppSession.getInstance(context).formatCurrency(model.price);
        model.status = json.optInt("status", 1);
        model.deliveryType = json.optInt("delivery_type");
        model.minQuantity = json.optInt("min_quantity", 1);
        model.maxQuantity = json.optInt("max_quantity", 1);
        model.weight = json.optInt("weight");
        model.weightFlag = json.optInt("weight_flag");
        model.redirectUrl = json.optString("redirect_url");
        // Only some vouchers carry a customer id or a phone to check the account with.
        model.customerId = json.has("customer_id") ? json.getString("customer_id") : null;
        model.fallbackPhone = json.has("phone") ? json.getString("phone") : null;
        return model;
    }

    public int getVoucherId() {
        return voucherId;
    }

    /** The product type, e.g. "pulsa" or "rental_mobil". */
    public String getProductId() {
        return productId;
    }

    public int getProviderId() {
        return providerId;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getVoucherName() {
        return voucherName;
    }

    public long getPrice() {
        return price;
    }

    public String getPriceText() {
        return priceText;
    }

    /** 1 when the voucher can be bought. */
    public int getStatus() {
        return status;
    }

    /** 0 for vouchers sent to a phone or customer id; anything else is shipped to an address. */
    public int getDeliveryType() {
        return deliveryType;
    }

    public int getMinQuantity() {
        return minQuantity;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    /** Grams. */
    public int getWeight() {
        return weight;
    }

    public int getWeightFlag() {
        return weightFlag;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getFallbackPhone() {
        return fallbackPhone;
    }
}
