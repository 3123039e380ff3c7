package models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An entry of the server's menus ({"name", "image", "action", "value"}). The action says what
 * MenuItemHandler opens and the value is its argument (a product id, a URL). A "more" entry
 * holds the items it opens in a sheet.
 */
public class MenuItem {
    private final String name, image, action, value;
    private final ArrayList<MenuItem> items;

    public MenuItem(String name, String image, String action, String value, ArrayList<MenuItem> items) {
        this.name = name;
        this.image = image;
        this.action = action;
        this.value = value;
        this.items = items;
    }

    /** The entries of a menu's "items" array; an absent array gives an empty list. */
    public static ArrayList<MenuItem> fromJson(JSONArray array) {
        ArrayList<MenuItem> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            list.add(new MenuItem(json.optString("name"), json.optString("image"), json.optString("action"),
                    json.optString("value"), new ArrayList<>()));
        }
        return list;
    }

    public String getName() {
        return name;
    }

    /** The icon URL; empty for the app's own entries. */
    public String getImage() {
        return image;
    }

    public String getAction() {
        return action;
    }

    public String getValue() {
        return value;
    }

    public ArrayList<MenuItem> getItems() {
        return items;
    }
}
