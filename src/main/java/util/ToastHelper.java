/*
 * Builds a Toast whose view is a white-text TextView on a rounded background, coloured by the type
 * int, and returns it without showing it.
 */
package util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts coloured by kind. The kinds are plain ints so a server reply can name one.
 */
public abstract class ToastHelper {
    public static final int SUCCESS = 1;
    public static final int WARNING = 2;
    public static final int ERROR = 3;
    public static final int INFO = 4;
    public static final int DEFAULT = 5;

    public static Toast makeToast(Context context, String message, int duration, int type) {
        Toast toast = Toast.makeText(context, message, duration);
        int colour;
        switch (type) {
            case SUCCESS: colour = 0xFF2E7D32; break;
            case WARNING: colour = 0xFFB26A00; break;
            case ERROR: colour = 0xFFC62828; break;
            case INFO: colour = 0xFF1565C0; break;
            // DEFAULT has no case of its own: it and any number outside 1 to 4 fall through to
            // this dark grey.
            default: colour = 0xFF424242;
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(colour);
        // Sizes scale with screen density: at density 2 the corner radius is 48 px and the padding
        // is 24 px, doubled to 48 px at the sides.
        background.setCornerRadius(24 * context.getResources().getDisplayMetrics().density);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(Color.WHITE);
        view.setBackground(background);
        view.setPadding(padding * 2, padding, padding * 2, padding);
        toast.setView(view);
        return toast;
    }
}
