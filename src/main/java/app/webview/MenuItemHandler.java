package app.webview;

import android.app.Activity;
import android.content.Intent;

import com.w38s.DepositActivityV2;
import com.w38s.HomeActivity;
import com.w38s.SettingsActivity;
import com.w38s.TransactionsActivity;

import app.checkout.BottomSheetMenuDialog;
import app.checkout.EditPinDialog;
import app.core.AppSession;
import models.MenuItem;

/**
 * Opens a menu entry by its action, the kinds the server's menus send: a screen of the app, a
 * product's order screen (value = product id), a URL, or "more", whose items open in a sheet
 * that keeps the menu's selectable flag.
 */
public abstract class MenuItemHandler {

    public static void open(Activity activity, boolean selectable, MenuItem item) {
        AppSession session = AppSession.getInstance(activity);
        switch (item.getAction()) {
            case "home":
                // On the home screen its own entry has nothing to open.
                if (!(activity instanceof HomeActivity)) activity.startActivity(session.createHomeIntent());
                break;
            case "deposit":
                activity.startActivity(new Intent(activity, DepositActivityV2.class));
                break;
            case "transactions":
                activity.startActivity(new Intent(activity, TransactionsActivity.class));
                break;
            case "settings":
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                break;
            case "edit_pin":
                // The edit-PIN dialog has the code sent before the edit screen opens.
                new EditPinDialog(activity).show();
                break;
            case "product":
                activity.startActivity(session.getOrderIntent().putExtra("product_id", item.getValue()));
                break;
            case "url":
                session.openUrl(session.resolveUrl(item.getValue()));
                break;
            case "more":
                new BottomSheetMenuDialog.Builder(activity, item.getName(), item.getItems(), selectable).create().show();
                break;
        }
    }
}
