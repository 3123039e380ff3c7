/*
 * Keeps a switch toggle pending until the PIN dialog ends. Confirming sends the Boolean as "true"
 * or "false" with the PIN via sendSettingRequest. Cancelling resets the switch to its JSON
 * defaultValue, since the change listener turned it before the dialog opened.
 */
package app.settings;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import org.json.JSONException;
import org.json.JSONObject;

import app.checkout.VerifyPinDialog;

class SwitchPinCallback implements VerifyPinDialog.PinListener {
    final SettingsFragment fragment;
    final SwitchPreference preference;
    final String key;
    final JSONObject object;
    final Object value;
    final boolean refresh;
    final Preference clicked;

    SwitchPinCallback(SettingsFragment fragment, SwitchPreference preference, String key, JSONObject object, Object value, boolean refresh, Preference clicked) {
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
        // After the response the row is re-enabled, or, when refresh is set and the request
        // succeeds, the screen is rebuilt.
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
