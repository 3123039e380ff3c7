package app.checkout;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.mukesh.OtpView;
import com.okegaspaymentgo.app.R;

import app.core.AppSession;

/**
 * Asks for the transaction PIN in a sheet and hands a complete entry to the listener, which sends
 * it with its request (the server checks it) and dismisses the dialog. Leaving the sheet any other
 * way reports onCancel.
 */
public class VerifyPinDialog {
    private final Activity activity;
    private final BottomSheetDialog dialog;
    private PinListener listener;

    public VerifyPinDialog(Activity activity) {
        this.activity = activity;
        dialog = new BottomSheetDialog(activity);
    }

    public void setListener(PinListener listener) {
        this.listener = listener;
    }

    public void show() {
        View pinView = View.inflate(activity, R.layout.pin_view, null);
        pinView.findViewById(R.id.pinLayout).setVisibility(View.VISIBLE);
        pinView.findViewById(R.id.icon).setVisibility(View.GONE);
        pinView.findViewById(R.id.footer).setVisibility(View.GONE);
        TextView message = pinView.findViewById(R.id.message);
        message.setText(R.string.please_verify_pin);
        message.setVisibility(View.VISIBLE);

        OtpView otpView = pinView.findViewById(R.id.otp_view);
        otpView.setItemCount(AppSession.getInstance(activity).getPinLength());
        otpView.requestFocus();
        otpView.setOtpCompletionListener(pin -> listener.onPinEntered(this, pin));

        MaterialButton maskPin = pinView.findViewById(R.id.maskButton);
        maskPin.setOnClickListener(view -> {
            // The digits start masked; a null masking char shows them as typed.
            if (maskPin.getText().toString().equalsIgnoreCase(activity.getString(R.string.show))) {
                otpView.setMaskingChar(null);
                maskPin.setText(R.string.hide);
            } else {
                otpView.setMaskingChar("\u25CF");
                maskPin.setText(R.string.show);
            }
        });
        TextView cancel = pinView.findViewById(R.id.cancel);
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(view -> listener.onCancel(this));
        // Back and a touch outside cancel too; the listener dismisses.
        dialog.setOnCancelListener(d -> listener.onCancel(this));

        dialog.setContentView(pinView);
        dialog.setOnShowListener(d -> {
            FrameLayout layout = dialog.findViewById(R.id.design_bottom_sheet);
            if (layout != null) {
                BottomSheetBehavior.from(layout).setPeekHeight(pinView.getHeight());
            }
            if (dialog.getWindow() != null) {
                // The keyboard stays up and the window resizes, so the sheet stays above it.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        });
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface PinListener {
        /** A PIN of the session's PIN length was typed. */
        void onPinEntered(VerifyPinDialog dialog, String pin);

        /** The sheet was left without a PIN. */
        void onCancel(VerifyPinDialog dialog);
    }
}
