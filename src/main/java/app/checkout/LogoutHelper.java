/*
 * Asks the user to confirm logging out and, only on yes, wipes the signed-in state. It blanks the
 * session credentials, removes cached preference keys, resets the cached array and empties three
 * local database tables. It then opens the login screen as the root of a fresh task. Choosing no
 * only closes the prompt.
 */
package app.checkout;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.okegaspaymentgo.app.R;
import com.w38s.LoginActivity;

import app.webview.AppDatabaseHelper;

import app.core.AppSession;

import org.json.JSONArray;

public abstract class LogoutHelper {
    
    public static void logout(Context context) {
        new AlertBuilder(context).setTitle(context.getResources()
                .getString(R.string.confirm))
                .setMessage(context.getResources()
                        .getString(R.string.logout_confirm_message))
                .setPositiveButton(android.R.string.yes, (dialog, button) -> {
                    dialog.dismiss();
                    AppSession appSession = AppSession.getInstance(context);
                    // Token, username and PIN are set to empty strings rather than removed, so
                    // they stay present with no value.
                    appSession.setAuthToken("");
                    appSession.setAuthUsername("");
                    appSession.setPin("");
                    // Only these five preference keys are cleared; other stored preferences
                    // survive logout.
                    appSession
                            .getPreferences()
                            .edit()
                            .remove("balance_str")
                            .remove("user_name")
                            .remove("user_email")
                            .remove("last_numbers")
                            .remove("app_theme_id")
                            .apply();
                    appSession.setCachedArray(new JSONArray());
                    SQLiteDatabase db = new AppDatabaseHelper(context).getReadableDatabase();
                    // A null where clause deletes every row, so each of these tables is left empty
                    // but still exists.
                    db.delete("favorites", null, null);
                    db.delete("shipping_address", null, null);
                    db.delete("favorite_contacts", null, null);
                    db.close();
                    Intent intent = new Intent(context, LoginActivity.class);
                    // CLEAR_TASK with NEW_TASK ends every activity in the current task, so Back
                    // cannot return to logged-in screens; NEW_TASK also lets a non-Activity
                    // context start it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }).setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
