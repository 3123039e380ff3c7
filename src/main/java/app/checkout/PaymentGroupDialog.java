/*
 * Shows a bottom sheet for picking a payment method: an outer list of groups, each row holding an
 * inner list of PaymentMethod items. Tapping an enabled item either opens its redirect URL and
 * closes the sheet, or saves its id, marks it selected and, after a short delay, reports it to the
 * listener and closes. The session domain "reseller.example" switches three display flags
 * together. The content is built in the constructor, and the caller still has to show the dialog.
 */
package app.checkout;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppSession;
import data.PaymentMethod;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;
import com.okegaspaymentgo.app.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.theme.ThemeUtils;

/**
 * BottomSheetDialog for selecting a payment method from grouped lists.
 */
public class PaymentGroupDialog extends BottomSheetDialog {

    Activity activity;
    String title;
    /**
     * Raw list whose elements are cast to PaymentMethod.PaymentGroup when bound; any other element
     * type throws ClassCastException.
     */
    ArrayList groups;
    OnPaymentSelectedListener listener;
    boolean showTitle;
    boolean showStatusIcons;
    boolean flatGroupTitles;

    public PaymentGroupDialog(Activity activity, String title, ArrayList groups, OnPaymentSelectedListener listener) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.groups = groups;
        this.listener = listener;
        // The domain check is an exact, case-sensitive match.
        if (AppSession.getInstance(activity).getDomain().equals("reseller.example")) {
            this.showTitle = false;
            this.flatGroupTitles = true;
            this.showStatusIcons = true;
        } else {
            this.showTitle = true;
            this.flatGroupTitles = false;
            this.showStatusIcons = false;
        }
        // Runs after the flags are set, since setUpContent reads showTitle.
        setUpContent();
    }

    private void setUpContent() {
        View content = View.inflate(activity, R.layout.payment_group_dialog, null);
        // When showTitle is false the title view is removed from layout, so the title argument is
        // ignored.
        if (!showTitle) {
            content.findViewById(R.id.title).setVisibility(View.GONE);
        } else {
            ((TextView) content.findViewById(R.id.title)).setText(title);
        }

        RecyclerView groupRecyclerView = content.findViewById(R.id.recyclerView);
        groupRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        groupRecyclerView.setItemAnimator(new DefaultItemAnimator());
        groupRecyclerView.setAdapter(new GroupAdapter(this));

        super.setContentView(content);
        // On show, the peek height is set to the content's height so the sheet opens to its
        // content, and the close button is wired to dismiss the sheet.
        super.setOnShowListener(dialogInterface -> {
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
            FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).setPeekHeight(content.getHeight());
            }
            content.findViewById(R.id.dialogCloseButton).setOnClickListener(v -> bottomSheetDialog.dismiss());
        });
    }

    /**
     * Listener interface for payment selection.
     */
    public interface OnPaymentSelectedListener {
        /**
         * Receives the tapped PaymentMethod after it has been marked selected and its id saved; it
         * is not called for items that have a redirect URL.
         */
        void onPaymentSelected(PaymentMethod payment);
    }

    /**
     * Adapter for payment groups (each group has a title and a list of payments).
     */
    private static class GroupAdapter extends RecyclerView.Adapter {
        PaymentGroupDialog dialog;

        public GroupAdapter(PaymentGroupDialog dialog) {
            this.dialog = dialog;
        }

        /**
         * The index comes from holder.getBindingAdapterPosition(), not from the position argument. A group with an empty
         * title hides its title card but still lists its payments; a null title would throw.
         */
        public void bindGroup(GroupViewHolder holder, int position) {
            int pos = holder.getBindingAdapterPosition();
            PaymentMethod.PaymentGroup group = (PaymentMethod.PaymentGroup) dialog.groups.get(pos);

            if (group.getTitle().isEmpty()) {
                holder.card.setVisibility(View.GONE);
            } else {
                holder.card.setVisibility(View.VISIBLE);
                holder.titleText.setText(group.getTitle());

                // This styling is only ever applied, never undone, which holds because
                // flatGroupTitles is fixed per dialog, so every recycled card gets the same look.
                if (dialog.flatGroupTitles) {
                    holder.card.setCardBackgroundColor(Color.TRANSPARENT);
                    holder.card.setContentPadding(0,
                            holder.card.getContentPaddingTop(), 0,
                            holder.card.getContentPaddingBottom());
                }
            }

            // groupList already is the view with this id, and View.findViewById returns the view
            // itself on a match, so this yields the same RecyclerView.
            RecyclerView recyclerView = holder.groupList.findViewById(R.id.recyclerView);
            // A new layout manager and adapter are set on every bind, so a recycled group row
            // rebuilds its inner list for the new group.
            recyclerView.setLayoutManager(new LinearLayoutManager(dialog.activity));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(new PaymentItemAdapter(dialog, group.getPayments()));
        }

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GroupViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.payment_group_dialog_group, parent, false));
        }

        @Override
        public int getItemCount() {
            // The count comes straight from the dialog's list; an empty list leaves the sheet with
            // no group rows.
            return dialog.groups.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGroup((GroupViewHolder) holder, position);
        }

        static class GroupViewHolder extends RecyclerView.ViewHolder {
            MaterialCardView card;
            TextView titleText;
            RecyclerView groupList;

            GroupViewHolder(View itemView) {
                super(itemView);
                card = itemView.findViewById(R.id.titleLayout);
                titleText = itemView.findViewById(R.id.title);
                groupList = itemView.findViewById(R.id.recyclerView);
            }
        }
    }

    /**
     * Adapter for payment items within a group.
     */
    private static class PaymentItemAdapter extends RecyclerView.Adapter {
        /**
         * Items with id "balance" use the balance layout. Both layouts go through the same
         * bindItem and holder, so each layout must provide the five view ids the holder looks up.
         */
        final int viewTypeBalance = 1;
        final int viewTypeItem = 2;

        PaymentGroupDialog dialog;
        ArrayList payments;

        public PaymentItemAdapter(PaymentGroupDialog dialog, ArrayList payments) {
            this.dialog = dialog;
            this.payments = payments;
        }

        public void bindItem(PaymentItemViewHolder holder, int position) {
            // Holders are recycled, so every branch below sets each view property it touches,
            // overwriting whatever a previous payment left.
            int pos = holder.getBindingAdapterPosition();
            PaymentMethod payment = (PaymentMethod) payments.get(pos);

            if (!payment.getImageUrl().isEmpty()) {
                Picasso.get()
                        .load(payment.getImageUrl())
                        .error(R.drawable.image_broken)
                        .into(holder.logo);
            } else {
                // A load started for the row's earlier payment would overwrite the icon later.
                Picasso.get().cancelRequest(holder.logo);
                holder.logo.setImageResource(R.mipmap.ic_launcher);
            }

            holder.nameText.setText(payment.getName());
            holder.descriptionText.setText(payment.getDescription());
            holder.divider.setVisibility(View.VISIBLE);

            // Enabled rows restore the default colors and clear the logo tint that a disabled row
            // may have left on this holder.
            if (payment.isEnabled()) {
                holder.nameText.setTextColor(ThemeUtils.resolveColor(holder.nameText.getContext(), R.attr.colorOnSurface, Color.BLACK));
                holder.logo.setImageTintList(null);
                holder.descriptionText.setTextColor(holder.descriptionText.getContext().getResources().getColor(R.color.black));

                holder.itemView.setClickable(true);
                holder.itemView.setEnabled(true);
                holder.itemView.setOnClickListener(v -> {
                    // A non-empty redirect URL takes priority: the app session opens it and the
                    // sheet closes, while neither the listener nor the saved preference is
                    // touched.
                    String redirectUrl = payment.getRedirectUrl();
                    if (redirectUrl != null && !redirectUrl.isEmpty()) {
                        AppSession.getInstance(holder.itemView.getContext()).openUrl(redirectUrl);
                        dialog.dismiss();
                        return;
                    }

                    // apply() writes the preference asynchronously, so the click is not blocked on
                    // disk.
                    AppSession.getInstance(holder.itemView.getContext())
                            .getPreferences()
                            .edit()
                            .putString("last_selected_payment_id", payment.getId())
                            .apply();
                    payment.setSelected(true);
                    // Rebinding this row shows the selected tint on its status icon, when status
                    // icons are shown, before the sheet closes.
                    notifyItemChanged(holder.getBindingAdapterPosition());

                    // The 180 ms delay leaves the selected state visible briefly. Handler() binds
                    // to the calling thread's looper, which is the main thread for click
                    // callbacks.
                    new Handler().postDelayed(() -> {
                        // A second tap in the delay finds the dialog already closed by the first.
                        if (!dialog.isShowing()) return;
                        dialog.listener.onPaymentSelected(payment);
                        dialog.dismiss();
                    }, 180);
                });
            } else {
                // Disabled rows are grayed with a fixed light gray on text and logo tint, and they
                // lose their click listener so taps do nothing.
                holder.nameText.setTextColor(Color.parseColor("#CCCCCC"));
                holder.logo.setImageTintList(ColorStateList.valueOf(Color.parseColor("#CCCCCC")));
                holder.descriptionText.setTextColor(Color.parseColor("#CCCCCC"));

                holder.itemView.setClickable(false);
                holder.itemView.setEnabled(false);
                holder.itemView.setOnClickListener(null);
            }

            // The selection icon is tinted colorPrimary when the payment is selected and gray
            // otherwise; with the flag off, the icon is hidden entirely.
            if (dialog.showStatusIcons) {
                if (payment.isSelected()) {
                    holder.selectedIcon.setImageTintList(
                            ColorStateList.valueOf(dialog.activity.getResources().getColor(R.color.colorPrimary)));
                } else {
                    holder.selectedIcon.setImageTintList(
                            ColorStateList.valueOf(dialog.activity.getResources().getColor(R.color.gray)));
                }
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public PaymentItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType comes from getItemViewType; any value other than viewTypeBalance gets the
            // regular item layout.
            int layoutRes = (viewType == viewTypeBalance)
                    ? R.layout.payment_group_dialog_item_balance
                    : R.layout.payment_group_dialog_item;
            return new PaymentItemViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(layoutRes, parent, false));
        }

        @Override
        public int getItemCount() {
            return payments.size();
        }

        @Override
        public int getItemViewType(int position) {
            PaymentMethod payment = (PaymentMethod) payments.get(position);
            return payment.getId().equals("balance") ? viewTypeBalance : viewTypeItem;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((PaymentItemViewHolder) holder, position);
        }

        static class PaymentItemViewHolder extends RecyclerView.ViewHolder {
            ImageView logo;
            TextView nameText;
            TextView descriptionText;
            View divider;
            ImageView selectedIcon;

            PaymentItemViewHolder(View itemView) {
                super(itemView);
                logo = itemView.findViewById(R.id.paymentLogo);
                nameText = itemView.findViewById(R.id.paymentName);
                descriptionText = itemView.findViewById(R.id.description);
                divider = itemView.findViewById(R.id.divider);
                selectedIcon = itemView.findViewById(R.id.icon2);
            }
        }
    }
}
