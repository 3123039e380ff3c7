/*
 * Handles taps in the grid of a BottomSheetMenuDialog by closing the sheet and passing the tapped
 * item, the Builder's activity and its selectable flag to MenuItemHandler. Long presses do
 * nothing.
 */
package app.checkout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.webview.MenuItemHandler;

import app.adapter.MenuAdapter;

class MenuClickListener implements MenuAdapter.OnItemClickListener{
    
    final BottomSheetDialog dialog;
    final BottomSheetMenuDialog.Builder builder;
    final MenuAdapter adapter;
    final BottomSheetMenuDialog menuDialog;
    MenuClickListener(BottomSheetMenuDialog menuDialog, BottomSheetDialog dialog, BottomSheetMenuDialog.Builder builder, MenuAdapter adapter) {
        this.menuDialog = menuDialog;
        this.dialog = dialog;
        this.builder = builder;
        this.adapter = adapter;
    }
    
    @Override
    public void onItemClick(int position) {
        // The sheet is dismissed before the item is opened, so it is already closing when the
        // handler starts its work.
        dialog.dismiss();
        MenuItemHandler.open(builder.activity, builder.selectable, adapter.getItem(position));
    }

    /**
     * Long presses are deliberately ignored.
     */
    @Override
    public void onItemLongClick(int position) {
    
    }
    
}
