/*
 * Covers the choices the startup screen makes after loading config and account data from the test
 * server. These are: home with stored data, login without a session, a server or local PIN gate,
 * the refusal and offline paths, routing from notification extras, and a timed splash image. Each
 * test logs in or sets session state, may edit the server's data, launches the screen with an
 * intent, and reads which activity was started next. waitFor and idle advance the main looper, so
 * asynchronous replies and delays take effect.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mukesh.OtpView;
import com.okegaspaymentgo.app.R;
import com.w38s.services.W38sService;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.core.AppTestCase;

public class StartupActivityTest extends AppTestCase {

    private StartupActivity start(Intent intent) {
        // Only the target class is set, so the extras of any intent passed in reach the screen,
        // which is how the deep-link tests use it.
        return launch(StartupActivity.class, intent.setClass(app, StartupActivity.class));
    }

    /** A signed-in start stores the config and the startup data, caches the home background and opens home. */
    @Test
    public void startup() throws Exception {
        loginAs("demo", "demo123");
        // Set before start, so the config that startup fetches has the contact-list switch on.
        server.cat.getJSONObject("config").put("custom_contact_list", true);
        start(new Intent());
        Intent home = started(HomeActivity.class);
        assertTrue(home.getBooleanExtra("startup", false));
        // Masking with both flags checks that home opens as a new task with the old one cleared,
        // whatever other flags are set.
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(task, home.getFlags() & task);
        SharedPreferences preferences = session.getPreferences();
        assertEquals("Demo Pengguna", preferences.getString("user_name", ""));
        assertEquals("Rp 500.000", preferences.getString("balance_str", ""));
        assertTrue(preferences.getString("custom_bottom_menu", "").contains("Beranda"));
        assertTrue(preferences.getString("custom_top_menu_v5", "").contains("pulsa"));
        assertFalse(session.getRegionalData().isEmpty());
        // pin_enabled is stored as Boolean false for this account, not as a string.
        assertEquals(false, session.getSetting("pin_enabled", null));
        assertFalse(preferences.getString("home_bg_image", "").isEmpty());
        // The server's contact-list switch starts the contact preload.
        assertEquals(W38sService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** A fresh install: the config is fetched (the FCM token fails here) and login opens. */
    @Test
    public void withoutSession() {
        start(new Intent());
        started(LoginActivity.class);
        // The home background URL is stored from the config even when there is no session.
        assertTrue(session.getSetting("home_bg_image_url", "").toString().endsWith("images/home_bg.png"));
    }

    @Test
    public void serverPin() throws Exception {
        loginAs("budi", "budi123");
        StartupActivity activity = start(new Intent());
        waitFor(() -> activity.findViewById(R.id.pinLayout).getVisibility() == View.VISIBLE);
        // The PIN screen shows the config's pin_helper text as its message.
        assertEquals(server.cat.getJSONObject("config").getString("pin_helper"),
                text(activity.findViewById(R.id.message)));
        OtpView otp = activity.findViewById(R.id.otp_view);
        TextView error = activity.findViewById(R.id.error);
        // 111111 is a wrong PIN for budi: the error shows, the field turns red, and it is emptied
        // after half a second.
        otp.setText("111111");
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("PIN yang kamu masukkan salah", text(error));
        assertEquals(activity.getResources().getColor(android.R.color.holo_red_dark), otp.getCurrentTextColor());
        idle(500);
        assertEquals("", text(otp));
        otp.setText("123456");
        // 123456 is accepted and home opens.
        started(HomeActivity.class);
    }

    @Test
    public void localPin() throws Exception {
        loginAs("demo", "demo123");
        // With a PIN stored in the session, start is gated on that four-digit PIN.
        session.setPin("2468");
        StartupActivity activity = start(new Intent());
        waitFor(() -> activity.findViewById(R.id.pinLayout).getVisibility() == View.VISIBLE);
        OtpView otp = activity.findViewById(R.id.otp_view);
        otp.setText("1357");
        // The wrong local PIN is reported at once, with no wait for a reply.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error).getVisibility());
        idle(500);
        assertEquals("", text(otp));
        otp.setText("2468");
        // A short idle lets the accepted PIN's handling finish before the started intent is read.
        idle(200);
        started(HomeActivity.class);
    }

    @Test
    public void refusals() throws Exception {
        // An unverified account is sent to verification.
        loginAs("baru", "baru123");
        start(new Intent());
        started(VerificationsActivity.class);
        assertEquals("Silakan verifikasi akun kamu terlebih dahulu", ShadowToast.getTextOfLatestToast());

        // Any other refusal offers exit or a new login.
        loginAs("demo", "demo123");
        // A non-empty maintenance message makes the server refuse; its text is shown in an alert
        // whose positive button leads to login.
        server.cat.put("maintenance", "Server sedang dalam perbaikan");
        start(new Intent());
        AlertDialog dialog = latestAlert();
        assertEquals("Server sedang dalam perbaikan", text(dialog.findViewById(android.R.id.message)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(LoginActivity.class);
        // Cleared so that the later cases reach the server normally.
        server.cat.put("maintenance", "");

        // A token the server does not know is dropped.
        session.setAuthToken("0123456789abcdef");
        start(new Intent());
        started(LoginActivity.class);
        // The unknown token is removed from the session, leaving an empty string.
        assertEquals("", session.getAuthToken());

        // No connection: only exit, until regional data from an earlier start lets the app go on.
        loginAs("demo", "demo123");
        // The stored base_url is pointed at a local address that the requests cannot reach.
        session.getPreferences().edit().putString("base_url", "http://127.0.0.1:9/").commit();
        start(new Intent());
        dialog = latestAlert();
        assertEquals(app.getString(R.string.api_connection_error), text(dialog.findViewById(android.R.id.message)));
        // With no regional data stored, the positive button is hidden, so exit is the only choice.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        dialog.dismiss();
        // Any non-empty regional array is enough: the same failure then offers keep-logged-in,
        // which opens home.
        session.setRegionalData(new JSONArray("[{\"id\":1}]"));
        start(new Intent());
        dialog = latestAlert();
        assertEquals(app.getString(R.string.keep_logged_in), text(dialog.getButton(DialogInterface.BUTTON_POSITIVE)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(HomeActivity.class);
    }

    /** Notification extras and an explicit action/data open their screen instead of plain home. */
    @Test
    public void deepLinks() throws Exception {
        loginAs("demo", "demo123");
        // The string extra "7" arrives on the transaction details screen as the int id 7.
        start(new Intent().putExtra("transaction_id", "7"));
        Intent next = started(TransactionDetailsActivity.class);
        assertEquals(7, next.getIntExtra("id", 0));
        // Action deposit_details with data "3" routes to deposit details with id 3.
        start(new Intent().putExtra("action", "deposit_details").putExtra("data", "3"));
        next = started(DepositDetailsActivity.class);
        assertEquals(3, next.getIntExtra("id", 0));
        // A popup extra with no routing goes to home and is passed through unchanged.
        start(new Intent().putExtra("popup", "Promo hari ini"));
        next = started(HomeActivity.class);
        assertEquals("Promo hari ini", next.getStringExtra("popup"));
    }

    /** The server's splash image stays up for its timeout; an expired one is skipped. */
    @Test
    public void serverSplash() throws Exception {
        loginAs("demo", "demo123");
        // days -1 marks the splash as expired, so home opens without waiting.
        server.cat.getJSONObject("splash").put("active", true).put("days", -1);
        start(new Intent());
        started(HomeActivity.class);

        server.cat.getJSONObject("splash").put("days", 7);
        StartupActivity activity = start(new Intent());
        ImageView image = activity.findViewById(R.id.imageView);
        // Picasso hands over its results after a short delay: the clock has to move.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            idle(100);
            Thread.sleep(50);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashLayout).getVisibility());
        // While the splash is shown, nothing has been started yet.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Two seconds of idle passes the splash timeout, after which home opens.
        idle(2000);
        started(HomeActivity.class);
    }
}
