package app.checkout;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.w38s.settings.EditPinActivity;

import app.core.AppSession;
import util.ToastHelper;

/**
 * Edit PIN, or create it when the account has none. "change-pin" takes the new PIN with a
 * verification code, so the code is asked for and sent first (PinRecoveryDialog);
 * EditPinActivity then takes the new PIN and that code.
 */
public class EditPinDialog {
    private final Activity activity;

    public EditPinDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // Without a server PIN there is nothing to edit yet: the PIN is created instead.
        if (!AppSession.getInstance(activity).isPinEnabled()) {
            new PinDialog(activity).showCreatePinDialog();
            return;
        }
        new PinRecoveryDialog(activity).setListener(new PinRecoveryDialog.ResultCallback() {
            @Override
            public void onSuccess(String message) {
                // The server's message says where the code went.
                ToastHelper.makeToast(activity, message, Toast.LENGTH_LONG, ToastHelper.INFO).show();
                activity.startActivity(new Intent(activity, EditPinActivity.class));
            }

            @Override
            public void onError(String message) {
                ErrorDialogs.showErrorDialog(activity, message, false);
            }
        }).show();
    }
}
