package setup;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.AppSession;

/**
 * Fills the callers' objects from what the startup stored. homeData gets what the home screen
 * shows: "name", "balance", "background" (Base64 JPEG or ""), the menus "top_menu_v5",
 * "top_menu_v2", "top_menu", "bottom_menu" (present only when stored) and "other_menu" (an array,
 * empty when none). Nothing reads appData yet, so it is left as given.
 */
public abstract class DataInitializer {

    public static void init(Context context, JSONObject homeData, JSONObject appData) {
        SharedPreferences preferences = AppSession.getInstance(context).getPreferences();
        try {
            homeData.put("name", preferences.getString("user_name", ""))
                    .put("balance", preferences.getString("balance_str", ""))
                    .put("background", preferences.getString("home_bg_image", ""))
                    .put("other_menu", new JSONArray(preferences.getString("other_menu", "[]")));
            String[][] menus = {{"top_menu_v5", "custom_top_menu_v5"}, {"top_menu_v2", "custom_top_menu_v2"},
                    {"top_menu", "custom_top_menu"}, {"bottom_menu", "custom_bottom_menu"}};
            for (String[] menu : menus) {
                String stored = preferences.getString(menu[1], null);
                if (stored != null) homeData.put(menu[0], new JSONObject(stored));
            }
        } catch (JSONException e) {
            // Startup stores these as JSON text it has parsed itself, so they parse back.
        }
    }
}
