package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.preference.ListPreference;
import androidx.preference.SwitchPreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.settings.SettingsTestCase;

public class SettingsActivityTest extends SettingsTestCase {
    @Test
    public void openSettings() throws Exception {
        startAsDemo();
        settingsFromHome();
        // The account's security state and the server's own list are both on the screen.
        assertEquals("email", this.<ListPreference>row("OTP Login").getValue());
        assertTrue(this.<SwitchPreference>row("Notifikasi Login").isChecked());
        assertTrue(this.<SwitchPreference>row("Notifikasi transaksi").isChecked());

        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void loadFailureLeaves() {
        // No session: the server refuses and the screen says why and closes.
        SettingsActivity settings = launch(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        waitFor(settings::isFinishing);
        assertEquals("Token tidak benar, silakan login kembali.", ShadowToast.getTextOfLatestToast());
    }
}
