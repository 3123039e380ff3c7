/*
 * Checks the transaction list screen against a logged-in demo account. Eleven orders are made, the
 * list is paged, and the first row is tapped; the row's text and the details screen it opens are
 * checked.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.okegaspaymentgo.app.R;

import org.junit.Test;

import app.core.AppTestCase;

public class TransactionsActivityTest extends AppTestCase {

    @Test
    public void listTransactions() throws Exception {
        loginAs("demo", "demo123");
        // Each call makes a new order for the same product and number. The last one made is the
        // newest, and the final assertion expects it to open with id 11.
        for (int i = 0; i < 11; i++) order("101", "081234567890", "", "");
        TransactionsActivity activity = launch(TransactionsActivity.class, new Intent(app, TransactionsActivity.class));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The newest come first, ten to a page; the eleventh loads once the list is scrolled to its end.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Bringing the tenth and last loaded row into view is what triggers the fetch of the next
        // page.
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 11);

        list.scrollToPosition(0);
        // After scrolling back, the first row may not be bound until layout runs, so the holder is
        // waited for before it is read.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("Telkomsel 10.000 - 081234567890", text(row.itemView.findViewById(android.R.id.text1)));
        assertTrue(text(row.itemView.findViewById(android.R.id.text2)).endsWith("| Rp 10.500 | Diproses"));
        row.itemView.performClick();
        // Row 0 holds the newest of the eleven orders, so the tap must start the details screen
        // with id 11.
        assertEquals(11, started(TransactionDetailsActivity.class).getIntExtra("id", 0));
    }
}
