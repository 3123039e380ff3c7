/*
 * Fills the coupon sheet's list from the server's answer to the coupon request sent by
 * CheckoutFlow.showCouponDialog. Each outcome first checks that the sheet is still open, so a
 * response arriving after it closed changes nothing. The progress layout is then hidden and each
 * coupon in the results becomes an entry in the adapter, with the title shown only when there is
 * at least one.
 */
package app.checkout;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.webview.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapters.CouponAdapter;

class CouponResponseCallback implements ApiClient.ApiCallback {

    /**
     * The coupon sheet itself, a BottomSheetDialog handed over from its show listener.
     */
    final DialogInterface dialog;
    final LinearLayout layout;
    final TextView title;
    final CouponAdapter adapter;
    final CheckoutFlow flow;

    CouponResponseCallback(CheckoutFlow flow, DialogInterface dialog,
            LinearLayout layout, TextView title,
            CouponAdapter adapter) {

        this.flow = flow;
        this.dialog = dialog;
        this.layout = layout;
        this.title = title;
        this.adapter = adapter;
    }

    @Override
    public void onError(String error) {

        if (((BottomSheetDialog) dialog).isShowing()) {
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(String result) {

        if (((BottomSheetDialog) dialog).isShowing()) {
            try {
                // A whole response that fails to parse goes to the catch, which also hides the
                // progress layout.
                JSONObject responseObject = new JSONObject(result);
                layout.setVisibility(View.GONE);
                if (responseObject.getBoolean("success")) {
                    if (responseObject.has("coupon")) {
                        JSONObject resultObject = responseObject.getJSONObject("coupon");
                        // A false inner success flag leaves the list empty with no message. A
                        // coupon missing any of its five fields makes getString or getBoolean
                        // throw; coupons added before it stay in the list.
                        if (resultObject.getBoolean("success")) {
                            JSONArray results = resultObject.getJSONArray("results");
                            if (results.length() > 0) {
                                title.setVisibility(View.VISIBLE);
                                for (int i = 0; i < results.length(); i++) {
                                    JSONObject jsonObject = results.getJSONObject(i);
                                    CouponAdapter.Coupon coupon = new CouponAdapter.Coupon()
                                            .setCode(jsonObject.getString("code"))
                                            .setRefId(jsonObject.getString("ref_id"))
                                            .setName(jsonObject.getString("name"))
                                            .setDescription(jsonObject.getString("description"))
                                            .setEnabled(jsonObject.getBoolean("enabled"));
                                    adapter.addCoupon(coupon);
                                }
                            }
                        }
                    } else {
                        if (((BottomSheetDialog) dialog).isShowing()) {
                            layout.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (JSONException e) {
                layout.setVisibility(View.GONE);
            }
        }
    }
}
