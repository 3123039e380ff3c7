package config;

import android.content.Context;

import com.okegaspaymentgo.app.R;

import org.json.JSONObject;

/**
 * The texts shown around runtime permission requests, from app_config "permission"
 * ({"rationale", "denied", "location_service", "location": {"enabled", "required"}}), with the
 * app's own texts where the server sends none. The texts are HTML; links "tos" and
 * "privacy-policy" open the terms sheets.
 */
public class PermissionHelper {
    private final Context context;
    private final JSONObject texts;

    public PermissionHelper(Context context, JSONObject texts) {
        this.context = context;
        this.texts = texts == null ? new JSONObject() : texts;
    }

    public PermissionRationaleSource getRationaleSource() {
        JSONObject location = texts.optJSONObject("location");
        return new PermissionRationaleSource(
                texts.optString("rationale", context.getString(R.string.permission_rationale)),
                texts.optString("denied", context.getString(R.string.permission_denied)),
                texts.optString("location_service", context.getString(R.string.location_service_message)),
                new LocationRule(location != null && location.optBoolean("enabled"),
                        location != null && location.optBoolean("required")));
    }

    public static class PermissionRationaleSource {
        private final String rationaleMessage, deniedMessage, serviceMessage;
        private final LocationRule locationRule;

        PermissionRationaleSource(String rationaleMessage, String deniedMessage, String serviceMessage, LocationRule locationRule) {
            this.rationaleMessage = rationaleMessage;
            this.deniedMessage = deniedMessage;
            this.serviceMessage = serviceMessage;
            this.locationRule = locationRule;
        }

        /** Shown before the system asks for a permission. */
        public String getRationaleMessage() {
            return rationaleMessage;
        }

        /** Shown after a denial; empty means nothing is shown. */
        public String getDeniedMessage() {
            return deniedMessage;
        }

        /** Shown when location is wanted but the GPS is off. */
        public String getServiceMessage() {
            return serviceMessage;
        }

        public LocationRule getLocationRule() {
            return locationRule;
        }
    }

    /** Whether registration asks for the location, and whether it stops without it. */
    public static class LocationRule {
        private final boolean enabled, required;

        LocationRule(boolean enabled, boolean required) {
            this.enabled = enabled;
            this.required = required;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isRequired() {
            return required;
        }
    }
}
