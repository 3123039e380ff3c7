/*
 * Shows the details of one deposit, loaded by id, and lets the user cancel a pending deposit,
 * confirm its payment, or send a complaint about it. onCreate checks the id extra and calls
 * loadDeposit, whose reply fills the deposit field and then calls showDepositDetails, which either
 * hands off to the web deposit page or builds the screen, the cancel menu item and the confirm
 * button. Confirming goes straight to confirmPayment for some payment ids, and otherwise through
 * requestCaptchaIfNeeded, fetchCaptcha and showCaptchaDialog before reaching confirmPayment. An
 * unconfirmed attempt stores the current time and starts a 30-second countdown that keeps the
 * button disabled, and the stored time lets a reopened screen resume that countdown.
 */
package com.w38s;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CalendarView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.AppSession;
import b9.DepositHistoryFactory;
import data.PaymentMethod;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.okegaspaymentgo.app.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.webview.ApiClient;
import util.ToastHelper;
import app.webview.WebAppInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import progress.ProgressDialog;

import t8.PaymentListAdapter;

import app.checkout.AlertBuilder;
import app.checkout.ErrorDialogs;

/**
 * Most fields are filled while the screen is built; deposit stays null until loadDeposit succeeds,
 * and the listeners that read it are attached only after that point.
 */
public class DepositDetailsActivity extends BaseActivity {
    ApiClient apiClient;
    /**
     * Set to an empty string once the deposit loads; requestCaptchaIfNeeded fetches a captcha only
     * while this is null or empty.
     */
    String captchaToken;
    DepositHistoryFactory deposit;
    MaterialButton confirmButton;
    /**
     * Non-null while a confirm countdown is running; onFinish resets it to null and onDestroy
     * cancels it if it is still set.
     */
    CountDownTimer countdownTimer;
    ImageView arrowView;
    /**
     * Captured in onCreateOptionsMenu so that showDepositDetails can add the cancel item at
     * runtime.
     */
    Menu optionsMenu;
    SwipeRefreshLayout refreshLayout;

