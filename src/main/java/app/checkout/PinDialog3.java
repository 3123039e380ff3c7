package app.checkout;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.w38s.settings.EditPinActivity;

import util.ToastHelper;

/**
 * Edit PIN. "change-pin" takes the new PIN with a verification code, so the code is asked for
 * and sent first (PinRecoveryDialog); EditPinActivity then takes the new PIN and that code.
 */
public class PinDialog3 {
    private final Activity activity;

    public PinDialog3(Activity activity) {
        this.activity = activity;
    }

    public void show() {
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
