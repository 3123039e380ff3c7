/*
 * Checks the change-password screen. A full change through settings is followed by logging in
 * again with the new password, which shows the server took it. A second test walks through the
 * local field checks, a wrong current password, the demo refusal and the forgot-password link.
 */
package com.w38s.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.okegaspaymentgo.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.settings.SettingsTestCase;

public class PasswordActivityTest extends SettingsTestCase {
    @Test
    public void changePassword() throws Exception {
        startAsDemo();
        settingsFromHome();
        click("Password");
        PasswordActivity screen = launch(PasswordActivity.class, started(PasswordActivity.class));
        // The new password is given twice, then the current "demo123"; the final login with
        // "rahasia9" fails unless the change reached the server.
        submit(screen, "rahasia9", "rahasia9", "demo123");
        waitFor(screen::isFinishing);
        assertEquals(app.getString(R.string.password_change_ok), ShadowToast.getTextOfLatestToast());
        loginAs("demo", "rahasia9");
    }

    @Test
    public void checksAndWaysOut() throws Exception {
        loginAs("demo", "demo123");
        PasswordActivity screen = launch(PasswordActivity.class, new Intent(app, PasswordActivity.class));
        // Both "abc" and "demo" are too short, so the new and current fields each show the length
        // helper; the two new entries match.
        submit(screen, "abc", "abc", "demo");
        assertEquals(app.getString(R.string.password_length_helper), error(screen, R.id.password1));
        assertEquals(app.getString(R.string.password_length_helper), error(screen, R.id.password3));
        // Each try shows only the errors that still hold.
        submit(screen, "rahasia9", "rahasia8", "demo123");
        assertNull(error(screen, R.id.password1));
        assertNull(error(screen, R.id.password3));
        assertEquals(app.getString(R.string.error_confirm_password), error(screen, R.id.password2));
        // A new password equal to the current one is caught on the new field, while matching
        // entries clear the confirmation error.
        submit(screen, "demo123", "demo123", "demo123");
        assertEquals(app.getString(R.string.error_password_same), error(screen, R.id.password1));
        assertNull(error(screen, R.id.password2));

        // Every local check passes here, so the server is asked and rejects the current password
        // in an alert; the screen stays open.
        submit(screen, "rahasia9", "rahasia9", "salah123");
        assertEquals("Password saat ini salah", text(latestAlert().findViewById(android.R.id.message)));
        assertFalse(screen.isFinishing());

        demoEnvironment();
        submit(screen, "rahasia9", "rahasia9", "demo123");
        assertEquals(app.getString(R.string.demo_account_forbidden), ShadowToast.getTextOfLatestToast());

        // The link opens the forgot-password page URL taken from the session, tagged with the
        // referrer "change_password".
        screen.findViewById(R.id.forgotPassword).performClick();
        Intent forgot = nextStarted();
        assertEquals(session.getPageUrl("forgot-password"), forgot.getDataString());
        assertEquals("change_password", forgot.getStringExtra("referrer"));
    }

    /**
     * Fills the fields in this order: password1 is the new password, password2 its confirmation
     * and password3 the current one. Then it presses the button.
     */
    private static void submit(PasswordActivity screen, String password, String confirmation, String current) {
        ((EditText) screen.findViewById(R.id.password1)).setText(password);
        ((EditText) screen.findViewById(R.id.password2)).setText(confirmation);
        ((EditText) screen.findViewById(R.id.password3)).setText(current);
        screen.findViewById(R.id.button).performClick();
    }

    private static String error(PasswordActivity screen, int input) {
        // The input's parent's parent is taken as its TextInputLayout, which holds the error. A
        // missing error gives null, so callers can use assertNull.
        CharSequence error = ((TextInputLayout) screen.findViewById(input).getParent().getParent()).getError();
        return error == null ? null : error.toString();
    }
}
