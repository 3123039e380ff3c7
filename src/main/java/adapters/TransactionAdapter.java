/*
 * Sold transactions sit in an append-only list bound to product_transaction_list rows, and each
 * add notifies a single insertion at the end. Binding marks the signed-in account's own rows with
 * the your_name text and hides the customer id line when the id is empty.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.okegaspaymentgo.app.R;

import java.util.ArrayList;

import models.TransactionModel;

/**
 * The rows of the product's sold-transactions sheet. Pages are appended as they arrive.
 */
public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ViewHolder> {
    private final ArrayList<TransactionModel> transactions = new ArrayList<>();

    public void add(TransactionModel transaction) {
        transactions.add(transaction);
        // The index of the appended row: after the fifth add the size is 5 and row 4 is inserted,
        // so earlier rows keep their positions.
        notifyItemInserted(transactions.size() - 1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.product_transaction_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TransactionModel transaction = transactions.get(position);
        // The top row shows no divider. Visibility is set on every bind because recycled holders
        // keep it from their last row.
        holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        // For the account's own transaction, "{NAME}" in the your_name string is replaced by the
        // name; other rows show the name unchanged.
        holder.name.setText(transaction.isUser()
                ? holder.itemView.getContext().getString(R.string.your_name).replace("{NAME}", transaction.getName())
                : transaction.getName());
        holder.phone.setText(transaction.getPhone());
        // Vouchers sent to a phone have no customer id
        holder.customerId.setText(transaction.getCustomerId());
        // Set on every bind so a recycled holder hidden for an empty id shows again for a row that
        // has one.
        holder.customerId.setVisibility(transaction.getCustomerId().isEmpty() ? View.GONE : View.VISIBLE);
        holder.date.setText(transaction.getDate());
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final View divider;
        final TextView name, phone, customerId, date;

        ViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.divider);
            name = itemView.findViewById(R.id.name);
            phone = itemView.findViewById(R.id.phone);
            customerId = itemView.findViewById(R.id.customerId);
            date = itemView.findViewById(R.id.date);
        }
    }
}
