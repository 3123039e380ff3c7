package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.okegaspaymentgo.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppTestCase;

public class LoginActivityTest extends AppTestCase {

    private LoginActivity form(String username, String password) {
        LoginActivity activity = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        ((TextView) activity.findViewById(R.id.username)).setText(username);
        ((TextView) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.button).performClick();
        return activity;
    }

    /** A good login stores the session and starts the app again through startup, in a new task. */
    @Test
    public void login() {
        form("demo", "demo123");
        Intent next = started(StartupActivity.class);
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("demo", session.getAuthUsername());
        assertEquals(32, session.getAuthToken().length());
    }

    @Test
    public void refusals() {
        // An empty field is refused on the form; nothing is sent.
        LoginActivity activity = form("demo", "");
        TextInputEditText password = activity.findViewById(R.id.password);
        assertEquals("Password wajib diisi", String.valueOf(((TextInputLayout) password.getParent().getParent()).getError()));
        assertNull(ShadowDialog.getLatestDialog());

        // A wrong password shows the server's message.
        form("demo", "salah123");
        assertEquals("Username atau password salah", text(latestAlert().findViewById(android.R.id.message)));
        assertEquals("", session.getAuthToken());
    }

    /** Registration comes back with the new account's user name and password filled in. */
    @Test
    public void registrationPrefills() {
        LoginActivity activity = launch(LoginActivity.class, new Intent(app, LoginActivity.class)
                .putExtra("username", "andi").putExtra("password", "andi123"));
        assertEquals("andi", text(activity.findViewById(R.id.username)));
        assertEquals("andi123", text(activity.findViewById(R.id.password)));
    }
}
