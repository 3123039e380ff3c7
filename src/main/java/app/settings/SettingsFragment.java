package app.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.DropDownPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;
import androidx.preference.SwitchPreferenceCompat;

import models.AccountDetails;
import app.core.AppSession;

import com.google.android.material.navigation.NavigationView;
import com.okegaspaymentgo.app.R;
import com.w38s.settings.PasswordActivity;
import com.w38s.settings.PinAppActivity;
import com.w38s.settings.PinTrxActivity;
import com.w38s.utils.ImagePreference;

import app.webview.ApiClient;
import util.ToastHelper;

import text.TextUtil;

import app.checkout.AlertBuilder;
import app.checkout.VerifyPinDialog;

import progress.ProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen built from a JSON list sent by the server. Plain string entries pick built-in
 * sections (pin, print, security). Object entries become categories of server-backed preferences
 * whose changes are sent to the server and never kept locally.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    Activity activity;
    AccountDetails account;
    AppSession session;
    /**
     * Section list that drives buildScreen. After a successful setting change it is replaced by
     * the server's "results", so the next rebuild shows the new state.
     */
    JSONArray settingsItems;
    /**
     * Tool for making API request.
     */
    ApiClient requestClient;

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    Preference.OnPreferenceChangeListener summaryUpdater = (preference, value) -> {
        String stringValue = value.toString();

        if (preference instanceof ListPreference) {
            // For list preferences, look up the correct display value in
            // the preference's 'entries' list.
            ListPreference listPreference = (ListPreference) preference;
            // findIndexOfValue returns -1 for a value that is not in entryValues; that case shows
            // an empty summary instead of failing.
            int index = listPreference.findIndexOfValue(stringValue);

            // Set the summary to reflect the new value.
            preference.setSummary(
                    index >= 0
                            ? listPreference.getEntries()[index].toString()
                            : "");
        } else if (preference instanceof EditTextPreference) {
            preference.setSummary(stringValue);
        }

        // Returning true lets the framework store the new value. The server-backed listeners below
        // return false instead.
        return true;
    };

    /**
     * Attaches summaryUpdater and runs it once with the stored string, or "" when nothing is
     * stored, so the summary is right before the first edit.
     */
    private void bindPreference(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(summaryUpdater);

        // Trigger the listener immediately with the preference's
        // current value.
        summaryUpdater.onPreferenceChange(
                preference,
                PreferenceManager.getDefaultSharedPreferences(activity)
                        .getString(preference.getKey(), ""));
    }

    /**
     * PNG is lossless, so the quality argument 100 has no effect. Base64.DEFAULT wraps lines every
     * 76 characters, so the stored string contains newlines.
     */
    private String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Adds a CheckBox preference to the specified category.
     * <p>
     * This method creates and configures a new CheckBox preference using the
     * provided JSON object, which contains the necessary properties to define
     * the preference's key, title, default value, enablement, and optional
     * summary. The preference is also set up with a listener that handles
     * changes to the selected values.
     *
     * @param category    The category to which the CheckBox preference will be added.
     * @param jsonObject  A JSON object representing the configuration for the
     *                    CheckBox preference. Must include the following keys:
     *                    <ul>
     *                        <li>"key" - The unique key for the preference.</li>
     *                        <li>"title" - The title of the preference.</li>
     *                        <li>"defaultValue" - The default value for the preference.</li>
     *                        <li>"enable" - A boolean indicating whether the preference is enabled.</li>
     *                        <li>"summary" - A summary, shown when not empty.</li>
     *                        <li>"pinVerification" - A boolean indicating whether PIN verification is required.</li>
     *                        <li>"refreshOnChange" - A boolean indicating whether the screen should refresh on change.</li>
     *                    </ul>
     *
     * @throws JSONException If there is an error parsing the JSON object.
     */
    private void addCheckBoxPreference(PreferenceCategory category, JSONObject jsonObject) throws JSONException {
        CheckBoxPreference checkBoxPreference = new CheckBoxPreference(activity);
        String key = jsonObject.getString("key");
        // The "custom_set_" prefix must match the one sendSettingRequest uses when it clears this
        // key from SharedPreferences.
        checkBoxPreference.setKey("custom_set_" + key);
        checkBoxPreference.setTitle(jsonObject.getString("title"));
        checkBoxPreference.setEnabled(jsonObject.getBoolean("enable"));

        final boolean pinVerification;
        // pinVerification and refreshOnChange are optional and default to false. "key", "title",
        // "enable", "summary" and "defaultValue" are required; a missing one throws JSONException.
        if (jsonObject.has("pinVerification")) {
            pinVerification = jsonObject.getBoolean("pinVerification");
        } else {
            pinVerification = false;
        }

        final boolean refreshOnChange;
        if (jsonObject.has("refreshOnChange")) {
            refreshOnChange = jsonObject.getBoolean("refreshOnChange");
        } else {
            refreshOnChange = false;
        }

        if (!jsonObject.getString("summary").isEmpty()) {
            checkBoxPreference.setSummary(jsonObject.getString("summary"));
        }

        // Sets the checked state from "defaultValue". The same call restores it when the server
        // rejects a change or the PIN is cancelled.
        applyJsonDefaults(checkBoxPreference, jsonObject);
        checkBoxPreference.setIconSpaceReserved(false);

        // Clears the stored key on every click, so no local copy survives. What is shown comes
        // only from the JSON and the server round-trip.
        checkBoxPreference.setOnPreferenceClickListener(preference -> {
            session.getPreferences().edit().remove(checkBoxPreference.getKey()).apply();
            return false;
        });

        checkBoxPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            // The box is flipped by hand because this listener returns false, and false stops the
            // framework from applying and saving the value.
            checkBoxPreference.setChecked((Boolean) newValue);

            // With PIN verification the request waits for the PIN dialog, and cancelling the
            // dialog resets the box to the JSON default. Without it, the request goes out at once
            // with an empty PIN.
            if (pinVerification) {
                VerifyPinDialog dialog = new VerifyPinDialog(activity);
                dialog.setListener(new CheckBoxPinCallback(this, checkBoxPreference, key, jsonObject, newValue, refreshOnChange, preference));
                dialog.show();
            } else {
                sendSettingRequest(checkBoxPreference, key, jsonObject, newValue.toString(), "", refreshOnChange, null);
            }

            // false keeps the value out of SharedPreferences, so the server stays the only owner
            // of it.
            return false;
        });
        category.addPreference(checkBoxPreference);
    }

    /**
     * Adds a DropDown preference to the specified category.
     * <p>
     * This method creates and configures a new DropDown preference using the
     * provided JSON object, which contains the necessary properties to define
     * the preference's key, title, default value, enablement, and optional
     * summary. The preference is also set up with a listener that handles
     * changes to the selected values.
     *
     * @param category    The category to which the DropDown preference will be added.
     * @param jsonObject  A JSON object representing the configuration for the
     *                    DropDown preference. Must include the following keys:
     *                    <ul>
     *                        <li>"key" - The unique key for the preference.</li>
     *                        <li>"title" - The title of the preference.</li>
     *                        <li>"defaultValue" - The default value for the preference.</li>
     *                        <li>"enable" - A boolean indicating whether the preference is enabled.</li>
     *                        <li>"summary" - A summary, shown when not empty.</li>
     *                        <li>"pinVerification" - A boolean indicating whether PIN verification is required.</li>
     *                        <li>"refreshOnChange" - A boolean indicating whether the screen should refresh on change.</li>
     *                    </ul>
     *
     * @throws JSONException If there is an error parsing the JSON object.
     */
    private void addDropDownPreference(PreferenceCategory category, JSONObject jsonObject) throws JSONException {
        // An empty "items" array skips the preference entirely, so no dropdown is shown with
        // nothing to choose.
        if (jsonObject.getJSONArray("items").length() == 0) {
            return;
        }

        DropDownPreference dropDownPreference = new DropDownPreference(activity);
        String key = jsonObject.getString("key");
        dropDownPreference.setKey("custom_set_" + key);
        dropDownPreference.setTitle(jsonObject.getString("title"));
        // Copies the title just set, so this line must follow setTitle.
        dropDownPreference.setDialogTitle(dropDownPreference.getTitle());

        if (!jsonObject.getString("summary").isEmpty()) {
            dropDownPreference.setSummary(jsonObject.getString("summary"));
        }

        dropDownPreference.setEnabled(jsonObject.getBoolean("enable"));
        applyJsonDefaults(dropDownPreference, jsonObject);
        dropDownPreference.setIconSpaceReserved(false);

        dropDownPreference.setOnPreferenceClickListener(preference -> {
            session.getPreferences().edit().remove(dropDownPreference.getKey()).apply();
            return false;
        });

        final boolean pinVerification;
        if (jsonObject.has("pinVerification")) {
            pinVerification = jsonObject.getBoolean("pinVerification");
        } else {
            pinVerification = false;
        }

        final boolean refreshOnChange;
        if (jsonObject.has("refreshOnChange")) {
            refreshOnChange = jsonObject.getBoolean("refreshOnChange");
        } else {
            refreshOnChange = false;
        }

        // setValue shows the choice at once. The false returned below keeps it out of
        // SharedPreferences.
        dropDownPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            dropDownPreference.setValue(newValue.toString());

            if (pinVerification) {
                VerifyPinDialog dialog = new VerifyPinDialog(activity);
                dialog.setListener(new DropDownPinCallback(this, dropDownPreference, key, jsonObject, newValue, refreshOnChange, preference));
                dialog.show();
            } else {
                sendSettingRequest(dropDownPreference, key, jsonObject, newValue.toString(), "", refreshOnChange, null);
            }

            return false;

        });
        category.addPreference(dropDownPreference);
    }

    /**
     * Adds an EditText preference to the specified category.
     * <p>
     * This method creates and configures a new EditText preference using the
     * provided JSON object, which contains the necessary properties to define
     * the preference's key, title, summary, default value, and enablement.
     * The preference is also set up with a listener that handles changes to
     * the input text and can trigger actions based on the state of PIN verification
     * or other conditions.
     *
     * @param category    The category to which the EditText preference will be added.
     * @param jsonObject  A JSON object representing the configuration for the
     *                    EditText preference. Must include the following keys:
     *                    <ul>
     *                        <li>"key" - The unique key for the preference.</li>
     *                        <li>"title" - The title of the preference.</li>
     *                        <li>"enable" - A boolean indicating whether the preference is enabled.</li>
     *                        <li>"summary" - A summary, shown when not empty.</li>
     *                        <li>"pinVerification" - A boolean indicating whether PIN verification is required.</li>
     *                        <li>"refreshOnChange" - A boolean indicating whether the screen should refresh on change.</li>
     *                    </ul>
     * @throws JSONException If there is an error parsing the JSON object.
     */
    private void addEditTextPreference(PreferenceCategory category, JSONObject jsonObject) throws JSONException {
        EditTextPreference editTextPreference = new EditTextPreference(activity);
        String key = jsonObject.getString("key");
        editTextPreference.setKey("custom_set_" + key);
        editTextPreference.setTitle(jsonObject.getString("title"));
        editTextPreference.setDialogTitle(jsonObject.getString("title"));
        editTextPreference.setEnabled(jsonObject.getBoolean("enable"));

        if (!jsonObject.getString("summary").isEmpty()) {
            editTextPreference.setSummary(jsonObject.getString("summary"));
        }

        applyJsonDefaults(editTextPreference, jsonObject);
        editTextPreference.setIconSpaceReserved(false);

        editTextPreference.setOnPreferenceClickListener(preference -> {
            session.getPreferences().edit().remove(editTextPreference.getKey()).apply();
            return false;
        });

        final boolean pinVerification;
        if (jsonObject.has("pinVerification")) {
            pinVerification = jsonObject.getBoolean("pinVerification");
        } else {
            pinVerification = false;
        }

        final boolean refreshOnChange;
        if (jsonObject.has("refreshOnChange")) {
            refreshOnChange = jsonObject.getBoolean("refreshOnChange");
        } else {
            refreshOnChange = false;
        }

        editTextPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            // Shows the typed text at once. Returning false stops the framework from saving it.
            editTextPreference.setText(newValue.toString());

            if (pinVerification) {
                VerifyPinDialog dialog = new VerifyPinDialog(activity);
                dialog.setListener(new EditTextPinCallback(this, editTextPreference, key, jsonObject, newValue, refreshOnChange, preference));
                dialog.show();
            } else {
                sendSettingRequest(editTextPreference, key, jsonObject, newValue.toString(), "", refreshOnChange, null);
            }

            return false;
        });
        category.addPreference(editTextPreference);
    }

    /**
     * Adds a List Preference to the specified preference category based on the
     * provided JSON representation of the preference.
     * <p>
     * The method constructs a List Preference using the attributes defined in the
     * JSON object, including
     * the key, title, summary, and available items. It also sets up a listener
     * to handle value changes,
     * which may trigger a PIN verification dialog based on the preference's
     * configuration.
     * </p>
     *
     * @param category   The category to which the List Preference will be added.
     * @param jsonObject The JSON object containing the configuration for the List
     *                   Preference.
     * @throws JSONException If the JSON object does not contain the expected data.
     */
    private void addListPreference(PreferenceCategory category, JSONObject jsonObject) throws JSONException {
        // As with dropdowns, an empty "items" array adds no preference at all.
        if (jsonObject.getJSONArray("items").length() == 0) {
            return;
        }

        ListPreference listPreference = new ListPreference(activity);
        String key = jsonObject.getString("key");
        listPreference.setKey("custom_set_" + key);
        listPreference.setTitle(jsonObject.getString("title"));
        listPreference.setDialogTitle(listPreference.getTitle());

        if (!jsonObject.getString("summary").isEmpty()) {
            listPreference.setSummary(jsonObject.getString("summary"));
        }

        listPreference.setEnabled(jsonObject.getBoolean("enable"));
        applyJsonDefaults(listPreference, jsonObject);
        listPreference.setIconSpaceReserved(false);

        listPreference.setOnPreferenceClickListener(preference -> {
            session.getPreferences().edit().remove(listPreference.getKey()).apply();
            return false;
        });

        final boolean pinVerification;
        if (jsonObject.has("pinVerification")) {
            pinVerification = jsonObject.getBoolean("pinVerification");
        } else {
            pinVerification = false;
        }

        final boolean refreshOnChange;
        if (jsonObject.has("refreshOnChange")) {
            refreshOnChange = jsonObject.getBoolean("refreshOnChange");
        } else {
            refreshOnChange = false;
        }

        listPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            // Shows the choice right away. The framework does not save it, because the listener
            // returns false.
            listPreference.setValue(newValue.toString());

            if (pinVerification) {
                VerifyPinDialog dialog = new VerifyPinDialog(activity);
                dialog.setListener(new ListPinCallback(this, listPreference, key, jsonObject, newValue, refreshOnChange, preference));
                dialog.show();
            } else {
                sendSettingRequest(listPreference, key, jsonObject, newValue.toString(), "", refreshOnChange, null);
            }

            return false;
        });
        category.addPreference(listPreference);
    }

    /**
     * Adds a MultiSelectListPreference to the given PreferenceCategory based on
     * the provided JSON object.
     * <p>
     * This method initializes a MultiSelectListPreference, configures its
     * properties from the JSON object, and sets up a listener to handle
     * changes to the selected values. If PIN verification is required, a
     * VerifyPinDialog is shown to the user.
     * </p>
     *
     * @param category   The PreferenceCategory to which the MultiSelectListPreference
     *                   will be added.
     * @param jsonObject The JSON object containing the configuration for the
     *                   MultiSelectListPreference.
     * @throws JSONException If there is an error parsing the JSON object.
     */
    private void addMultiSelectPreference(PreferenceCategory category, JSONObject jsonObject) throws JSONException {
        // Unlike list and dropdown, an empty "items" array still adds this preference, with no
        // entries to pick.
        MultiSelectListPreference listPreference = new MultiSelectListPreference(activity);
        String key = jsonObject.getString("key");
        listPreference.setKey("custom_set_" + key);
        listPreference.setTitle(jsonObject.getString("title"));
        listPreference.setDialogTitle(listPreference.getTitle());

        if (!jsonObject.getString("summary").isEmpty()) {
            listPreference.setSummary(jsonObject.getString("summary"));
        }

        listPreference.setEnabled(jsonObject.getBoolean("enable"));
        applyJsonDefaults(listPreference, jsonObject);
        listPreference.setIconSpaceReserved(false);

        listPreference.setOnPreferenceClickListener(preference -> {
            session.getPreferences().edit().remove(listPreference.getKey()).apply();
            return false;
        });

        final boolean pinVerification;
        if (jsonObject.has("pinVerification")) {
            pinVerification = jsonObject.getBoolean("pinVerification");
        } else {
            pinVerification = false;
        }

        final boolean refreshOnChange;
        if (jsonObject.has("refreshOnChange")) {
            refreshOnChange = jsonObject.getBoolean("refreshOnChange");
        } else {
            refreshOnChange = false;
        }

        listPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            // The framework passes a Set<String> for this preference type.
            Set<String> selectedValues = (Set<String>) newValue;
            listPreference.setValues(selectedValues);
            // Copies the set into an array for TextUtil.join. The order is the set's iteration
            // order, not the order of the entries.
            String[] stringArray = new String[selectedValues.size()];
            int i = 0;
            for (String value : selectedValues) {
                stringArray[i] = value;
                i++;
            }
            if (pinVerification) {
                VerifyPinDialog dialog = new VerifyPinDialog(activity);
                dialog.setListener(new MultiSelectPinCallback(this, listPreference, key, jsonObject, TextUtil.join(stringArray, ","), refreshOnChange, preference));
                dialog.show();
            } else {
                // Sends the values joined by commas, for example "a,b". applyJsonDefaults splits
                // "defaultValue" on the same comma.
                sendSettingRequest(listPreference, key, jsonObject, TextUtil.join(stringArray, ","), "", refreshOnChange, null);
            }

            return false;
        });
        category.addPreference(listPreference);
    }

    /**
     * Both arguments are optional here, but onCreatePreferences leaves the screen when either one
     * is missing. The account is carried in the Bundle as a Serializable.
     */
    public static SettingsFragment newInstance(AccountDetails account, String jsonString) {
        Bundle args = new Bundle();

        if (account != null) {
            args.putSerializable("account", account);
        }

        if (jsonString != null) {
            args.putString("settings", jsonString);
        }

        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void addPinSection(PreferenceScreen screen) {
        addPinLinks(screen);
    }

    /**
     * Two link rows that open PinTrxActivity and PinAppActivity. Neither stores a value here.
     */
    private void addPinLinks(PreferenceScreen screen) {
        final PreferenceCategory pinCategory = new PreferenceCategory(activity);
        pinCategory.setTitle(R.string.pin);
        pinCategory.setIconSpaceReserved(false);
        screen.addPreference(pinCategory);

        final Preference trxPin = new Preference(activity);
        trxPin.setTitle(R.string.pin_trx);
        trxPin.setIconSpaceReserved(false);
        trxPin.setOnPreferenceClickListener(preference -> {
            activity.startActivity(new Intent(activity, PinTrxActivity.class));
            return false;
        });
        pinCategory.addPreference(trxPin);

        final Preference appPin = new Preference(activity);
        appPin.setTitle(R.string.pin_app);
        appPin.setIconSpaceReserved(false);
        appPin.setOnPreferenceClickListener(preference -> {
            activity.startActivity(new Intent(activity, PinAppActivity.class));
            return false;
        });
        pinCategory.addPreference(appPin);
    }

    /**
     * Unlike the server-backed items, the print preferences are stored locally under fixed keys:
     * print_size, print_header, print_footer, print_show_form, plus "logo" and "print_use_logo".
     */
    private void addPrintSection(PreferenceScreen screen) {
        final PreferenceCategory printReceiptCategory = new PreferenceCategory(activity);
        printReceiptCategory.setTitle(R.string.print_receipt);
        printReceiptCategory.setIconSpaceReserved(false);
        screen.addPreference(printReceiptCategory);

        final ListPreference paperList = new ListPreference(activity);
        paperList.setKey("print_size");
        paperList.setTitle(R.string.paper_size);
        // "58mm" is the fallback when no size has been saved.
        String printSize = session.getPreferences().getString("print_size", "58mm");

        paperList.setSummary(printSize);
        paperList.setEntries(session.getPaperSizes());
        paperList.setEntryValues(session.getPaperSizes());
        paperList.setDialogTitle(R.string.paper_size);
        // Index 0 of getPaperSizes() is taken to be "58mm", and any other stored size selects
        // index 1. The list therefore needs at least two entries.
        paperList.setValueIndex(printSize.equals("58mm") ? 0 : 1);
        // The summary follows the size picked; the framework stores it.
        paperList.setOnPreferenceChangeListener(summaryUpdater);
        paperList.setIconSpaceReserved(false);
        printReceiptCategory.addPreference(paperList);

        logoPreference = new ImagePreference(activity);
        logoPreference.setTitle(getString(R.string.logo));
        logoPreference.setIconSpaceReserved(false);
        Bitmap logo = session.getLogo(1);

        // The summary reads "used" only when a logo exists and print_use_logo is set.
        if (logo != null) {
            logoPreference.setImage(logo, false);

            if (session.getPreferences().getBoolean("print_use_logo", false)) {
                logoPreference.setSummary(getString(R.string.used));
            } else {
                logoPreference.setSummary(getString(R.string.not_used));
            }
        } else {
            logoPreference.setImage(null, false);
            logoPreference.setSummary(getString(R.string.not_used));
        }

        // One dialog, built from a menu layout, serves every click on the logo row. Its item
        // visibility is adjusted before each show.
        NavigationView navigationView = (NavigationView) View.inflate(activity, R.layout.preference_logo_menu, null);
        Menu menu = navigationView.getMenu();
        AlertBuilder builder = new AlertBuilder(activity);
        builder.setCancelable(true);
        builder.setView(navigationView);
        final AlertDialog dialog = builder.create();

        menu.findItem(R.id.menu1).setOnMenuItemClickListener(item -> {
            dialog.dismiss();
            // The chosen image arrives in the imagePicker callback registered in
            // onCreatePreferences.
            imagePicker.launch("image/*");
            return true;
        });

        menu.findItem(R.id.menu2).setOnMenuItemClickListener(item -> {
            // Removes both the image and its use flag, so no flag is left behind without a logo.
            session.getPreferences().edit().remove("logo").remove("print_use_logo").apply();
            dialog.dismiss();
            logoPreference.updateSummary(SpannableString.valueOf(getString(R.string.not_used)), true);
            logoPreference.setImage(null, true);
            return true;
        });

        menu.findItem(R.id.menu3).setOnMenuItemClickListener(item -> {
            session.getPreferences().edit().putBoolean("print_use_logo", true).apply();
            dialog.dismiss();
            logoPreference.updateSummary(SpannableString.valueOf(getString(R.string.used)), true);
            return true;
        });

        menu.findItem(R.id.menu4).setOnMenuItemClickListener(item -> {
            session.getPreferences().edit().remove("print_use_logo").apply();
            dialog.dismiss();
            logoPreference.updateSummary(SpannableString.valueOf(getString(R.string.not_used)), true);
            return true;
        });

        logoPreference.setOnPreferenceClickListener(preference -> {
            // Remove, use and don't-use only apply when an image exists. menu1 (pick) is always
            // shown.
            boolean hasLogo = logoPreference.getImage() != null;
            menu.findItem(R.id.menu2).setVisible(hasLogo);
            menu.findItem(R.id.menu3).setVisible(hasLogo);
            menu.findItem(R.id.menu4).setVisible(hasLogo);

            // The summary text is the state used here. When it reads "used", only menu4 is
            // offered; otherwise only menu3 is.
            if (logoPreference.getSummary() != null && logoPreference.getSummary().toString().equals(getString(R.string.used))) {
                menu.findItem(R.id.menu3).setVisible(false);
                menu.findItem(R.id.menu4).setVisible(hasLogo);
            } else {
                menu.findItem(R.id.menu3).setVisible(hasLogo);
                menu.findItem(R.id.menu4).setVisible(false);
            }
            dialog.show();
            return false;
        });
        printReceiptCategory.addPreference(logoPreference);

        final EditTextPreference headerPreference = new EditTextPreference(activity);
        headerPreference.setKey("print_header");
        headerPreference.setTitle(R.string.header);
        headerPreference.setDialogTitle(R.string.header);
        headerPreference.setSummary(session.getPreferences().getString("print_header", ""));
        headerPreference.setIconSpaceReserved(false);
        // bindPreference stores edits and keeps the summary in step. It overwrites the summary set
        // above with the same stored value.
        bindPreference(headerPreference);
        printReceiptCategory.addPreference(headerPreference);

        final EditTextPreference footerPreference = new EditTextPreference(activity);
        footerPreference.setKey("print_footer");
        footerPreference.setDialogTitle(getString(R.string.footer));
        footerPreference.setTitle(getString(R.string.footer));
        footerPreference.setSummary(session.getPreferences().getString("print_footer", ""));
        footerPreference.setIconSpaceReserved(false);
        bindPreference(footerPreference);
        printReceiptCategory.addPreference(footerPreference);

        // Stored by the framework under "print_show_form" with no listener attached.
        final SwitchPreferenceCompat showFormPreference = new SwitchPreferenceCompat(activity);
        showFormPreference.setKey("print_show_form");
        showFormPreference.setTitle(getString(R.string.show_settings));
        showFormPreference.setSummary(getString(R.string.help_print_message));
        showFormPreference.setIconSpaceReserved(false);
        printReceiptCategory.addPreference(showFormPreference);
    }

    /**
     * The endpoint receives all three security fields together, so every change must pass the
     * current values of the other two. The row stays disabled until the request ends, whether it
     * succeeds or fails; a failed or refused change is undone on the row.
     */
    private void sendSecurityUpdate(Preference component, String otpMethod, boolean loginNotify, boolean orderVerification, Runnable undo) {
        component.setEnabled(false);
        Map<String, String> params = session.getParams();
        params.put("otp", otpMethod);
        // The encodings differ per field: "1"/"0" for login_notify and "yes"/"no" for
        // password_verify.
        params.put("login_notify", loginNotify ? "1" : "0");
        params.put("password_verify", orderVerification ? "yes" : "no");

        requestClient.request(session.getUrl("update-security"), params, new ApiClient.ApiCallback() {
            @Override
            public void onError(String response) {
                component.setEnabled(true);
                undo.run();
                ToastHelper.makeToast(getContext(), response, Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
            }

            @Override
            public void onSuccess(String response) {
                component.setEnabled(true);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // A successful update shows no message. Only a false "success" or an
                    // unparsable body produces a toast.
                    if (!jsonObject.getBoolean("success")) {
                        undo.run();
                        ToastHelper.makeToast(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
                    }
                } catch (JSONException e) {
                    ToastHelper.makeToast(getContext(), e.getMessage(), Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
                }
            }
        });
    }

    /**
     * The state shown in this section comes from the account, not SharedPreferences. Each listener
     * clears its stored key so the framework's copy never overrides it.
     */
    private void addSecuritySection(PreferenceScreen screen) {
        final PreferenceCategory securityCategory = new PreferenceCategory(activity);
        securityCategory.setTitle(R.string.security);
        securityCategory.setIconSpaceReserved(false);
        screen.addPreference(securityCategory);

        final Preference changePassword = new Preference(activity);
        changePassword.setTitle(R.string.password);
        changePassword.setSummary(R.string.change_password);
        changePassword.setIconSpaceReserved(false);
        changePassword.setOnPreferenceClickListener(preference -> {
            activity.startActivity(new Intent(activity, PasswordActivity.class));
            return false;
        });
        securityCategory.addPreference(changePassword);

        // OTP list
        String otpSms = getString(R.string.otp_to_sms);

        // For one specific domain the OTP label says WhatsApp instead of SMS. The value sent stays
        // "sms".
        if (session.getDomain().equals("reseller.example")) {
            otpSms = otpSms.replace("SMS", "WhatsApp");
        }

        String[] otpItems = {
                getString(R.string.otp_to_email),
                otpSms,
                getString(R.string.otp_disabled)
        };

        // Must stay in the same order as otpItems, because the summary is looked up by index
        // across both arrays.
        String[] otpValues = {"email", "sms", "none"};

        final ListPreference otpList = new ListPreference(activity);
        otpList.setKey("pref_otp");
        otpList.setTitle(R.string.otp_label);
        otpList.setDialogTitle(R.string.otp_label);

        // Set the value to "none" if the account has no OTP method
        String defaultOtp = (account.getSecurity().getOtp() != null && !account.getSecurity().getOtp().isEmpty())
                ? account.getSecurity().getOtp() // Set the value from the account
                : "none";  // Fallback to "none" if no value is set

        // An account with a null or empty OTP method shows as "none".
        otpList.setValue(defaultOtp);

        otpList.setSummary(otpItems[Arrays.asList(otpValues).indexOf(otpList.getValue())]);
        otpList.setIconSpaceReserved(false);
        otpList.setEntries(otpItems);
        otpList.setEntryValues(otpValues);
        securityCategory.addPreference(otpList);

        final SwitchPreference loginNotifyPreference = new SwitchPreference(activity);
        loginNotifyPreference.setKey("pref_login_notify");
        loginNotifyPreference.setTitle(R.string.login_notify);
        loginNotifyPreference.setIconSpaceReserved(false);
        loginNotifyPreference.setSummary(R.string.login_notify_label);
        // The account's flag becomes the default. Since the stored key is cleared on each change,
        // that default is what appears.
        loginNotifyPreference.setDefaultValue(account.getSecurity().isLoginNotify());
        loginNotifyPreference.setChecked(loginNotifyPreference.isChecked());
        securityCategory.addPreference(loginNotifyPreference);

        final SwitchPreference orderVerificationPreference = new SwitchPreference(activity);
        orderVerificationPreference.setKey("pref_order_verify");
        orderVerificationPreference.setTitle(R.string.order_verify_title);
        orderVerificationPreference.setIconSpaceReserved(false);
        orderVerificationPreference.setSummary(R.string.order_verify_label);
        orderVerificationPreference.setDefaultValue(account.getSecurity().isPasswordVerify());
        orderVerificationPreference.setChecked(orderVerificationPreference.isChecked());
        securityCategory.addPreference(orderVerificationPreference);

        // Value and summary are set before the request, so sendSecurityUpdate reads the new OTP
        // method from otpList.
        otpList.setOnPreferenceChangeListener((preference, newValue) -> {
            String oldValue = otpList.getValue();
            otpList.setValue(newValue.toString());
            otpList.setSummary(otpItems[Arrays.asList(otpValues).indexOf(newValue.toString())]);
            session.getPreferences().edit().remove(otpList.getKey()).apply();
            sendSecurityUpdate(otpList, otpList.getValue(), loginNotifyPreference.isChecked(), orderVerificationPreference.isChecked(), () -> {
                otpList.setValue(oldValue);
                otpList.setSummary(otpItems[Arrays.asList(otpValues).indexOf(oldValue)]);
            });
            return false;
        });

        loginNotifyPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            // Flipped by hand before sending, so isChecked() below already reports the new state.
            loginNotifyPreference.setChecked((Boolean) newValue);
            session.getPreferences().edit().remove(loginNotifyPreference.getKey()).apply();
            sendSecurityUpdate(loginNotifyPreference, otpList.getValue(), loginNotifyPreference.isChecked(), orderVerificationPreference.isChecked(),
                    () -> loginNotifyPreference.setChecked(!(Boolean) newValue));
            return false;
        });

        orderVerificationPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            orderVerificationPreference.setChecked((Boolean) newValue);
            session.getPreferences().edit().remove(orderVerificationPreference.getKey()).apply();
            sendSecurityUpdate(orderVerificationPreference, otpList.getValue(), loginNotifyPreference.isChecked(), orderVerificationPreference.isChecked(),
                    () -> orderVerificationPreference.setChecked(!(Boolean) newValue));
            return false;
        });
    }

    /**
     * Applies default values to the provided {@link Preference} based on the JSON representation
     * of its configuration. The type of the preference determines how the defaults are set.
     * <p>
     * Supported preference types include:
     * <ul>
     *     <li>{@link DropDownPreference}</li>
     *     <li>{@link SwitchPreference}</li>
     *     <li>{@link CheckBoxPreference}</li>
     *     <li>{@link ListPreference}</li>
     *     <li>{@link MultiSelectListPreference}</li>
     *     <li>{@link EditTextPreference}</li>
     * </ul>
     *
     * @param preference The {@link Preference} to which the default values will be applied.
     * @param jsonObject A {@link JSONObject} containing the configuration for the preference.
     * @throws JSONException If there is an error parsing the {@link JSONObject}.
     */
    final void applyJsonDefaults(Preference preference, JSONObject jsonObject) throws JSONException {
        // A null config leaves the preference unchanged.
        if (jsonObject == null) {
            return;
        }

        // DropDownPreference extends ListPreference, so this branch must stay ahead of the
        // ListPreference branch or dropdowns would take that path.
        if (preference instanceof DropDownPreference) {
            DropDownPreference dropDownPreference = (DropDownPreference) preference;
            JSONArray items = jsonObject.getJSONArray("items");

            if (items.length() == 0) {
                return;
            }

            // Each item needs "label" and "value". For example, [{"label":"Yes","value":"1"}]
            // gives entries ["Yes"] and values ["1"].
            String[] entries = new String[items.length()];
            String[] entryValues = new String[items.length()];

            for (int i = 0; i < items.length(); i++) {
                JSONObject obj = items.getJSONObject(i);
                entries[i] = obj.getString("label");
                entryValues[i] = obj.getString("value");
            }

            dropDownPreference.setEntries(entries);
            dropDownPreference.setEntryValues(entryValues);
            dropDownPreference.setValue(jsonObject.getString("defaultValue"));
        } else if (preference instanceof SwitchPreference) {
            SwitchPreference switchPreference = (SwitchPreference) preference;
            // Sets both the framework default and the current state, so the widget shows the JSON
            // value even when nothing is stored.
            switchPreference.setDefaultValue(jsonObject.getBoolean("defaultValue"));
            switchPreference.setChecked(jsonObject.getBoolean("defaultValue"));
        } else if (preference instanceof CheckBoxPreference) {
            CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
            checkBoxPreference.setDefaultValue(jsonObject.getBoolean("defaultValue"));
            checkBoxPreference.setChecked(jsonObject.getBoolean("defaultValue"));
        } else if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            JSONArray items = jsonObject.getJSONArray("items");

            // An empty "items" array leaves entries and value untouched.
            if (items.length() > 0) {
                String[] entries = new String[items.length()];
                String[] entryValues = new String[items.length()];

                for (int i = 0; i < items.length(); i++) {
                    JSONObject obj = items.getJSONObject(i);
                    entries[i] = obj.getString("label");
                    entryValues[i] = obj.getString("value");
                }

                listPreference.setEntries(entries);
                listPreference.setEntryValues(entryValues);
                listPreference.setValue(jsonObject.getString("defaultValue"));
            }
        } else if (preference instanceof MultiSelectListPreference) {
            MultiSelectListPreference listPreference = (MultiSelectListPreference) preference;
            JSONArray items = jsonObject.getJSONArray("items");

            // "defaultValue" is a comma-separated list; for example, "a,c" becomes {"a","c"}.
            Set<String> defaultValues = new HashSet<>(Arrays.asList(jsonObject.getString("defaultValue").split(",")));
            String[] entries = new String[items.length()];
            String[] entryValues = new String[items.length()];

            for (int i = 0; i < items.length(); i++) {
                JSONObject obj = items.getJSONObject(i);
                entries[i] = obj.getString("label");
                entryValues[i] = obj.getString("value");
            }

            listPreference.setEntries(entries);
            listPreference.setEntryValues(entryValues);
            listPreference.setValues(defaultValues);
        } else if (preference instanceof EditTextPreference) {
            EditTextPreference editTextPreference = (EditTextPreference) preference;
            // Sets only the text; the summary is left as it is.
            editTextPreference.setText(jsonObject.getString("defaultValue"));
        }
    }

    /**
     * Sends a request to update a setting with the provided key and value.
     * <p>
     * This method sends a request to the server to update a setting identified by the given key.
     * It supports PIN verification and allows for refreshing the preferences screen after the operation.
     * </p>
     *
     * @param preference The {@link Preference} component associated with the setting.
     * @param key        The key of the setting to update.
     * @param jsonObject The JSON object containing the configuration for the preference.
     * @param value      The value to set for the setting identified by the key.
     * @param pin        The PIN code for verification, if required.
     * @param refresh    A boolean indicating whether to refresh the preferences screen after the update.
     * @param callback   Not used by this method.
     */
    final void sendSettingRequest(Preference preference, String key, JSONObject jsonObject, String value, String pin, boolean refresh, SettingsCallback callback) {
        // Built on every call but shown only when refresh is set. Otherwise only the row is
        // disabled while the request runs.
        final ProgressDialog dialog = new ProgressDialog.ProgressDialogBuilder(getContext())
                .setMessage(getString(R.string.please_wait_))
                .setCancelable(false)
                .build();

        if (refresh) {
            dialog.show();
        } else if (preference != null) {
            preference.setEnabled(false);
        }

        // Sent as nested form fields under requests[settings]. pin is "" when no PIN was asked
        // for.
        Map<String, String> params = session.getParams();
        params.put("requests[settings][action]", "set");
        params.put("requests[settings][key]", key);
        params.put("requests[settings][value]", value);
        params.put("requests[settings][pin]", pin);
        params.put("requests[settings][refresh]", refresh ? "1" : "0");

        requestClient.request(session.getUrl("get"), params, new ApiClient.ApiCallback() {
            @Override
            public void onError(String response) {
                // Clears any copy the framework holds for this key, on failure and on success
                // alike, so it never outlives the server response.
                session.getPreferences().edit().remove("custom_set_" + key).apply();

                if (refresh) {
                    dialog.dismiss();
                } else if (preference != null) {
                    preference.setEnabled(true);
                }

                // The server never applied the change, so the widget goes back to its JSON
                // defaults, as on an inner rejection.
                try {
                    if (preference != null) {
                        applyJsonDefaults(preference, jsonObject);
                    }
                } catch (JSONException ignored) {
                    // The same config was applied when the row was built.
                }

                ToastHelper.makeToast(getContext(), response, Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
            }

            @Override
            public void onSuccess(String response) {
                session.getPreferences().edit().remove("custom_set_" + key).apply();

                if (refresh) {
                    dialog.dismiss();
                } else if (preference != null) {
                    preference.setEnabled(true);
                }

                try {
                    JSONObject result = new JSONObject(response);

                    // There are two success flags: the outer one for the whole request and the
                    // inner "settings" one for this change. A failure of either resets the widget
                    // to its JSON defaults.
                    if (result.getBoolean("success")) {
                        if (result.has("settings")) {
                            if (result.getJSONObject("settings").getBoolean("success")) {
                                if (result.getJSONObject("settings").has("results")) {
                                    // This becomes the section list for the next buildScreen.
                                    // Without "results" the previous list is kept.
                                    settingsItems = result.getJSONObject("settings").getJSONArray("results");
                                    // A recreated fragment reads its arguments again.
                                    requireArguments().putString("settings", settingsItems.toString());
                                }

                                if (result.getJSONObject("settings").has("message") && !result.getJSONObject("settings").getString("message").isEmpty()) {
                                    ToastHelper.makeToast(getContext(), result.getJSONObject("settings").getString("message"), Toast.LENGTH_SHORT, ToastHelper.SUCCESS).show();
                                }
                            } else {
                                if (preference != null) {
                                    applyJsonDefaults(preference, jsonObject);
                                }

                                if (result.getJSONObject("settings").has("message") && !result.getJSONObject("settings").getString("message").isEmpty()) {
                                    ToastHelper.makeToast(getContext(), result.getJSONObject("settings").getString("message"), Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
                                }
                            }
                        }

                        // The screen is rebuilt even when the inner change failed, as long as the
                        // outer request succeeded.
                        if (refresh) {
                            buildScreen();
                        }
                    } else {
                        if (preference != null) {
                            applyJsonDefaults(preference, jsonObject);
                        }
                        ToastHelper.makeToast(getContext(), result.getString("message"), Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
                    }
                } catch (JSONException e) {
                    ToastHelper.makeToast(getContext(), e.getMessage(), Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
                }
            }
        });
    }

    /**
     * Adds a Switch Preference to the specified Preference Category.
     * <p>
     * This method creates a new SwitchPreference based on the provided JSON object,
     * sets its properties such as key, title, enablement state, and default value,
     * and assigns change listeners for handling state changes. If PIN verification
     * is required, it prompts the user for a PIN before sending the setting update.
     * </p>
     *
     * @param category   The PreferenceCategory to which the SwitchPreference will be added.
     * @param jsonObject A JSONObject containing the configuration for the SwitchPreference.
     * @throws JSONException If there is an error parsing the JSON object.
     */
    private void addSwitchPreference(PreferenceCategory category, JSONObject jsonObject) throws JSONException {
        SwitchPreference switchPreference = new SwitchPreference(activity);
        String key = jsonObject.getString("key");
        // Same prefix rule as the other server-backed preferences.
        switchPreference.setKey("custom_set_" + key);
        switchPreference.setTitle(jsonObject.getString("title"));
        switchPreference.setEnabled(jsonObject.getBoolean("enable"));

        if (!jsonObject.getString("summary").isEmpty()) {
            switchPreference.setSummary(jsonObject.getString("summary"));
        }

        applyJsonDefaults(switchPreference, jsonObject);
        switchPreference.setIconSpaceReserved(false);

        switchPreference.setOnPreferenceClickListener(preference -> {
            session.getPreferences().edit().remove(switchPreference.getKey()).apply();
            return false;
        });

        final boolean pinVerification;
        if (jsonObject.has("pinVerification")) {
            pinVerification = jsonObject.getBoolean("pinVerification");
        } else {
            pinVerification = false;
        }

        final boolean refreshOnChange;
        if (jsonObject.has("refreshOnChange")) {
            refreshOnChange = jsonObject.getBoolean("refreshOnChange");
        } else {
            refreshOnChange = false;
        }

        switchPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            // Flipped by hand, since the false returned below stops the framework from applying or
            // storing it.
            switchPreference.setChecked((Boolean) newValue);

            if (pinVerification) {
                VerifyPinDialog dialog = new VerifyPinDialog(activity);
                dialog.setListener(new SwitchPinCallback(this, switchPreference, key, jsonObject, newValue, refreshOnChange, preference));
                dialog.show();
            } else {
                sendSettingRequest(switchPreference, key, jsonObject, newValue.toString(), "", refreshOnChange, null);
            }

            return false;
        });

        category.addPreference(switchPreference);
    }

    /**
     * Adds a URL preference to the specified PreferenceCategory based on the provided JSONObject.
     * <p>
     * This method creates a new Preference object, sets its title, enablement state,
     * summary (if available), and default URL value. It also assigns a click listener
     * to the preference that opens the default URL when clicked.
     * </p>
     *
     * @param category   The PreferenceCategory to which the URL preference will be added.
     * @param jsonObject A JSONObject containing the configuration for the preference.
     * @throws JSONException If there is an error parsing the JSON object.
     */
    private void addUrlPreference(PreferenceCategory category, JSONObject jsonObject) throws JSONException {
        // URL rows have no key and store nothing. "defaultValue" is the address opened on click.
        Preference preference = new Preference(activity);
        preference.setTitle(jsonObject.getString("title"));
        preference.setEnabled(jsonObject.getBoolean("enable"));

        if (!jsonObject.getString("summary").isEmpty()) {
            preference.setSummary(jsonObject.getString("summary"));
        }

        preference.setIconSpaceReserved(false);
        String defaultValue = jsonObject.getString("defaultValue");

        preference.setOnPreferenceClickListener(p -> {
            session.openUrl(defaultValue);
            return false;
        });

        category.addPreference(preference);
    }

    /**
     * Rebuilds the whole screen from settingsItems: string entries add built-in sections and
     * object entries become categories. A missing required key throws JSONException and leaves the
     * screen partly built.
     */
    public void buildScreen() throws JSONException {
        if (settingsItems == null) {
            // With no list, the four built-in names are used. "display" matches no case below and
            // adds nothing.
            settingsItems = new JSONArray()
                    .put("display")
                    .put("pin")
                    .put("print")
                    .put("security");
        }
        PreferenceScreen screen = this.getPreferenceScreen();
        // Clears earlier content, including what the XML resource added, so each call starts from
        // an empty screen.
        screen.removeAll();
        ArrayList<String> sectionNames = new ArrayList<>();

        for (int i = 0; i < settingsItems.length(); i++) {
            // Entries are either strings or objects; any other JSON type is skipped.
            if (settingsItems.get(i) instanceof String) {
                sectionNames.add(settingsItems.getString(i));

                // A repeated name adds its section again. An unknown name only counts toward the
                // checks at the end.
                switch (settingsItems.getString(i)) {
                    case "pin":
                        addPinSection(screen);
                        break;
                    case "print":
                        addPrintSection(screen);
                        break;
                    case "security":
                        addSecuritySection(screen);
                        break;
                }
            } else if (settingsItems.get(i) instanceof JSONObject) {
                JSONObject jsonObject = settingsItems.getJSONObject(i);
                PreferenceCategory preferenceCategory = new PreferenceCategory(activity);
                preferenceCategory.setTitle(jsonObject.getString("title"));
                preferenceCategory.setEnabled(jsonObject.getBoolean("enable"));
                preferenceCategory.setIconSpaceReserved(false);
                screen.addPreference(preferenceCategory);

                JSONArray jsonArray = jsonObject.getJSONArray("items");

                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject item = jsonArray.getJSONObject(j);
                    // An unknown "type" is skipped without error.
                    switch (item.getString("type")) {
                        case "editText":
                            addEditTextPreference(preferenceCategory, item);
                            break;
                        case "list":
                            addListPreference(preferenceCategory, item);
                            break;
                        case "dropDown":
                            addDropDownPreference(preferenceCategory, item);
                            break;
                        case "multiSelectList":
                            addMultiSelectPreference(preferenceCategory, item);
                            break;
                        case "switch":
                            addSwitchPreference(preferenceCategory, item);
                            break;
                        case "checkbox":
                            addCheckBoxPreference(preferenceCategory, item);
                            break;
                        case "url":
                            addUrlPreference(preferenceCategory, item);
                            break;
                    }
                }
            }
        }

        // Built-in sections not named in the list are appended at the end. An underscore-prefixed
        // name such as "_pin" suppresses that section instead.
        if (!sectionNames.contains("pin") && !sectionNames.contains("_pin")) {
            addPinSection(screen);
        }
        if (!sectionNames.contains("print") && !sectionNames.contains("_print")) {
            addPrintSection(screen);
        }
        if (!sectionNames.contains("security") && !sectionNames.contains("_security")) {
            addSecuritySection(screen);
        }
    }

    ImagePreference logoPreference;

    ActivityResultLauncher<String> imagePicker;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must be set first, because every add method uses it as the Context.
        activity = requireActivity();

        session = AppSession.getInstance(getContext());
        requestClient = new ApiClient(activity);

        // Retrieve account and settingsItems from arguments
        Bundle args = getArguments();

        if (args != null) {
            account = (AccountDetails) args.getSerializable("account");

            String jsonString = args.getString("settings");
            if (jsonString != null) {
                try {
                    // Unparsable JSON is ignored here. settingsItems then stays null, which leads
                    // to the exit below.
                    settingsItems = new JSONArray(jsonString);
                } catch (JSONException ignored) {
                }
            }
        }

        // Both the account (read by the security section) and the list are required; without
        // either, an error is shown and the screen is left.
        if (settingsItems == null || account == null) {
            ToastHelper.makeToast(activity, "Pengaturan tidak ditemukan", Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
            requireActivity().getOnBackPressedDispatcher().onBackPressed();
            return;
        }

        // Registered during creation, because registerForActivityResult may not be called once the
        // fragment is started.
        this.imagePicker = registerForActivityResult(
                new ActivityResultContracts.GetContent(),
                uri -> {
                    if (uri != null) {
                        try {
                            Bitmap image = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
                            // Scaling keeps the aspect ratio. For example, a 640x320 image (ratio
                            // 2.0) becomes 252x126 for the row preview and 320x160 for the stored
                            // copy.
                            float ratio = (float) image.getWidth() / image.getHeight();

                            Bitmap smallImage = Bitmap.createScaledBitmap(image, 252, Math.round(252 / ratio), false);
                            Bitmap largeImage = Bitmap.createScaledBitmap(image, 320, Math.round(320 / ratio), false);

                            // Picking an image also turns the logo on. Only the 320-wide copy is
                            // stored.
                            session.getPreferences().edit()
                                    .putBoolean("print_use_logo", true)
                                    .putString("logo", bitmapToBase64(largeImage))
                                    .apply();

                            logoPreference.updateSummary(SpannableString.valueOf(getString(R.string.used)), true);
                            logoPreference.setImage(smallImage, true);
                        } catch (IOException e) {
                            ToastHelper.makeToast(activity, e.getMessage(), Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
                        }
                    }
                }
        );

        // Supplies the PreferenceScreen that buildScreen fills; getPreferenceScreen() returns null
        // before this call.
        this.setPreferencesFromResource(R.xml.preferences, rootKey);

        try {
            buildScreen();
        } catch (JSONException e) {
            // A config error leaves the screen after showing its message.
            ToastHelper.makeToast(activity, e.getMessage(), Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
            requireActivity().getOnBackPressedDispatcher().onBackPressed();
        }
    }

    interface SettingsCallback {

    }
}
