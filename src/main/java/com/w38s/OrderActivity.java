/*
 * Shows the vouchers of one product as a list built from data stored on the device, and passes the
 * tapped voucher on to the details screen. onCreate gets the product's form and its vouchers from
 * appUtils, using the product_id and provider_id extras. If either lookup fails, it shows a toast
 * and finishes before the toolbar is set up. VoucherAdapter binds each ProductModel to a row, and
 * a tap calls openVoucher on the activity. openVoucher forwards the voucher together with the
 * phone and customer_id extras this screen was started with.
 */
package com.w38s;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.okegaspaymentgo.app.R;

import java.util.ArrayList;

import org.json.JSONException;

import models.ProductFormConfig;
import models.ProductModel;
import util.ToastHelper;

/**
 * The vouchers of a product (extra product_id), or of one of its providers (provider_id), from the
 * products stored at startup. A voucher opens ProductDetailsActivity, which gets the phone and
 * customer_id extras to prefill the checkout.
 */
public class OrderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_activity);
        String productId = getIntent().getStringExtra("product_id");
        ProductFormConfig form = appUtils.getProductForm(productId);
        ArrayList<ProductModel> vouchers;
        try {
            // Without a provider_id extra, the call receives 0.
            vouchers = appUtils.getVouchers(productId, getIntent().getIntExtra("provider_id", 0));
        } catch (JSONException e) {
            // A read failure becomes null, so the single check below closes the screen for both an
            // unknown product and an unreadable list.
            vouchers = null;
        }
        // A product the stored list does not know (or cannot read) has nothing to show.
        if (form == null || vouchers == null) {
            ToastHelper.makeToast(context, getString(R.string.error), Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
            // The return is needed because finish does not stop onCreate. Without it,
            // form.getProductLabel() below would throw on a null form.
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(form.getProductLabel());
        setSupportActionBar(toolbar);
        // Not null here, because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        // An empty voucher list still gets an adapter with zero rows; only the empty view tells
        // the user there is nothing.
        findViewById(R.id.empty).setVisibility(vouchers.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new VoucherAdapter(this, vouchers));
    }

    /**
     * The extras are renamed for the details screen (phone becomes phoneNumber, customer_id
     * becomes customerId). When this screen was started without one of them, that extra is passed
     * on as null.
     */
    void openVoucher(ProductModel voucher) {
        startActivity(new Intent(this, ProductDetailsActivity.class)
                .putExtra("productModel", voucher)
                .putExtra("phoneNumber", getIntent().getStringExtra("phone"))
                .putExtra("customerId", getIntent().getStringExtra("customer_id")));
    }

    /**
     * Binds vouchers to rows and keeps the activity so that a tap can call openVoucher.
     */
    static class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.ViewHolder> {
        final OrderActivity activity;
        final ArrayList<ProductModel> vouchers;

        VoucherAdapter(OrderActivity activity, ArrayList<ProductModel> vouchers) {
            this.activity = activity;
            this.vouchers = vouchers;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_voucher_list, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ProductModel voucher = vouchers.get(position);
            holder.name.setText(voucher.getVoucherName());
            holder.provider.setText(voucher.getProviderName());
            holder.price.setText(voucher.getPriceText());
            // The listener is set again on every bind because holders are reused. The lambda
            // captures the voucher of this position, not of the holder's earlier one.
            holder.itemView.setOnClickListener(v -> activity.openVoucher(voucher));
        }

        @Override
        public int getItemCount() {
            return vouchers.size();
        }

        /**
         * Looks up the three text views once per row view, so binding does not search the layout
         * each time.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {
            final TextView name, provider, price;

            ViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.name);
                provider = itemView.findViewById(R.id.provider);
                price = itemView.findViewById(R.id.price);
            }
        }
    }
}
