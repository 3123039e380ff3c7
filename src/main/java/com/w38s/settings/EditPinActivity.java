/*
 * Changes the account PIN in two steps: this screen collects a new PIN, then a bottom sheet
 * collects a one-time code, and only after both does a request go out. onCreate wires the PIN
 * field so that the Done key and the submit button both pass the entered text to showOtpSheet.
 * showOtpSheet calls submitPinChange once the code is filled in or confirmed. submitPinChange
 * refuses demo environments and PINs outside 4 to 6 characters, then posts old_pin, new_pin and
 * otp_code to the change-pin URL, and closes the screen on a success response.
 */
package com.w38s.settings;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.checkout.ErrorDialogs;
import app.webview.ApiClient;
import util.ToastHelper;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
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

public class EditPinActivity extends BaseActivity {
    @Override
    public void onBackPressed() {
        // Calls super first, then replaces the exit animation with the right-side pair, mirroring
        // the left-side pair set in onCreate; the success path of submitPinChange also leaves
        // through this method.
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
        // A stored edit_pin_helper setting replaces the helper text, and the string resource is
        // only the fallback given to getSetting; the cast requires the setting to hold a String.
        helper.setText((String) appUtils.getSetting("edit_pin_helper",
                getString(R.string.edit_pin_helper)));

        // button
        MaterialButton button = findViewById(R.id.button);
        // Stays disabled until the text watcher below sees at least 4 characters.
        button.setEnabled(false);

        // pin view
        OtpView otpView = findViewById(R.id.otp_view);
        // The cell count comes from appUtils.getPinLength(); requestFocus puts the cursor in the
        // field as soon as the screen opens.
        otpView.setItemCount(appUtils.getPinLength());
        otpView.requestFocus();

        // on action edit view
        otpView.setOnEditorActionListener((v, actionId, event) -> {
            // Done acts only when the button is enabled, so the keyboard path keeps the same
            // 4-character minimum as a click. Returning false leaves the keyboard's default Done
            // handling in place.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (button.isEnabled()) {
                    showOtpSheet(
                            otpView.getText() != null ? otpView.getText().toString() :
                                    ""
                    );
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
                // Only a lower bound is set here; a PIN longer than 6 is stopped later by
                // submitPinChange. For example, 3 digits keep the button off and 4 turn it on.
                button.setEnabled(s.toString().length() >= 4);
            }
        });

        // mask button
        MaterialButton maskButton = findViewById(R.id.maskButton);
        maskButton.setOnClickListener(v -> {
            // The button's own label holds the toggle state: a label equal to show (any case)
            // means the PIN is masked, so the mask is removed and the label becomes hide; any
            // other label brings back the dot mask.
            if (maskButton.getText().toString().equalsIgnoreCase(getString(R.string.show))) {
                otpView.setMaskingChar(null);
                maskButton.setText(R.string.hide);
                return;

            }

            otpView.setMaskingChar("●");
            maskButton.setText(R.string.show);
        });

