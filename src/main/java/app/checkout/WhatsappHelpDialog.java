package app.checkout;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.okegaspaymentgo.app.R;

/**
 * Verification through the server's centre number: the user sends the given message to that
 * number (WhatsApp, or SMS when the centre type says so), and the server answers with a push
 * that RegisterActivity's TokenReceiver takes while this sheet shows. The sheet closes itself
 * when the server's timeout has run out.
 */
public class WhatsappHelpDialog extends BottomSheetDialog {
    private final CountDownTimer timer;

    public WhatsappHelpDialog(Activity activity, HelpInfo info) {
        super(activity);
        View view = View.inflate(activity, R.layout.whatsapp_help_dialog, null);
        ((TextView) view.findViewById(R.id.topHelp)).setText(info.topHelp);
        ((TextView) view.findViewById(R.id.number)).setText(info.centerNumber);
        ((TextView) view.findViewById(R.id.message)).setText(info.message);
        ((TextView) view.findViewById(R.id.bottomHelp)).setText(info.bottomHelp);
        view.findViewById(R.id.button).setOnClickListener(v -> {
            // wa.me wants the number in the international form: 0812... becomes 62812...
            String number = info.centerNumber.replaceAll("\\D", "").replaceFirst("^0", "62");
            activity.startActivity(info.centerType.equals("sms")
                    ? new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)).putExtra("sms_body", info.message)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + number + "?text=" + Uri.encode(info.message))));
        });
        TextView countdown = view.findViewById(R.id.countdown);
        timer = new CountDownTimer(info.timeout * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdown.setText(activity.getString(R.string.waiting_reply).replace("{SECONDS}", String.valueOf((millisUntilFinished + 999) / 1000)));
            }

            @Override
            public void onFinish() {
                dismiss();
            }
        };
        setContentView(view);
        setOnShowListener(dialog -> timer.start());
        setOnDismissListener(dialog -> timer.cancel());
    }

    /** What the server's "pre-register" answer says about the centre. */
    public static class HelpInfo {
        /** The flow asking: 0 is registration, the only one so far. */
        public int type;
        public String centerNumber, centerType, message, topHelp, bottomHelp;
        /** Seconds to wait for the server's push. */
        public int timeout;
    }
}
