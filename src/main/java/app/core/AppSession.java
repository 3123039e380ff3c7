package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Layout;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.okegaspaymentgo.app.R;
import com.w38s.HomeActivity;
import com.w38s.OrderActivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.webview.ApiClient;
import app.webview.WebAppInterface;
import config.PermissionHelper;
import data.CheckInfoRequest;
import data.PaymentMethod;
import models.ProductFormConfig;
import models.ProductModel;

/**
 * The app's session and settings: everything lives in the default shared preferences, so every
 * instance sees the same state. The server's base URL is the base_url string resource unless the
 * base_url preference overrides it.
 */
public class AppSession {
    private static AppSession instance;
    private final Context context;
    private final SharedPreferences preferences;

    private AppSession(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static AppSession getInstance(Context context) {
        // A new application context (a fresh process or test) gets a fresh session.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppSession(context.getApplicationContext());
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    // ---- server config, stored by StartupActivity under "app_config" ----

    /** A JSON object stored as text under the key; empty when absent or unreadable. */
    private JSONObject object(String key) {
        try {
            return new JSONObject(preferences.getString(key, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The app_config value of the key, or the default when it is absent or null. */
    public Object getSetting(String key, Object defaultValue) {
        Object value = object("app_config").opt(key);
        return value == null || value == JSONObject.NULL ? defaultValue : value;
    }

    /** A text the server may replace through app_config; the string resource otherwise. */
    public String getLocalizedString(String key, int resId) {
        return getSetting(key, context.getString(resId)).toString();
    }

    public String getEnvironment() {
        return getSetting("environment", "").toString();
    }

    /** Whether the server asks for the transaction PIN: app_config "pin_enabled". */
    public boolean isPinEnabled() {
        return (boolean) getSetting("pin_enabled", false);
    }

    public int getPinLength() {
        return (int) getSetting("pin_length", 6);
    }

    public boolean isDarkModeEnabled() {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /** The show/hide images menu of product details appears only when app_config turns it on. */
    public boolean isImageToggleEnabled() {
        return (boolean) getSetting("image_toggle", false);
    }

    public boolean areImagesShown() {
        return preferences.getBoolean("show_images", true);
    }

    public void setImagesShown(boolean shown) {
        preferences.edit().putBoolean("show_images", shown).apply();
    }

    public PermissionHelper getPermissionHelper() {
        return new PermissionHelper(context, object("app_config").optJSONObject("permission"));
    }

    public boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // ---- session ----

    public String getAuthToken() {
        return preferences.getString("auth_token", "");
    }

    public void setAuthToken(String token) {
        preferences.edit().putString("auth_token", token).apply();
    }

    /** The login id the server knows the session by. */
    public String getAuthUsername() {
        return preferences.getString("auth_username", "");
    }

    public void setAuthUsername(String username) {
        preferences.edit().putString("auth_username", username).apply();
    }

    public String getFcmToken() {
        return preferences.getString("app_reg_id", "");
    }

    public void setFcmToken(String token) {
        preferences.edit().putString("app_reg_id", token).apply();
    }

    /** The app-lock PIN kept on the device; "" when none is set. */
    public String getLocalPin() {
        return preferences.getString("app_pin", "");
    }

    public void setPin(String pin) {
        preferences.edit().putString("app_pin", pin).apply();
    }

    /** A fresh map of the params every request carries; callers add their own. */
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("auth_username", getAuthUsername());
        params.put("auth_token", getAuthToken());
        params.put("app_reg_id", getFcmToken());
        return params;
    }

    // ---- URLs ----

    private String baseUrl() {
        return preferences.getString("base_url", context.getString(R.string.base_url));
    }

    /** The server URL of a path, e.g. "get" or "/payment/x/deposit/1?format=json". */
    public String getUrl(String path) {
        return baseUrl() + path.replaceFirst("^/+", "");
    }

    public String getPageUrl(String name) {
        return getUrl("page/" + name);
    }

    /** A URL from the server as it is when absolute, resolved against the base URL otherwise. */
    public String resolveUrl(String url) {
        return url.isEmpty() || Uri.parse(url).getScheme() != null ? url : getUrl(url);
    }

    public String getDomain() {
        return Uri.parse(baseUrl()).getHost();
    }

    public void openUrl(String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The screen listing a product's vouchers; callers add product_id and the optional filters. */
    public Intent getOrderIntent() {
        return new Intent(context, OrderActivity.class);
    }

    public Intent createHomeIntent() {
        return new Intent(context, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public Intent getForgotPasswordIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(getPageUrl("forgot-password")));
    }

    // ---- web views ----

    /** Turns on the page's scripts and, with an interface, exposes it as "Android" and hands it the view. */
    public void setupWebView(Activity activity, WebView webView, WebAppInterface webAppInterface) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (webAppInterface != null) {
            webView.addJavascriptInterface(webAppInterface.setWebView(webView), "Android");
        }
    }

    public void loadHtml(Activity activity, WebView webView, String html, WebAppInterface webAppInterface) {
        setupWebView(activity, webView, webAppInterface);
        webView.loadDataWithBaseURL(baseUrl(), html, "text/html", "UTF-8", null);
    }

    public void loadContent(Activity activity, WebView webView, String url, WebAppInterface webAppInterface) {
        setupWebView(activity, webView, webAppInterface);
        webView.loadUrl(resolveUrl(url));
    }

    /** The text offset under a touch, for finding the link span there. */
    public int getOffsetForPosition(TextView textView, float x, float y) {
        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical((int) y - textView.getTotalPaddingTop() + textView.getScrollY());
        return layout.getOffsetForHorizontal(line, x - textView.getTotalPaddingLeft() + textView.getScrollX());
    }

    // ---- startup data ----

    private JSONArray array(String key) {
        try {
            return new JSONArray(preferences.getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public void clearProductData() {
        preferences.edit().remove("products").apply();
    }

    public void clearPageData() {
        preferences.edit().remove("main_page").apply();
    }

    public void clearPaymentData() {
        preferences.edit().remove("payments").remove("payment_group").apply();
    }

    public void clearMenuData() {
        preferences.edit().remove("other_menu").remove("custom_top_menu_v5").remove("custom_top_menu_v2")
                .remove("custom_top_menu").remove("custom_bottom_menu").apply();
    }

    public void setMainPage(JSONArray mainPage) {
        preferences.edit().putString("main_page", mainPage.toString()).apply();
    }

    public void setProducts(JSONArray products) {
        preferences.edit().putString("products", products.toString()).apply();
    }

    /** The cached regional list as JSON text; "" until one is stored. */
    public String getRegionalData() {
        return preferences.getString("regional", "");
    }

    public void setRegionalData(JSONArray regional) {
        preferences.edit().putString("regional", regional.toString()).apply();
    }

    /** Keeps the "config" and "max_cart_item" sections of the startup reply. */
    public void saveStartupData(JSONObject response) throws JSONException {
        SharedPreferences.Editor editor = preferences.edit();
        JSONObject config = response.optJSONObject("config");
        if (config != null && config.optBoolean("success")) {
            editor.putString("app_config", config.getJSONObject("results").toString());
        }
        JSONObject maxCart = response.optJSONObject("max_cart_item");
        if (maxCart != null && maxCart.optBoolean("success")) {
            editor.putInt("max_cart_item", maxCart.getInt("results"));
        }
        editor.apply();
    }

    public void setProductLayout(String layout) {
        preferences.edit().putString("product_layout", layout).apply();
    }

    public void setCachedArray(JSONArray array) {
        preferences.edit().putString("cached_array", array.toString()).apply();
    }

    // ---- products ----

    private JSONObject product(String productId) {
        JSONArray products = array("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.optJSONObject(i);
            if (product != null && product.optString("id").equals(productId)) return product;
        }
        return null;
    }

    /** The order form of a product type, or null when the product or its form is unknown. */
    public ProductFormConfig getProductForm(String productId) {
        JSONObject product = product(productId);
        return product == null || !product.has("form") ? null : new ProductFormConfig(product);
    }

    /** The stored vouchers of a product, of one provider or, with provider id 0, of all. */
    public ArrayList<ProductModel> getVouchers(String productId, int providerId) throws JSONException {
        ArrayList<ProductModel> vouchers = new ArrayList<>();
        JSONObject product = product(productId);
        JSONArray providers = product == null ? null : product.optJSONArray("providers");
        for (int i = 0; providers != null && i < providers.length(); i++) {
            JSONObject provider = providers.getJSONObject(i);
            if (providerId != 0 && provider.optInt("id") != providerId) continue;
            JSONArray list = provider.optJSONArray("vouchers");
            for (int j = 0; list != null && j < list.length(); j++) vouchers.add(ProductModel.fromJson(context, list.getJSONObject(j)));
        }
        return vouchers;
    }

    /** The account check configured on the voucher's provider ("check_info"), or null. */
    public CheckInfoRequest findCheckInfoRequest(int providerId, int voucherId) {
        JSONArray products = array("products");
        for (int i = 0; i < products.length(); i++) {
            JSONArray providers = products.optJSONObject(i).optJSONArray("providers");
            for (int j = 0; providers != null && j < providers.length(); j++) {
                JSONObject provider = providers.optJSONObject(j);
                JSONObject check = provider.optJSONObject("check_info");
                if (provider.optInt("id") == providerId && check != null) {
                    CheckInfoRequest request = new CheckInfoRequest();
                    request.setKey(check.optString("key"));
                    request.setId(check.optString("id"));
                    request.setProviderId(providerId);
                    request.setVoucherId(voucherId);
                    return request;
                }
            }
        }
        return null;
    }

    /** A saved description of the voucher, else the one in the stored product list, else null. */
    public String getVoucherDescription(String productId, int voucherId) {
        JSONObject saved = object("voucher_descriptions");
        if (saved.has(String.valueOf(voucherId))) return saved.optString(String.valueOf(voucherId));
        JSONObject product = product(productId);
        JSONArray providers = product == null ? null : product.optJSONArray("providers");
        for (int i = 0; providers != null && i < providers.length(); i++) {
            JSONArray vouchers = providers.optJSONObject(i).optJSONArray("vouchers");
            for (int j = 0; vouchers != null && j < vouchers.length(); j++) {
                if (vouchers.optJSONObject(j).optInt("id") == voucherId) return vouchers.optJSONObject(j).optString("description", null);
            }
        }
        return null;
    }

    /** Adds descriptions keyed by voucher id (as text) to the saved ones. */
    public void saveVoucherDescriptions(Map descriptions) {
        try {
            JSONObject saved = object("voucher_descriptions");
            for (Object key : descriptions.keySet()) saved.put(key.toString(), descriptions.get(key));
            preferences.edit().putString("voucher_descriptions", saved.toString()).apply();
        } catch (JSONException ignored) {
        }
    }

    /** Remembers the last customer id or phone ordered for a product's customer key. */
    public void saveCustomerField(String key, String value) {
        try {
            JSONObject numbers = object("last_numbers");
            preferences.edit().putString("last_numbers", numbers.put(key, value).toString()).apply();
        } catch (JSONException ignored) {
        }
    }

    public void requestTransaction(ApiClient apiClient, int id, ApiClient.ApiCallback callback) {
        Map<String, String> params = getParams();
        params.put("requests[transaction_details][id]", String.valueOf(id));
        apiClient.request(getUrl("get"), params, callback);
    }

    // ---- payments ----

    private static PaymentMethod paymentMethod(JSONObject json) {
        return new PaymentMethod()
                .setId(json.optString("id"))
                .setName(json.optString("name"))
                .setDescription(json.optString("description"))
                .setImageUrl(json.optString("image"))
                .setRedirectUrl(json.optString("redirect_url"))
                .setEnabled(!json.optString("status").equals("off"))
                .setMin(json.optLong("min"))
                .setMax(json.optLong("max"));
    }

    public void savePaymentMethods(JSONArray payments) {
        preferences.edit().putString("payments", payments.toString()).apply();
    }

    public ArrayList<PaymentMethod> getPaymentMethods() {
        ArrayList<PaymentMethod> methods = new ArrayList<>();
        JSONArray payments = array("payments");
        for (int i = 0; i < payments.length(); i++) methods.add(paymentMethod(payments.optJSONObject(i)));
        return methods;
    }

    /** Stores the "payment_group" results: {"groups": [{"title", "payments": [...]}]}. */
    public void setPaymentGroup(JSONObject paymentGroup) {
        preferences.edit().putString("payment_group", paymentGroup.toString()).apply();
    }

    /**
     * New group objects from the stored groups. With ids, only the listed methods are kept, and
     * skipEmpty drops the groups left without any.
     */
    public ArrayList<PaymentMethod.PaymentGroup> getPaymentGroups(ArrayList ids, boolean skipEmpty) {
        ArrayList<PaymentMethod.PaymentGroup> result = new ArrayList<>();
        JSONArray groups = object("payment_group").optJSONArray("groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject group = groups.optJSONObject(i);
            JSONArray payments = group.optJSONArray("payments");
            ArrayList<PaymentMethod> methods = new ArrayList<>();
            for (int j = 0; payments != null && j < payments.length(); j++) {
                PaymentMethod method = paymentMethod(payments.optJSONObject(j));
                if (ids == null || ids.contains(method.getId())) methods.add(method);
            }
            if (!skipEmpty || !methods.isEmpty()) {
                result.add(new PaymentMethod.PaymentGroup().setTitle(group.optString("title")).setPayments(methods));
            }
        }
        return result;
    }

    /** Payments recorded on the device for an order, stored under "order_payments_<id>". */
    public JSONArray getPayments(int orderId) {
        return array("order_payments_" + orderId);
    }

    // ---- formatting ----

    /** Digits grouped the Indonesian way, e.g. 1500000 gives "1.500.000". */
    public String formatAmount(long amount) {
        return NumberFormat.getInstance(new Locale("in", "ID")).format(amount);
    }

    public String formatCurrency(long amount) {
        return getSetting("rp", "Rp") + " " + formatAmount(amount);
    }

    /** A phone number as digits in the local form, e.g. "+62 812-34" gives "081234". */
    public String formatNumber(String phone) {
        String digits = phone.replaceAll("\\D", "");
        return digits.startsWith("62") ? "0" + digits.substring(2) : digits;
    }

    // ---- receipt printing ----

    public String[] getPaperSizes() {
        return new String[]{"58mm", "80mm"};
    }

    /** The stored receipt logo decoded at 1/sampleSize of its size, or null when there is none. */
    public Bitmap getLogo(int sampleSize) {
        String logo = preferences.getString("logo", "");
        if (logo.isEmpty()) return null;
        byte[] bytes = Base64.decode(logo, Base64.DEFAULT);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    // ---- time stamps, in seconds ----

    public long getLastConfirmTime() {
        return preferences.getLong("last_confirm_time", 0);
    }

    public void setLastConfirmTime(long time) {
        preferences.edit().putLong("last_confirm_time", time).apply();
    }

    public long getLastFeedbackTime() {
        return preferences.getLong("last_feedback_time", 0);
    }

    public void setLastFeedbackTime(long time) {
        preferences.edit().putLong("last_feedback_time", time).apply();
    }

    public void setLastRequestTime(long time) {
        preferences.edit().putLong("last_request_time", time).apply();
    }
}