        // on submit button click
        button.setOnClickListener(v -> showOtpSheet(
                otpView.getText() != null ?
                        otpView.getText().toString() : ""
        ));
    }

    /**
     * Validates the new PIN and sends the PIN change request
     */
    private void submitPinChange(String oldPin, String newPin, String otpCode) {
        // restrict demo account
        if (appUtils.getEnvironment().equals("demo")) {
            ToastHelper.makeToast(context,
                    getString(R.string.demo_account_forbidden),
                    Toast.LENGTH_SHORT, ToastHelper.ERROR
            ).show();
            return;
        }

        // Runs after the demo guard, so a demo account sees only the demo message. Example:
        // "12345" (length 5) passes, while "123" or "1234567" shows err_pin and sends nothing.
        if (newPin == null || newPin.length() < 4 || newPin.length() > 6) {
            ToastHelper.makeToast(context,
                    getString(R.string.err_pin),
                    Toast.LENGTH_SHORT, ToastHelper.ERROR
            ).show();
            return;
        }

        // The dialog can't be cancelled while the request runs; both callbacks dismiss it first.
        ProgressDialog progressDialog =
                new ProgressDialogBuilder(context)
                        .setMessage(getString(R.string.processing))
                        .setCancelable(false)
                        .build();
        progressDialog.show();

        // parameters
        Map<String, String> parameters = appUtils.getParams();
        // Both callers in this class pass an empty old_pin. These three keys are added to whatever
        // map appUtils.getParams() returns.
        parameters.put("old_pin", oldPin);
        parameters.put("new_pin", newPin);
        parameters.put("otp_code", otpCode);

        // send request
        ApiClient apiClient = new ApiClient(this);
        String url = appUtils.getUrl("change-pin");
        apiClient.request(url, parameters, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.dismiss();

                try {
                    // A body that isn't JSON, a missing success key, or a failed reply without
                    // message all end in the catch below, which shows the parser's message
                    // instead.
                    JSONObject responseObject = new JSONObject(response);
                    if (responseObject.getBoolean("success")) {
                        ToastHelper.makeToast(context,
                                getString(R.string.change_pin_success),
                                Toast.LENGTH_SHORT, ToastHelper.SUCCESS
                        ).show();

                        // Leaves through onBackPressed so the right-side exit animation plays.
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

                // A null message only dismisses the progress dialog and shows nothing.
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

    /**
     * Builds a fresh bottom sheet on each call from the pin_view layout, showing its PIN area and
     * message and hiding its footer. The new PIN is captured by the listeners and passed on only
     * when a code is entered. Cancelling drops it and leaves the first screen as it was.
     */
    private void showOtpSheet(String newPin) {
            BottomSheetDialog pinSheetDialog =
                    new BottomSheetDialog(
                            context);

            View sheetView =
                    View.inflate(context,
                            R.layout.pin_view, null);

            // pin layout
            sheetView.findViewById(R.id.pinLayout).setVisibility(View.VISIBLE);

            // title
            TextView title = sheetView.findViewById(R.id.title);
            title.setText(R.string.otp_code);

            // hide footer
            sheetView.findViewById(R.id.footer).setVisibility(View.GONE);

            // message
            TextView message = sheetView.findViewById(R.id.message);
            message.setVisibility(View.VISIBLE);

            // pin view
            OtpView otpView = sheetView.findViewById(R.id.otp_view);
            // Autofill importance exists only from API 26, hence the version check; it marks the
            // code field for autofill services.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                otpView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
            }

            // Code length is 6 cells for the partner.example domain, and otherwise comes from the
            // max_pin_length setting with 4 as the default; the cast requires that setting to be
            // stored as an Integer.
            if (appUtils.getDomain().equals("partner.example")) {
                otpView.setItemCount(6);
            } else {
                otpView.setItemCount((int) appUtils.getSetting("max_pin_length",4));
            }

            // The code can be submitted two ways. The completion listener fires when every cell is
            // filled and waits 200 ms on a new Handler before dismissing and submitting. The Done
            // key below submits at once if at least 4 characters are present, for example 4 of 6
            // cells.
            otpView.requestFocus();
            // on otp filled
            otpView.setOtpCompletionListener(otp -> new Handler().postDelayed(() -> {
                // close dialog
                pinSheetDialog.dismiss();

                // submit pin change
                submitPinChange("", newPin, otp);
            }, 200));

            // on action edit view
            otpView.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Returning true consumes the Done action; with fewer than 4 characters it
                    // falls through to false and nothing is sent.
                    if (otpView.getText() != null && otpView.getText().length() >= 4) {
                        // close dialog
                        pinSheetDialog.dismiss();

                        // submit pin change
                        submitPinChange("", newPin, otpView.getText().toString());
                        return true;
                    }
                }
                return false;
            });

            // mask button
            MaterialButton maskButton = sheetView.findViewById(R.id.maskButton);
            maskButton.setOnClickListener(v -> {
                if (maskButton.getText().toString().equalsIgnoreCase(getString(R.string.show))) {
                    otpView.setMaskingChar(null);
                    maskButton.setText(R.string.hide);
                    return;

                }

                otpView.setMaskingChar("●");
                maskButton.setText(R.string.show);
            });

            // cancel button
            TextView cancelButton = sheetView.findViewById(R.id.cancel);
            cancelButton.setVisibility(View.VISIBLE);
            // Because setCancelable(false) is set below, this button and a submission are the only
            // ways the sheet closes.
            cancelButton.setOnClickListener(v -> pinSheetDialog.dismiss());

            // add view
            pinSheetDialog.setCancelable(false);
            pinSheetDialog.setContentView(sheetView);
            pinSheetDialog.setOnShowListener(dialog -> {
                FrameLayout bottomSheet = pinSheetDialog.findViewById(
                        R.id.design_bottom_sheet
                );

                if (bottomSheet != null) {
                    // The peek height is set to the sheet's measured height once it is shown, so
                    // the sheet opens fully rather than partly collapsed.
                    BottomSheetBehavior.from(bottomSheet).setPeekHeight(
                            sheetView.getHeight());
                }

                if (pinSheetDialog.getWindow() != null) {
                    // Removes the dim behind the sheet and keeps the keyboard visible, resizing
                    // the window so the code cells stay above it.
                    pinSheetDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    pinSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            });

            // show dialog
            pinSheetDialog.show();
    }
}
