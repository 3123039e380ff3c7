/*
 * Waits on the PIN dialog for an edit-text row whose typed text the change listener has already
 * put on the row. On entry the text goes to sendSettingRequest with the PIN; on cancel the row's
 * text is reset to the JSON defaultValue.
 */
package app.settings;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import org.json.JSONException;
import org.json.JSONObject;

import app.checkout.VerifyPinDialog;

class EditTextPinCallback implements VerifyPinDialog.PinListener {
    final SettingsFragment fragment;
    final EditTextPreference preference;
    final String key;
    final JSONObject object;
    final Object value;
    final boolean refresh;
    final Preference clicked;

    EditTextPinCallback(SettingsFragment fragment, EditTextPreference preference, String key, JSONObject object, Object value, boolean refresh, Preference clicked) {
        this.fragment = fragment;
        this.preference = preference;
        this.key = key;
        this.object = object;
        this.value = value;
        this.refresh = refresh;
        this.clicked = clicked;
    }

    @Override
    public void onPinEntered(VerifyPinDialog dialog, String pin) {
        dialog.dismiss();
        // With refresh set, a blocking progress dialog shows while the request runs instead of the
        // row being disabled.
        fragment.sendSettingRequest(preference, key, object, value.toString(), pin, refresh, null);
    }

    @Override
    public void onCancel(VerifyPinDialog dialog) {
        try {
            fragment.applyJsonDefaults(clicked, object);
        } catch (JSONException ignored) {
        }
        dialog.dismiss();
    }
}
