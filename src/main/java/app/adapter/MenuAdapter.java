package app.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.okegaspaymentgo.app.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.core.AppSession;
import models.MenuItem;

/**
 * Menu entries as tiles: the icon over the name. In a selectable menu (a navigation bar) the
 * tile at the selected position is marked as the screen being shown. Clicks go to the listener,
 * long clicks only when the menu takes them.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {
    private final ArrayList<MenuItem> items;
    private final int selected;
    private final boolean selectable, longClickable;
    private OnItemClickListener listener;

    public MenuAdapter(ArrayList<MenuItem> items, int selected, boolean selectable, boolean longClickable) {
        this.items = items;
        this.selected = selected;
        this.selectable = selectable;
        this.longClickable = longClickable;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public MenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MenuItem item = items.get(position);
        holder.name.setText(item.getName());
        boolean marked = selectable && position == selected;
        holder.name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), marked ? R.color.colorPrimary : R.color.black));
        holder.name.setTypeface(null, marked ? Typeface.BOLD : Typeface.NORMAL);
        // Picasso refuses an empty path, and the app's own entries may have no icon.
        if (item.getImage().isEmpty()) holder.image.setImageResource(R.drawable.image_default);
        else Picasso.get().load(AppSession.getInstance(holder.itemView.getContext()).resolveUrl(item.getImage()))
                .error(R.drawable.image_broken).into(holder.image);
        // Before a listener is set (the menu sheet sets it on show) taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(holder.getBindingAdapterPosition());
        });
        if (longClickable) holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) listener.onItemLongClick(holder.getBindingAdapterPosition());
            return listener != null;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
        }
    }
}
