/*
 * Lists saved shipping addresses; tapping one stores it on the flow, closes the address sheet and
 * asks the server for shipping costs, which leads on to the courier dialog.
 */
package app.checkout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import data.ShippingAddress;

import com.okegaspaymentgo.app.R;

import java.util.ArrayList;

class ShippingAddressAdapter extends RecyclerView.Adapter<CheckoutFlow.ShippingAddressHolder> {

    final CheckoutFlow flow;
    final ArrayList<ShippingAddress> addresses;

    ShippingAddressAdapter(CheckoutFlow flow, ArrayList<ShippingAddress> addresses) {

        this.flow = flow;
        this.addresses = addresses;
    }

    @Override
    public CheckoutFlow.ShippingAddressHolder onCreateViewHolder(
            ViewGroup parent, int viewType
    ) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shipping_address_list, parent, false);
        return new CheckoutFlow.ShippingAddressHolder(view);
    }

    @Override
    public void onBindViewHolder(
            CheckoutFlow.ShippingAddressHolder holder,
            int position
    ) {
        final ShippingAddress address = addresses.get(position);
        // Only the first row shows its divider.
        if (position == 0) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        holder.receiverText.setText(address.getName());
        holder.phoneText.setText(address.getPhone());
        // Shown as address, district and city joined by commas, then a space and the postal code.
        String addressStr = address.getAddress()
                + ", "+address.getDistrict()
                + ", "+address.getCity()
                + " "+address.getPostalCode();
        holder.addressText.setText(addressStr);

        holder.itemView.setOnClickListener(v -> {

            // The address must be on the flow before requestShippingCosts, which reads it to build
            // the request.
            flow.shippingAddress = address;
            flow.bottomSheet.dismiss();
            flow.requestShippingCosts();
        });
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }
}
