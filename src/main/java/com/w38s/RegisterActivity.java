/*
 * Runs a two-phase sign-up screen. First the user picks WhatsApp or email verification from cards
 * described by the "reg_step_wa_email" setting. A code is requested from "pre-register" and then
 * checked through a bottom sheet, or, for WhatsApp with a center number, through a token broadcast
 * to TokenReceiver. verifyOtp stores the returned token in waToken or emailToken, locks that input
 * and switches to the full form. Submitting the form validates locally, passes through location
 * permission and GPS checks, then sendRegistration posts everything to "register" and opens
 * LoginActivity. The fields below carry state between these asynchronous callbacks, so their set
 * and clear points matter.
 */
package com.w38s;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.os.Build.VERSION.SDK_INT;
import static android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS;
import static android.text.Html.FROM_HTML_MODE_LEGACY;
import static android.text.Html.fromHtml;
import static android.view.View.IMPORTANT_FOR_AUTOFILL_YES;
import static android.view.View.inflate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mukesh.OtpView;
import com.okegaspaymentgo.app.R;

import config.PermissionHelper;

import app.checkout.AlertBuilder;
import app.checkout.ErrorDialogs;
import app.checkout.TermsBottomSheet;
import app.checkout.TosBottomSheet;
import app.checkout.WhatsappHelpDialog;

import progress.ProgressDialog;

import app.webview.ApiClient;
import util.ToastHelper;
import app.webview.WebAppInterface;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * context, appUtils and webAppInterface are used here without being declared in this class, so
 * they come from BaseActivity or its parents.
 */
public class RegisterActivity extends BaseActivity {
    TextInputEditText usernameInput, addressInput, pinInput, emailInput, phoneInput, passwordInput, refInput;
    MaterialButton submitButton;
    RelativeLayout tosLayout;
    MaterialCheckBox tosCheckBox;
    TextInputLayout usernameLayout, addressLayout, pinLayout, emailLayout, phoneLayout, passwordLayout, refLayout;
    ApiClient apiClient;
    /**
     * Stays null until the "register-terms" response parses as JSON, then becomes the empty
     * string. proceedWithRegistration and both send-code buttons act only while it is null or
     * empty, so either value lets the flow continue.
     */
    String termsStatus;
    ProgressDialog loadingDialog;
    /**
     * Both start from the launching intent's "email" and "token" extras. emailToken is overwritten
     * by a successful email verification and is sent under two keys at registration.
     */
    String emailToken, prefillEmail;
    /**
     * otpSheet, otpView and errorChip are created by showOtpSheet. The cancel button nulls otpView
     * and errorChip, which is how verifyOtp and the delayed handlers in showOtpError tell that the
     * sheet is gone.
     */
    BottomSheetDialog otpSheet;
    /**
     * Cleared each time showOtpSheet opens a sheet, and set only by a successful WhatsApp
     * verification, so a stale token is never sent after a new code is requested.
     */
    String waToken;
    OtpView otpView;
    Chip errorChip;
    /**
     * Registered in onCreate. It is unregistered and set to null before an OTP sheet opens,
     * otherwise in onDestroy, so it is never unregistered twice.
     */
    BroadcastReceiver tokenReceiver;
    PermissionHelper.PermissionRationaleSource permissionState;
    /**
     * pendingRequest records which launcher was fired last; the settings result callback re-checks
     * location only when it holds gpsRequestCode (1).
     */
    final int gpsRequestCode = 1, permissionRequestCode = 2;
    int pendingRequest = 0;
    /**
     * TokenReceiver reads this to decide whether an incoming broadcast belongs to a WhatsApp check
     * that is still waiting.
     */
    WhatsappHelpDialog whatsappHelpDialog;
    ActivityResultLauncher<Intent> settingsLauncher;

    ActivityResultLauncher<String[]> permissionLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back leaves the screen with the same fade used on entry, instead of returning to an
        // earlier step of the form.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });

        permissionState = appUtils.getPermissionHelper().getRationaleSource();

