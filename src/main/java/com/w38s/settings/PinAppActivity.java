/*
 * Lets the user choose a 4-to-6-digit PIN in a six-cell field and store it on the device, or wipe
 * a stored one. The submit button and the keyboard's Done key both feed savePin. savePin checks
 * the length again, stores the value, confirms with a toast and closes the screen. A forgot-PIN
 * button appears only when appUtils.getLocalPin() already holds a value, and it clears that value
 * in place.
 */
package com.w38s.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import util.ToastHelper;
import com.google.android.material.button.MaterialButton;
import com.mukesh.OtpView;
import com.okegaspaymentgo.app.R;
import com.w38s.BaseActivity;

/**
 * Sets an app-lock PIN kept locally through appUtils.setPin. No server request is made.
 */
public class PinAppActivity extends BaseActivity {

    @Override
    public void onBackPressed() {
        // Applies the right-side exit transition after super; savePin also leaves through here
        // after saving.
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
        // A non-empty pin_app_helper setting replaces the helper text; an empty or absent one
        // falls back to the string resource. The cast requires the setting to hold a String.
        String customText = (String) appUtils.getSetting("pin_app_helper", "");
        if (!customText.isEmpty()) {
            helper.setText(customText);
        } else {
            helper.setText(R.string.pin_app_helper);
        }

        // button
        MaterialButton button = findViewById(R.id.button);
        button.setEnabled(false);

        // forgot pin button
        MaterialButton forgotPinButton = findViewById(R.id.forgot_pin);

        // pin view
        OtpView otpView = findViewById(R.id.otp_view);
        // Six cells are fixed here, matching savePin's upper limit of 6.
        otpView.setItemCount(6);
        otpView.requestFocus();

        // on action edit view
        otpView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // The button's enabled state serves as the length check, so Done does nothing
                // below 4 characters. Returning false leaves the keyboard's default handling in
                // place.
                if (button.isEnabled()) {
                    savePin(otpView.getText() != null ? otpView.getText().toString() : "");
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
                // For example, 3 characters disable the button, and 4 to 6 enable it.
                button.setEnabled(s.toString().length() >= 4 && s.toString().length() <= 6);
            }
        });

        // mask button
        MaterialButton maskButton = findViewById(R.id.maskButton);
        maskButton.setOnClickListener(v -> {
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
            savePin(otpView.getText() != null ? otpView.getText().toString() : "")
        );

        // Show forgot pin button if a pin exists in the app
        if (!appUtils.getLocalPin().isEmpty()) {
            // Visibility is decided once, at creation. Clicking the button stores the empty string
            // as the PIN, empties the field and hides the button again.
            forgotPinButton.setVisibility(View.VISIBLE);
        }

        // forgot pin clears the saved pin
        forgotPinButton.setOnClickListener(view -> {
            // delete saved pin
            appUtils.setPin("");

            // clear pin view
            otpView.setText("");

            // hide forget pin button
            forgotPinButton.setVisibility(View.GONE);

            // toast
            ToastHelper.makeToast(
                context,
                getString(R.string.pin_deleted),
                Toast.LENGTH_SHORT,
                ToastHelper.SUCCESS
            ).show();
        });
    }

    private void savePin(String newPin) {
        // Repeats the 4-to-6 bound that already gates the button; anything outside it shows
        // err_pin and stores nothing.
        if (newPin.length() < 4 || newPin.length() > 6) {
            ToastHelper.makeToast(context,
                    getString(R.string.err_pin),
                    Toast.LENGTH_SHORT, ToastHelper.ERROR
            ).show();
            return;
        }

        // save pin
        appUtils.setPin(newPin);

        // show saved
        ToastHelper.makeToast(context,
                getString(R.string.change_pin_success),
                Toast.LENGTH_SHORT, ToastHelper.SUCCESS
        ).show();

        // Closes through onBackPressed after the success toast, so the exit animation plays.
        onBackPressed();
    }
}
