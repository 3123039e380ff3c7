package app.checkout;

import android.content.Context;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * The app's alert dialogs, drawn in the Material style of the app theme.
 */
public class AlertBuilder extends MaterialAlertDialogBuilder {

    public AlertBuilder(Context context) {
        super(context);
    }
}
