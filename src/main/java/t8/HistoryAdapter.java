/*
 * Shows one row per deposit, in the order the deposits were added, and fills each row's invoice,
 * date, amount and status from that deposit. Rows only grow here: addItem appends a deposit and
 * announces just the new position, and nothing in this class removes a row.
 */
package t8;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import b9.DepositHistoryFactory;

import com.okegaspaymentgo.app.R;
import com.w38s.DepositDetailsActivity;

import java.util.ArrayList;

/**
 * The deposit history of the deposit screen, filled page by page. A row opens that deposit's
 * details.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.Holder> {
    private final ArrayList<DepositHistoryFactory> deposits = new ArrayList<>();

    public void addItem(DepositHistoryFactory deposit) {
        deposits.add(deposit);
        // The new deposit is last, so its position is size minus one. With three rows already
        // shown, it is announced at position 3, and only that row is bound rather than the whole
        // list.
        notifyItemInserted(deposits.size() - 1);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.deposit_history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        DepositHistoryFactory deposit = deposits.get(position);
        holder.invoice.setText(deposit.getInvoiceId() + " - " + deposit.getPaymentName());
        holder.date.setText(deposit.getDate());
        holder.amount.setText(deposit.getAmount());
        holder.status.setText(deposit.getStatusLabel());
        // Pending deposits stand out: they still wait for a transfer.
        holder.status.setTextColor(holder.itemView.getResources().getColor(deposit.isPending() ? R.color.warning : R.color.gray));
        // The listener is set again on every bind, so a recycled row opens the deposit it shows
        // now; the "id" extra carries that deposit's id to DepositDetailsActivity.
        holder.itemView.setOnClickListener(v -> v.getContext().startActivity(
                new Intent(v.getContext(), DepositDetailsActivity.class).putExtra("id", deposit.getDepositId())));
    }

    @Override
    public int getItemCount() {
        return deposits.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView invoice, date, amount, status;

        Holder(View view) {
            super(view);
            invoice = view.findViewById(R.id.invoice);
            date = view.findViewById(R.id.date);
            amount = view.findViewById(R.id.amount);
            status = view.findViewById(R.id.status);
        }
    }
}
