/*
 * Builds an account from a JSON section by reading its nested "security" object into an immutable
 * Security value. Every key is read with a throwing getter. A missing "security" object, or a
 * missing or mistyped "otp", "login_notify" or "password_verify", makes fromJson throw
 * JSONException instead of falling back to defaults.
 */
package models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account as the "account_details" section returns it; only its security settings are read.
 */
public class AccountDetails implements Serializable {
    /**
     * Null until fromJson sets it, so an instance made with the bare constructor has no security
     * settings.
     */
    private Security security;

    public static AccountDetails fromJson(JSONObject json) throws JSONException {
        JSONObject object = json.getJSONObject("security");
        AccountDetails details = new AccountDetails();
        details.security = new Security(object.getString("otp"), object.getBoolean("login_notify"),
                object.getBoolean("password_verify"));
        return details;
    }

    public Security getSecurity() {
        return security;
    }

    public static class Security implements Serializable {
        private final String otp;
        private final boolean loginNotify, passwordVerify;

        /**
         * Package-private, so instances come from fromJson or from other code in this package.
         */
        Security(String otp, boolean loginNotify, boolean passwordVerify) {
            this.otp = otp;
            this.loginNotify = loginNotify;
            this.passwordVerify = passwordVerify;
        }

        /** Where login codes go: "email", "sms" or "none". */
        public String getOtp() {
            return otp;
        }

        public boolean isLoginNotify() {
            return loginNotify;
        }

        public boolean isPasswordVerify() {
            return passwordVerify;
        }
    }
}
