/*
 * Sets the transaction PIN on the server in one step. onCreate builds a PIN field of 6 cells for
 * the partner.example domain and 4 otherwise, and enables submit at 4 characters. The text from
 * either the button or the keyboard's Done key goes to submitPinTrx. That method refuses demo
 * environments and lengths outside 4 to 6, then posts the PIN as pin_sms to the change-pin URL
 * behind a progress dialog. It closes the screen on success and shows an error dialog otherwise.
 */
package com.w38s.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.checkout.ErrorDialogs;
import app.webview.ApiClient;
import util.ToastHelper;
import com.google.android.material.button.MaterialButton;
import com.mukesh.OtpView;
import com.okegaspaymentgo.app.R;
import com.w38s.BaseActivity;
import progress.ProgressDialog;
import progress.ProgressDialog.ProgressDialogBuilder;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PinTrxActivity extends BaseActivity {

    @Override
    public void onBackPressed() {
        // Applies the right-side exit transition after super; the success path also leaves through
        // here.
        super.onBackPressed();

        // custom activity transition animation
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activity view
        setContentView(R.layout.settings_pin_activity);

        // view
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // custom activity transition animation
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        // toolbar nav listener
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // pin helper
        TextView helper = findViewById(R.id.helper);
        // A non-empty pin_trx_helper setting replaces the helper text; an empty or absent value
        // uses the string resource.
        String customText = (String) appUtils.getSetting("pin_trx_helper", "");
        if (!customText.isEmpty()) {
            helper.setText(customText);
        } else {
            helper.setText(R.string.pin_trx_helper);
        }

        // button
        MaterialButton button = findViewById(R.id.button);
        button.setEnabled(false);

        // pin view
        OtpView otpView = findViewById(R.id.otp_view);
        // With the 4-cell layout, the button turns on only once every cell is filled.
        if (appUtils.getDomain().equals("partner.example")) {
            otpView.setItemCount(6);
        } else {
            otpView.setItemCount(4);
        }

        otpView.requestFocus();

        // on action edit view
        otpView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Done submits only when the button is enabled, meaning at least 4 characters;
                // returning false keeps the keyboard's default action.
                if (button.isEnabled()) {
                    submitPinTrx(otpView.getText() != null ? otpView.getText().toString() : "");
                }
            }
            return false;
        });

        // text changed listener
        otpView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Lower bound only; the upper bound of 6 is checked in submitPinTrx.
                button.setEnabled(s.toString().length() >= 4);
            }
        });

        // mask button
        MaterialButton maskButton = findViewById(R.id.maskButton);
        maskButton.setOnClickListener(v -> {
            // The label holds the state: if it reads show (any case), the mask is removed and the
            // label becomes hide; otherwise the dot mask returns and the label reads show again.
            if (maskButton.getText().toString().equalsIgnoreCase(getString(R.string.show))) {
                otpView.setMaskingChar(null);
                maskButton.setText(R.string.hide);
                return;
            }

            otpView.setMaskingChar("●");
            maskButton.setText(R.string.show);
        });

        // on submit button click
        button.setOnClickListener(v ->
                submitPinTrx(otpView.getText() != null ? otpView.getText().toString() : "")
        );
    }

    /**
     * Validates the transaction PIN and sends the change request
     */
    private void submitPinTrx(String pin) {
        // restrict demo account
        if (appUtils.getEnvironment().equals("demo")) {
            ToastHelper.makeToast(context,
                    getString(R.string.demo_account_forbidden),
                    Toast.LENGTH_SHORT, ToastHelper.ERROR
            ).show();
            return;
        }

        // Runs after the demo guard. Example: on the 6-cell layout, "123456" passes, while "123"
        // shows err_pin and sends nothing.
        if (pin == null || pin.length() < 4 || pin.length() > 6) {
            ToastHelper.makeToast(context,
                    getString(R.string.err_pin),
                    Toast.LENGTH_SHORT, ToastHelper.ERROR
            ).show();
            return;
        }

        // The user can't cancel this dialog; each callback dismisses it before handling the
        // result.
        ProgressDialog progressDialog =
                new ProgressDialogBuilder(context)
                        .setMessage(getString(R.string.processing))
                        .setCancelable(false)
                        .build();
        progressDialog.show();

        // parameters
        Map<String, String> parameters = appUtils.getParams();
        // Uses the same change-pin endpoint as the account PIN change but sends only pin_sms,
        // added to the map from appUtils.getParams().
        parameters.put("pin_sms", pin);

        // send request
        ApiClient apiClient = new ApiClient(this);
        String url = appUtils.getUrl("change-pin");
        apiClient.request(url, parameters, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.dismiss();

                try {
                    // A non-JSON body, or a missing success or message key, ends in the catch,
                    // which shows the parser's message.
                    JSONObject responseObject = new JSONObject(response);
                    if (responseObject.getBoolean("success")) {
                        ToastHelper.makeToast(context,
                                getString(R.string.change_pin_success),
                                Toast.LENGTH_SHORT, ToastHelper.SUCCESS
                        ).show();

                        // Closes through onBackPressed so the exit animation plays.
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

                // A null message leaves only the progress dialog dismissed.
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
