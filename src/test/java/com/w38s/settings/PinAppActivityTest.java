/*
 * Checks the app PIN screen, which keeps the PIN on the device through the session. Setting a PIN
 * stores it and closes the screen. Opening the screen again shows a delete action, which clears
 * the stored PIN to an empty string.
 */
package com.w38s.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.mukesh.OtpView;
import com.okegaspaymentgo.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.settings.SettingsTestCase;

public class PinAppActivityTest extends SettingsTestCase {
    @Test
    public void setAndDeleteAppPin() throws Exception {
        startAsDemo();
        settingsFromHome();
        click("PIN Aplikasi");
        PinAppActivity screen = launch(PinAppActivity.class, started(PinAppActivity.class));
        // With no PIN stored yet, the forgot_pin view, which acts as the delete action, is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.forgot_pin).getVisibility());
        ((OtpView) screen.findViewById(R.id.otp_view)).setText("2468");
        screen.findViewById(R.id.button).performClick();
        // The four digits typed are saved in the session as they are.
        assertEquals("2468", session.getLocalPin());
        assertEquals(app.getString(R.string.change_pin_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // With a PIN kept on the device, the screen offers to delete it.
        screen = launch(PinAppActivity.class, new Intent(app, PinAppActivity.class));
        View delete = screen.findViewById(R.id.forgot_pin);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Deleting empties the stored PIN and hides the action again, with no confirmation step.
        delete.performClick();
        assertEquals("", session.getLocalPin());
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(app.getString(R.string.pin_deleted), ShadowToast.getTextOfLatestToast());
    }
}
