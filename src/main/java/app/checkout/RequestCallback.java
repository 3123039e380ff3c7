/*
 * Parses the reply to the PIN-verification request and turns it into one ResultCallback call on
 * the owning PinRecoveryDialog. Both paths first dismiss the progress dialog. A success needs the
 * top-level success flag, a settings object and its own success flag. Every other outcome,
 * including malformed JSON, becomes onError.
 */
package app.checkout;

import app.webview.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import progress.ProgressDialog;

class RequestCallback implements ApiClient.ApiCallback{
    
    final ProgressDialog progressDialog;
    RequestCallback(PinRecoveryDialog pinRecoveryDialog, ProgressDialog progressDialog) {
        this.dialog = pinRecoveryDialog;
        this.progressDialog = progressDialog;
    }
    
    final PinRecoveryDialog dialog;
    @Override
    public void onError(String error) {
        progressDialog.dismiss();
        // Transport errors go to the listener unchanged.
        dialog.listener.onError(error);
    }
    
    @Override
    public void onSuccess(String response) {
        progressDialog.dismiss();
        try {
            JSONObject json = new JSONObject(response);
            // When the top-level success is false, the top-level message is required; if it is
            // missing, getString throws and the exception text is reported instead.
            if (json.getBoolean("success")) {
                if (json.has("settings")) {
                    if (json.getJSONObject("settings").getBoolean("success")) {
                        if (json.getJSONObject("settings")
                        .has("message")) {
                            dialog.listener.onSuccess(json.getJSONObject("settings")
                                .getString("message"));
                        } else {
                            // A fixed fallback text is used when settings succeeded without a
                            // message.
                            dialog.listener.onSuccess("Silakan masukkan kode verifikasi yang telah kami kirim ke email kamu.");
                        }
                    } else {
                        // A settings failure without a message reports an empty string, not null.
                        String message = "";
                        if (json.getJSONObject("settings")
                        .has("message"))
                        message = json.getJSONObject("settings")
                                .getString("message");
                        dialog.listener.onError(message);
                    }
                } else
                dialog.listener.onError("No configuration file!");
            } else {
                dialog.listener.onError(json.getString("message"));
            }
        } catch (JSONException e) {
            // Parse failures and missing keys such as success end up here, reported with the
            // exception's message.
            dialog.listener.onError(e.getMessage());
        }
    }
    
}
