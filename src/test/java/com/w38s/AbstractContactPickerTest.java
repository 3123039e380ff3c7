/*
 * Exercises the contact icon of the phone field on the checkout sheet: its rationale dialog and
 * privacy link, the system picker once permission is granted, the searchable in-app list when the
 * stored config enables it, and the route to app settings after a denial. tapContactIcon opens
 * checkout from the demo's first pulsa voucher and taps the icon; answerPermission plays the
 * system's permission dialog; the nested Contacts provider stands in for the device's phone rows.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.okegaspaymentgo.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import app.core.AppTestCase;

/** Real text metrics, so a touch can be aimed at a link of the rationale. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AbstractContactPickerTest extends AppTestCase {

    /** The phone rows of the device's contacts: one, with row id 7. */
    public static class Contacts extends ContentProvider {
        /**
         * The cursor takes the caller's projection; a row is added only when the first selection
         * argument is "7", and any other id gives an empty cursor. The row's three values are
         * positional, so a projection of any other length makes addRow throw.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (args[0].equals("7")) cursor.addRow(new Object[]{"+62 813-1111-2222", "Ani", null});
            return cursor;
        }

        /**
         * The other provider operations do nothing: creation succeeds, there is no type, and no
         * rows are written.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Opens checkout from a voucher's details and taps the phone field's contact icon. */
    private ProductDetailsActivity tapContactIcon() throws Exception {
        startAsDemo();
        ProductDetailsActivity activity = launch(ProductDetailsActivity.class, new Intent(app, ProductDetailsActivity.class)
                .putExtra("productModel", session.getVouchers("pulsa", 1).get(0)));
        activity.findViewById(R.id.buttonBuy).performClick();
        phoneIcon().performClick();
        idle();
        return activity;
    }

    private static View phoneIcon() {
        // Two parent steps lead from the edit text up to the field that holds the end icon.
        View field = (View) ((View) inDialog(R.id.phoneNumber)).getParent().getParent();
        return field.findViewById(com.google.android.material.R.id.text_input_end_icon);
    }

    /** Answers the permission request the app made, as the system's dialog would. */
    private void answerPermission(Activity activity, int result) {
        // Idling first lets the app make its request before it is read.
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // On a grant the permission is also given to the app first, so that a later permission
        // check agrees with the result delivered.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void pickContact() throws Exception {
        // The provider is registered before checkout opens, so that the picked URI resolves
        // against it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ProductDetailsActivity activity = tapContactIcon();
        TextInputEditText phone = inDialog(R.id.phoneNumber);

        // The rationale's privacy link opens the policy sheet.
        touchLink(inDialog(R.id.message), "privacy-policy");
        // The policy sheet is polled for by its disagree button; tapping that button closes the
        // sheet and leaves the rationale showing.
        waitFor(() -> inDialog(R.id.disagree) != null);
        assertEquals(app.getString(R.string.privacy_policy), text(inDialog(R.id.title)));
        inDialog(R.id.disagree).performClick();

        // Granted, the system picker gives a phone row.
        inDialog(android.R.id.button1).performClick();
        answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 7)));
        // Picked row 7's "+62 813-1111-2222" lands in the field as "081311112222".
        assertEquals("081311112222", text(phone));

        // The in-app list, searched and picked.
        session.getPreferences().edit()
                .putString("app_config", new JSONObject(session.getPreferences().getString("app_config", "{}"))
                        .put("custom_contact_list", true).toString())
                .putString("contact_list", "[{\"name\":\"Budi\",\"phone\":\"081298765432\",\"photo\":\"\"},"
                        + "{\"name\":\"Rani\",\"phone\":\"085700001111\",\"photo\":\"\"}]").commit();
        // The flag in the stored config and the stored contact list are written before the tap, so
        // the icon opens the in-app list instead of the system picker.
        phoneIcon().performClick();
        ((EditText) inDialog(R.id.search)).setText("ran");
        RecyclerView list = inDialog(R.id.recyclerView);
        // The search filters the list, and the count is polled until only Rani's entry remains of
        // the two.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        assertEquals("085700001111", text(phone));
    }

    @Test
    public void deniedPermissionLeadsToSettings() throws Exception {
        ProductDetailsActivity activity = tapContactIcon();
        inDialog(android.R.id.button1).performClick();
        answerPermission(activity, PackageManager.PERMISSION_DENIED);
        // After a denial the same dialog shows permission_denied, and its positive button opens
        // the app's details settings.
        assertEquals(app.getString(R.string.permission_denied), text(inDialog(R.id.message)));
        inDialog(android.R.id.button1).performClick();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertNotNull(settings.getData());
    }
}