    private void showDepositDetails() {
        // Payment ids for which a pending deposit stays on this screen; a pending deposit with any
        // other payment id is sent to the web page below.
        String[] manualTransExcludedBanks = new String[]{"bank_bca", "bank_bri", "bank_bri2", "bank_bris", "bank_bni", "bank_mandiri", "bank_bsm", "bank_permata", "bank_muamalat", "bank_danamon", "bank_cimb", "bank_jatim", "bank_bjb"};
        // Deposits that are not shown here open the deposit page instead
        if (appUtils.getDomain().equals("merchant-one.example") || (deposit.isPending() && !Arrays.asList(manualTransExcludedBanks).contains(deposit.getPaymentId()))) {
            // For example, a pending deposit whose payment id is not in the list opens
            // "akun/deposit/view/<depositId>" and finishes this activity; the return stops the
            // views below from being built on a finishing screen.
            appUtils.openUrl(appUtils.getUrl("akun/deposit/view/" + deposit.getDepositId()));
            finish();
            return;
        }

        // The content is hidden until now, so nothing is shown before a deposit has loaded.
        findViewById(R.id.content).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title)).setText(appUtils.getLocalizedString("deposit_details", R.string.deposit_details));
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The deposit's line items are listed in a vertical list through PaymentListAdapter.
        PaymentListAdapter paymentListAdapter = new PaymentListAdapter(deposit.getItems(), null);
        recyclerView.setAdapter(paymentListAdapter);

        // The help button opens either the contact screen or the complaint choices; see
        // showHelpDialog.
        findViewById(R.id.help).setOnClickListener(v -> showHelpDialog());

        // Only pending deposits get the cancel item and the confirm controls; any other deposit
        // shows just its items and the help button.
        if (deposit.isPending()) {
            // The item is added to the menu captured in onCreateOptionsMenu and is always shown in
            // the toolbar with a close icon.
            MenuItem cancel = optionsMenu.add(appUtils.getLocalizedString("cancel_deposit", R.string.cancel_deposit));
            cancel.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            cancel.setIcon(R.drawable.ic_close_white_24dp);
            cancel.setOnMenuItemClickListener(item -> {
                cancelDeposit();
                return true;
            });

            // The bank transfer block is filled and made visible only when the deposit carries
            // account details.
            if (deposit.getAccountDetails() != null) {
                TextView paymentName = findViewById(R.id.paymentName);
                paymentName.setText(deposit.getPaymentName());
                // The logo replaces the payment name only after Picasso loads it successfully; on
                // error the name text stays visible.
                if (!deposit.getLogoUrl().isEmpty()) {
                    ImageView paymentLogo = findViewById(R.id.paymentLogo);
                    Picasso.get().load(appUtils.resolveUrl(deposit.getLogoUrl())).into(paymentLogo, new Callback() {
                        @Override
                        public void onError(Exception exception) {

                        }

                        @Override
                        public void onSuccess() {
                            paymentLogo.setVisibility(View.VISIBLE);
                            paymentName.setVisibility(View.GONE);
                        }
                    });
                }

                TextView accountNumber = findViewById(R.id.account);
                accountNumber.setText(deposit.getAccountDetails().get("account"));
                // Tapping the account number copies it to the clipboard and confirms with a
                // success toast; the amount below behaves the same way.
                accountNumber.setOnClickListener(v -> {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.account_number), deposit.getAccountDetails().get("account")));
                        ToastHelper.makeToast(context, getString(R.string.account_number_copied), Toast.LENGTH_SHORT, ToastHelper.SUCCESS).show();
                    }
                });

                TextView accountName = findViewById(R.id.accountName);
                accountName.setText(deposit.getAccountDetails().get("name"));

                TextView transferAmount = findViewById(R.id.paymentAmount);
                transferAmount.setText(deposit.getAmount());
                transferAmount.setOnClickListener(v -> {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.transfer_amount), deposit.getAmount()));
                        ToastHelper.makeToast(context, getString(R.string.transfer_amount_copied), Toast.LENGTH_SHORT, ToastHelper.SUCCESS).show();
                    }
                });

                TextView transferHelp = findViewById(R.id.transfer_help);
                // The {DATE} placeholder in the help text is replaced with the deposit's date.
                transferHelp.setText(getResources().getString(R.string.transfer_help).replace("{DATE}", deposit.getDate()));
                findViewById(R.id.bankAccount).setVisibility(View.VISIBLE);
            }

            // The confirm controls appear only if the deposit's payment id is listed and enabled
            // in the payment methods saved by loadDeposit.
            if (isPaymentMethodEnabled(deposit.getPaymentId())) {
                arrowView = findViewById(R.id.arrow);
                // post defers the call until after layout, so the arrow's height is known; the
                // arrow then bounces by that height without end.
                arrowView.post(() -> slideArrowDown(arrowView.getHeight()));

                confirmButton = findViewById(R.id.confirm_button);
                confirmButton.setOnClickListener(v -> {
                    // The listed payment ids confirm at once with no captcha; every other id first
                    // asks the server for a captcha.
                    switch (deposit.getPaymentId()) {
                        case "bank_bca":
                        case "bank_mandiri":
                        case "bank_bri":
                        case "bank_bni":
                        case "bank_danamon":
                        case "bank_jatim":
                        case "bank_muamalat":
                            confirmPayment(null, null, null);
                            break;

                        default:
                            requestCaptchaIfNeeded();
                            break;
                    }
                });

                // Times are in seconds. If the last confirmation was at 1000 and now is 1010, then
                // 1000 > 980 and the countdown resumes with 1000 - 980 = 20 seconds; once 30
                // seconds have passed, no countdown starts.
                long now = System.currentTimeMillis() / 1000;
                if (appUtils.getLastConfirmTime() > now - 30) {
                    startConfirmCountdown((int) (appUtils.getLastConfirmTime() - (now - 30)));
                }

                findViewById(R.id.confirm_layout).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks for confirmation, then posts the deposit id to cancel_deposit; on success it shows the
     * server message, leaves for the deposit_url setting or the home screen, and finishes this
     * activity.
     */
    private void cancelDeposit() {
        new AlertBuilder(context)
                .setTitle(appUtils.getLocalizedString("cancel_deposit", R.string.cancel_deposit))
                .setMessage(appUtils.getLocalizedString("cancel_deposit_message", R.string.cancel_deposit_message))
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    // The progress dialog cannot be dismissed by the user, so the request cannot
                    // be triggered again while it runs.
                    ProgressDialog progressDialog = new ProgressDialog.ProgressDialogBuilder(context).setMessage(getString(R.string.processing)).setCancelable(false).build();
                    progressDialog.show();
                    Map<String, String> params = appUtils.getParams();
                    params.put("id", String.valueOf(deposit.getDepositId()));
                    apiClient.request(appUtils.getUrl("cancel_deposit"), params, new ApiClient.ApiCallback() {
                        @Override
                        public void onError(String message) {
                            progressDialog.dismiss();
                            ErrorDialogs.showErrorDialog(context, message, false);
                        }

                        @Override
                        public void onSuccess(String response) {
                            progressDialog.dismiss();
                            try {
                                JSONObject json = new JSONObject(response);
                                if (json.getBoolean("success")) {
                                    ToastHelper.makeToast(context, json.getString("message"), Toast.LENGTH_LONG, ToastHelper.SUCCESS).show();
                                    // An empty deposit_url setting sends the user to the home
                                    // screen instead of opening a URL.
                                    String callbackUrl = appUtils.getSetting("deposit_url", "").toString();
                                    if (callbackUrl.isEmpty()) {
                                        startActivity(appUtils.createHomeIntent());
                                    } else {
                                        appUtils.openUrl(callbackUrl);
                                    }
                                    finish();
                                } else {
                                    ErrorDialogs.showErrorDialog(context, json.getString("message"), false);
                                }
                            } catch (JSONException e) {
                                // A reply that is not valid JSON, or that lacks the expected
                                // fields, is shown as an error dialog with the parser's message.
                                ErrorDialogs.showErrorDialog(context, Objects.requireNonNull(e.getMessage()), false);
                            }
                        }
                    });
                })
                .setNegativeButton(R.string.no, (dialog, which) -> {
                })
                .show();
    }

    /**
     * Posts a payment confirmation for this deposit. captcha is added only when it is non-null,
     * and the name/token pair only when both are non-null, with name used as the parameter key.
     * For example, payment id p and deposit 7 call "/payment/p/deposit/7?format=json".
     */
    private void confirmPayment(String captcha, String name, String token) {
        ProgressDialog progressDialog = new ProgressDialog.ProgressDialogBuilder(context).
                setMessage(getString(R.string.please_wait_)).
                setCancelable(false).
                build();
        progressDialog.show();

        Map<String, String> params = appUtils.getParams();
        if (captcha != null) {
            params.put("captcha", captcha);
        }
        if ((name != null) && (token != null)) {
            params.put(name, token);
        }
        String api = appUtils.getUrl("/payment/" + deposit.getPaymentId() + "/deposit/" + (deposit.getDepositId()) + "?format=json");
        // Only a reply with success true counts as confirmed. A network error, a false result and
        // unparsable JSON all lead to the same path: store the time, start a 30-second countdown
        // and show an info toast.
        apiClient.request(api, params, new ApiClient.ApiCallback() {
            @Override
            public void onError(String message) {
                progressDialog.dismiss();
                appUtils.setLastConfirmTime(System.currentTimeMillis() / 1000);
                startConfirmCountdown(30);
                ToastHelper.makeToast(context, getString(R.string.confirm_payment_result), Toast.LENGTH_LONG, ToastHelper.INFO).show();
            }

            @Override
            public void onSuccess(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        // Relaunching the same intent, which carries the same id extra, and
                        // finishing reloads the deposit so its new status is shown.
                        startActivity(getIntent());
                        finish();
                        return;
                    }
                } catch (JSONException e) {
                    // do nothing
                }
                // The stored time is what lets showDepositDetails resume the countdown after the
                // screen is reopened.
                appUtils.setLastConfirmTime(System.currentTimeMillis() / 1000);
                startConfirmCountdown(30);
                ToastHelper.makeToast(context, getString(R.string.confirm_payment_result), Toast.LENGTH_LONG, ToastHelper.INFO).show();
            }
        });
    }

    /**
     * Starts the captcha flow with an empty callback token when no captcha token is held.
     */
    private void requestCaptchaIfNeeded() {
        if (captchaToken == null || captchaToken.isEmpty()) {
            fetchCaptcha("");
        }
    }

    /**
     * Sends a single "get" request that bundles three sub-requests: the recaptcha key, the payment
     * methods, and the details of this deposit. Every failure path shows a toast and finishes the
     * activity, so the screen is never left empty.
     */
    private void loadDeposit(int depositId) {
        ProgressDialog progressDialog = new ProgressDialog.ProgressDialogBuilder(context)
                .setMessage(getString(R.string.please_wait_))
                .setCancelable(false)
                .build();
        progressDialog.show();

        Map<String, String> params = appUtils.getParams();
        params.put("requests[0]", "recaptcha_key");
        params.put("requests[1]", "payments");
        params.put("requests[deposit_details][id]", String.valueOf(depositId));
        apiClient.request(appUtils.getUrl("get"), params, new ApiClient.ApiCallback() {
            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                ToastHelper.makeToast(context, error, Toast.LENGTH_LONG, ToastHelper.ERROR).show();
                finish();
            }

            @Override
            public void onSuccess(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        // The top-level success and the deposit_details success are checked
                        // separately; either one being false ends the screen with its own message.
                        captchaToken = "";
                        JSONObject depositDetails = jsonObject.getJSONObject("deposit_details");
                        if (depositDetails.getBoolean("success")) {
                            // The payment methods are saved before showDepositDetails runs,
                            // because isPaymentMethodEnabled reads the saved list.
                            deposit = DepositHistoryFactory.create(context, depositDetails.getJSONObject("results"));
                            appUtils.savePaymentMethods(jsonObject.getJSONObject("payments").getJSONArray("results"));
                            showDepositDetails();
                        } else {
                            ToastHelper.makeToast(context, appUtils.getLocalizedString("deposit_not_found", R.string.deposit_not_found), Toast.LENGTH_LONG, ToastHelper.ERROR).show();
                            finish();
                        }
                    } else {
                        ToastHelper.makeToast(context, jsonObject.getString("message"), Toast.LENGTH_LONG, ToastHelper.ERROR).show();
                        finish();
                    }
                } catch (JSONException e) {
                    ToastHelper.makeToast(context, e.getMessage(), Toast.LENGTH_LONG, ToastHelper.ERROR).show();
                    finish();
                }
            }
        });
    }

    /**
     * For one configured domain, help opens the contact screen. Otherwise it shows a dialog with
     * two preset complaint choices and a close button; its click listeners are attached once the
     * dialog is shown, and each choice dismisses the dialog before opening the complaint form.
     */
    private void showHelpDialog() {
        if (appUtils.getDomain().equals("merchant-two.example")) {
            startActivity(new Intent(context, ContactUsActivity.class));
            return;
        }

        View view = View.inflate(context, R.layout.deposit_help_dialog, null);
        AlertBuilder builder = new AlertBuilder(context);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> {
            view.findViewById(R.id.help1).setOnClickListener(v -> {
                dialog.dismiss();
                sendComplaint(getString(R.string.transaction_help1));
            });
            view.findViewById(R.id.help2).setOnClickListener(v -> {
                dialog.dismiss();
                sendComplaint(getString(R.string.transaction_help2));
            });
            view.findViewById(R.id.close).setOnClickListener(v -> dialog.dismiss());
        });
        dialog.show();
    }

    /**
     * Complaints are limited to one per 120 seconds. For example, with the last one sent at 500
     * and now at 600, 500 > 480 shows a warning and stops; at 621, 500 > 501 is false and the form
     * opens.
     */
    private void sendComplaint(String message) {
        if (appUtils.getLastFeedbackTime() > (System.currentTimeMillis() / 1000) - 120) {
            ToastHelper.makeToast(context, getString(R.string.send_feedback_notice), Toast.LENGTH_LONG, ToastHelper.WARNING).show();
            return;
        }

        View view = View.inflate(context, R.layout.payment_help_dialog, null);
        ((TextView) view.findViewById(R.id.message)).setText(message);
        AutoCompleteTextView bankName = view.findViewById(R.id.bankName);
        TextInputEditText accountName = view.findViewById(R.id.accountName);
        TextInputEditText accountNo = view.findViewById(R.id.accountNumber);
        TextInputEditText amount = view.findViewById(R.id.amount);
        TextInputEditText date = view.findViewById(R.id.date);
        MaterialButton button = view.findViewById(R.id.button);

        // These names are only dropdown suggestions; the field still accepts typed text.
        String[] banks = new String[]{
                "BANK BRI", "BANK MANDIRI", "BANK BCA", "BANK BNI", "BANK BTN", "BANK CIMB NIAGA", "BANK OCBC NISP", "BANK MAYBANK", "BANK DANAMON", "BANK PERMATA",
                "BANK BJB", "BANK HSBC", "BANK DBS", "BANK BUKOPIN", "BANK MAYAPADA", "BANK MEGA"
        };
        // The plain spinner dropdown layout from the platform shows the suggestions.
        bankName.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, banks));

        // TYPE_NULL keeps the keyboard from opening, so the date can only be picked through the
        // calendar dialog that opens on focus.
        date.setInputType(InputType.TYPE_NULL);
        date.setOnFocusChangeListener((field, hasFocus) -> {
            if (hasFocus) {
                CalendarView calView = new CalendarView(context);
                // The maximum date is the current time, so future dates cannot be picked.
                calView.setMaxDate(Calendar.getInstance().getTimeInMillis());
                Dialog calDialog = new AlertBuilder(context).setTitle(R.string.transfer_date).setView(calView)
                        .setOnCancelListener(dialog -> date.clearFocus()).create();
                calDialog.setOnShowListener(dialog -> {
                    calView.setOnDateChangeListener((calendar, year, month, dayOfMonth) -> {
                        // The day and the zero-based month are padded to two digits; for example,
                        // day 5 and month 2 give "05-03-" followed by the year.
                        String day = String.valueOf(dayOfMonth);
                        if (day.length() == 1) {
                            day = "0" + day;
                        }
                        String mon = String.valueOf(month + 1);
                        if (mon.length() == 1) {
                            mon = "0" + mon;
                        }
                        date.setText(day + "-" + mon + "-" + year);
                        // cancel fires the cancel listener above, which clears the field's focus.
                        dialog.cancel();
                    });
                });
                calDialog.show();
            }
        });

        BottomSheetDialog bsDialog = new BottomSheetDialog(context);
        bsDialog.setContentView(view);
        bsDialog.setOnShowListener(dialogInterface -> {
            FrameLayout bottomSheet = ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                // Setting the peek height to the content height makes the sheet open showing the
                // whole form.
                BottomSheetBehavior.from(bottomSheet).setPeekHeight(view.getHeight());
            }
            view.findViewById(R.id.close).setOnClickListener(v -> bsDialog.dismiss());
            button.setOnClickListener(v -> {
                // The message prefix comes from a setting, with a built-in default when the
                // setting is missing.
                String depositId = String.valueOf(appUtils.getSetting("deposit_id_complaint", "Komplain Deposit ID:"));
                // Builds one text block: the prefix, the deposit id, the chosen complaint, and
                // then one labelled line each for bank, name, account number, amount and date.
                String fullMessage = depositId + " " + deposit.getDepositId() + " > " + message + "\nBANK: " + bankName.getText().toString() +
                        "\nNAMA: " + Objects.requireNonNull(accountName.getText()) + "\nNO. REK: " + Objects.requireNonNull(accountNo.getText()) + "\nJUMLAH: " + Objects.requireNonNull(amount.getText()) + "\nTANGGAL: " + Objects.requireNonNull(date.getText());
                String waNumber = (String) appUtils.getSetting("dep_help_wa", "");

                ProgressDialog progressDialog = new ProgressDialog.ProgressDialogBuilder(context).setMessage(getString(R.string.processing)).setCancelable(false).build();
                progressDialog.show();
                Map<String, String> params = appUtils.getParams();
                params.put("message", fullMessage);
                // The invoice id goes as its own parameter next to the message text.
                params.put("invoice_id", deposit.getInvoiceId());
                apiClient.request(appUtils.getUrl("send-feedback"), params, new ApiClient.ApiCallback() {
                    @Override
                    public void onError(String message) {
                        progressDialog.dismiss();
                        ErrorDialogs.showErrorDialog(context, message, false);
                    }

                    @Override
                    public void onSuccess(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getBoolean("success")) {
                                // The sheet closes only on success, so the entered fields are kept
                                // after a failure; the time stored here starts the 120-second
                                // limit.
                                dialogInterface.dismiss();
                                appUtils.setLastFeedbackTime(System.currentTimeMillis() / 1000);
                                ToastHelper.makeToast(context, json.getString("message"), Toast.LENGTH_LONG, ToastHelper.SUCCESS).show();
                            } else {
                                ErrorDialogs.showErrorDialog(context, json.getString("message"), false);
                            }
                        } catch (JSONException e) {
                            ErrorDialogs.showErrorDialog(context, Objects.requireNonNull(e.getMessage()), false);
                        }
                    }
                });
            });
        });
        bsDialog.show();
    }

    /**
     * Scans the saved payment methods and returns true at the first one whose id matches and that
     * is enabled; an empty list, or a match that is disabled, gives false.
     */
    private boolean isPaymentMethodEnabled(String paymentCode) {
        ArrayList<PaymentMethod> methods = appUtils.getPaymentMethods();
        for (int i = 0; i < methods.size(); i++) {
            if (methods.get(i).getId().equals(paymentCode) && methods.get(i).isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the server for a captcha for this deposit's payment id, passing callback as the token.
     * On success, results.token is decoded from Base64 and split into a name and a value, and
     * results.captcha, an image data URL, is shown by showCaptchaDialog; every error goes to an
     * error dialog.
     */
    private void fetchCaptcha(String callback) {
        ProgressDialog progressDialog = new ProgressDialog.ProgressDialogBuilder(context).
                setMessage(getString(R.string.please_wait_)).
                setCancelable(false).
                build();
        progressDialog.show();

        Map<String, String> params = appUtils.getParams();
        params.put("requests[payment_captcha][payment]", deposit.getPaymentId());
        params.put("requests[payment_captcha][token]", callback);
        apiClient.request(appUtils.getUrl("get"), params, new ApiClient.ApiCallback() {
            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                ErrorDialogs.showErrorDialog(context, error, false);
            }

            @Override
            public void onSuccess(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        JSONObject captchaResponse = jsonObject.getJSONObject("payment_captcha");
                        if (captchaResponse.getBoolean("success")) {
                            String base64Token = captchaResponse.getJSONObject("results").getString("token");
                            byte[] data = Base64.decode(base64Token, Base64.DEFAULT);
                            String decoded = new String(data);
                            // The decoded token is "name:value", sent back as an extra field on confirmation
                            String[] creds = decoded.split(":");
                            showCaptchaDialog(captchaResponse.getJSONObject("results").getString("captcha"), creds[0], creds[1]);
                        } else {
                            ErrorDialogs.showErrorDialog(context, captchaResponse.getString("message"), false);
                        }
                    } else {
                        ErrorDialogs.showErrorDialog(context, jsonObject.getString("message"), false);
                    }
                } catch (JSONException e) {
                    ErrorDialogs.showErrorDialog(context, Objects.requireNonNull(e.getMessage()), false);
                }
            }
        });
    }

    /**
     * Rejects any captcha that is not an image data URL with a generic error toast; otherwise it
     * shows the decoded image and passes the entered code, together with the name and token pair,
     * to confirmPayment.
     */
    private void showCaptchaDialog(String captcha, String name, String token) {
        if (!captcha.startsWith("data:image/")) {
            ToastHelper.makeToast(context, getString(R.string.error), Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
            return;
        }

        View view = View.inflate(context, R.layout.captcha_dialog, null);
        ImageView image = view.findViewById(R.id.image);
        TextInputEditText code = view.findViewById(R.id.code);
        // Only the PNG and JPEG Base64 prefixes are stripped before the remaining text is decoded
        // into a bitmap.
        String rawBase64 = captcha.replace("data:image/png;base64,", "").replace("data:image/jpeg;base64,", "");
        byte[] decodedBytes = Base64.decode(rawBase64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        image.setImageBitmap(bitmap);

        AlertBuilder builder = new AlertBuilder(context);
        builder.setTitle(R.string.security_code)
                .setMessage(getString(R.string.security_code_message))
                .setView(view)
                .setPositiveButton(R.string.send, (dialog, which) -> {
                    String captchaCode = Objects.requireNonNull(code.getText()).toString();
                    // Codes shorter than 3 characters are rejected on the device, without any
                    // request being sent.
                    if (captchaCode.length() >= 3) {
                        confirmPayment(captchaCode, name, token);
                    } else {
                        ToastHelper.makeToast(context, getString(R.string.incorrect_security_code), Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Disables the confirm button for value seconds; for example, 30 becomes 30000 ms ticking once
     * per second, and each tick shows the label with the seconds left.
     */
    private void startConfirmCountdown(int value) {
        confirmButton.setEnabled(false);
        countdownTimer = new CountDownTimer(value * 1000L, 1000) {
            @Override
            public void onFinish() {
                confirmButton.setText(R.string.payment_confirm);
                confirmButton.setEnabled(true);
                // Clearing the field marks that no countdown is running, which onDestroy checks.
                countdownTimer = null;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                String timeLeft = getString(R.string.payment_confirm) + " (" + millisUntilFinished / 1000 + ")";
                confirmButton.setText(timeLeft);
            }
        };
        countdownTimer.start();
    }

    /**
     * slideArrowDown and slideArrowUp start each other when their animation ends, so the arrow
     * keeps moving between 0 and height, 600 ms each way.
     */
    private void slideArrowDown(int height) {
        arrowView.animate()
                .translationY(height)
                .alpha(1.0f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        slideArrowUp(height);
                    }
                });
    }

    /**
     * The way back up, which starts the next move down when it ends.
     */
    private void slideArrowUp(int height) {
        arrowView.animate()
                .translationY(0)
                .alpha(1.0f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        slideArrowDown(height);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing id extra reads as the default 0 and is treated as "deposit not found", so the
        // activity ends before any layout is set.
        if (getIntent().getIntExtra("id", 0) == 0) {
            ToastHelper.makeToast(context, appUtils.getLocalizedString("deposit_not_found", R.string.deposit_not_found), Toast.LENGTH_LONG, ToastHelper.ERROR).show();
            finish();
            return;
        }

        webAppInterface = new WebAppInterface(this);
        setContentView(R.layout.deposit_details_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        apiClient = new ApiClient(this);
        loadDeposit(getIntent().getIntExtra("id", 0));

        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Pulling to refresh relaunches the same intent and finishes this instance instead of
        // reloading in place.
        refreshLayout.setOnRefreshListener(() -> {
            startActivity(getIntent());
            finish();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the menu be displayed; the cancel item is added to it later, once
        // the deposit has loaded.
        optionsMenu = menu;
        return true;
    }

    @Override
    protected void onDestroy() {
        // A running confirm countdown would go on holding this screen's button.
        if (countdownTimer != null) countdownTimer.cancel();
        super.onDestroy();
    }
}
