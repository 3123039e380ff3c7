/*
 * Builds its layout in code, a spinner beside a text, and takes all of its settings from the
 * builder. When an activity was given for location, onStart arms a timeout dismiss and then asks
 * LocationManager for one update from the GPS or the network provider. The first fix is written to
 * the default shared preferences, cancels the timeout and closes the dialog. Without that activity
 * it is a plain progress dialog, closed by the caller or by the user.
 */
package progress;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.okegaspaymentgo.app.R;

/**
 * A modal spinner with a message. Built with requestLocation it also takes one location fix
 * while it shows, stores it as "latitude", "longitude" and "location_updated" (seconds) in the
 * preferences, and dismisses itself.
 */
public class ProgressDialog extends Dialog {
    /** A fix that never comes still ends the wait after this long. */
    private static final long LOCATION_TIMEOUT = 15000;
    /**
     * Null unless requestLocation was called; onStart checks it to choose between a plain spinner
     * and a location wait.
     */
    private final Activity locationActivity;
    private final boolean highAccuracy;
    /**
     * Bound to the main looper, so the timeout dismiss runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ProgressDialog(ProgressDialogBuilder builder) {
        super(builder.context);
        // Called before setContentView, because a window feature cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(builder.cancelable);
        locationActivity = builder.locationActivity;
        highAccuracy = builder.highAccuracy;
        // 24 dp in pixels: a density of 2.0 gives 48 px, and the cast drops any fraction.
        int padding = (int) (24 * builder.context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(builder.context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(builder.context));
        TextView message = new TextView(builder.context);
        message.setText(builder.message);
        message.setPadding(padding, 0, 0, 0);
        layout.addView(message);
        setContentView(layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (locationActivity == null) return;
        LocationManager manager = (LocationManager) locationActivity.getSystemService(Context.LOCATION_SERVICE);
        // Armed before the request, so a provider that never answers still closes the dialog after
        // 15 seconds.
        handler.postDelayed(this::dismiss, LOCATION_TIMEOUT);
        try {
            manager.requestSingleUpdate(highAccuracy ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER,
                    new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            // Milliseconds divided by 1000 give seconds, e.g. 12345678 ms is
                            // stored as 12345.
                            PreferenceManager.getDefaultSharedPreferences(locationActivity).edit()
                                    .putString("latitude", String.valueOf(location.getLatitude()))
                                    .putString("longitude", String.valueOf(location.getLongitude()))
                                    .putLong("location_updated", System.currentTimeMillis() / 1000)
                                    .apply();
                            // Passing null clears every pending callback, which drops the timeout
                            // so it cannot call dismiss a second time.
                            handler.removeCallbacksAndMessages(null);
                            dismiss();
                        }

                        // Older systems call these too.
                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                        }
                    }, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // No permission or no such provider: nothing to wait for.
            handler.removeCallbacksAndMessages(null);
            // Dismissing here closes the dialog right after it appears.
            dismiss();
        }
    }

    public static class ProgressDialogBuilder {
        private final Context context;
        private String message;
        /**
         * Cancelable is true unless turned off, so by default the user can close the dialog;
         * highAccuracy starts false.
         */
        private boolean cancelable = true, highAccuracy;
        private Activity locationActivity;

        public ProgressDialogBuilder(Context context) {
            this.context = context;
        }

        public ProgressDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ProgressDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Takes a location fix while the dialog shows; highAccuracy uses GPS, else the network. */
        public ProgressDialogBuilder requestLocation(Activity activity, boolean highAccuracy) {
            this.locationActivity = activity;
            this.highAccuracy = highAccuracy;
            // The default text applies only when no message was set yet; a later setMessage call
            // still replaces it.
            if (message == null) message = activity.getString(R.string.finding_location);
            return this;
        }

        public ProgressDialog build() {
            return new ProgressDialog(this);
        }
    }
}
