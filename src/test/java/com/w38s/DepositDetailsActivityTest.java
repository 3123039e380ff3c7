/*
 * Exercises the deposit details screen: reaching it from the history list, from startup and from a
 * direct intent, copying the payment data, cancelling, confirming payment with and without a
 * security code, and the help and complaint flows. Deposits are made straight through post() to
 * the test server, then open(id) starts the screen and waits for its deposit to load. Frames are
 * paused before each test, and the waitFor override runs one frame before each check. frame() is
 * also called after taps whose results come on the next frame. nextDialog tells successive dialogs
 * apart by skipping the one already seen.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppTestCase;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.okegaspaymentgo.app.R;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DepositDetailsActivityTest extends AppTestCase {

    /** The pending screen's arrow bobs for ever, and unpaused frames would keep the looper busy:
     *  frames come as the clock moves on instead, a frame per wait. */
    @Before
    public void pauseFrames() {
        // With frames paused, a frame runs only when the looper clock is moved on, which frame()
        // does.
        ShadowChoreographer.setPaused(true);
    }

    @Override
    protected void waitFor(BooleanSupplier condition) {
        // Running a frame before each check lets the layouts and animations the condition depends
        // on move forward while frames stay paused.
        super.waitFor(() -> {
            frame();
            return condition.getAsBoolean();
        });
    }

    /** Runs the looper through the next frame; a pending layout holds other messages till then. */
    private static void frame() {
        // idleFor moves the main looper's clock on by one frame delay and runs what falls due in
        // that time, the frame among it.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    /** Signs in and makes a deposit of Rp 50.000 with the method; returns its id. */
    private int deposit(String payment) throws Exception {
        // Signs in only when there is no token, so several deposits in one test belong to the same
        // user.
        if (session.getAuthToken().isEmpty()) loginAs("demo", "demo123");
        // The new deposit's id comes from results.id of the server's answer.
        return post("deposit", "amount", "50000", "payment", payment).getJSONObject("results").getInt("id");
    }

    /** The details screen opened by id, as the deposit list, startup and the web bridge do. */
    private DepositDetailsActivity open(int id) {
        DepositDetailsActivity activity = show(DepositDetailsActivity.class, new Intent(app, DepositDetailsActivity.class).putExtra("id", id));
        waitFor(() -> activity.deposit != null);
        return activity;
    }

    private String status(int id) throws Exception {
        // Asking the server directly checks the stored status, not what the screen shows.
        return post("get", "requests[deposit_details][id]", String.valueOf(id)).getJSONObject("deposit_details")
                .getJSONObject("results").getString("status");
    }

    private <T extends Dialog> T nextDialog(Class<T> type, Dialog previous) {
        // A one-element array lets the lambda hand back the dialog it looked at.
        Dialog[] dialog = new Dialog[1];
        // The wait ends only on a showing dialog of the wanted type that is not previous; with
        // previous null, any showing dialog of that type counts.
        waitFor(() -> type.isInstance(dialog[0] = ShadowDialog.getLatestDialog()) && dialog[0] != previous && dialog[0].isShowing());
        return type.cast(dialog[0]);
    }

    private String clip() {
        // Reads the text of the clipboard's first clip item, where the copy taps put their value.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void viewDeposit() throws Exception {
        deposit("bank_bca");
        DepositActivityV2 list = show(DepositActivityV2.class, new Intent(app, DepositActivityV2.class));
        RecyclerView history = list.findViewById(R.id.recyclerView);
        // With a single deposit the history has one row; tapping it starts the details screen,
        // taken from nextStarted().
        waitFor(() -> history.getChildCount() == 1);
        history.getChildAt(0).performClick();
        DepositDetailsActivity activity = show(DepositDetailsActivity.class, nextStarted());
        waitFor(() -> activity.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        RecyclerView items = activity.findViewById(R.id.recyclerView);
        // Seven rows of deposit data; the first holds the invoice DEP000001 of the first deposit
        // on the test server.
        waitFor(() -> items.getChildCount() == 7);
        assertEquals("DEP000001", text(items.getChildAt(0).findViewById(R.id.text2)));
        assertEquals("1234567890", text(activity.findViewById(R.id.account)));
        assertEquals("PT Contoh Pembayaran", text(activity.findViewById(R.id.accountName)));
        assertEquals("Rp 50.000", text(activity.findViewById(R.id.paymentAmount)));
        // The transfer help text ends with the deposit's date and a full stop.
        assertTrue(text(activity.findViewById(R.id.transfer_help)).endsWith(activity.deposit.getDate() + "."));
        // The logo takes the place of the method's name once it has loaded.
        waitFor(() -> activity.findViewById(R.id.paymentLogo).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.paymentName).getVisibility());
        // Tapping the account number or the amount copies the text as shown, Rp included, and
        // confirms with a toast.
        activity.findViewById(R.id.account).performClick();
        assertEquals("1234567890", clip());
        assertEquals("Nomor rekening disalin", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.paymentAmount).performClick();
        assertEquals("Rp 50.000", clip());
        assertEquals("Jumlah transfer disalin", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherMethodsOpenTheDepositPage() throws Exception {
        // A deposit by a method other than bank_bca is not shown in the app: the details screen
        // opens the server's page for it and finishes.
        int id = deposit("qris");
        // Startup passes the deposit_id extra, a string here, on to the details screen.
        launch(StartupActivity.class, new Intent(app, StartupActivity.class).putExtra("deposit_id", String.valueOf(id)));
        DepositDetailsActivity activity = show(DepositDetailsActivity.class, started(DepositDetailsActivity.class));
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page address is the base URL, then akun/deposit/view/ and the id.
        assertEquals(server.baseUrl() + "akun/deposit/view/" + id, page.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void depositNotFound() throws Exception {
        deposit("bank_bca");
        loginAs("budi", "budi123");
        // With no id extra the screen finishes straight away and shows the not-found toast.
        assertTrue(launch(DepositDetailsActivity.class, new Intent(app, DepositDetailsActivity.class)).isFinishing());
        assertEquals("Deposit tidak ditemukan", ShadowToast.getTextOfLatestToast());
        // Resetting the toasts keeps the next check from seeing the first one.
        ShadowToast.reset();
        // Another account's deposit.
        DepositDetailsActivity other = show(DepositDetailsActivity.class, new Intent(app, DepositDetailsActivity.class).putExtra("id", 1));
        waitFor(other::isFinishing);
        assertEquals("Deposit tidak ditemukan", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelDeposit() throws Exception {
        int id = deposit("bank_bca");
        DepositDetailsActivity activity = open(id);
        // A pending deposit's first menu item is the cancel entry.
        assertEquals("Batalkan Deposit", activity.optionsMenu.getItem(0).getTitle().toString());
        // performIdentifierAction runs the item as a tap on the menu would.
        activity.optionsMenu.performIdentifierAction(activity.optionsMenu.getItem(0).getItemId(), 0);
        // Cancelling asks first; the positive button agrees.
        nextDialog(AlertDialog.class, null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After cancelling, the app goes back to home, names the deposit's id in a toast and
        // finishes this screen.
        started(HomeActivity.class);
        assertEquals("Deposit #" + id + " dibatalkan", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals("cancelled", status(id));
    }

    @Test
    public void confirmPayment() throws Exception {
        int id = deposit("bank_bca");
        DepositDetailsActivity activity = open(id);
        // For bank_bca no code is asked: one tap marks the deposit paid and starts the details
        // screen again with the same id.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.confirm_layout).getVisibility());
        activity.findViewById(R.id.confirm_button).performClick();
        Intent again = nextStarted();
        assertEquals(id, again.getIntExtra("id", 0));
        assertTrue(activity.isFinishing());
        assertEquals("success", status(id));
        // Opened again, a paid deposit shows its content but neither the confirm area nor any menu
        // item.
        DepositDetailsActivity paid = open(id);
        assertEquals(View.VISIBLE, paid.findViewById(R.id.content).getVisibility());
        assertEquals(View.GONE, paid.findViewById(R.id.confirm_layout).getVisibility());
        assertEquals(0, paid.optionsMenu.size());
    }

    /** Taps "I have paid" and answers the security code dialog with the code, or with null the one
     *  the server drew. */
    private void confirmWithCode(DepositDetailsActivity activity, String code) {
        // The dialog shown before the tap is remembered so nextDialog waits for the new code
        // dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.confirm_button).performClick();
        AlertDialog dialog = nextDialog(AlertDialog.class, before);
        ((EditText) dialog.findViewById(R.id.code)).setText(code != null ? code : server.lastCode("captcha"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One frame lets what the answer posts reach the screen before the caller checks it.
        frame();
    }

    @Test
    public void confirmWithSecurityCode() throws Exception {
        int id = deposit("bank_permata");
        DepositDetailsActivity activity = open(id);
        View button = activity.findViewById(R.id.confirm_button);
        // The first answer, 12, gets the wrong-code toast; the second, abcd, is refused by the
        // server.
        confirmWithCode(activity, "12");
        assertEquals("Kode keamanan salah", ShadowToast.getTextOfLatestToast());
        // A wrong code: the server refuses and the button waits 30 seconds.
        confirmWithCode(activity, "abcd");
        waitFor(() -> !button.isEnabled());
        assertEquals(app.getString(R.string.confirm_payment_result), ShadowToast.getTextOfLatestToast());
        // The deposit stays pending, so the refused code confirmed nothing.
        assertEquals("pending", status(id));
        // Opened again meanwhile, the screen keeps the wait.
        assertFalse(open(id).findViewById(R.id.confirm_button).isEnabled());
        // 31 seconds of looper time pass the 30 second wait, after which the button is enabled
        // again with its usual label.
        idle(31000);
        assertTrue(button.isEnabled());
        assertEquals("Konfirmasi Pembayaran", text(button));
        // With the code the server drew, the confirmation goes through and the screen restarts
        // with the same id.
        confirmWithCode(activity, null);
        assertEquals(id, nextStarted().getIntExtra("id", 0));
        assertEquals("success", status(id));
    }

    @Test
    public void helpAndComplaint() throws Exception {
        int id = deposit("bank_bca");
        DepositDetailsActivity activity = open(id);
        activity.findViewById(R.id.help).performClick();
        // Help opens a choice dialog; help1 leads to the complaint sheet, whose message is
        // transaction_help1.
        Dialog help = nextDialog(AlertDialog.class, null);
        help.findViewById(R.id.help1).performClick();
        BottomSheetDialog sheet = nextDialog(BottomSheetDialog.class, help);
        assertEquals(app.getString(R.string.transaction_help1), text(sheet.findViewById(R.id.message)));
        ((TextView) sheet.findViewById(R.id.bankName)).setText("BANK BCA");
        ((TextView) sheet.findViewById(R.id.accountName)).setText("Budi");
        ((TextView) sheet.findViewById(R.id.accountNumber)).setText("9876543210");
        ((TextView) sheet.findViewById(R.id.amount)).setText("50000");
        View date = sheet.findViewById(R.id.date);
        // The date field opens a calendar when it gets focus instead of taking typed text.
        date.requestFocus();
        Dialog calendar = nextDialog(AlertDialog.class, sheet);
        // A tap on the 1st, as the accessibility service would.
        View month = find(calendar.getWindow().getDecorView(),
                v -> v.getClass().getSimpleName().equals("SimpleMonthView") && v.isShown());
        assertTrue(month.getAccessibilityNodeProvider().performAction(1, AccessibilityNodeInfo.ACTION_CLICK, null));
        // dd-MM-yyyy of the picked day, in the month the calendar shows.
        assertTrue(text(date), text(date).matches("01-\\d\\d-\\d{4}"));
        // The day tap fills the field and closes the calendar.
        assertFalse(calendar.isShowing());
        // The calendar opens again for another pick.
        frame();
        date.requestFocus();
        // The calendar is passed as previous so only a newly opened one counts; cancelling it
        // leaves the sheet open for sending.
        nextDialog(AlertDialog.class, calendar).cancel();
        // Sending closes the sheet, and the toast names the deposit's invoice.
        sheet.findViewById(R.id.button).performClick();
        waitFor(() -> !sheet.isShowing());
        assertEquals("Komplain untuk DEP00000" + id + " sudah kami terima, tim kami akan menghubungi kamu", ShadowToast.getTextOfLatestToast());
        // A second complaint within two minutes waits.
        activity.findViewById(R.id.help).performClick();
        // The help dialog shown again is newer than the calendar, so calendar serves as previous;
        // help2 also leads to a complaint, which is held back this soon after the first.
        nextDialog(AlertDialog.class, calendar).findViewById(R.id.help2).performClick();
        // One frame lets the refusal's toast come through before it is read.
        frame();
        assertEquals(app.getString(R.string.send_feedback_notice), ShadowToast.getTextOfLatestToast());
        // No complaint sheet is left showing after the refusal.
        assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void helpOpensContactScreenOnItsDomain() throws Exception {
        int id = deposit("bank_bca");
        // dep_help_wa in app_config gives the deposit help number the contact screen shows.
        session.getPreferences().edit().putString("app_config", "{\"dep_help_wa\":\"081100002222\"}").commit();
        DepositDetailsActivity activity = open(id);
        // The base URL changes after the screen has opened, and help still opens the contact
        // screen for the stored number.
        session.getPreferences().edit().putString("base_url", "http://merchant-two.example/").commit();
        activity.findViewById(R.id.help).performClick();
        ContactUsActivity contact = launch(ContactUsActivity.class, nextStarted());
        assertEquals("WhatsApp bantuan deposit: 081100002222", text(contact.findViewById(R.id.depositHelp)));
        // Only deposit help is set in this config, so the account help line stays hidden.
        assertEquals(View.GONE, contact.findViewById(R.id.accountHelp).getVisibility());
        contact.findViewById(R.id.depositHelp).performClick();
        // The chat link replaces the number's leading 0 with 62: 081100002222 becomes
        // 6281100002222.
        assertEquals("https://wa.me/6281100002222", nextStarted().getDataString());
    }
}
