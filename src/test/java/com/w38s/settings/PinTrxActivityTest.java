/*
 * Robolectric tests for the transaction-PIN screen. The first test reaches the screen through the
 * settings list, expects the button to start disabled, enters "4321" and expects the screen to
 * finish with the success toast. The second opens the screen directly after demoEnvironment(),
 * enters the same PIN and expects the demo-forbidden toast while the screen stays open.
 */
package com.w38s.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.google.android.material.button.MaterialButton;
import com.mukesh.OtpView;
import com.okegaspaymentgo.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.settings.SettingsTestCase;

public class PinTrxActivityTest extends SettingsTestCase {
    @Test
    public void setTransactionPin() throws Exception {
        startAsDemo();
        settingsFromHome();
        click("PIN Transaksi");
        PinTrxActivity screen = launch(PinTrxActivity.class, started(PinTrxActivity.class));
        MaterialButton button = screen.findViewById(R.id.button);
        // No PIN has been entered yet, so the button must start disabled.
        assertFalse(button.isEnabled());
        ((OtpView) screen.findViewById(R.id.otp_view)).setText("4321");
        button.performClick();
        // The screen finishing is the success signal, and the toast is only compared once that has
        // happened.
        waitFor(screen::isFinishing);
        assertEquals(app.getString(R.string.change_pin_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void demoEnvironmentIsRefused() throws Exception {
        loginAs("demo", "demo123");
        demoEnvironment();
        PinTrxActivity screen = launch(PinTrxActivity.class, new Intent(app, PinTrxActivity.class));
        ((OtpView) screen.findViewById(R.id.otp_view)).setText("4321");
        screen.findViewById(R.id.button).performClick();
        assertEquals(app.getString(R.string.demo_account_forbidden), ShadowToast.getTextOfLatestToast());
        // A refused save must keep the screen open so the user can see the reason.
        assertFalse(screen.isFinishing());
    }
}
