/*
 * Builds and shows a non-cancelable alert for an error message. It picks the title, the text and
 * an optional action button from what the message contains. A message containing the verification
 * phrase forces the action button and sends it to VerificationsActivity; any other action button
 * opens LoginActivity. An exact match on the blocked-account message swaps in the session's
 * configured text and a fixed title. A null message shows nothing.
 */
package app.checkout;

import android.content.Context;
import android.content.Intent;

import app.core.AppSession;

import com.okegaspaymentgo.app.R;
import com.w38s.LoginActivity;
import com.w38s.VerificationsActivity;

import app.compat.ResourceLoader;

/**
 * Utility class for displaying error dialogs related to authentication and account status.
 */
public abstract class ErrorDialogs {

    public static void showErrorDialog(Context context, String errorMessage, boolean showAction) {
        String message = errorMessage;
        if (message != null) {
            String buttonText = context.getString(R.string.re_login);
            String title = context.getString(R.string.error);
            // Matching this phrase overrides the caller's showAction, so the button appears even
            // when false was passed.
            if (message.contains("verifikasi akun kamu terlebih dahulu")) {
                buttonText = context.getString(R.string.verifications);
                showAction = true;
            }

            if (message.equals("Akun anda diblokir")) {
                // The setting defaults to an empty string, so an unset or empty setting keeps the
                // original message.
                String blockedMsg = (String) AppSession.getInstance(context)
                        .getSetting("account_blocked_message", "");
                if (!blockedMsg.isEmpty()) {
                    message = blockedMsg;
                }
                title = "Pemblokiran";
            }

            AlertBuilder builder = new AlertBuilder(context);
            builder.setIcon(ResourceLoader.getDrawable(context, R.drawable.bg_dialog_rounded));
            builder.setTitle(title);
            builder.setMessage(message);
            // Back presses and outside taps do not close the dialog, so only its buttons close it.
            builder.setCancelable(false);

            if (showAction) {
                final String finalMessage = message;
                builder.setPositiveButton(buttonText, (dialog, which) -> {
                    if (finalMessage.contains("verifikasi akun kamu terlebih dahulu")) {
                        context.startActivity(new Intent(context, VerificationsActivity.class));
                    } else {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                });
            }

            builder.setNegativeButton(R.string.close, (dialog, which) -> {});
            builder.create().show();
        }
    }
}
