/*
 * Receives token broadcasts sent inside the app to RegisterActivity and, while its WhatsApp help
 * dialog is showing, turns the payload into a verifyOtp call.
 */
package com.w38s;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

class TokenReceiver extends BroadcastReceiver {
    final RegisterActivity activity;

    TokenReceiver(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String payload = intent.getStringExtra("token");

        // Broadcasts arriving while no help dialog is open are ignored, so a stray token cannot
        // start a verification.
        if (payload != null && activity.whatsappHelpDialog != null && activity.whatsappHelpDialog.isShowing()) {
            activity.whatsappHelpDialog.dismiss();

            // Payload is Base64 of "code:token"
            String[] parts = new String(Base64.decode(payload.getBytes(), Base64.DEFAULT)).split(":");

            if (parts.length == 2 && activity.phoneInput != null && activity.phoneInput.getText() != null) {

                // parts[0] is passed as the code and parts[1] as the token. A payload with no
                // colon or several colons is dropped.
                activity.runOnUiThread(() -> activity.verifyOtp("whatsapp", activity.phoneInput.getText().toString(), parts[1], parts[0]));
            }
        }
    }
}
