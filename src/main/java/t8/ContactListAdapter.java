/*
 * Binds ContactItem rows into contact_list_item views, reading from the shown list, which starts
 * as the full contacts list. The filter scans every contact on Filter's worker thread, then
 * publishResults swaps shown for the matches and redraws. Positions handed to the listener
 * therefore index the filtered list, not contacts.
 */
package t8;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.okegaspaymentgo.app.R;

import java.util.ArrayList;
import java.util.Locale;

import b9.ContactItem;

/**
 * The in-app contact list. The filter keeps the contacts whose name or number contains the
 * search text, ignoring case; the listener gets the picked row of the shown list.
 */
public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ViewHolder> implements Filterable {
    private final ArrayList<ContactItem> contacts;
    /**
     * Starts as the same list object as contacts and is only ever replaced, never edited.
     */
    private ArrayList<ContactItem> shown;
    private final OnItemClickListener listener;

    public ContactListAdapter(ArrayList<ContactItem> contacts, OnItemClickListener listener) {
        this.contacts = contacts;
        this.shown = contacts;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ContactItem contact = shown.get(position);
        holder.name.setText(contact.getName());
        holder.phone.setText(contact.getPhone());
        // The position is captured at bind time; it stays correct because each filter result
        // redraws every row.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(position, contact));
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // constraint must be non-null because toString is called on it directly. An empty
                // query matches everyone, since contains("") is true, so clearing the search
                // restores the full list.
                String query = constraint.toString().toLowerCase(Locale.ROOT);
                ArrayList<ContactItem> found = new ArrayList<>();
                for (ContactItem contact : contacts) {
                    // Only names are lowercased: "Ann" becomes "ann" and matches "Anna", while a
                    // query "812" matches the phone "0812" as stored.
                    if (contact.getName().toLowerCase(Locale.ROOT).contains(query) || contact.getPhone().contains(query)) {
                        found.add(contact);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread, so getItemCount and onBindViewHolder never read a
                // half-swapped list.
                shown = (ArrayList<ContactItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public interface OnItemClickListener {
        void onItemClick(int position, ContactItem contact);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, phone;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            phone = itemView.findViewById(R.id.phone);
        }
    }
}
