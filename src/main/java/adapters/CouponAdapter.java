package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.okegaspaymentgo.app.R;

import java.util.ArrayList;

/**
 * The coupons the server offers for an order. A coupon the order does not qualify for is shown
 * faded and cannot be picked.
 */
public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {
    private final ArrayList<Coupon> coupons = new ArrayList<>();
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public Coupon getItem(int position) {
        return coupons.get(position);
    }

    public void addCoupon(Coupon coupon) {
        coupons.add(coupon);
        notifyItemInserted(coupons.size() - 1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_coupon_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Coupon coupon = coupons.get(position);
        holder.name.setText(coupon.getName());
        holder.description.setText(coupon.getDescription());
        holder.code.setText(coupon.getCode());
        holder.itemView.setAlpha(coupon.isEnabled() ? 1f : 0.4f);
        // The listener is set once the sheet shows, so it is read at click time. Rows are only
        // appended, so the bound position stays right.
        holder.itemView.setOnClickListener(coupon.isEnabled() ? v -> listener.onItemClick(position) : null);
        holder.itemView.setClickable(coupon.isEnabled());
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, description, code;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            description = itemView.findViewById(R.id.description);
            code = itemView.findViewById(R.id.code);
        }
    }

    /** A coupon; a code typed by hand has an empty ref id. */
    public static class Coupon {
        private String code, refId, name, description;
        private boolean enabled;

        public String getCode() {
            return code;
        }

        public Coupon setCode(String code) {
            this.code = code;
            return this;
        }

        /** The server's reference of a listed coupon, sent back with the order. */
        public String getRefId() {
            return refId;
        }

        public Coupon setRefId(String refId) {
            this.refId = refId;
            return this;
        }

        public String getName() {
            return name;
        }

        public Coupon setName(String name) {
            this.name = name;
            return this;
        }

        public String getDescription() {
            return description;
        }

        public Coupon setDescription(String description) {
            this.description = description;
            return this;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public Coupon setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }
    }
}
