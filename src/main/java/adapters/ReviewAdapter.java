/*
 * Reviews sit in an append-only list: each add notifies a single insertion at the end, so rows
 * already on screen keep their positions. Each row is inflated from product_review_list and bound
 * with the reviewer's name, phone, date and message.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.okegaspaymentgo.app.R;

import java.util.ArrayList;

import models.ReviewModel;

/**
 * The rows of the product reviews sheet. Pages are appended as they arrive.
 */
public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ViewHolder> {
    private final ArrayList<ReviewModel> reviews = new ArrayList<>();

    public void add(ReviewModel review) {
        reviews.add(review);
        // The new row's index is the last one; the third review added gives size 3 and position 2.
        // Notifying only that insertion leaves earlier rows bound.
        notifyItemInserted(reviews.size() - 1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.product_review_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ReviewModel review = reviews.get(position);
        // The first row has no divider above it. Holders are recycled, so visibility is set both
        // ways on every bind.
        holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        // The signed-in account's own review is marked
        holder.name.setText(review.isUser()
                ? holder.itemView.getContext().getString(R.string.your_name).replace("{NAME}", review.getName())
                : review.getName());
        holder.phone.setText(review.getPhone());
        holder.date.setText(review.getDate());
        holder.message.setText(review.getMessage());
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final View divider;
        final TextView name, phone, date, message;

        ViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.divider);
            name = itemView.findViewById(R.id.name);
            phone = itemView.findViewById(R.id.phone);
            date = itemView.findViewById(R.id.date);
            message = itemView.findViewById(R.id.message);
        }
    }
}
