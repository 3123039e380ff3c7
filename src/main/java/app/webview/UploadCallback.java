/*
 * Finishes the verification photo upload that WebAppInterface starts. OkHttp calls it on a
 * background thread, and both outcomes dismiss the progress dialog on the UI thread before any
 * result is shown. A failed request, or a body that cannot be read, becomes an error dialog with
 * the exception message. A readable body is parsed as JSON with a boolean "success" and a
 * "message". On success it shows an info toast and reloads the page WebView; otherwise the message
 * appears in an error dialog.
 */
package app.webview;

import android.widget.Toast;

import java.io.IOException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import progress.ProgressDialog;

import util.ToastHelper;

import app.checkout.ErrorDialogs;

class UploadCallback implements Callback {
    final WebAppInterface owner;
    final ProgressDialog progressDialog;

    UploadCallback(WebAppInterface owner, ProgressDialog progressDialog) {
        this.owner = owner;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        owner.activity.runOnUiThread(() -> {
            progressDialog.dismiss();
            ErrorDialogs.showErrorDialog(owner.activity, Objects.requireNonNull(e.getMessage()), false);
        });
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The body is read here, on OkHttp's thread: reading it is network work, which the main
        // thread may not do.
        ResponseBody body = response.body();
        String text;
        try {
            text = body != null ? body.string() : null;
        } catch (IOException e) {
            // Going through onFailure means a failed read also dismisses the dialog and is
            // reported like a network error.
            onFailure(call, e);
            return;
        }
        owner.activity.runOnUiThread(() -> {
            progressDialog.dismiss();
            // A response with no body only closes the dialog; nothing is shown.
            if (text != null) {
                try {
                    JSONObject object = new JSONObject(text);
                    if (object.getBoolean("success")) {
                        ToastHelper.makeToast(owner.activity, object.getString("message"), Toast.LENGTH_SHORT, ToastHelper.INFO).show();
                        if (owner.webView != null) {
                            owner.webView.reload();
                        }
                    } else {
                        ErrorDialogs.showErrorDialog(owner.activity, object.getString("message"), false);
                    }
                } catch (JSONException e) {
                    // Text that is not JSON, or that lacks the "success" or "message" key, ends up
                    // here.
                    ErrorDialogs.showErrorDialog(owner.activity, Objects.requireNonNull(e.getMessage()), false);
                }
            }
        });
    }
}
