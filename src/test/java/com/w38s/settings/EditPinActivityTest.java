/*
 * Checks PIN changes through the settings test base. The flow runs from a web page's request,
 * through a confirm alert, to the code sent by email, the new PIN and then the code sheet. A wrong
 * code is refused, and so is a demo environment; in both cases the screen stays open.
 */
package com.w38s.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mukesh.OtpView;
import com.okegaspaymentgo.app.R;
import com.w38s.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.settings.SettingsTestCase;

public class EditPinActivityTest extends SettingsTestCase {
    @Test
    public void editPin() throws Exception {
        startAsBudi();
        HomeActivity home = launch(HomeActivity.class, new Intent(app, HomeActivity.class));
        // A page's "Ubah PIN" calls this: the code goes out first, then the screen opens.
        home.webAppInterface.editPin();
        // The alert's message is the server-provided "forgot_pin_message" setting, read through
        // the session, not fixed text.
        assertEquals(session.getSetting("forgot_pin_message", ""), text(latestAlert().findViewById(android.R.id.message)));
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen is launched from the intent the confirm button started, so the toast about
        // the sent code comes from opening it.
        EditPinActivity screen = launch(EditPinActivity.class, started(EditPinActivity.class));
        assertEquals("Kode verifikasi telah dikirim ke email budi@contoh.id", ShadowToast.getTextOfLatestToast());
        // The code is the last one the test server recorded for budi's email, so it is accepted
        // and the screen closes.
        submit(screen, server.lastCode("budi@contoh.id"));
        waitFor(screen::isFinishing);
        assertEquals(app.getString(R.string.change_pin_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongCodeAndDemoAreRefused() throws Exception {
        loginAs("demo", "demo123");
        EditPinActivity screen = launch(EditPinActivity.class, new Intent(app, EditPinActivity.class));
        // "000000" is never the sent code, so the server answers with an alert.
        submit(screen, "000000");
        assertEquals("Kode OTP salah", text(latestAlert().findViewById(android.R.id.message)));

        demoEnvironment();
        submit(screen, "000000");
        assertEquals(app.getString(R.string.demo_account_forbidden), ShadowToast.getTextOfLatestToast());
        // Neither refusal closes the screen.
        assertFalse(screen.isFinishing());
    }

    /** Types the new PIN, then the code into the sheet the button opens. */
    private void submit(EditPinActivity screen, String code) {
        ((OtpView) screen.findViewById(R.id.otp_view)).setText("135790");
        screen.findViewById(R.id.button).performClick();
        ((OtpView) shown(BottomSheetDialog.class).findViewById(R.id.otp_view)).setText(code);
        // No click follows typing the code; filling the sheet's field is what submits it. The 200
        // ms idle lets that request finish before the caller checks the outcome.
        idle(200);
    }
}
