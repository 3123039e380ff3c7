/*
 * Runs the forgot-PIN flow: a confirmation alert whose message comes from a server setting, with a
 * bundled string as fallback. On confirm it shows a blocking progress dialog and sends a settings
 * request that asks for a PIN verification code. RequestCallback then closes the progress dialog
 * and reports the outcome through the ResultCallback set by setListener, which show() requires
 * first.
 */
package app.checkout;

import android.app.Activity;
import android.widget.Toast;

import com.okegaspaymentgo.app.R;

import util.ToastHelper;
import app.webview.ApiClient;

import app.core.AppSession;

import java.util.Map;

import progress.ProgressDialog;

public class PinRecoveryDialog {
    
    private final Activity activity;
    ResultCallback listener;
    
    public PinRecoveryDialog(Activity activity) {
        this.activity = activity;
    }
    
    public PinRecoveryDialog setListener(ResultCallback listener) {
        this.listener = listener;
        return this;
    }
    
    public void show() {

        // Without a listener only an error toast appears and no request is sent; RequestCallback
        // calls the listener without a null check.
        if (listener != null) {
            new AlertBuilder(activity).setTitle(R.string.forgot_pin)
                    .setMessage((String) AppSession.getInstance(activity).getSetting("forgot_pin_message", activity.getString(R.string.forgot_pin_message)))
                    .setPositiveButton(R.string.send_verification_code, (d, w) -> {
                        // Not cancelable, so the user waits until RequestCallback dismisses it on
                        // success or error.
                        final ProgressDialog progressDialog = new ProgressDialog.ProgressDialogBuilder(activity)
                                .setMessage(activity.getString(R.string.please_wait_)).setCancelable(false).build();
                        progressDialog.show();
                        
                        AppSession appSession = AppSession.getInstance(activity);
                        // The session's base parameters get four settings entries that set the key
                        // request_pin_verification_code with an empty value and refresh 0.
                        Map params = appSession.getParams();
                        params.put("requests[settings][action]", "set");
                        params.put("requests[settings][key]", "request_pin_verification_code");
                        params.put("requests[settings][value]", "");
                        params.put("requests[settings][refresh]", "0");
                        new ApiClient(activity).request(appSession.getUrl("get"), params, new RequestCallback(this, progressDialog));
                        
                    }).setNegativeButton(R.string.cancel, (d, w) -> {})
            .show();
            
        } else
            ToastHelper.makeToast(activity, "Event listener is required!", Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
    }
    
    /**
     * Exactly one of these methods is called per request, with the message to show the user.
     */
    public interface ResultCallback {
        
        void onSuccess(String message);
        
        void onError(String message);
        
    }
}
