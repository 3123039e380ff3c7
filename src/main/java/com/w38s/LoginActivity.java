package com.w38s;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.okegaspaymentgo.app.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.checkout.ErrorDialogs;
import app.webview.ApiClient;
import progress.ProgressDialog;
import util.ToastHelper;

/**
 * The login form. A good login stores the session (auth_username, auth_token) and restarts the
 * app through StartupActivity in a new task. Registration returns here with the new account's
 * user name and password; as the manifest keeps one login screen (singleTask), a second start
 * brings this one back with the new extras.
 */
public class LoginActivity extends BaseActivity {
    TextInputEditText usernameInput, passwordInput;
    TextInputLayout usernameLayout, passwordLayout;
    MaterialButton loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        if (getSupportActionBar() != null) getSupportActionBar().hide();

        usernameInput = findViewById(R.id.username);
        passwordInput = findViewById(R.id.password);
        // Each input sits in the TextInputLayout's inner frame, two parents up.
        usernameLayout = (TextInputLayout) usernameInput.getParent().getParent();
        passwordLayout = (TextInputLayout) passwordInput.getParent().getParent();
        loginButton = findViewById(R.id.button);
        loginButton.setOnClickListener(v -> login());

        findViewById(R.id.btn_register).setOnClickListener(v -> startActivity(new Intent(context, RegisterActivity.class)));
        findViewById(R.id.forgot_password).setOnClickListener(v -> startActivity(appUtils.getForgotPasswordIntent()));

        prefill(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        prefill(intent);
    }

    /** Fills the form from registration's extras; "right" slides this screen in as a way back. */
    private void prefill(Intent intent) {
        if (intent.hasExtra("username")) usernameInput.setText(intent.getStringExtra("username"));
        if (intent.hasExtra("password")) passwordInput.setText(intent.getStringExtra("password"));
        if ("right".equals(intent.getStringExtra("animation")))
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    private boolean isFilled(TextInputEditText input, TextInputLayout layout, int label) {
        boolean filled = input.getText() != null && input.getText().length() > 0;
        layout.setError(filled ? null : getString(R.string.error_field_empty).replace("{FIELD}", getString(label)));
        return filled;
    }

    private void login() {
        // Both fields are checked, so both show their error at once.
        boolean usernameFilled = isFilled(usernameInput, usernameLayout, R.string.username);
        if (!isFilled(passwordInput, passwordLayout, R.string.password) || !usernameFilled) return;

        ProgressDialog progressDialog = new ProgressDialog.ProgressDialogBuilder(context)
                .setMessage(getString(R.string.please_wait_))
                .setCancelable(false)
                .build();
        progressDialog.show();

        Map<String, String> params = appUtils.getParams();
        params.put("username", usernameInput.getText().toString().trim());
        params.put("password", passwordInput.getText().toString());

        new ApiClient(this).request(appUtils.getUrl("login"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject rep = new JSONObject(response);
                    if (rep.getBoolean("success")) {
                        JSONObject results = rep.getJSONObject("results");
                        appUtils.setAuthUsername(results.getString("auth_username"));
                        appUtils.setAuthToken(results.getString("auth_token"));
                        ToastHelper.makeToast(context, rep.getString("message"), Toast.LENGTH_SHORT, ToastHelper.SUCCESS).show();
                        // A new task, so Back cannot return to the login form.
                        startActivity(new Intent(context, StartupActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                    } else {
                        ErrorDialogs.showErrorDialog(context, rep.getString("message"), false);
                    }
                } catch (JSONException e) {
                    ErrorDialogs.showErrorDialog(context, getString(R.string.cannot_verify_request), false);
                }
            }

            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                ErrorDialogs.showErrorDialog(context, error, false);
            }
        });
    }
}
