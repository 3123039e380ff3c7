package app.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.okegaspaymentgo.app.R;
import com.w38s.VerificationsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppTestCase;

/** Forgot PIN: asking the server to send a verification code to the account's contact. */
public class PinRecoveryDialogTest extends AppTestCase {
    private final String[] answer = new String[2];
    private final PinRecoveryDialog.ResultCallback listener = new PinRecoveryDialog.ResultCallback() {
        public void onSuccess(String message) {
            answer[0] = message;
        }

        public void onError(String message) {
            answer[1] = message;
        }
    };

    private static AlertDialog send() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void requestVerificationCodeRefused() throws Exception {
        loginAs("budi", "budi123");
        Activity host = launch(VerificationsActivity.class, new Intent(app, VerificationsActivity.class));
        // nothing is sent without someone to tell
        new PinRecoveryDialog(host).show();
        assertEquals("Event listener is required!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // its text, and the server's refusal of a session it no longer knows (the code sent is
        // WebAppInterfaceTest.editPin's)
        session.setAuthToken("kedaluwarsa");
        new PinRecoveryDialog(host).setListener(listener).show();
        assertEquals(app.getString(R.string.forgot_pin_message), ((TextView) send().findViewById(android.R.id.message)).getText().toString());
        waitFor(() -> answer[1] != null);
        assertTrue(answer[1], answer[1].startsWith("Token tidak benar"));
        assertNull(answer[0]);
    }
}