        // Fires when the user comes back from the system location settings. Re-running
        // checkLocationSettings repeats the GPS check, so the dialog shows again if the provider
        // is still off.
        settingsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {

                    if (pendingRequest == gpsRequestCode) {
                        checkLocationSettings();
                    }
                });

        // Only ACCESS_FINE_LOCATION is handled. A grant goes on to the GPS check. A denial shows
        // the configured denied message as HTML when it is non-empty; otherwise it ends the screen
        // or continues without location, depending on whether the location rule is required.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> permissions) -> {
            for (Map.Entry<String, Boolean> entry : permissions.entrySet()) {
                String permission = entry.getKey();

                switch(permission) {
                    case ACCESS_FINE_LOCATION:
                        if (!entry.getValue()) {
                            String message = permissionState.getDeniedMessage();

                            if (!message.isEmpty()) {
                                View view = inflate(context, R.layout.custom_alert_dialog_message, null);
                                TextView messageView = view.findViewById(R.id.message);
                                messageView.setText(SDK_INT >= Build.VERSION_CODES.N ? fromHtml(message, FROM_HTML_MODE_LEGACY) : fromHtml(message));
                                messageView.setOnTouchListener(createLinkTouchListener(messageView));

                                new AlertBuilder(context)
                                        .setCancelable(false)
                                        .setTitle(R.string.permission_request)
                                        .setView(view)
                                        .setNegativeButton(R.string.cancel, (dialog, which) -> {
                                            // When location is required the screen closes and no
                                            // registration is sent; otherwise registration goes
                                            // ahead without a location.
                                            if (permissionState.getLocationRule().isRequired()) {
                                                getOnBackPressedDispatcher().onBackPressed();
                                                finish();
                                            } else {
                                                proceedWithRegistration();
                                            }
                                        })
                                        .setPositiveButton(R.string.open_permissions, (dialog, which) -> {
                                            // Opens this app's details page in system settings, in
                                            // a new task kept out of recents. When location is
                                            // required the activity still closes, so the user
                                            // restarts registration after granting.
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                                            intent.setData(Uri.parse("package:" + context.getPackageName()));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                            context.startActivity(intent);

                                            if (permissionState.getLocationRule().isRequired()) {
                                                getOnBackPressedDispatcher().onBackPressed();
                                                finish();
                                            }
                                        })
                                        .show();
                            } else {
                                if (permissionState.getLocationRule().isRequired()) {
                                    getOnBackPressedDispatcher().onBackPressed();
                                    finish();
                                } else {
                                    proceedWithRegistration();
                                }
                            }
                        } else checkLocationSettings();
                        break;
                }
            }
        });

        webAppInterface = new WebAppInterface(this);
        apiClient = new ApiClient(this);

        prefillEmail = getIntent().getStringExtra("email");
        emailToken = getIntent().getStringExtra("token");

        tokenReceiver = new TokenReceiver(this);

        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; only senders inside this app
        // can deliver a token to TokenReceiver.
        ContextCompat.registerReceiver(context, tokenReceiver, new IntentFilter("com.w38s.TOKEN_RECEIVER"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Every findViewById below depends on this layout, so the view lookups must stay after
        // this call.
        setContentView(R.layout.register_activity_v2);
        if (getSupportActionBar() != null) getSupportActionBar().hide();

        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);

        // Disagreeing with either sheet abandons registration and returns to LoginActivity with a
        // right-side animation hint. Agreeing does nothing extra.
        TermsBottomSheet privacyDialog = new TermsBottomSheet(this, true);
        privacyDialog.setAgreeListener(new TermsBottomSheet.AgreeListener() {
            @Override
            public void onAgree() {

            }

            @Override
            public void onDisagree() {
                startActivity(new Intent(context, LoginActivity.class).putExtra("animation", "right"));
                finish();
            }
        });

        TosBottomSheet tosDialog = new TosBottomSheet(this, true);
        tosDialog.setListener(new TosBottomSheet.TosListener() {
            @Override
            public void onAgree() {

            }

            @Override
            public void onDisagree() {
                startActivity(new Intent(context, LoginActivity.class).putExtra("animation", "right"));
                finish();
            }
        });

        TextView tosText = findViewById(R.id.tosContent);

        tosText.setText(SDK_INT >= Build.VERSION_CODES.N ? fromHtml(getString(R.string.reg_tos_help) ,FROM_HTML_MODE_LEGACY) : fromHtml(getString(R.string.reg_tos_help)));
        tosLayout = findViewById(R.id.tosLayout);
        tosCheckBox = findViewById(R.id.tosCheckBox);

        // Maps the touch point to a character offset and looks up a URLSpan there. "tos" and
        // "privacy-policy" open the matching sheet. A touch on any link returns false so normal
        // handling continues. A touch off a link returns true and is consumed.
        tosText.setOnTouchListener((v, e) -> {
            Object text = tosText.getText();
            int off = appUtils.getOffsetForPosition(tosText, e.getX(), e.getY());
            URLSpan[] span = ((Spanned) text).getSpans(off, off, URLSpan.class);

            if (span.length > 0) {
                if (span[0].getURL().equals("tos")) {
                    tosDialog.show();
                }else if (span[0].getURL().equals("privacy-policy")) {
                    privacyDialog.show();
                }
                return false;
            }
            return true;
        });

        usernameInput = findViewById(R.id.username);

        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener is removed before setText because setText would call
                // afterTextChanged again and loop forever. Example: "abc " becomes "abc", and the
                // cursor is moved to the end. Inner spaces are kept, since trim only removes the
                // ends.
                usernameInput.removeTextChangedListener(this);
                usernameInput.setText(s.toString().trim());

                if (usernameInput.getText() != null) usernameInput.setSelection(usernameInput.getText().length());

                usernameInput.addTextChangedListener(this);
            }
        });

        // The layout is found by going up two parents, because the Material edit text sits in an
        // inner frame inside its TextInputLayout. The cast fails if the XML nesting changes.
        usernameLayout = ((TextInputLayout) usernameInput.getParent().getParent());

        addressInput = findViewById(R.id.address);
        addressLayout = ((TextInputLayout) addressInput.getParent().getParent());

        pinInput = findViewById(R.id.pin);
        pinLayout = ((TextInputLayout) pinInput.getParent().getParent());

        phoneInput = findViewById(R.id.phoneNumber);
        phoneLayout = ((TextInputLayout) phoneInput.getParent().getParent());

        emailInput = findViewById(R.id.email);
        emailLayout = ((TextInputLayout) emailInput.getParent().getParent());

        passwordInput = findViewById(R.id.password);
        passwordLayout = ((TextInputLayout) passwordInput.getParent().getParent());

        refInput = findViewById(R.id.ref);
        refLayout = ((TextInputLayout) refInput.getParent().getParent());

        submitButton = findViewById(R.id.button);

        // For two specific domains from appUtils.getDomain, the username or referral hint is
        // replaced with a fixed text.
        if (appUtils.getDomain().equals("reseller-one.example")) usernameLayout.setHint("Nama (Tanpa Spasi & Simbol)");

        if (appUtils.getDomain().equals("reseller-two.example")) refLayout.setHint("Referral (Opsional)");

        if (SDK_INT >= Build.VERSION_CODES.O) {
            phoneInput.setDefaultFocusHighlightEnabled(false);
            passwordInput.setDefaultFocusHighlightEnabled(false);
        }

        // Errors are ignored here. On success the spinner in the terms sheet is hidden;
        // termsStatus becomes "" only if the body is valid JSON, and a parse failure leaves it
        // null.
        apiClient.request(appUtils.getUrl("register-terms"), appUtils.getParams(), new ApiClient.ApiCallback() {
            @Override
            public void onError(String error) {

            }

            @Override
            public void onSuccess(String response) {
                tosDialog.getView().findViewById(R.id.progressLayout).setVisibility(View.GONE);
                try {
                    new JSONObject(response);

                    termsStatus = "";
                } catch (JSONException ignored) {

                }
            }
        });

        findViewById(R.id.btn_login).setOnClickListener(v -> {
            startActivity(new Intent(context, LoginActivity.class).putExtra("animation", "right"));

            finish();
        });

        // An empty JSONObject default means a missing setting throws at getString and falls back
        // to the bundled title and message strings.
        JSONObject data = (JSONObject) appUtils.getSetting("reg_step_wa_email", new JSONObject());

        try {
            ((TextView) findViewById(R.id.title)).setText(data.getString("title"));
            ((TextView) findViewById(R.id.message)).setText(data.getString("message"));
        } catch (JSONException e) {
            ((TextView) findViewById(R.id.title)).setText(R.string.verifications);
            ((TextView) findViewById(R.id.message)).setText(R.string.reg_step_wa_email_message);
        }

        // The screen opens on the channel choice; the form stays hidden until a card is tapped.
        findViewById(R.id.form).setVisibility(View.GONE);
        findViewById(R.id.regStepWaEmail).setVisibility(View.VISIBLE);

        MaterialCardView waCard = findViewById(R.id.waCard);

        // Each card reveals the shared form and then reconfigures it for one channel, which
        // decides the fields shown and the send-code behaviour.
        waCard.setOnClickListener(l -> {
            findViewById(R.id.form).setVisibility(View.VISIBLE);
            findViewById(R.id.regStepWaEmail).setVisibility(View.GONE);

            setupWhatsappStep();
        });

        MaterialCardView emailCard = findViewById(R.id.emailCard);

        emailCard.setOnClickListener(l -> {
            findViewById(R.id.form).setVisibility(View.VISIBLE);
            findViewById(R.id.regStepWaEmail).setVisibility(View.GONE);

            setupEmailStep();
        });

        // A card whose key is missing is hidden. A malformed entry keeps what was set before the
        // failing key and hides the summary. If "data" itself is missing, both cards keep their
        // layout defaults.
        try {
            JSONObject cards = data.getJSONObject("data");

            if (cards.has("whatsapp")) {
                TextView waTitle = findViewById(R.id.waTitle);
                TextView waMessage = findViewById(R.id.waInfo);

                try {
                    JSONObject obj = cards.getJSONObject("whatsapp");

                    waTitle.setText(obj.getString("title"));
                    waMessage.setText(obj.getString("summary"));
                    waCard.setEnabled(obj.getBoolean("enable"));
                } catch (JSONException ignored) {
                    waMessage.setVisibility(View.GONE);
                }
            } else waCard.setVisibility(View.GONE);

            if (cards.has("email")) {
                TextView emailTitle = findViewById(R.id.emailTitle);
                TextView emailMessage = findViewById(R.id.emailInfo);

                try {
                    JSONObject obj = cards.getJSONObject("email");
                    emailTitle.setText(obj.getString("title"));
                    emailMessage.setText(obj.getString("summary"));
                    emailCard.setEnabled(obj.getBoolean("enable"));
                } catch (JSONException ignored) {
                    emailMessage.setVisibility(View.GONE);
                }
            } else emailCard.setVisibility(View.GONE);
        } catch (JSONException ignored) {

        }
    }

    @Override
    protected void onDestroy() {
        // Still registered when no OTP sheet was opened (the WhatsApp help path).
        if (tokenReceiver != null) unregisterReceiver(tokenReceiver);
        super.onDestroy();
    }

    /**
     * Runs after the form validates. A disabled location rule skips straight to sending. A granted
     * permission moves on to the GPS check. Otherwise a rationale dialog comes first. Cancelling
     * it closes the screen only when location is required; otherwise nothing is sent until submit
     * is pressed again.
     */
    private void requestLocationPermission() {
        if (permissionState.getLocationRule().isEnabled()) {
            if (ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                checkLocationSettings();
            } else {
                String permissionInfo = permissionState.getRationaleMessage();

                View view = inflate(context, R.layout.custom_alert_dialog_message, null);
                TextView messageView = view.findViewById(R.id.message);
                messageView.setText(SDK_INT >= Build.VERSION_CODES.N ? fromHtml(permissionInfo, FROM_HTML_MODE_LEGACY) : fromHtml(permissionInfo));
                messageView.setOnTouchListener(createLinkTouchListener(messageView));

                new AlertBuilder(context)
                        .setCancelable(false)
                        .setTitle(R.string.permission_request)
                        .setView(view)
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {
                            if (permissionState.getLocationRule().isRequired()) {
                                getOnBackPressedDispatcher().onBackPressed();
                                finish();
                            }
                        })
                        .setPositiveButton(R.string.next, (dialog, which) -> {
                            pendingRequest = permissionRequestCode;

                            permissionLauncher.launch(new String[]{ACCESS_FINE_LOCATION});
                        })
                        .show();
            }
        } else {
            proceedWithRegistration();
        }
    }

    private void proceedWithRegistration() {
        // With a termsStatus that is neither null nor empty, this returns without sending
        // anything.
        if (termsStatus == null || termsStatus.isEmpty()) {
            registerWithToken("");
        }
    }

    private void registerWithToken(String token) {
        sendRegistration(token);
    }

    /**
     * A disabled GPS provider shows the service message with an option to open location settings,
     * whose return re-enters here. An enabled provider shows a location-fetching progress dialog
     * whose dismissal sends the registration however it closes. A null LocationManager sends
     * straight away.
     */
    private void checkLocationSettings() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                String locationInfo = permissionState.getServiceMessage();

                View view = inflate(context, R.layout.custom_alert_dialog_message, null);
                TextView messageView = view.findViewById(R.id.message);
                messageView.setText(SDK_INT >= Build.VERSION_CODES.N ? fromHtml(locationInfo, FROM_HTML_MODE_LEGACY) : fromHtml(locationInfo));
                messageView.setOnTouchListener(createLinkTouchListener(messageView));

                new AlertBuilder(context)
                        .setCancelable(false)
                        .setTitle(R.string.location_service)
                        .setView(view)
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {
                            if (permissionState.getLocationRule().isRequired()) {
                                getOnBackPressedDispatcher().onBackPressed();
                                finish();
                            } else {
                                proceedWithRegistration();
                            }
                        })
                        .setPositiveButton(R.string.open_settings, (dialog, which) -> {
                            pendingRequest = gpsRequestCode;

                            settingsLauncher.launch(new Intent(ACTION_LOCATION_SOURCE_SETTINGS));
                        })
                        .show();
            } else {
                ProgressDialog locationDialog = new ProgressDialog.ProgressDialogBuilder(context).requestLocation(this, true).build();

                locationDialog.setOnDismissListener(dialog -> proceedWithRegistration());

                locationDialog.show();
            }
        } else {
            proceedWithRegistration();
        }
    }

    /**
     * Called after a successful verification to switch from the code step to the full form. The
     * verified field was already filled and locked by verifyOtp. The address layout stays hidden,
     * while the referral layout is hidden and then shown again a few lines later.
     */
    private void showRegisterForm() {
        ((TextView) findViewById(R.id.title)).setText(R.string.registration);
        usernameLayout.setVisibility(View.VISIBLE);
        phoneLayout.setHint(R.string.wa_number);
        phoneLayout.setStartIconDrawable(R.drawable.ic_whatsapp);
        ((TextView) findViewById(R.id.message)).setText((String) appUtils.getSetting("register", getString(R.string.register_help)));
        submitButton.setText(R.string.register);
        phoneLayout.setVisibility(View.VISIBLE);
        emailLayout.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.VISIBLE);
        addressLayout.setVisibility(View.GONE);
        refLayout.setVisibility(View.GONE);

        // An email passed in by the caller is shown and made read-only here, unlike the email
        // step, which leaves it editable.
        if(prefillEmail != null && !prefillEmail.isEmpty()) {
            emailInput.setText(prefillEmail);
            emailInput.setEnabled(false);
        }

        refLayout.setVisibility(View.VISIBLE);

        // Each watcher hides a field's error as soon as it is edited, so errors only appear after
        // a failed submit.
        usernameInput.addTextChangedListener(createErrorClearingWatcher(usernameLayout));
        emailInput.addTextChangedListener(createErrorClearingWatcher(emailLayout));
        phoneInput.addTextChangedListener(createErrorClearingWatcher(phoneLayout));
        passwordInput.addTextChangedListener(createErrorClearingWatcher(passwordLayout));
        addressInput.addTextChangedListener(createErrorClearingWatcher(addressLayout));
        pinInput.addTextChangedListener(createErrorClearingWatcher(pinLayout));
        refInput.addTextChangedListener(createErrorClearingWatcher(refLayout));

        submitButton.setOnClickListener(v -> {

            // All checks run rather than stopping at the first failure, so every bad field shows
            // its error together. Examples: a 3-character username fails, 4 to 32 passes; a
            // 5-character password fails, 6 passes; email and phone only need 4 characters each.
            boolean valid = true;

            if (usernameInput.getText() == null ||  (usernameInput.getText().length() < 4 || usernameInput.getText().length() > 32)) {
                usernameLayout.setErrorEnabled(true);

                usernameLayout.setError(getString(R.string.error_username_length));

                valid = false;
            }

            if (emailInput.getText() == null || (emailInput.getText().length() < 4)) {
                emailLayout.setErrorEnabled(true);

                emailLayout.setError(getString(R.string.error_email));

                valid = false;
            }

            if (phoneInput.getText() == null || phoneInput.getText().length() < 4) {
                phoneLayout.setErrorEnabled(true);

                phoneLayout.setError(getString(R.string.error_wa));

                valid = false;
            }

            if (passwordInput.getText() == null || passwordInput.getText().length() < 6 || passwordInput.getText().length() > 32) {
                passwordLayout.setErrorEnabled(true);

                passwordLayout.setError(getString(R.string.password_length_helper));

                valid = false;
            }

            // The referral is optional: empty passes, and only more than 20 characters fails.
            if (refInput.getText() != null && !refInput.getText().toString().isEmpty() && refInput.getText().length() > 20) {
                refLayout.setErrorEnabled(true);

                refLayout.setError(getString(R.string.error_ref_error));

                valid = false;
            }

            if (!tosCheckBox.isChecked()) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake);

                tosLayout.startAnimation(animation);

                // Clearing the shake after 500 ms lets the next failed submit start it again.
                new Handler().postDelayed(() -> tosLayout.clearAnimation(), 500);

                valid = false;
            }

            if (valid) {
                // Registration is not sent directly from here; it continues through the permission
                // and location dialogs, which end in proceedWithRegistration.
                requestLocationPermission();
            }
        });

        // AllCaps upper-cases the referral as it is typed and LengthFilter stops input at 20
        // characters, matching the limit checked above.
        refInput.setFilters(new InputFilter[]{
                new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(20)
        });
    }

    /**
     * Configures the shared form for email-only verification. Its message comes from the setting's
     * data.email.message, with a string resource as fallback.
     */
    private void setupEmailStep() {
        ((TextView) findViewById(R.id.title)).setText(R.string.registration);
        try {
            JSONObject data = (JSONObject) appUtils.getSetting("reg_step_wa_email", new JSONObject());
            ((TextView) findViewById(R.id.message)).setText(data.getJSONObject("data").getJSONObject("email").getString("message"));
        } catch (JSONException ignored) {
            ((TextView) findViewById(R.id.message)).setText(R.string.reg_step_email_message);
        }

        if(prefillEmail != null && !prefillEmail.isEmpty()) {
            emailInput.setText(prefillEmail);
        }

        usernameLayout.setVisibility(View.GONE);
        phoneLayout.setVisibility(View.GONE);
        emailLayout.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.GONE);
        addressLayout.setVisibility(View.GONE);
        refLayout.setVisibility(View.GONE);
        submitButton.setText(R.string.send_code);

        submitButton.setOnClickListener(l -> {
            if (emailInput.getText() != null && emailInput.getText().length() > 6 && emailInput.getText().toString().contains("@")) {
                if (!tosCheckBox.isChecked()) {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake);

                    tosLayout.startAnimation(animation);

                    new Handler().postDelayed(() -> tosLayout.clearAnimation(), 500);
                } else {
                    if (termsStatus == null || termsStatus.isEmpty()) {
                        requestOtp("email", emailInput.getText().toString(), "");
                    }
                }
            } else {
                ToastHelper.makeToast(context, getString(R.string.error_email), Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
            }
        });
    }

    /**
     * Configures the shared form for WhatsApp-only verification, with the phone field relabelled
     * and given a WhatsApp icon.
     */
    private void setupWhatsappStep() {
        ((TextView) findViewById(R.id.title)).setText(R.string.registration);
        try {
            JSONObject data = (JSONObject) appUtils.getSetting("reg_step_wa_email", new JSONObject());
            ((TextView) findViewById(R.id.message)).setText(data.getJSONObject("data").getJSONObject("whatsapp").getString("message"));
        } catch (JSONException ignored) {
            ((TextView) findViewById(R.id.message)).setText(R.string.reg_step_wa_message);
        }

        usernameLayout.setVisibility(View.GONE);
        phoneLayout.setHint(R.string.wa_number);
        phoneLayout.setStartIconDrawable(R.drawable.ic_whatsapp);
        emailLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        addressLayout.setVisibility(View.GONE);
        refLayout.setVisibility(View.GONE);
        submitButton.setText(R.string.send_code);

        submitButton.setOnClickListener(l -> {

            // A number needs more than 8 characters: "08123456" (8) is rejected and "081234567"
            // (9) passes. The raw text is sent here; normalizePhoneNumber is applied only at final
            // registration.
            if (phoneInput.getText() != null && phoneInput.getText().length() > 8) {
                if (!tosCheckBox.isChecked()) {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake);

                    tosLayout.startAnimation(animation);

                    new Handler().postDelayed(() -> tosLayout.clearAnimation(), 500);
                } else {
                    if (termsStatus == null || termsStatus.isEmpty()) {
                        requestOtp("whatsapp", phoneInput.getText().toString(), "");
                    }
                }
            } else {
                ToastHelper.makeToast(context, getString(R.string.error_wa), Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
            }
        });
    }

    /**
     * Disabling the button blocks double submission until a failure re-enables it; on success the
     * activity finishes instead. The loading dialog is reused if one exists, and requestOtp and
     * verifyOtp replace it with a new one.
     */
    private void sendRegistration(String token) {
        submitButton.setEnabled(false);

        if (loadingDialog == null) loadingDialog = new ProgressDialog.ProgressDialogBuilder(context)
                .setMessage(getString(R.string.processing))
                .setCancelable(false)
                .build();

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        Map<String,String> params = appUtils.getParams();

        params.put("username", usernameInput.getText() != null ? usernameInput.getText().toString() : "");
        params.put("email", emailInput.getText() != null ? emailInput.getText().toString() : "");
        // Only the phone is normalized before sending; the other fields go out as typed, or as ""
        // when the editable is null.
        params.put("phone", normalizePhoneNumber(phoneInput.getText() != null ? phoneInput.getText().toString() : ""));
        params.put("password", passwordInput.getText() != null ? passwordInput.getText().toString() : "");
        params.put("address", addressInput.getText() != null ? addressInput.getText().toString() : "");
        params.put("pin", pinInput.getText() != null ? pinInput.getText().toString() : "");
        params.put("ref", refInput.getText() != null ? refInput.getText().toString() : "");
        // Each verification token is sent under two keys. A channel that was never verified sends
        // "".
        params.put("etoken", emailToken != null ? emailToken : "");
        params.put("email_token", emailToken != null ? emailToken : "");
        params.put("ptoken", waToken != null ? waToken : "");
        params.put("phone_token", waToken != null ? waToken : "");
        params.put("token", token);

        apiClient.request(appUtils.getUrl("register"), params, new ApiClient.ApiCallback() {
            @Override
            public void onError(String error) {
                loadingDialog.dismiss();

                submitButton.setEnabled(true);

                ErrorDialogs.showErrorDialog(context, error, false);
            }

            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();

                try {
                    JSONObject rep = new JSONObject(response);

                    if (rep.getBoolean("success")) {
                        // After success the "show_privacy_policy" preference is removed, and the
                        // typed username and password are passed to LoginActivity as extras.
                        appUtils.getPreferences().edit().remove("show_privacy_policy").apply();

                        ToastHelper.makeToast(context, getString(R.string.registration_successfull), Toast.LENGTH_SHORT, ToastHelper.SUCCESS).show();

                        Intent loginIntent = new Intent(context, LoginActivity.class);

                        loginIntent.putExtra("username", params.get("username"));
                        loginIntent.putExtra("password", params.get("password"));

                        startActivity(loginIntent);
                        finish();
                    } else {
                        submitButton.setEnabled(true);

                        ErrorDialogs.showErrorDialog(context, rep.getString("message"), false);
                    }
                } catch (JSONException e) {
                    submitButton.setEnabled(true);

                    ErrorDialogs.showErrorDialog(context, e.getMessage() != null ? e.getMessage():getString(R.string.cannot_verify_request), false);
                }
            }
        });
    }

    private TextWatcher createErrorClearingWatcher(TextInputLayout layout) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the text alone would leave space reserved under the field, so the error
                // slot is also disabled.
                layout.setError("");
                layout.setErrorEnabled(false);
            }
        };
    }

    /**
     * Asks "pre-register" to send a code to the phone or email named by step. auth_username and
     * auth_token are removed so the request goes without them. The response picks one of two
     * paths: a WhatsApp help dialog, or an OTP sheet.
     */
    private void requestOtp(String step, String field, String token) {
        loadingDialog = new ProgressDialog.ProgressDialogBuilder(context)
                .setMessage(getString(R.string.please_wait_))
                .setCancelable(false)
                .build();

        loadingDialog.show();

        Map<String, String> params = appUtils.getParams();

        params.remove("auth_username");
        params.remove("auth_token");

        if (step.equals("whatsapp")) {
            params.put("phone", field);
        } else {
            params.put("email", field);
        }

        params.put("token", token);

        apiClient.request(appUtils.getUrl("pre-register"), params, new ApiClient.ApiCallback() {
            @Override
            public void onError(String error) {
                loadingDialog.dismiss();

                ErrorDialogs.showErrorDialog(context, error, false);
            }

            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();

                try {
                    JSONObject rep = new JSONObject(response);

                    if (rep.getBoolean("success")) {
                        // When the server returns a center number for WhatsApp, no sheet opens.
                        // The help dialog waits, and the code arrives later as a broadcast to
                        // TokenReceiver. center_type defaults to "whatsapp" when absent.
                        if (step.equals("whatsapp") && rep.has("center_number")) {
                            WhatsappHelpDialog.HelpInfo helpInfo = new WhatsappHelpDialog.HelpInfo();

                            helpInfo.type = 0;
                            helpInfo.centerNumber = rep.getString("center_number");
                            helpInfo.centerType = rep.has("center_type") ? rep.getString("center_type") : "whatsapp";
                            helpInfo.message = rep.getString("message");
                            helpInfo.topHelp = rep.getJSONObject("help_messages").getString("top");
                            helpInfo.bottomHelp = rep.getJSONObject("help_messages").getString("bottom");
                            helpInfo.timeout = rep.getInt("timeout");

                            showWhatsappHelp(helpInfo);
                        } else {
                            // The receiver is released only on the sheet path, because on the help
                            // dialog path it still has to receive the token.
                            if (tokenReceiver != null) {
                                unregisterReceiver(tokenReceiver);
                                tokenReceiver = null;
                            }

                            // The sheet is fed the server's echo of the phone or email, the server
                            // token, and an optional message. Any missing key throws and ends in
                            // the error dialog below.
                            showOtpSheet(step, rep.getJSONObject("results").getString(step.equals("whatsapp") ? "phone": "email"), rep.getJSONObject("results").getString("token"), rep.getJSONObject("results").has("message") ? rep.getJSONObject("results").getString("message") : "");
                        }
                    } else {
                        ErrorDialogs.showErrorDialog(context, rep.getString("message"), false);
                    }
                } catch (JSONException e) {
                    ErrorDialogs.showErrorDialog(context, Objects.requireNonNull(e.getMessage()), false);
                }
            }
        });
    }

    /**
     * Package-private so TokenReceiver can call it. It posts the code to the same "pre-register"
     * endpoint. Success stores the token, writes the server's form of the field back, and locks
     * the field. Every failure path, including network errors, shows the wrong-code message.
     */
    final void verifyOtp(String step, String field, String token, String code) {
        loadingDialog = new ProgressDialog.ProgressDialogBuilder(context)
                .setMessage(getString(R.string.processing))
                .setCancelable(false)
                .build();

        loadingDialog.show();

        Map<String, String> params = appUtils.getParams();

        params.remove("auth_username");
        params.remove("auth_token");

        if (step.equals("whatsapp")) {
            params.put("phone", field);
        } else {
            params.put("email", field);
        }

        params.put("token", token);
        params.put("code", code);

        apiClient.request(appUtils.getUrl("pre-register"), params, new ApiClient.ApiCallback() {
            @Override
            public void onError(String error) {
                loadingDialog.dismiss();

                if (otpView != null) {
                    showOtpError(getString(R.string.wrong_otp_code));
                } else {
                    ToastHelper.makeToast(context, getString(R.string.wrong_otp_code), Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
                }
            }

            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();

                try {
                    JSONObject rep = new JSONObject(response);

                    if (rep.getBoolean("success")) {
                        if (step.equals("whatsapp")) {
                            waToken = rep.getJSONObject("results").getString("token");
                            // The field is filled from the response rather than from what was
                            // typed, so the server's form of the number or address is what gets
                            // registered.
                            phoneInput.setText(rep.getJSONObject("results").getString("phone"));

                            phoneInput.clearFocus();
                            // The field is made unclickable, unfocusable and disabled, so the
                            // verified value cannot be edited before registration.
                            phoneInput.setClickable(false);
                            phoneInput.setFocusable(false);
                            phoneInput.setFocusableInTouchMode(false);
                            phoneInput.setEnabled(false);
                        } else {
                            emailToken = rep.getJSONObject("results").getString("token");
                            emailInput.setText(rep.getJSONObject("results").getString("email"));

                            emailInput.clearFocus();
                            emailInput.setClickable(false);
                            emailInput.setFocusable(false);
                            emailInput.setFocusableInTouchMode(false);
                            emailInput.setEnabled(false);
                        }

                        if (otpSheet != null) {
                            otpSheet.dismiss();
                        }

                        // Shown whether the sheet or a broadcast token led here.
                        showRegisterForm();
                    } else {
                        if (otpView != null) {
                            showOtpError(getString(R.string.wrong_otp_code));
                        } else {
                            ToastHelper.makeToast(context, getString(R.string.wrong_otp_code), Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
                        }
                    }
                } catch (JSONException e) {
                    if (otpView != null) {
                        showOtpError(getString(R.string.wrong_otp_code));
                    } else {
                        ToastHelper.makeToast(context, getString(R.string.wrong_otp_code), Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
                    }
                }
            }
        });
    }

    /**
     * Does nothing unless the sheet's views still exist. The cells turn red, and 500 ms later they
     * are emptied, refocused and restyled for another try. The chip shakes and hides after 1500
     * ms.
     */
    private void showOtpError(String message) {
        if (errorChip != null && otpView != null) {
            otpView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            otpView.setItemBackground(ContextCompat.getDrawable(context,R.drawable.otp_view_error));

            new Handler().postDelayed(() -> {
                // Cancelling the sheet in the meantime nulls the views.
                if (otpView == null) return;
                otpView.setText("");
                otpView.requestFocus();

                otpView.setTextColor(getResources().getColor(R.color.colorPrimary));
                otpView.setItemBackground(ContextCompat.getDrawable(context,R.drawable.otp_view));
            }, 500);

            errorChip.setText(message);
            errorChip.setVisibility(View.VISIBLE);

            Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake);

            errorChip.startAnimation(animation);

            new Handler().postDelayed(() -> {
                if (errorChip == null) return;
                errorChip.clearAnimation();
                errorChip.setVisibility(View.GONE);
            }, 1500);
        }
    }

    private void showWhatsappHelp(WhatsappHelpDialog.HelpInfo helpInfo) {
        whatsappHelpDialog = new WhatsappHelpDialog(this, helpInfo);
        whatsappHelpDialog.show();
    }

    /**
     * Builds a non-cancelable sheet with five code cells. Entering the fifth digit calls verifyOtp
     * with the token from pre-register. A server message replaces the default text, whose {NUMBER}
     * or {EMAIL} placeholder is filled with the field.
     */
    private void showOtpSheet(String step, String field, String token, String message) {
        waToken = null;

        if (message.isEmpty()) {
            if (step.equals("whatsapp")) {
                message = getString(R.string.verification_sent_to_wa).replace("{NUMBER}", field);
            } else if (step.equals("email")) {
                message = getString(R.string.verification_sent_to_email).replace("{EMAIL}", field);
            }
        }

        otpSheet = new BottomSheetDialog(context);

        View sheetView = inflate(context, R.layout.pin_view, null);

        sheetView.findViewById(R.id.pinLayout).setVisibility(View.VISIBLE);
        sheetView.findViewById(R.id.footer).setVisibility(View.GONE);

        ((TextView) sheetView.findViewById(R.id.title)).setText(R.string.otp_code);

        TextView msg = sheetView.findViewById(R.id.message);

        msg.setText(message);
        msg.setVisibility(View.VISIBLE);
        errorChip = sheetView.findViewById(R.id.error);
        otpView = sheetView.findViewById(R.id.otp_view);

        if (SDK_INT >= Build.VERSION_CODES.O) {
            otpView.setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_YES);
        }

        otpView.setItemCount(5);

        otpView.requestFocus();

        otpView.setOtpCompletionListener(otp -> verifyOtp(step, field, token, otp));

        MaterialButton maskButton = sheetView.findViewById(R.id.maskButton);

        maskButton.setOnClickListener(e -> {
            // The mask state is read from the button label: a label equal to the show string means
            // the code is hidden. A null masking character displays digits; a masking character
            // hides them.
            if (maskButton.getText().toString().equalsIgnoreCase(getString(R.string.show))) {
                otpView.setMaskingChar(null);

                maskButton.setText(R.string.hide);
            } else {
                otpView.setMaskingChar("\u25CF");

                maskButton.setText(R.string.show);
            }
        });

        TextView cancelButton = sheetView.findViewById(R.id.cancel);

        cancelButton.setVisibility(View.VISIBLE);

        // The views are nulled before dismissing, so handlers still pending from showOtpError
        // return early instead of touching a closed sheet.
        cancelButton.setOnClickListener(l -> {
            otpView = null;
            errorChip = null;
            otpSheet.dismiss();
        });

        // Because the sheet is non-cancelable, back presses and outside taps do not close it; only
        // the cancel button or a successful verification does.
        otpSheet.setCancelable(false);

        otpSheet.setContentView(sheetView);

        otpSheet.setOnShowListener(d -> {
            BottomSheetDialog sheet = (BottomSheetDialog) d;
            FrameLayout bsLayout = sheet.findViewById(R.id.design_bottom_sheet);

            if (bsLayout != null) {
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bsLayout);

                // Setting the peek height to the content height opens the sheet fully expanded
                // instead of half collapsed.
                behavior.setPeekHeight(sheetView.getHeight());
            }

            if (sheet.getWindow() != null) {
                sheet.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                // The keyboard is forced visible and the window resizes, so the code cells stay
                // above the keyboard.
                sheet.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        });

        otpSheet.show();
    }

    /**
     * Used by the permission and location dialogs. It matches links like the terms text listener
     * does, but any other URL is opened through appUtils.openUrl, and disagreeing exits the app
     * only when location is required.
     */
    private View.OnTouchListener createLinkTouchListener(TextView textView) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                Object text = textView.getText();

                int off = appUtils.getOffsetForPosition(textView, e.getX(), e.getY());

                URLSpan[] span = ((Spanned) text).getSpans(off, off, URLSpan.class);

                if (span.length > 0) {
                    if (span[0].getURL().equals("tos")) {
                        new TosBottomSheet(RegisterActivity.this, true).setListener(new TosBottomSheet.TosListener() {
                            @Override
                            public void onAgree() {

                            }

                            @Override
                            public void onDisagree() {
                                if (permissionState.getLocationRule().isRequired()) {
                                    ExitActivity.exitApp(context);
                                }
                            }
                        }).show();
                    } else if (span[0].getURL().equals("privacy-policy")) {
                        new TermsBottomSheet(RegisterActivity.this, true).setAgreeListener(new TermsBottomSheet.AgreeListener() {
                            @Override
                            public void onAgree() {

                            }

                            @Override
                            public void onDisagree() {
                                if (permissionState.getLocationRule().isRequired()) {
                                    ExitActivity.exitApp(context);
                                }
                            }
                        }).show();
                    } else {
                        appUtils.openUrl(span[0].getURL());
                    }

                    return false;
                }

                return true;
            }
        };
    }

    // Keeps digits and dots, and turns a leading "628" into the local "08" form
    public String normalizePhoneNumber(String phoneNumber) {
        // Only digits and dots survive. Example: "+62 812-345" becomes "62812345", which starts
        // with "628" and returns "0812345". Empty input is returned unchanged.
        if (!phoneNumber.isEmpty()) {
            String numericPhoneNumber = phoneNumber.replaceAll("[^\\d.]", "");

            if (numericPhoneNumber.length() >= 3) {
                if (numericPhoneNumber.startsWith("628")) {
                    return "08" + numericPhoneNumber.substring(3);
                }
            }

            return numericPhoneNumber;
        }

        return phoneNumber;
    }
}
