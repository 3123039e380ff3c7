/*
 * Checks the logout the home screen's web interface exposes. Cancelling the confirmation keeps the
 * session. Confirming clears the session, the stored profile keys and the local favorites table,
 * then opens login in a fresh task. A PIN and a contact row are seeded first so each clearing step
 * has something to remove.
 */
package app.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.AlertDialog;

import com.okegaspaymentgo.app.R;
import com.w38s.HomeActivity;
import com.w38s.LoginActivity;

import org.junit.Test;

import app.core.AppTestCase;
import app.webview.AppDatabaseHelper;

public class LogoutHelperTest extends AppTestCase {

    /** A page's logout asks first, then forgets the session and the user's local data and opens login. */
    @Test
    public void logout() throws Exception {
        startAsDemo();
        session.setPin("2468");
        // Writes straight to the app's database and closes it before home starts, so the row
        // exists when logout runs.
        SQLiteDatabase db = new AppDatabaseHelper(app).getWritableDatabase();
        ContentValues contact = new ContentValues();
        contact.put("name", "Ibu");
        contact.put("phone", "081211112222");
        db.insert("favorite_contacts", null, contact);
        db.close();
        HomeActivity home = launch(HomeActivity.class, new Intent(app, HomeActivity.class));

        home.webAppInterface.logout();
        AlertDialog dialog = latestAlert();
        assertEquals(app.getString(R.string.logout_confirm_message), text(dialog.findViewById(android.R.id.message)));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(session.getAuthToken().isEmpty());

        home.webAppInterface.logout();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = started(LoginActivity.class);
        // NEW_TASK with CLEAR_TASK drops home from the back stack, so Back from login cannot
        // return to the signed-in screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        // Joining the three values also rules out null, since a null would add the text "null" to
        // the result.
        assertEquals("", session.getAuthToken() + session.getAuthUsername() + session.getLocalPin());
        assertFalse(session.getPreferences().contains("user_name") || session.getPreferences().contains("balance_str"));
        db = new AppDatabaseHelper(app).getReadableDatabase();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "favorite_contacts"));
        db.close();
    }
}
