/*
 * Shows a bottom sheet of choices described by a config JSON and submits the one the user picks
 * for a given transaction. showDialog fills ProductChoicesAdapter from the config items, where
 * taps toggle a single selection. It wires confirm to submitSelection, which posts the transaction
 * and item ids to the config URL. PurchaseCallback then opens the transaction details, opens a
 * redirect URL, shows a server message, or resubmits after five seconds. The progressDialog field
 * is shared state: submitSelection creates it, and replies that arrive after dismissProgress nulls
 * it are ignored. showDialog must run before any reply, since the finishing branches dismiss the
 * dialog field.
 */
package app.checkout;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.okegaspaymentgo.app.R;
import com.w38s.TransactionDetailsActivity;

import app.webview.ApiClient;
import app.webview.ApiClient.ApiCallback;
import util.ToastHelper;

import app.core.AppSession;

import progress.ProgressDialog;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductChoicesDialog {

    /**
     * Created lazily on the first submit and kept through resubmits. Null means nothing has been
     * submitted yet or dismissProgress has run.
     */
    ProgressDialog progressDialog;
    BottomSheetDialog dialog;
    final Activity activity;
    private final JSONObject config;
    /**
     * Sent with each submission as transaction_id.
     */
    private final int transactionId;


    public ProductChoicesDialog(Activity activity, int transactionId, JSONObject config) {
        this.activity = activity;
        this.transactionId = transactionId;
        this.config = config;
    }

    /**
     * The progress dialog is reused across calls and shown only when hidden, so a resubmit leaves
     * the visible dialog untouched. The same url and item go into the callback so it can resubmit
     * them unchanged.
     */
    final void submitSelection(String url, ProductChoicesAdapter.ChoiceItem item) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog.ProgressDialogBuilder(activity)
                    .setMessage(activity.getString(R.string.processing))
                    .setCancelable(false)
                    .build();
        }
        if (!progressDialog.isShowing()) progressDialog.show();

        AppSession session = AppSession.getInstance(activity);
        Map<String, String> params = session.getParams();
        params.put("transaction_id", String.valueOf(transactionId));
        params.put("id", item.getId());
        new ApiClient(activity).request(url, params, new PurchaseCallback(this, session, url, item));
    }

    /**
     * Falls back to a fixed label when config has no button object or no show_list string inside
     * it.
     */
    public String getShowListText() {
        try {
            return config.getJSONObject("button").getString("show_list");
        } catch (JSONException e) {
            return "TAMPILKAN DAFTAR";
        }
    }

    /**
     * True from the first submit until dismissProgress clears the field. onError and the finishing
     * branches dismiss the dialog without clearing it, so this stays true after them.
     */
    public boolean isProgressShowing() {
        return progressDialog != null;
    }

    /**
     * Each config read up to the button labels can throw JSONException out of this method before
     * the sheet exists. These are the items with id, name, description and price strings, the
     * title, and button.order_negative and order_positive. Returns this for chaining.
     */
    public ProductChoicesDialog showDialog() throws JSONException {
        View dialogView = View.inflate(activity, R.layout.product_choices_dialog, null);
        RecyclerView recyclerView = dialogView.findViewById(R.id.recyclerView);
        ProductChoicesAdapter adapter = new ProductChoicesAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Taps go straight to the adapter's own selectItem. The listener is set before the items
        // are added, so each bound row gets a click handler.
        adapter.setItemSelectListener(adapter::selectItem);

        JSONArray items = config.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject itemObj = items.getJSONObject(i);
            ProductChoicesAdapter.ChoiceItem item = new ProductChoicesAdapter.ChoiceItem();
            item.setId(itemObj.getString("id"));
            item.setName(itemObj.getString("name"));
            item.setDescription(itemObj.getString("description"));
            item.setPrice(itemObj.getString("price"));
            adapter.addItem(item);
        }

        TextView titleView = dialogView.findViewById(R.id.title);
        titleView.setText(config.getString("title"));
        // The message is optional and rendered as HTML. The two-argument fromHtml exists from API
        // 24 (N).
        if (config.has("message") && !config.getString("message").isEmpty()) {
            TextView msgView = dialogView.findViewById(R.id.message);
            msgView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? Html.fromHtml(config.getString("message"), Html.FROM_HTML_MODE_LEGACY)
                    : Html.fromHtml(config.getString("message"))
            );
            msgView.setVisibility(View.VISIBLE);
        }
        MaterialButton cancelButton = dialogView.findViewById(R.id.sButton2);
        cancelButton.setText(config.getJSONObject("button").getString("order_negative"));
        MaterialButton confirmButton = dialogView.findViewById(R.id.sButton1);
        confirmButton.setText(config.getJSONObject("button").getString("order_positive"));

        dialog = new BottomSheetDialog(activity);
        dialog.setContentView(dialogView);
        dialog.setOnShowListener(dInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dInterface;
            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).setPeekHeight(dialogView.getHeight());
            }
            cancelButton.setOnClickListener(view -> dialog.dismiss());
            // The buttons are wired only when the sheet is shown. A missing url toasts the
            // exception text and leaves confirm without this listener, while cancel still closes
            // the sheet.
            try {
                String url = config.getString("url");
                confirmButton.setOnClickListener(view -> {
                    ProductChoicesAdapter.ChoiceItem item = adapter.getSelectedItem();
                    if (item == null) {
                        ToastHelper.makeToast(activity, "Silakan pilih item terlebih dahulu!", Toast.LENGTH_SHORT, ToastHelper.ERROR)
                                .show();
                    } else {
                        submitSelection(url, item);
                    }
                });
            } catch (JSONException e) {
                ToastHelper.makeToast(activity, e.getMessage(), Toast.LENGTH_SHORT, ToastHelper.ERROR)
                        .show();
            }
        });
        dialog.show();

        return this;
    }

    /**
     * Clearing the field stops pending replies from acting: they find it null and drop their
     * result. A resubmit that is already scheduled still runs submitSelection, which creates a new
     * progress dialog.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * Single-selection list where the state lives in the items. Each ChoiceItem carries its
     * selected flag, and the adapter scans for it instead of storing a position. items holds only
     * ChoiceItem objects, which are cast on each read.
     */
    static class ProductChoicesAdapter extends RecyclerView.Adapter {

        ArrayList items = new ArrayList<>();
        ItemSelectListener listener;

        public void addItem(ChoiceItem item) {
            items.add(item);
            notifyItemInserted(items.size() - 1);
        }

        /**
         * Returns the first selected item, or null when none is selected. selectItem keeps at most
         * one selected.
         */
        public ChoiceItem getSelectedItem() {
            for (int i=0; i<items.size(); i++) {
                ChoiceItem item = (ChoiceItem) items.get(i);
                if (item.isSelected()) return item;
            }
            return null;
        }

        /**
         * Clears each selected item and remembers the last one cleared, then selects position
         * unless it was the one just cleared, so tapping the selected row deselects it. Example:
         * with row 2 selected, tapping row 0 clears 2 and selects 0, while tapping row 2 clears
         * it, itemPos equals 2, and nothing stays selected. With nothing selected, itemPos stays
         * Integer.MAX_VALUE, which no position equals.
         */
        public void selectItem(int position) {
            int itemPos = Integer.MAX_VALUE;

            // Unselect last selected item
            for (int i=0; i<items.size(); i++) {
                ChoiceItem item = (ChoiceItem) items.get(i);
                if (item.isSelected()) {
                    item.setSelected(false);
                    items.set(i, item);
                    // notifyItemChanged makes the RecyclerView rebind the row, which is how
                    // bindItem redraws its stroke and body.
                    notifyItemChanged(i); itemPos = i;
                }
            }

            if (itemPos != position) {
                // Select new item
                ChoiceItem item = (ChoiceItem) items.get(position);
                item.setSelected(true);
                items.set(position, item);
                notifyItemChanged(position);
            }
        }

        /**
         * Selection drives the look. A selected row uses the primary color and shows its
         * description as HTML in the body if it has one. Other rows use gray and collapse the
         * body, clearing any text left in a reused holder. The same color tints the icon and
         * divider. itemView must be a MaterialCardView, as the cast requires.
         */
        public void bindItem(ChoiceViewHolder holder, int position) {
            ChoiceItem item = (ChoiceItem) items.get(position);
            holder.nameView.setText(item.getName());
            holder.priceView.setText(item.getPrice());
            MaterialCardView card = (MaterialCardView) holder.itemView;
            int color;
            if (item.isSelected()) {
                color = holder.itemView.getContext().getResources().getColor(R.color.colorPrimary);
                card.setStrokeColor(color);
                if (item.getDescription() != null && !item.getDescription().isEmpty()) {
                    holder.descriptionView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            ? Html.fromHtml(item.getDescription(), Html.FROM_HTML_MODE_LEGACY)
                            : Html.fromHtml(item.getDescription()));
                    holder.bodyLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.descriptionView.setText("");
                    holder.bodyLayout.setVisibility(View.GONE);
                }
            } else {
                color = holder.itemView.getContext().getResources().getColor(R.color.gray);
                card.setStrokeColor(color);
                holder.descriptionView.setText("");
                holder.bodyLayout.setVisibility(View.GONE);
            }
            holder.iconView.setImageTintList(ColorStateList.valueOf(color));
            holder.dividerView.setBackgroundColor(color);
            if (this.listener != null) {
                // The handler captures the bound position. Items are only appended, so a row's
                // position does not change after it is bound.
                holder.itemView.setOnClickListener(view -> this.listener.onItemClick(position));
            }
        }

        interface ItemSelectListener {
            void onItemClick(int position);
        }
        
        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            bindItem((ChoiceViewHolder) holder, i);
        }

        @Override
        public ChoiceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated with the parent for layout params but not attached, since RecyclerView
            // attaches the view itself.
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.product_choices_list_item, viewGroup, false);
            return new ChoiceViewHolder(itemView);
        }

        public void setItemSelectListener(ItemSelectListener listener) {
            this.listener = listener;
        }


        /**
         * Looks up the row's views once per holder, so binding does not search the view tree
         * again.
         */
        static class ChoiceViewHolder extends RecyclerView.ViewHolder {

            private final TextView nameView;
            private final TextView priceView;
            private final ImageView iconView;
            private final LinearLayout bodyLayout;
            private final View dividerView;
            private final TextView descriptionView;

            ChoiceViewHolder(View itemView) {
                super(itemView);
                this.nameView = itemView.findViewById(R.id.name);
                this.priceView = itemView.findViewById(R.id.price);
                this.iconView = itemView.findViewById(R.id.icon);
                this.bodyLayout = itemView.findViewById(R.id.body);
                this.dividerView = itemView.findViewById(R.id.divider);
                this.descriptionView = itemView.findViewById(R.id.description);
            }
        }


        /**
         * Plain holder for one choice. Every field comes from a config string, and selected is the
         * only selection state the adapter keeps.
         */
        static class ChoiceItem {

            private String id;
            private String name;
            private String price;
            private String description;
            private boolean selected;


            public String getDescription() {
                return description;
            }

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getPrice() {
                return price;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }

        }
    }


    /**
     * Handles the reply to one submission. It keeps url and item to resubmit the same choice and
     * checks owner.progressDialog on each reply to tell whether dismissProgress has run.
     */
    class PurchaseCallback implements ApiCallback {

        final ProductChoicesDialog owner;
        final String url;
        final ProductChoicesAdapter.ChoiceItem item;
        final AppSession session;

        PurchaseCallback(ProductChoicesDialog owner, AppSession session, String url, ProductChoicesAdapter.ChoiceItem item) {
            this.owner = owner;
            this.session = session;
            this.url = url;
            this.item = item;
        }

        @Override
        public void onError(String message) {
            // As in onSuccess, a null progress means dismissProgress has run and the error is
            // dropped. Otherwise it is dismissed but not cleared, and the choices sheet stays open
            // for another attempt.
            if (owner.progressDialog != null) {
                owner.progressDialog.dismiss();
                ToastHelper.makeToast(owner.activity, message, Toast.LENGTH_SHORT, ToastHelper.ERROR)
                        .show();
            }
        }

        @Override
        public void onSuccess(String json) {
            try {
                JSONObject result = new JSONObject(json);
                if (result.getBoolean("success")) {
                    String redirectUrl = result.has("redirect_url") ? result.getString("redirect_url") : "";
                    JSONArray message = result.has("message")
                            ? result.getJSONArray("message")
                            : null;
                    // The first match in this order wins: a non-zero transaction_id, a non-empty
                    // redirect_url, a message array, and otherwise a resubmit. Example:
                    // transaction_id 15 together with a redirect_url opens details for 15 and
                    // ignores the URL. Missing keys fall back to 0, empty or null. A present but
                    // non-numeric transaction_id or a non-array message throws into the catch.
                    int transactionId = result.has("transaction_id")
                            ? result.getInt("transaction_id")
                            : 0;
                    if (owner.progressDialog != null) {
                        if (transactionId != 0) {
                            // Redirect to transaction details
                            owner.progressDialog.dismiss();
                            // The finishing branches dismiss the progress without clearing the
                            // field and close the choices sheet.
                            owner.dialog.dismiss();
                            Intent intent = new Intent(owner.activity, TransactionDetailsActivity.class);
                            intent.putExtra("id", transactionId);
                            owner.activity.startActivity(intent);
                        } else if (!redirectUrl.isEmpty()) {
                            // Open the redirect URL
                            owner.progressDialog.dismiss();
                            owner.dialog.dismiss();
                            session.openUrl(redirectUrl);
                        } else if (message != null) {
                            owner.progressDialog.dismiss();
                            owner.dialog.dismiss();
                            // The message array holds the toast text at index 0 and the
                            // ToastHelper type as an int at index 1.
                            ToastHelper.makeToast(owner.activity, message.getString(0), Toast.LENGTH_SHORT, message.getInt(1))
                                    .show();
                        } else {
                            // With no result yet, the progress stays showing and the same
                            // selection is resubmitted after 5000 ms on the main looper. This
                            // repeats until a reply takes another branch or finds progressDialog
                            // null. runOnUiThread runs its body at once, since the posted task is
                            // already on the main thread.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> owner.activity.runOnUiThread(() -> {
                                 // Retry the submission after the delay
                                owner.submitSelection(url, item);
                            }), 5000);
                        }
                    }
                } else if (owner.progressDialog != null) {
                    // A failed reply closes the progress and toasts its message while the sheet
                    // stays open for another try. A missing message key throws into the catch.
                    owner.progressDialog.dismiss();
                    ToastHelper.makeToast(owner.activity, result.getString("message"), Toast.LENGTH_SHORT, ToastHelper.ERROR)
                                .show();
                }
            } catch (JSONException e) {
                if (owner.progressDialog != null) {
                    // As with every other outcome, parse errors are reported only while
                    // progressDialog is still set.
                    owner.progressDialog.dismiss();
                    ToastHelper.makeToast(owner.activity, e.getMessage(), Toast.LENGTH_SHORT, ToastHelper.ERROR)
                            .show();
                }
            }
        }
    }
}
