/*
 * Changes the account password. The three text fields are read on submit and checked locally, and
 * only if every check passes are the new and current passwords posted to the change-password URL.
 * Field errors appear on the surrounding TextInputLayouts, while a demo environment gets a toast
 * instead. A successful response closes the screen; a failure or an unparseable reply shows an
 * error dialog. A separate link opens the forgot-password intent from appUtils with a referrer
 * extra.
 */
package com.w38s.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.checkout.ErrorDialogs;
import app.webview.ApiClient;
import util.ToastHelper;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.okegaspaymentgo.app.R;
import com.w38s.BaseActivity;
import progress.ProgressDialog;
import progress.ProgressDialog.ProgressDialogBuilder;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordActivity extends BaseActivity {
    /**
     * Change password input form
     */
    TextInputEditText newPasswordInput;
    TextInputEditText confirmPasswordInput;
    TextInputEditText currentPasswordInput;

    @Override
    public void onBackPressed() {
        // Applies the right-side exit transition after super, mirroring the left-side one in
        // onCreate; a successful change also leaves through here.
        super.onBackPressed();

        // custom activity transition animation
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activity view
        setContentView(R.layout.settings_password_activity);

        // view
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // custom activity transition animation
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        // view
        newPasswordInput = findViewById(R.id.password1);
        confirmPasswordInput = findViewById(R.id.password2);
        currentPasswordInput = findViewById(R.id.password3);

        // submit button
        View submitButton = findViewById(R.id.button);
        submitButton.setOnClickListener(v -> submitPasswordChange());

        // forgot password
        View forgotPassword = findViewById(R.id.forgotPassword);
        // The intent comes ready from appUtils.getForgotPasswordIntent(); only the referrer extra
        // change_password is added, and this screen stays on the back stack beneath it.
        forgotPassword.setOnClickListener(view -> {
            // Forgot password intent
            Intent intent = appUtils.getForgotPasswordIntent();

            // referrer
            intent.putExtra("referrer", "change_password");

            // navigate to forgot password activity
            startActivity(intent);
        });
    }

    private void submitPasswordChange() {
        // new password
        String newPassword = Objects.requireNonNull(newPasswordInput.getText()).toString();
        // Each layout is found two parents up, which relies on the TextInputEditText sitting in
        // the TextInputLayout's inner frame; any other nesting in the layout file makes this cast
        // fail.
        TextInputLayout newPasswordLayout = (TextInputLayout)
                newPasswordInput.getParent().getParent();

        // confirm password
        String confirmPassword = Objects.requireNonNull(confirmPasswordInput
                .getText()).toString();
        TextInputLayout confirmPasswordLayout = (TextInputLayout)
                confirmPasswordInput.getParent().getParent();

        // current password input
        String currentPassword = Objects.requireNonNull(currentPasswordInput
                .getText()).toString();
        TextInputLayout currentPasswordLayout = (TextInputLayout)
                currentPasswordInput.getParent().getParent();

        // Errors of an earlier try go; the checks below set the ones that still hold.
        newPasswordLayout.setError(null);
        confirmPasswordLayout.setError(null);
        currentPasswordLayout.setError(null);

        // demo account check
        boolean isDemo = appUtils.getEnvironment().equals("demo");

        // validations
        boolean hasError = false;

        // prevent demo account
        if (isDemo) {
            // In demo mode the else-if chain stops here, so the new and confirm fields aren't
            // checked. The current-password and same-password checks below still run and can add
            // field errors.
            ToastHelper.makeToast(context,
                    getString(R.string.demo_account_forbidden),
                    Toast.LENGTH_SHORT, ToastHelper.ERROR
            ).show();

            hasError = true;
        } else if ((newPassword.length() < 6)) {
            // At most one of the new-password length error and the confirmation error is shown,
            // because the confirmation is compared only when the new password has at least 6
            // characters.
            newPasswordLayout.setError(
                    getResources().getString(R.string.password_length_helper));
            newPasswordLayout.setErrorEnabled(true);
            hasError = true;
        } else if (!confirmPassword.equals(newPassword)) {
            confirmPasswordLayout.setError(getString(R.string.error_confirm_password));
            confirmPasswordLayout.setErrorEnabled(true);
            hasError = true;
        }

        // current password validation
        if (currentPassword.length() < 6) {
            // Runs on every submit, independent of the chain above. Example: new "secret1",
            // confirm "secret2" and current "abc" give a confirmation error and a current-password
            // error at once.
            currentPasswordLayout.setError(getString(R.string.password_length_helper));
            currentPasswordLayout.setErrorEnabled(true);
            hasError = true;
        }

        // compare current password with new password
        if (currentPassword.equals(newPassword)) {
            // This writes to newPasswordLayout too, so it replaces a length error already set on the
            // new-password field.
            newPasswordLayout.setError(getString(R.string.error_password_same));
            // Example: if all three fields hold "secret1", every earlier check passes and this one
            // stops the request.
            newPasswordLayout.setErrorEnabled(true);
            hasError = true;
        }

        // prepare submit
        if (!hasError) {
            // Reached only when no check set hasError; the dialog can't be cancelled, and both
            // callbacks dismiss it.
            ProgressDialog progressDialog =
                    new ProgressDialogBuilder(context)
                            .setMessage(getString(R.string.loading))
                            .setCancelable(false)
                            .build();
            progressDialog.show();

            // parameters
            Map<String, String> parameters = appUtils.getParams();
            // The confirmation is not sent; it was only compared locally. Both keys are added to
            // the map appUtils.getParams() returns.
            parameters.put("new_password", newPassword);
            parameters.put("current_password", currentPassword);

            // send request
            new ApiClient(this).request(appUtils.getUrl("change-password"), parameters, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(String response) {
                    progressDialog.dismiss();

                    try {
                        // A non-JSON body, a missing success key, or a failed reply without
                        // message all end in the catch below.
                        JSONObject responseObject = new JSONObject(response);
                        if (responseObject.getBoolean("success")) {
                            ToastHelper.makeToast(
                                    context,
                                    getString(R.string.password_change_ok),
                                    Toast.LENGTH_SHORT,
                                    ToastHelper.SUCCESS
                            ).show();

                            // Leaves through onBackPressed so the exit animation plays.
                            onBackPressed();
                        } else {
                            // create error dialog
                            ErrorDialogs.showErrorDialog(
                                    context,
                                    responseObject.getString("message"),
                                    false
                            );
                        }
                    } catch (JSONException e) {
                        ErrorDialogs.showErrorDialog(
                                context,
                                Objects.requireNonNull(e.getMessage()),
                                false
                        );
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    progressDialog.dismiss();

                    // A null message only dismisses the progress dialog.
                    if (errorMessage != null) {
                        // create error dialog
                        ErrorDialogs.showErrorDialog(
                                context,
                                errorMessage,
                                false
                        );
                    }
                }
            });
        }
    }
}
