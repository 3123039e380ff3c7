package app.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mukesh.OtpView;
import com.okegaspaymentgo.app.R;
import com.w38s.HomeActivity;
import com.w38s.StartupActivity;
import com.w38s.VerificationsActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppTestCase;

/** Creating the transaction PIN: enter it, confirm it, and the server keeps it. */
public class PinDialogTest extends AppTestCase {

    private static BottomSheetDialog sheet() {
        shadowOf(Looper.getMainLooper()).idle();
        return (BottomSheetDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(BottomSheetDialog sheet, int id) {
        return ((TextView) sheet.findViewById(id)).getText().toString();
    }

    /** Types a PIN into the sheet's boxes; the sheet acts 300 ms after the last box fills. */
    private static void type(BottomSheetDialog sheet, String pin) {
        ((OtpView) sheet.findViewById(R.id.otp_view)).setText(pin);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void createPin() throws Exception {
        startAsDemo();
        Activity home = launch(HomeActivity.class, new Intent(app, HomeActivity.class));
        new PinDialog3(home).show(); // as the page's editPin does, for an account without a PIN
        BottomSheetDialog create = sheet();
        assertEquals("Buat PIN", text(create, R.id.title));
        assertEquals("Buat PIN transaksi 6 digit", text(create, R.id.message));
        type(create, "123456");
        assertFalse(create.isShowing());

        // a different second entry is refused and cleared
        BottomSheetDialog confirm = sheet();
        assertEquals("Konfirmasi PIN", text(confirm, R.id.title));
        assertEquals("Masukkan sekali lagi PIN yang sama", text(confirm, R.id.message));
        type(confirm, "654321");
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.error).getVisibility());
        assertEquals(app.getString(R.string.incorrect_confirm_pin), text(confirm, R.id.error));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("", text(confirm, R.id.otp_view));
        assertTrue(confirm.isShowing());

        // Back starts over
        confirm.findViewById(R.id.cancel).performClick();
        BottomSheetDialog again = sheet();
        assertEquals("Buat PIN", text(again, R.id.title));
        type(again, "246810");
        type(sheet(), "246810");
        Intent restart = nextStarted();
        assertEquals(StartupActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("PIN berhasil dibuat", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createPinRefused() throws Exception {
        // budi has a PIN already, so the server refuses a new one without the old
        loginAs("budi", "budi123");
        Activity host = launch(VerificationsActivity.class, new Intent(app, VerificationsActivity.class));
        new PinDialog(host).showCreatePinDialog();
        // Done takes four digits or more, below the PIN length too
        BottomSheetDialog create = sheet();
        OtpView otp = create.findViewById(R.id.otp_view);
        otp.setText("123");
        otp.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(create.isShowing());
        otp.setText("1234");
        otp.onEditorAction(EditorInfo.IME_ACTION_DONE);
        BottomSheetDialog confirm = sheet();
        assertEquals("Konfirmasi PIN", text(confirm, R.id.title));
        otp = confirm.findViewById(R.id.otp_view);
        otp.setText("1234");
        otp.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("PIN lama salah", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(host.isFinishing());
    }
}
