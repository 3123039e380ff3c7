/*
 * Checks the home screen built from what startup stored: the header, the four menus and where each
 * tile leads, the "more" sheet for extra top entries, and the extras a notification brings through
 * startup. home() signs in as demo and launches HomeActivity with the given intent. click() idles
 * before and after a tap and returns the next started intent, or null when the tap only opens a
 * dialog or does nothing.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.okegaspaymentgo.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.checkout.BottomSheetMenuDialog;
import app.checkout.HelpWebDialog;
import app.core.AppTestCase;

public class HomeActivityTest extends AppTestCase {

    private HomeActivity home(Intent intent) throws Exception {
        startAsDemo();
        return launch(HomeActivity.class, intent.setClass(app, HomeActivity.class));
    }

    /** Clicks a menu tile and returns the activity it opened, or null. */
    private Intent click(RecyclerView menu, int position) {
        // Idling first lets the adapter bind the holder, which would otherwise be null.
        idle();
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling after the tap lets a start or a dialog caused by the click come through.
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static String name(RecyclerView menu, int position) {
        return text(menu.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.name));
    }

    /** What startup stored: the header and the menus, each entry opening by its kind. */
    @Test
    public void home() throws Exception {
        HomeActivity home = home(new Intent());
        assertEquals("Demo Pengguna", text(home.findViewById(R.id.name)));
        assertEquals("Rp 500.000", text(home.findViewById(R.id.balance)));
        // A bitmap background shows the header image was loaded.
        assertTrue(home.findViewById(R.id.header).getBackground() instanceof BitmapDrawable);

        RecyclerView top = home.findViewById(R.id.topMenu), products = home.findViewById(R.id.productMenu);
        RecyclerView account = home.findViewById(R.id.accountMenu), bottom = home.findViewById(R.id.bottomMenu);
        // Top positions 0 and 1 open the deposit and transaction screens.
        assertEquals(DepositActivityV2.class.getName(), click(top, 0).getComponent().getClassName());
        assertEquals(TransactionsActivity.class.getName(), click(top, 1).getComponent().getClassName());
        // demo has no PIN yet: the edit-PIN dialog creates one
        assertNull(click(top, 2));
        assertEquals("Buat PIN", text(ShadowDialog.getLatestDialog().findViewById(R.id.title)));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(SettingsActivity.class.getName(), click(account, 1).getComponent().getClassName());
        assertEquals("Produk", text(home.findViewById(R.id.productTitle)));
        Intent order = click(products, 0);
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        // A product tile passes its product's id in the product_id extra.
        assertEquals("pulsa", order.getStringExtra("product_id"));
        // The bottom bar: home is this screen, help is a page of the server.
        assertEquals("Beranda", name(bottom, 0));
        // The home entry starts nothing, since this screen is home.
        assertNull(click(bottom, 0));
        Intent page = click(bottom, 2);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The help entry opens page/tos under the base URL with ACTION_VIEW.
        assertEquals(server.baseUrl() + "page/tos", page.getDataString());
    }

    /** Entries past the top row go behind "more": a titled sheet whose click closes it and opens the entry. */
    @Test
    public void moreSheet() throws Exception {
        HomeActivity home = home(new Intent());
        RecyclerView top = home.findViewById(R.id.topMenu);
        // Three entries plus "more" make four tiles in the top row.
        assertEquals(4, top.getAdapter().getItemCount());
        assertEquals(home.getString(R.string.more), name(top, 3));
        assertNull(click(top, 3));
        Dialog sheet = shown(BottomSheetMenuDialog.class);
        assertEquals(home.getString(R.string.more), text(sheet.findViewById(R.id.title)));
        RecyclerView grid = sheet.findViewById(R.id.recyclerView);
        // Two entries move into the sheet; tapping one opens it and closes the sheet.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Kebijakan Privasi", name(grid, 1));
        assertEquals(SettingsActivity.class.getName(), click(grid, 0).getComponent().getClassName());
        assertFalse(sheet.isShowing());
    }

    /** What a notification carried through startup: a popup text, a web page, a page in a sheet. */
    @Test
    public void startupExtras() throws Exception {
        // One intent carries all three extras, so each kind must be handled alongside the others.
        home(new Intent().putExtra("startup", true).putExtra("popup", "Promo hari ini")
                .putExtra("webview", "page/tos").putExtra("popup_webview", "page/privacy-policy"));
        idle();
        // Each shown dialog is counted by kind; a sheet is known by the app's name as its title.
        int alerts = 0, helps = 0, sheets = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                alerts++;
                assertEquals("Promo hari ini", text(dialog.findViewById(android.R.id.message)));
            } else if (dialog instanceof HelpWebDialog) helps++;
            else if (text(dialog.findViewById(R.id.title)).equals(app.getString(R.string.app_name))) sheets++;
        }
        // Joining the three counts into one string makes a failure show all of them at once.
        assertEquals("1 1 1", alerts + " " + helps + " " + sheets);
    }
}
