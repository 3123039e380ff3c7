/*
 * Drives ErrorDialogs.showErrorDialog through a login the stub server refuses, then through direct
 * calls with a verification message, another message and null. Each dialog is awaited with
 * latestAlert, and each action button is clicked to check which activity starts.
 */
package app.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.okegaspaymentgo.app.R;
import com.w38s.LoginActivity;
import com.w38s.StartupActivity;
import com.w38s.VerificationsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppTestCase;

public class ErrorDialogsTest extends AppTestCase {

    /** The blocked account's login, the verification message and the re-login action. */
    @Test
    public void showErrorDialog() throws Exception {
        // Startup stores the server's config, then opens login, where the blocked account is refused.
        launch(StartupActivity.class, new Intent(app, StartupActivity.class));
        // Startup opens login on its own, and nextStarted waits for that intent, so this login
        // screen runs with the config startup stored.
        LoginActivity login = launch(LoginActivity.class, nextStarted());
        ((TextView) login.findViewById(R.id.username)).setText("blokir");
        ((TextView) login.findViewById(R.id.password)).setText("blokir123");
        login.findViewById(R.id.button).performClick();
        AlertDialog blocked = latestAlert();
        assertEquals("Pemblokiran", text(blocked.findViewById(androidx.appcompat.R.id.alertTitle)));
        // The expected text is read from the stub server's config, so the dialog shows the
        // server's message rather than a fixed one.
        assertEquals(server.cat.getJSONObject("config").getString("account_blocked_message"),
                text(blocked.findViewById(android.R.id.message)));
        assertEquals(View.GONE, blocked.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());

        // The verification message always offers verification.
        ErrorDialogs.showErrorDialog(login, "Silakan verifikasi akun kamu terlebih dahulu", false);
        // The third argument is false, yet this message still gets a verification button.
        Button action = latestAlert().getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.verifications), text(action));
        action.performClick();
        started(VerificationsActivity.class);

        // Any other message offers a new login when the caller asks for the action.
        ErrorDialogs.showErrorDialog(login, "Sesi berakhir", true);
        assertEquals("Sesi berakhir", text(latestAlert().findViewById(android.R.id.message)));
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(LoginActivity.class);

        ShadowDialog.reset();
        ErrorDialogs.showErrorDialog(login, null, true);
        // The dialog record was cleared just before, so a null here means the null message showed
        // no dialog even with the action asked for.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
