package app.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mukesh.OtpView;
import com.okegaspaymentgo.app.R;
import com.w38s.HomeActivity;
import com.w38s.StartupActivity;
import com.w38s.VerificationsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.core.AppTestCase;

/** Creating the transaction PIN: enter it, confirm it, and the server keeps it. */
public class PinDialogTest extends AppTestCase {

    /** Types a PIN into the sheet's boxes; the sheet acts 300 ms after the last box fills. */
    private static void type(BottomSheetDialog sheet, String pin) {
        ((OtpView) sheet.findViewById(R.id.otp_view)).setText(pin);
        idle(300);
    }

    @Test
    public void createPin() throws Exception {
        startAsDemo();
        HomeActivity home = launch(HomeActivity.class, new Intent(app, HomeActivity.class));
        // A page's editPin, for an account without a PIN, starts creating one.
        home.webAppInterface.editPin();
        BottomSheetDialog create = shown(BottomSheetDialog.class);
        assertEquals("Buat PIN", text(create.findViewById(R.id.title)));
        assertEquals("Buat PIN transaksi 6 digit", text(create.findViewById(R.id.message)));
        type(create, "123456");
        assertFalse(create.isShowing());

        // a different second entry is refused and cleared
        BottomSheetDialog confirm = shown(BottomSheetDialog.class);
        assertEquals("Konfirmasi PIN", text(confirm.findViewById(R.id.title)));
        assertEquals("Masukkan sekali lagi PIN yang sama", text(confirm.findViewById(R.id.message)));
        type(confirm, "654321");
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.error).getVisibility());
        assertEquals(app.getString(R.string.incorrect_confirm_pin), text(confirm.findViewById(R.id.error)));
        idle(500);
        assertEquals("", text(confirm.findViewById(R.id.otp_view)));
        assertTrue(confirm.isShowing());

        // Back starts over
        confirm.findViewById(R.id.cancel).performClick();
        BottomSheetDialog again = shown(BottomSheetDialog.class);
        assertEquals("Buat PIN", text(again.findViewById(R.id.title)));
        type(again, "246810");
        type(shown(BottomSheetDialog.class), "246810");
        started(StartupActivity.class);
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
        BottomSheetDialog create = shown(BottomSheetDialog.class);
        OtpView otp = create.findViewById(R.id.otp_view);
        otp.setText("123");
        otp.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(create.isShowing());
        otp.setText("1234");
        otp.onEditorAction(EditorInfo.IME_ACTION_DONE);
        BottomSheetDialog confirm = shown(BottomSheetDialog.class);
        assertEquals("Konfirmasi PIN", text(confirm.findViewById(R.id.title)));
        otp = confirm.findViewById(R.id.otp_view);
        otp.setText("1234");
        otp.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("PIN lama salah", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(host.isFinishing());
    }
}
