/*
 * Drives the deposit screen on the test server: opening it from home, paging the history,
 * formatting the amount field, checking amounts against the server's and each method's limits, and
 * creating a deposit through the payment picker and confirm sheet. Each test signs in first, then
 * open() or a home-menu tap starts the screen. open() waits for depositTerms, because the amount
 * rules and the picker read it. pick() goes through the Next button, the PaymentGroupDialog and
 * the confirm sheet in the order the screen opens them. errorShown() reads and dismisses each
 * alert, so the next case in a loop finds its own dialog.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.checkout.PaymentGroupDialog;
import app.core.AppTestCase;

import com.okegaspaymentgo.app.R;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DepositActivityV2Test extends AppTestCase {

    /** The deposit screen as the home menu's "deposit" entry starts it, once its data is in. */
    private DepositActivityV2 open() {
        DepositActivityV2 activity = show(DepositActivityV2.class, new Intent(app, DepositActivityV2.class));
        // Waiting on depositTerms rather than on a view keeps later clicks from running before the
        // server's terms have reached the screen.
        waitFor(() -> activity.depositTerms != null);
        return activity;
    }

    /** The message of the error dialog the screen shows next. */
    private String errorShown() {
        AlertDialog dialog = latestAlert();
        // Dismissing first keeps a later latestAlert() from returning this same dialog; its
        // message view can still be read afterwards.
        dialog.dismiss();
        return text(dialog.findViewById(android.R.id.message));
    }

    /** Next, then the method in the payment picker; returns the confirm sheet. */
    private Dialog pick(DepositActivityV2 activity, String method) {
        activity.findViewById(R.id.button).performClick();
        // shown() hands back the open picker, so the tap on the method's text lands in the
        // picker's own window and not in the activity.
        Dialog picker = shown(PaymentGroupDialog.class);
        clickText(picker.getWindow().getDecorView(), method);
        // The picker hands the method on 180 ms after the tap.
        idle(200);
        // Checking that the picker is closed before the last idle shows that the 200 ms wait
        // covered the 180 ms hand-off; the idle after it lets the confirm sheet open.
        assertFalse(picker.isShowing());
        idle();
        // The confirm sheet is now the latest dialog; callers press its sButton1 to confirm.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void openDepositScreen() throws Exception {
        startAsDemo();
        // Eleven deposits are one more than the ten rows of the first history page, so the
        // eleventh row can only come from the next page.
        for (int i = 0; i < 11; i++) post("deposit", "amount", "10000", "payment", "bank_bca");
        HomeActivity home = launch(HomeActivity.class, new Intent(app, HomeActivity.class));
        clickText(home.findViewById(R.id.topMenu), "Deposit");
        DepositActivityV2 activity = show(DepositActivityV2.class, nextStarted());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 10);
        // The balance stays at 500.000 after eleven deposits, so unpaid deposits do not change it.
        assertEquals("Rp 500.000", activity.balanceItem.getTitle().toString());
        // The newest deposit heads the list; its invoice is DEP plus the id padded to six digits,
        // then the method's name.
        assertEquals("DEP000011 - Bank BCA", text(list.getChildAt(0).findViewById(R.id.invoice)));
        // The rest of the history comes at the bottom of the page.
        scrollToBottom(activity.findViewById(R.id.nestedScrollView));
        waitFor(() -> list.getChildCount() == 11);
        // Pull to refresh starts the screen afresh.
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefreshLayout);
        // The refresh listener sits in the private field mListener and has no getter, so
        // reflection fetches it and onRefresh is called as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Refreshing starts a new DepositActivityV2 and finishes this one, rather than reloading
        // the list in place.
        started(DepositActivityV2.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void historyPageRetriedAfterFailure() throws Exception {
        loginAs("demo", "demo123");
        for (int i = 0; i < 11; i++) post("deposit", "amount", "10000", "payment", "bank_bca");
        DepositActivityV2 activity = open();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        NestedScrollView scroll = activity.findViewById(R.id.nestedScrollView);
        waitFor(() -> list.getChildCount() == 10);
        // Nothing listens on port 1 of the loopback address, so the next page request fails with
        // the connection error.
        session.getPreferences().edit().putString("base_url", "http://127.0.0.1:1/").commit();
        scrollToBottom(scroll);
        assertEquals(app.getString(R.string.api_connection_error), errorShown());
        // Putting the server address back and scrolling again shows the failed page was not
        // counted as loaded: the same page is asked for again and the eleventh row arrives.
        session.getPreferences().edit().putString("base_url", server.baseUrl()).commit();
        scrollToBottom(scroll);
        waitFor(() -> list.getChildCount() == 11);
    }

    @Test
    public void enterAmount() throws Exception {
        loginAs("demo", "demo123");
        DepositActivityV2 activity = open();
        EditText amount = activity.findViewById(R.id.amount);
        // Appending one digit at a time runs the field's formatting on each change; 1500000 comes
        // out as 1.500.000, with dots grouping thousands.
        for (char digit : "1500000".toCharArray()) amount.getText().append(digit);
        assertEquals("1.500.000", text(amount));
        // One more digit regroups the whole number: 15000000 becomes 15.000.000.
        amount.getText().append('0');
        assertEquals("15.000.000", text(amount));
        amount.setText("");
        // The preset buttons add to the amount instead of replacing it: d50 then d1000 give 50.000
        // + 1.000.000 = 1.050.000.
        activity.findViewById(R.id.d50).performClick();
        activity.findViewById(R.id.d1000).performClick();
        assertEquals("1.050.000", text(amount));
        amount.setText("999500000");
        // 999.500.000 + 1.000.000 would need ten digits, so the sum is held at 999.999.999.
        activity.findViewById(R.id.d1000).performClick();
        assertEquals("999.999.999", text(amount));
    }

    @Test
    public void amountRules() throws Exception {
        loginAs("demo", "demo123");
        // The server may blank a text of its own; the app's text stands in then.
        session.getPreferences().edit().putString("app_config", "{\"deposit_unavailable\":\"\"}").commit();
        DepositActivityV2 activity = open();
        EditText amount = activity.findViewById(R.id.amount);
        String range = "Jumlah deposit minimal 10.000 dan maksimal 10.000.000";
        // An empty field, 9.000 and 10.001.000 fall outside the range and get the range message;
        // 15.500 is inside the range but not a whole multiple of 1.000.
        String[][] cases = {{"", range}, {"9000", range}, {"10001000", range}, {"15500", "Jumlah deposit harus kelipatan 1.000"}};
        for (String[] c : cases) {
            amount.setText(c[0]);
            activity.findViewById(R.id.button).performClick();
            // The input is the assertion message, so a failure names the case that broke.
            assertEquals(c[0], c[1], errorShown());
        }
        // A method's own limits apply on confirming.
        amount.setText("20000");
        // 20.000 passes the general range but is below the chosen method's own minimum of 50.000,
        // which is checked only when sButton1 confirms.
        pick(activity, "Bank Permata").findViewById(R.id.sButton1).performClick();
        assertEquals("Deposit dengan Bank Permata minimal 50.000 dan maksimal 5.000.000", errorShown());
        // Deposits closed by the server's terms.
        server.cat.getJSONObject("deposit_terms").put("allow_deposit", false);
        DepositActivityV2 closed = open();
        ((EditText) closed.findViewById(R.id.amount)).setText("50000");
        pick(closed, "Bank BCA").findViewById(R.id.sButton1).performClick();
        assertEquals("Deposit sedang tidak tersedia", errorShown());
    }

    @Test
    public void makeDeposit() throws Exception {
        loginAs("demo", "demo123");
        DepositActivityV2 activity = open();
        ((EditText) activity.findViewById(R.id.amount)).setText("50000");
        Dialog sheet = pick(activity, "Bank BCA");
        // Picking a method stores its id under last_selected_payment_id before anything is
        // confirmed.
        assertEquals("bank_bca", session.getPreferences().getString("last_selected_payment_id", ""));
        // The sheet writes the amount as Rp50.000, with no space after Rp.
        assertEquals("Rp50.000", text(sheet.findViewById(R.id.amount)));
        assertEquals("Bank BCA", text(sheet.findViewById(R.id.paymentName)));
        sheet.findViewById(R.id.sButton1).performClick();
        // Confirming opens the details screen with the new deposit's id in the int extra id, and
        // closes the sheet.
        Intent details = started(DepositDetailsActivity.class);
        assertFalse(sheet.isShowing());
        // Reading the deposit back from the server checks that it was stored with the amount and
        // method entered, not only that a screen opened.
        JSONObject deposit = post("get", "requests[deposit_details][id]", String.valueOf(details.getIntExtra("id", 0)))
                .getJSONObject("deposit_details").getJSONObject("results");
        assertEquals(50000, deposit.getLong("amount"));
        assertEquals("bank_bca", deposit.getString("payment"));
    }

    @Test
    public void depositRefused() throws Exception {
        loginAs("demo", "demo123");
        DepositActivityV2 activity = open();
        // The server's rules changed after the screen read them.
        server.cat.getJSONObject("deposit_terms").put("min", 100000);
        ((EditText) activity.findViewById(R.id.amount)).setText("50000");
        Dialog sheet = pick(activity, "Bank BCA");
        sheet.findViewById(R.id.sButton1).performClick();
        // The message is the server's answer, with Rp before each limit, unlike the range message
        // the screen builds itself.
        assertEquals("Jumlah deposit minimal Rp 100.000 dan maksimal Rp 10.000.000", errorShown());
        // A refusal is no session fault: no button to sign in again, and the sheet stays for another try.
        assertEquals(View.GONE, ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertTrue(sheet.isShowing());
    }
}
