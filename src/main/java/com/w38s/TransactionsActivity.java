/*
 * Lists the account's transactions page by page: loadPage asks the server for the next page
 * through ApiClient, appends the rows to the shared transactions list and has the adapter redraw
 * from that list. The scroll listener calls loadPage whenever the list reaches its bottom, and
 * onCreate calls it once for the first page. The fields page, pages and loading are shared by both
 * callers and decide whether a request goes out.
 */
package com.w38s;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.okegaspaymentgo.app.R;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.webview.ApiClient;
import util.ToastHelper;

/**
 * The account's transactions, newest first, a page at a time as the list is scrolled to its end.
 * A row opens the transaction's details.
 */
public class TransactionsActivity extends BaseActivity {
    private final ArrayList<JSONObject> transactions = new ArrayList<>();
    private RecyclerView recyclerView;
    private View progressBar;
    /**
     * page counts the pages loaded so far; pages starts at 1 so the first call passes the guard
     * before the server's total is known.
     */
    private int page, pages = 1;
    /**
     * Set before each request and cleared in both callbacks, so repeated scroll events start only
     * one request at a time.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactions_activity);
        setTitle(R.string.transactions);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new Adapter());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // Without room left to scroll down, the next page is asked for; loadPage drops the
                // call while loading or after the last page.
                if (!view.canScrollVertically(1)) loadPage();
            }
        });
        loadPage();
    }

    /** Loads the next page, if there is one and none is loading. A failed page is asked for again next time. */
    private void loadPage() {
        if (loading || page >= pages) return;
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = appUtils.getParams();
        // page counts loaded pages, so page + 1 is the next one: after the first page page is 1
        // and "2" is sent.
        params.put("requests[transactions][page]", String.valueOf(page + 1));
        new ApiClient(this).request(appUtils.getUrl("get"), params, new ApiClient.ApiCallback() {
            @Override
            public void onError(String error) {
                loading = false;
                progressBar.setVisibility(View.GONE);
                ToastHelper.makeToast(context, error, Toast.LENGTH_LONG, ToastHelper.ERROR).show();
            }

            @Override
            public void onSuccess(String response) {
                loading = false;
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(response);
                    // On a top-level success the result is nested under "transactions"; otherwise
                    // the whole response is checked, its success is false and its own message is
                    // shown.
                    JSONObject section = json.getBoolean("success") ? json.getJSONObject("transactions") : json;
                    if (!section.getBoolean("success")) {
                        ToastHelper.makeToast(context, section.getString("message"), Toast.LENGTH_LONG, ToastHelper.ERROR).show();
                        return;
                    }
                    // page only advances here, so a failed or rejected page is requested again on
                    // the next call; pages is replaced by the server's total each time.
                    page++;
                    pages = section.getInt("pages");
                    JSONArray results = section.getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) transactions.add(results.getJSONObject(i));
                    recyclerView.getAdapter().notifyDataSetChanged();
                    // The empty view only shows once a successful load leaves the list with no
                    // rows.
                    findViewById(R.id.empty).setVisibility(transactions.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    ToastHelper.makeToast(context, e.getMessage(), Toast.LENGTH_LONG, ToastHelper.ERROR).show();
                }
            }
        });
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            JSONObject transaction = transactions.get(position);
            // The row names the customer_id, or the phone number when customer_id is missing or
            // empty.
            String target = transaction.optString("customer_id").isEmpty() ? transaction.optString("phone") : transaction.optString("customer_id");
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(transaction.optString("voucher_name") + " - " + target);
            ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(transaction.optString("date") + " | "
                    + transaction.optString("payment_amount_str") + " | " + transaction.optString("status_str"));
            // optInt gives 0 when the row has no usable id, and that 0 is still passed on.
            holder.itemView.setOnClickListener(v -> startActivity(new Intent(context, TransactionDetailsActivity.class)
                    .putExtra("id", transaction.optInt("id"))));
        }

        @Override
        public int getItemCount() {
            return transactions.size();
        }
    }
}
