/*
 * Gives activity subclasses a way to get a phone number from the device contacts, either through
 * the system contact picker or through an in-app bottom-sheet list. startPicking stores a listener
 * and runs the permission check; on Android M and later without READ_CONTACTS it shows a rationale
 * dialog and then requests the permission, and the result either opens the picker or shows a
 * dialog pointing to the app settings. The in-app list is filled from a JSON copy cached in
 * preferences under "contact_list", or else loaded in the background, sorted by name and cached.
 * Both paths end by passing the formatted number to the listener. The two result launchers are
 * registered in onCreate, so picking must start only after onCreate has run.
 */
package com.w38s;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b9.ContactItem;
import config.PermissionHelper;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.okegaspaymentgo.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import t8.ContactListAdapter;

import app.checkout.TermsBottomSheet;
import app.checkout.TosBottomSheet;
import app.checkout.AlertBuilder;

import app.theme.ThemeUtils;

public abstract class AbstractContactPicker extends BaseActivity {

    /**
     * Shared list of ContactItem, created in onCreate. It is filled by loadSavedContacts or
     * replaced by the background loader, and the dialog reads it.
     */
    protected ArrayList contacts;
    /**
     * Both launchers are registered in onCreate, because AndroidX requires result registration
     * before the activity is started. They are used later from the picker and permission paths.
     */
    private ActivityResultLauncher pickContactLauncher, permissionLauncher;
    /**
     * Set by startPicking and startPickingInto, then read by both pick paths. Each path checks it
     * for null before calling it.
     */
    private ContactPickListener pickListener;
    private PermissionHelper.PermissionRationaleSource rationale;
    /**
     * Kept as a field so the adapter's click callback, created before the dialog exists, can
     * dismiss the current dialog.
     */
    private BottomSheetDialog contactDialog;
    /**
     * Defaults to true. It decides whether formatPhone and normalizePhone pass numbers through
     * appUtils.formatNumber.
     */
    private boolean formatNumbers = true;

