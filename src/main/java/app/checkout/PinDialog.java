/*
 * Walks the user through choosing a PIN in two bottom sheets and sends it to the server.
 * showCreatePinDialog opens the create step. A completed entry closes that sheet and opens a
 * confirm step that carries the first entry as firstPin, and Back returns to an empty create step.
 * A matching confirmation goes to savePin, which shows a blocking progress dialog and posts a
 * settings request. By default, a successful reply starts the startup activity and finishes the
 * current one. The dialog field holds the sheet of the most recently shown step, and both the step
 * logic and the default reply handler close it through that field.
 */
package app.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.mukesh.OtpView;
import com.okegaspaymentgo.app.R;
import com.w38s.StartupActivity;

import app.webview.ApiClient;
import app.webview.ApiClient.ApiCallback;
import util.ToastHelper;

import app.core.AppSession;

import progress.ProgressDialog;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinDialog {
    private final Activity activity;
    /**
     * Reassigned by each showPinDialog call, so the listeners and the reply handler reach the
     * sheet of the latest step through it.
     */
    BottomSheetDialog dialog;
    private final AppSession session;
    /**
     * Texts shown above the input on the create and confirm steps. When a text is empty, the
     * message view is left as the layout has it.
     */
    String createPinMessage;
    String confirmPinMessage;
    /**
     * When null, savePin handles the reply with its own default callback.
     */
    private ApiCallback callback;

    public PinDialog(Activity activity) {
        this.activity = activity;
        session = AppSession.getInstance(activity);
        try {
            // The setting is read as an array whose index 0 is the create message and index 1 the
            // confirm message. With fewer than two entries a getString call throws, and the catch
            // resets both texts to empty, even when index 0 was read. A value that is not a
            // JSONArray throws ClassCastException, which is not caught here.
            JSONArray messages = (JSONArray) session.getSetting("create_pin_dialog_msg", new JSONArray());
            this.createPinMessage = messages.getString(0);
            this.confirmPinMessage = messages.getString(1);
        } catch (JSONException e) {
            this.createPinMessage = "";
            this.confirmPinMessage = "";
        }
    }

    /**
     * An empty firstPin means the create step. Otherwise firstPin holds the first entry and this is
     * the confirm step. Each step builds a new sheet after the previous one is dismissed.
     */
    private void showPinDialog(String firstPin) {
        // A new sheet and view are built on each call. The callers dismiss the previous sheet
        // first, and this assignment replaces the dialog field with the new one.
        dialog = new BottomSheetDialog(activity);
        dialog.setCancelable(true);
        View pinView = View.inflate(activity, R.layout.pin_view, null);
        pinView.findViewById(R.id.pinLayout).setVisibility(View.VISIBLE);
        pinView.findViewById(R.id.icon).setVisibility(View.GONE);
        pinView.findViewById(R.id.footer).setVisibility(View.GONE);
        TextView message = pinView.findViewById(R.id.message);
        if (!firstPin.isEmpty()) {
            if (!confirmPinMessage.isEmpty()) {
                message.setText(confirmPinMessage);
                message.setVisibility(View.VISIBLE);
            }
        } else {
            if (!createPinMessage.isEmpty()) {
                message.setText(createPinMessage);
                message.setVisibility(View.VISIBLE);
            }
        }
        OtpView otpView = pinView.findViewById(R.id.otp_view);
        // Autofill importance exists from API 26 (O), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            otpView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
        }
        // The number of boxes comes from the session's PIN length.
        otpView.setItemCount(this.session.getPinLength());
        otpView.requestFocus();

        // The completion handler waits 300 ms on a Handler bound to the calling thread's looper
        // before acting. In the confirm step, a mismatch keeps the sheet open and flags the entry,
        // while a match closes the sheet and saves firstPin. In the create step, the entry becomes
        // the firstPin of a new confirm sheet.
        otpView.setOtpCompletionListener(otp -> new Handler().postDelayed(() -> {
            // Done may have handled the entry in the meantime and closed this sheet.
            if (!otpView.isAttachedToWindow()) return;
            if (!firstPin.isEmpty()) {
                if (!firstPin.equals(otp)) {
                    TextView error = pinView.findViewById(R.id.error);
                    // Mismatch feedback runs on two timers. After 500 ms the entry is cleared and
                    // the red text and error background are reset. The shaking error line stays
                    // visible until 1500 ms.
                    otpView.setTextColor(activity.getResources().getColor(android.R.color.holo_red_dark));
                    otpView.setItemBackground(ContextCompat.getDrawable(activity, R.drawable.otp_view_error));
                    new Handler().postDelayed(() -> {
                        otpView.setText("");
                        otpView.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                        otpView.setItemBackground(ContextCompat.getDrawable(activity, R.drawable.otp_view));
                    }, 500);
                    error.setText(R.string.incorrect_confirm_pin);
                    error.setVisibility(View.VISIBLE);
                    error.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.shake));
                    new Handler().postDelayed(() -> {
                        error.clearAnimation();
                        error.setVisibility(View.GONE);
                    }, 1500);
                } else {
                    dialog.dismiss();
                    savePin(firstPin);
                }
            } else {
                // Dismissing before recursing keeps one sheet on screen. The typed entry reaches
                // the next step only as its firstPin argument.
                dialog.dismiss();
                showPinDialog(otp);
            }
        }, 300));
        // Done on the keyboard runs the same step logic at once, without the 300 ms delay, as soon
        // as at least four characters are entered, so it can act before every box is filled.
        // Returning true consumes the action. Fewer than four characters, or any other action,
        // returns false and leaves the default handling.
        otpView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (otpView.getText() != null && otpView.getText().length() >= 4) {
                    String otp = otpView.getText().toString();
                    if (!firstPin.isEmpty()) {
                        if (!firstPin.equals(otp)) {
                            TextView error = pinView.findViewById(R.id.error);
                            otpView.setTextColor(activity.getResources().getColor(android.R.color.holo_red_dark));
                            otpView.setItemBackground(ContextCompat.getDrawable(activity, R.drawable.otp_view_error));
                            new Handler().postDelayed(() -> {
                                otpView.setText("");
                                otpView.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                                otpView.setItemBackground(ContextCompat.getDrawable(activity, R.drawable.otp_view));
                            }, 500);
                            error.setText(R.string.incorrect_confirm_pin);
                            error.setVisibility(View.VISIBLE);
                            error.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.shake));
                            new Handler().postDelayed(() -> {
                                error.clearAnimation();
                                error.setVisibility(View.GONE);
                            }, 1500);
                        } else {
                            dialog.dismiss();
                            savePin(firstPin);
                        }
                    } else {
                        dialog.dismiss();
                        showPinDialog(otp);
                    }
                    return true;
                }
            }
            return false;
        });

        MaterialButton maskPin = pinView.findViewById(R.id.maskButton);
        maskPin.setOnClickListener(view -> {
            // The toggle reads the button's own label. When the label says show, the mask is
            // cleared so the digits appear and the label becomes hide. Otherwise the filled-circle
            // mask is set and the label goes back to show.
            if (maskPin.getText().toString().equalsIgnoreCase(activity.getString(R.string.show))) {
                otpView.setMaskingChar(null);
                maskPin.setText(R.string.hide);
            } else {
                otpView.setMaskingChar("\u25CF");
                maskPin.setText(R.string.show);
            }
        });
        TextView cancel = pinView.findViewById(R.id.cancel);
        cancel.setAllCaps(false);
        cancel.setVisibility(View.VISIBLE);
        cancel.setCompoundDrawables(null, null, null, null);
        if (!firstPin.isEmpty()) {
            ((TextView) pinView.findViewById(R.id.title)).setText("Konfirmasi PIN");
            // The programmatic click runs the toggle once, so the confirm step starts with the
            // mask state flipped from what the layout's initial label gives.
            maskPin.performClick();
            cancel.setText(R.string.back);
            // In the confirm step the cancel view acts as Back: it drops the first entry and
            // reopens an empty create step.
            cancel.setOnClickListener(view -> {
                dialog.dismiss();
                showPinDialog("");
            });
        } else {
            ((TextView) pinView.findViewById(R.id.title)).setText("Buat PIN");
            // The create step has no Back. Since the sheet is cancelable, dismissing it ends the
            // flow without saving.
            cancel.setVisibility(View.GONE);
        }

        dialog.setContentView(pinView);
        dialog.setOnShowListener(d -> {
            BottomSheetDialog bottomSheet = (BottomSheetDialog) d;
            FrameLayout layout = bottomSheet.findViewById(R.id.design_bottom_sheet);
            if (layout != null) {
                // Peek height is set to the inflated view's height, so the whole PIN view shows
                // without dragging.
                BottomSheetBehavior.from(layout).setPeekHeight(pinView.getHeight());
            }
            if (bottomSheet.getWindow() != null) {
                // Remove the dim and keep the keyboard shown
                bottomSheet.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                bottomSheet.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        });
        dialog.show();
    }

    /**
     * Sends the confirmed PIN as a settings set request with key create_pin and returns at once;
     * the outcome arrives in the callback. The progress dialog is not cancelable and blocks input
     * until the default callback dismisses it.
     */
    private void savePin(String firstPin) {
        ProgressDialog progressDialog = new ProgressDialog.ProgressDialogBuilder(this.activity)
                .setMessage(this.activity.getString(R.string.please_wait_))
                .setCancelable(false)
                .build();
        progressDialog.show();
        Map<String, String> params = this.session.getParams();
        params.put("requests[settings][action]", "set");
        params.put("requests[settings][key]", "create_pin");
        // The value is Base64 of the PIN with a leading colon, using the platform default charset.
        // For example, PIN 1234 becomes the bytes of :1234, encoded as OjEyMzQ= followed by the
        // line break that Base64.DEFAULT appends.
        params.put("requests[settings][value]", Base64.encodeToString((":" + firstPin).getBytes(), Base64.DEFAULT));
        // A callback stored in the field takes precedence over this default one.
        ApiCallback callback = this.callback == null
                ? new ApiCallback() {
                    @Override
                    public void onError(String error) {
                        progressDialog.dismiss();
                        ToastHelper.makeToast(activity, error, Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
                    }
                    @Override
                    public void onSuccess(String json) {
                        progressDialog.dismiss();
                        try {
                            JSONObject result = new JSONObject(json);
                            // Only a top-level success with a settings object whose own success is
                            // true finishes the flow. A top-level success without settings shows
                            // nothing beyond closing the progress. A failed settings reply toasts
                            // its message only when one is present and non-empty.
                            if (result.getBoolean("success")) {
                                if (result.has("settings")) {
                                    if (result.getJSONObject("settings").getBoolean("success")) {
                                        if (result.getJSONObject("settings").has("message") && !result.getJSONObject("settings").getString("message").isEmpty()) {
                                            ToastHelper.makeToast(activity, result.getJSONObject("settings").getString("message"), Toast.LENGTH_SHORT, ToastHelper.SUCCESS)
                                                    .show();
                                        }
                                        // Both savePin call sites already dismissed this confirm
                                        // sheet. It is closed again here before the startup
                                        // activity replaces the current one.
                                        dialog.dismiss();
                                        // Restart from the startup screen
                                        activity.startActivity(new Intent(activity, StartupActivity.class));
                                        activity.finish();
                                    } else {
                                        if (result.getJSONObject("settings").has("message") && !result.getJSONObject("settings").getString("message").isEmpty()) {
                                            ToastHelper.makeToast(activity, result.getJSONObject("settings").getString("message"), Toast.LENGTH_SHORT, ToastHelper.ERROR)
                                                    .show();
                                        }
                                    }
                                }
                            } else {
                                // A failed reply without a message key makes getString throw, and
                                // the catch below turns that into a toast of the exception text.
                                ToastHelper.makeToast(activity, result.getString("message"), Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
                            }
                        } catch (JSONException e) {
                            ToastHelper.makeToast(activity, e.getMessage(), Toast.LENGTH_SHORT, ToastHelper.ERROR)
                                    .show();
                        }
                    }
                }
                : this.callback;
        new ApiClient(activity).request(this.session.getUrl("get"), params, callback);
    }

    /**
     * Starts at the create step, which showPinDialog marks with an empty firstPin.
     */
    public void showCreatePinDialog() {
        showPinDialog("");
    }
}
