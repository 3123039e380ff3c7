/*
 * Shows each entry of the given list as a row of the billing detail item layout, with element 0 as
 * the label and element 1 as the value. The list is kept as passed in, not copied, so getItemCount
 * counts the caller's own list.
 */
package t8;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.okegaspaymentgo.app.R;

import java.util.List;

/**
 * Label and value rows of a payment, e.g. the deposit details. The listener, when given, gets
 * clicks on every row.
 */
public class PaymentListAdapter extends RecyclerView.Adapter<PaymentListAdapter.Holder> {
    private final List<String[]> items;
    private final View.OnClickListener listener;

    public PaymentListAdapter(List<String[]> items, View.OnClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_details_billing_detail_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Each array needs at least two elements; a shorter one fails here with an index error
        // when its row is bound.
        holder.label.setText(items.get(position)[0]);
        holder.value.setText(items.get(position)[1]);
        // Every row gets the same listener, which receives only the clicked view, so telling rows
        // apart is up to the listener.
        holder.itemView.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView label, value;

        Holder(View view) {
            super(view);
            label = view.findViewById(R.id.text);
            value = view.findViewById(R.id.text2);
        }
    }
}
