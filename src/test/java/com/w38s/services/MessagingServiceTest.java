package com.w38s.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.okegaspaymentgo.app.R;
import com.w38s.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.checkout.WhatsappHelpDialog;

import app.core.AppTestCase;

public class MessagingServiceTest extends AppTestCase {

    /** A new FCM token is kept for the server; the code the server pushes back completes the WhatsApp step. */
    @Test
    public void push() {
        MessagingService service = Robolectric.setupService(MessagingService.class);
        service.onNewToken("perangkat-1");
        assertEquals("perangkat-1", session.getFcmToken());

        RegisterActivity register = launch(RegisterActivity.class, new Intent(app, RegisterActivity.class));
        register.findViewById(R.id.waCard).performClick();
        ((TextView) register.findViewById(R.id.phoneNumber)).setText("081277778888");
        ((CheckBox) register.findViewById(R.id.tosCheckBox)).setChecked(true);
        register.findViewById(R.id.button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WhatsappHelpDialog && ShadowDialog.getLatestDialog().isShowing());

        service.onMessageReceived(new RemoteMessage.Builder("server@fcm.googleapis.com")
                .addData("token", server.lastPush("perangkat-1")).build());
        waitFor(() -> !register.findViewById(R.id.phoneNumber).isEnabled());
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof WhatsappHelpDialog && d.isShowing()));
        assertEquals("081277778888", ((TextView) register.findViewById(R.id.phoneNumber)).getText().toString());
    }
}
