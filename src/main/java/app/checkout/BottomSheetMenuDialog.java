/*
 * Shows a titled menu as a four-column grid inside a bottom-sheet dialog, built through the nested
 * Builder, whose create() is the only way to reach the private constructor. The constructor
 * inflates the layout, fills the grid from the Builder's items and sets it as content. When the
 * dialog appears, the sheet's peek height is set to the content's height and item clicks are
 * handed to a MenuClickListener that also gets the Builder.
 */
package app.checkout;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.okegaspaymentgo.app.R;

import java.util.ArrayList;

import app.adapter.MenuAdapter;

public class BottomSheetMenuDialog extends BottomSheetDialog {
    
    private BottomSheetMenuDialog(final Builder builder) {
        super(builder.activity);
        final View view = View.inflate(builder.activity, R.layout.bottom_sheet_dialog_menu, null);
        // The title must not be null, since isEmpty is called on it; an empty title hides the
        // title view instead of showing a blank line.
        if (!builder.title.isEmpty())
            ((TextView) view.findViewById(R.id.title)).setText(builder.title);
        else
            view.findViewById(R.id.title).setVisibility(View.GONE);
        
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        MenuAdapter adapter = new MenuAdapter(builder.items, 0, builder.selectable, false);
        recyclerView.setLayoutManager(new GridLayoutManager(builder.activity, 4));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        super.setContentView(view);
        super.setOnShowListener((dialogInterface) -> {
            BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                // Peek height is read from the inflated view once the dialog is showing and the
                // view has been measured, so the sheet opens tall enough for the whole menu.
                BottomSheetBehavior.from(bottomSheet).setPeekHeight(view.getHeight());
            }
            // Click handling is attached only when the dialog shows, and gets the showing dialog
            // instance so a click can dismiss it.
            adapter.setOnItemClickListener(new MenuClickListener(this, dialog, builder, adapter));
        });
    }
    
    /**
     * Holds the arguments the private constructor reads; activity and selectable are
     * package-visible because MenuClickListener reads them from the Builder.
     */
    public static class Builder {
        
        private final String title;
        private final ArrayList items;
        final boolean selectable;
        final Activity activity;
        
        public Builder(Activity activity, String title, ArrayList items, boolean selectable) {
            this.activity = activity;
            this.title = title;
            this.items = items;
            this.selectable = selectable;
        }
        
        public BottomSheetMenuDialog create() {
            return new BottomSheetMenuDialog(this);
        }
    }
}