    /**
     * Binds a filterable adapter to the list and the search box. A tap reports only the item's
     * phone, run through formatPhone, with name and photo passed as null, then closes the dialog.
     */
    private void setupContactList(EditText search, RecyclerView recyclerView,
                                  ArrayList contactList) {

        ContactListAdapter adapter = new ContactListAdapter(contactList, (position, contact) -> {
            if (pickListener != null) {
                pickListener.onContactPicked(formatPhone(contact.getPhone()), null, null);
            }
            if (contactDialog != null) {
                contactDialog.dismiss();
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Detaches this watcher while the filter is started, so any text change made
                // during that call cannot re-enter afterTextChanged. It is attached again right
                // after.
                search.removeTextChangedListener(this);
                adapter.getFilter().filter(s.toString());
                search.addTextChangedListener(this);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    private void showContactDialog() {

        // Builds the in-app contact sheet. If no contacts are cached it loads them in the
        // background, and wires up the list only once data is available.
        View v = View.inflate(activity, R.layout.contact_list_dialog, null);

        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setTint(ThemeUtils.resolveColor(activity, R.attr.colorOnSurface, 0xFF000000));
        }

        EditText search = v.findViewById(R.id.search);
        LinearLayout progress = v.findViewById(R.id.progressLayout);
        // Search stays disabled until setupContactList has attached an adapter, so typing cannot
        // filter before the list exists.
        search.setEnabled(false);
        RecyclerView recyclerView = v.findViewById(R.id.recyclerView);

        // Tries the preferences cache first. The slow provider query runs only when that leaves
        // the list null or empty.
        loadSavedContacts();
        if (contacts == null || contacts.isEmpty()) {
            progress.setVisibility(View.VISIBLE);
            new ContactLoader(activity, new ContactLoader.ContactLoadCallback() {
                @Override
                public void onContactsLoaded(ArrayList result) {
                    progress.setVisibility(View.GONE);
                    try {
                        // A serialisation failure is ignored. The list is still shown but not
                        // cached, so the next dialog opening queries the provider again.
                        saveContacts(result);
                    } catch (JSONException e) {
                        // do nothing
                    }
                    // The loaded list replaces the shared field, so later openings in this
                    // activity reuse it without reloading.
                    contacts = result;
                    search.setEnabled(true);
                    setupContactList(search, recyclerView, contacts);
                }

                @Override
                public String normalizeNumber(String number) {
                    // Runs on the background thread for every phone row, so loaded numbers are
                    // normalised the same way as numbers from the system picker.
                    return normalizePhone(number);
                }
            }).execute(new Void[0]);
        } else {
            search.setEnabled(true);
            setupContactList(search, recyclerView, contacts);
        }

        contactDialog = new BottomSheetDialog(activity);
        contactDialog.setContentView(v);
        contactDialog.setCancelable(true);
        contactDialog.setOnShowListener(dia -> {
            BottomSheetDialog bs = (BottomSheetDialog) dia;
            FrameLayout bottomSheet = bs.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                // Uses the inflated content height as the peek height, so the sheet opens showing
                // its whole content instead of the default partial peek.
                behavior.setPeekHeight(v.getHeight());
            }
            toolbar.setNavigationOnClickListener(v1 -> dia.dismiss());
        });
        contactDialog.show();
    }

    private void launchPicker() {
        // The "custom_contact_list" setting, false by default, chooses between the in-app sheet
        // and the system picker.
        boolean useCustomList = (boolean) appUtils.getSetting("custom_contact_list", false);
        if (useCustomList) {
            showContactDialog();
        } else {
            prepareLaunch();
            // Picks from the phone data URI, so the returned URI ends in a Phone._ID. The
            // pickContactLauncher callback queries that ID.
            pickContactLauncher.launch(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI));
        }
    }

    /**
     * Fills contacts from the cached JSON only when the list is empty. Repeated calls from
     * onCreate, onRestart and onResume therefore do not append duplicates.
     */
    private void loadSavedContacts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When the permission is missing, for example after it is revoked in settings, the
            // list and the cached copy are both dropped so stale contacts are not shown.
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                contacts.clear();
                appUtils.getPreferences()
                        .edit()
                        .remove("contact_list")
                        .apply();
                return;
            }
            String save = appUtils.getPreferences().getString("contact_list", null);
            if (save != null && (contacts == null || contacts.isEmpty())) {

                try {
                    JSONArray array = new JSONArray(save);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject entry = array.getJSONObject(i);
                        // The cache stores only "phone", so both number and phone are set from it.
                        // Missing keys throw and land in the catch below.
                        contacts.add(new ContactItem()
                                .setNumber(entry.getString("phone"))
                                .setName(entry.getString("name"))
                                .setPhone(entry.getString("phone"))
                                .setPhoto(entry.getString("photo")));
                    }
                } catch (JSONException e) {
                    // Malformed JSON can leave a partly filled list. Clearing the list and
                    // removing the key makes the next dialog opening reload from the provider.
                    contacts.clear();
                    appUtils.getPreferences()
                            .edit()
                            .remove("contact_list")
                            .apply();
                }
            }
        } else {
            // Below Android M, permissions are granted at install time, so the cache is read
            // without a runtime check.
            String save = appUtils.getPreferences().getString("contact_list", null);
            if (save != null && (contacts == null || contacts.isEmpty())) {

                try {
                    JSONArray array = new JSONArray(save);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject entry = array.getJSONObject(i);
                        contacts.add(new ContactItem()
                                .setNumber(entry.getString("phone"))
                                .setName(entry.getString("name"))
                                .setPhone(entry.getString("phone"))
                                .setPhoto(entry.getString("photo")));
                    }
                } catch (JSONException e) {
                    contacts.clear();
                    appUtils.getPreferences()
                            .edit()
                            .remove("contact_list")
                            .apply();
                }
            }
        }
    }

    private String formatPhone(String phone) {
        // Example: with formatNumbers false, "628123" is returned unchanged; with it true, the
        // result is whatever appUtils.formatNumber returns.
        return formatNumbers ? appUtils.formatNumber(phone) : phone;
    }

    /**
     * Entry point for picking. Without READ_CONTACTS on M and later it shows an HTML rationale
     * whose links are handled by createLinkTouchListener. Cancel does nothing, and Next requests
     * the permission, which permissionLauncher handles.
     */
    private void checkContactsPermission() {

        prepareLaunch();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

            String msg = rationale.getRationaleMessage();
            View v = View.inflate(activity, R.layout.custom_alert_dialog_message, null);

            TextView message = v.findViewById(R.id.message);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                message.setText(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY));
            } else {
                //noinspection deprecation
                message.setText(Html.fromHtml(msg));
            }
            message.setOnTouchListener(createLinkTouchListener(message));

            new AlertBuilder(activity)
                    .setCancelable(false)
                    .setTitle(R.string.permission_request)
                    .setView(v)
                    .setNegativeButton(R.string.cancel, (dialogInterface, i) -> {

                    })
                    .setPositiveButton(R.string.next, (dialogInterface, i) -> {
                        permissionLauncher.launch(Manifest.permission.READ_CONTACTS);
                    }).show();
        } else {
            // Reached on pre-M devices or when the permission is already granted, so the picker
            // opens without any dialog.
            launchPicker();
        }
    }

    /**
     * Writes name, phone and photo for each item as a JSON array under "contact_list". This is the
     * same format loadSavedContacts reads back.
     */
    private void saveContacts(ArrayList contacts) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < contacts.size(); i++) {
            list.put(new JSONObject().put("name", ((ContactItem) contacts.get(i)).getName())
                    .put("phone", ((ContactItem) contacts.get(i)).getPhone())
                    .put("photo", ((ContactItem) contacts.get(i)).getPhoto() != null ? ((ContactItem) contacts.get(i)).getPhoto() : ""));
        }
        appUtils.getPreferences()
                .edit()
                .putString("contact_list", list.toString())
                .apply();
    }

    /**
     * Maps each touch to a character offset and checks for a URLSpan there. "tos" and
     * "privacy-policy" open the in-app bottom sheets with no-op listeners, and any other URL goes
     * to appUtils.openUrl.
     */
    private View.OnTouchListener createLinkTouchListener(TextView tv) {
        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Spanned s = (Spanned) tv.getText();
                int offset = appUtils.getOffsetForPosition(tv, event.getX(), event.getY());
                URLSpan[] spans = s.getSpans(offset, offset, URLSpan.class);
                if (spans.length > 0) {
                    if (spans[0].getURL().equals("tos")) {
                        new TosBottomSheet(AbstractContactPicker.this, true)
                                .setListener(new TosBottomSheet.TosListener() {
                                    @Override
                                    public void onAgree() {
                                        // do nothing
                                    }

                                    @Override
                                    public void onDisagree() {
                                        // do nothing
                                    }
                                }).show();
                    } else if (spans[0].getURL().equals("privacy-policy")) {
                        new TermsBottomSheet(AbstractContactPicker.this, true).setAgreeListener(new TermsBottomSheet.AgreeListener() {
                            @Override
                            public void onAgree() {
                                // do nothing
                            }

                            @Override
                            public void onDisagree() {
                                // do nothing
                            }
                        }).show();
                    } else {
                        appUtils.openUrl(spans[0].getURL());
                    }
                } else {
                    // A touch on plain text returns true, consuming the event. After a link is
                    // handled the method returns false.
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Stores the listener and starts the same permission check as startPicking.
     */
    public void startPickingInto(EditText output, ContactPickListener l) {
        this.pickListener = l;
        checkContactsPermission();
    }

    public void startPicking(ContactPickListener l) {
        this.pickListener = l;
        checkContactsPermission();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rationale = appUtils.getPermissionHelper().getRationaleSource();
        // Must be created before the loadSavedContacts call at the end of onCreate, because that
        // method adds to this list.
        contacts = new ArrayList();
        pickContactLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                if (pickListener != null && result.getData() != null) {
                    Uri contactUri = result.getData().getData();
                    if (contactUri != null) {
                        // The picker was launched on the phone data URI, so the last path segment
                        // is matched against Phone._ID to read that single row.
                        String contactId = contactUri.getLastPathSegment();
                        Cursor cursor = getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                new String[]{
                                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI
                                },
                                ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[]{contactId},
                                null);
                        if (cursor != null) {
                            // When no row matches, the listener is not called, and the cursor is
                            // still closed below.
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();

                                // The number is normalised here and then passed through
                                // formatPhone. With formatNumbers true, appUtils.formatNumber is
                                // therefore applied twice before reaching the listener.
                                String number = normalizePhone(cursor.getString(cursor.getColumnIndex(
                                        ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                String name = cursor.getString(cursor.getColumnIndex(
                                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                String photoUri = cursor.getString(
                                        cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

                                pickListener.onContactPicked(formatPhone(number), name, photoUri);
                            }
                            cursor.close();
                        }
                    }
                }
            }

        });
        // On grant, the picker opens directly. On denial, a dialog is shown only if the denied
        // message is non-empty.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> {
            if (result) {
                launchPicker();
            } else {
                String msg = rationale.getDeniedMessage();
                if (!msg.isEmpty()) {
                    View v = View.inflate(activity, R.layout.custom_alert_dialog_message, null);
                    TextView message = v.findViewById(R.id.message);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        message.setText(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        //noinspection deprecation
                        message.setText(Html.fromHtml(msg));
                    }
                    message.setOnTouchListener(createLinkTouchListener(message));
                    new AlertBuilder(activity)
                            .setCancelable(false)
                            .setTitle(R.string.permission_request)
                            .setView(v)
                            .setNegativeButton(R.string.cancel, (dialogInterface, i) -> {

                            })
                            .setPositiveButton(R.string.open_permissions, (dialogInterface, i) -> {
                                // Opens this app's details page in system settings so the user can
                                // grant the permission manually. The flags keep that screen out of
                                // history and recents.
                                Intent appSettingsIntent = new Intent();
                                appSettingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                appSettingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                appSettingsIntent.setData(Uri.parse("package:" + activity.getPackageName()));
                                appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                activity.startActivity(appSettingsIntent);
                            }).show();
                }
            }
        });
        // Fills the list from the cache as soon as the activity exists. onRestart and onResume
        // reload it, so a permission change made in settings clears stale data.
        loadSavedContacts();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadSavedContacts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadSavedContacts();
    }

    /**
     * An empty string is returned unchanged. For other input, everything except digits and dots is
     * removed, then it is formatted if enabled. Example: "+62 812-3456" becomes "628123456" before
     * formatting.
     */
    public String normalizePhone(String phone) {
        if (!phone.isEmpty()) {
            // keep only digits and dots
            phone = phone.replaceAll("[^\\d.]", "");
            if (formatNumbers) {
                phone = appUtils.formatNumber(phone);
            }
        }
        return phone;
    }

    /**
     * Sets the text and, only while the field has focus, moves the cursor to the end so typing
     * continues after the number.
     */
    public void setPhoneText(EditText phone, String number) {
        phone.setText(number);
        if (phone.isFocused()) {
            phone.setSelection(number.length());
        }
    }

    public void setFormatNumbers(boolean formatNumbers) {
        this.formatNumbers = formatNumbers;
    }

    /**
     * Runs the provider query off the main thread. doInBackground delegates to loadContacts, and
     * onPostExecute delegates to deliverContacts, which sorts the result and calls the callback on
     * the main thread.
     */
    private static class ContactLoader extends AsyncTask {

        private final Context context;
        private final ContactLoadCallback callback;

        public ContactLoader(Context context, ContactLoadCallback cb) {
            this.context = context;
            this.callback = cb;
        }

        protected ArrayList loadContacts(Void... params) {

            ArrayList contactList = new ArrayList();

            ContentResolver cr = context.getContentResolver();
            // Queries every contact, then for each contact whose HAS_PHONE_NUMBER is above zero
            // queries its phone rows. A null or empty cursor yields an empty list.
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

            if ((cur != null ? cur.getCount() : 0) > 0) {
                while (cur != null && cur.moveToNext()) {
                    String id = cur.getString(
                            cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(
                            ContactsContract.Contacts.DISPLAY_NAME));
                    String photoUri = cur.getString(
                            cur.getColumnIndex((ContactsContract.Contacts.PHOTO_URI)));
                    if (cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                        Cursor phoneCursor = cr.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{id}, null);

                        // Duplicate checks are per contact, after normalisation. Rows "0812-3" and
                        // "08123" under one contact give one item, while the same number under two
                        // contacts gives two items.
                        List phones = new ArrayList();
                        while (phoneCursor != null && phoneCursor.moveToNext()) {
                            String phoneNo = phoneCursor.getString(
                                    phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            phoneNo = callback.normalizeNumber(phoneNo);
                            if (!phones.contains(phoneNo)) {
                                phones.add(phoneNo);
                                contactList.add(new ContactItem()
                                        .setNumber(phoneNo)
                                        .setName(name)
                                        .setPhone(phoneNo)
                                        .setPhoto(photoUri));
                            }
                        }
                        if (phoneCursor != null) phoneCursor.close();
                    }
                }
            }
            if (cur != null) {
                cur.close();
            }

            return contactList;
        }

        protected void deliverContacts(ArrayList result) {
            super.onPostExecute(result);
            // Sorts in place with String.compareTo, which is case-sensitive, so names starting
            // with capitals come before lowercase ones.
            Collections.sort(result, (o1, o2) -> ((ContactItem) o1).getName().compareTo(((ContactItem) o2).getName()));
            callback.onContactsLoaded(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadContacts((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverContacts((ArrayList) result);
        }

        /**
         * onContactsLoaded runs on the main thread, while normalizeNumber is called from the
         * background thread during loading.
         */
        public interface ContactLoadCallback {
            void onContactsLoaded(ArrayList contacts);

            String normalizeNumber(String phone);
        }
    }

    /**
     * From the system picker, name and photo come from the provider row; from the in-app list,
     * both are null.
     */
    public interface ContactPickListener {
        void onContactPicked(String phone, String name, String photo);
    }
}
