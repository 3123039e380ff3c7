/*
 * Lists the couriers from a shipping-cost answer. A tap closes the courier dialog, stores that
 * courier on the flow and calls reopenWithState, which carries it into a new checkout whose order
 * sheet shows its cost and payment amount.
 */
package app.checkout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import data.Courier;

import com.okegaspaymentgo.app.R;

import java.util.ArrayList;

class CourierAdapter extends RecyclerView.Adapter<CheckoutFlow.CourierHolder> {

    final CheckoutFlow flow;
    final ArrayList<Courier> couriers;

    CourierAdapter(CheckoutFlow flow, ArrayList<Courier> couriers) {

        this.flow = flow;
        this.couriers = couriers;
    }

    @Override
    public CheckoutFlow.CourierHolder onCreateViewHolder(
            ViewGroup parent, int viewType
    ) {
        View view = LayoutInflater.from(flow.activity)
                .inflate(R.layout.order_courier_list, parent, false);
        return new CheckoutFlow.CourierHolder(view);
    }

    @Override
    public void onBindViewHolder(
            CheckoutFlow.CourierHolder holder,
            int position
    ) {

        // Only the first row shows its divider.
        if (position == 0) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        holder.nameText.setText(couriers.get(position).getName());
        holder.estimationText.setText(couriers.get(position).getEstimation());
        holder.costText.setText(couriers.get(position).getCostText());

        holder.itemView.setOnClickListener(v -> {

            // The courier is set on the flow before reopenWithState, so it is copied to the new
            // instance.
            flow.courierSheet.dismiss();
            flow.courier = couriers.get(position);
            flow.reopenWithState();
        });
    }

    @Override
    public int getItemCount() {
        return couriers.size();
    }
}
