package com.w38s;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.okegaspaymentgo.app.R;

import java.util.ArrayList;

import org.json.JSONObject;

import app.adapter.MenuAdapter;
import app.checkout.AlertBuilder;
import app.checkout.HelpWebDialog;
import app.webview.MenuItemHandler;
import app.webview.WebAppInterface;
import models.MenuItem;
import setup.DataInitializer;

/**
 * The main screen, drawn from what StartupActivity stored: the account header (name, balance,
 * the cached home background, the account menu "top_menu_v2"), the top menu with the other
 * entries, the product menu "top_menu_v5" and the bottom navigation. Every entry opens through
 * MenuItemHandler. Opened by startup, it also shows what a notification carried: a popup text,
 * a web page, or a web page in a sheet.
 */
public class HomeActivity extends BaseActivity {
    /** The top menu keeps one row of tiles; the entries past it go behind a "more" tile. */
    private static final int TOP_MENU_TILES = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        webAppInterface = new WebAppInterface(this);

        JSONObject home = new JSONObject(), appData = new JSONObject();
        DataInitializer.init(this, home, appData);

        ((TextView) findViewById(R.id.name)).setText(home.optString("name"));
        ((TextView) findViewById(R.id.balance)).setText(home.optString("balance"));
        String background = home.optString("background");
        if (!background.isEmpty()) {
            byte[] image = Base64.decode(background, Base64.DEFAULT);
            findViewById(R.id.header).setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(image, 0, image.length)));
        }

        showMenu(R.id.accountMenu, items(home, "top_menu_v2"), 4, -1, false);

        ArrayList<MenuItem> top = items(home, "top_menu");
        top.addAll(MenuItem.fromJson(home.optJSONArray("other_menu")));
        if (top.size() > TOP_MENU_TILES) {
            ArrayList<MenuItem> rest = new ArrayList<>(top.subList(TOP_MENU_TILES - 1, top.size()));
            top.subList(TOP_MENU_TILES - 1, top.size()).clear();
            top.add(new MenuItem(getString(R.string.more), "", "more", "", rest));
        }
        showMenu(R.id.topMenu, top, TOP_MENU_TILES, -1, false);

        JSONObject products = home.optJSONObject("top_menu_v5");
        TextView productTitle = findViewById(R.id.productTitle);
        productTitle.setText(products == null ? "" : products.optString("title"));
        productTitle.setVisibility(productTitle.length() > 0 ? View.VISIBLE : View.GONE);
        showMenu(R.id.productMenu, items(home, "top_menu_v5"), 4, -1, false);

        // The bottom menu is the navigation bar, with its home entry marked as this screen.
        ArrayList<MenuItem> bottom = items(home, "bottom_menu");
        int current = -1;
        for (int i = 0; i < bottom.size(); i++) if (bottom.get(i).getAction().equals("home")) current = i;
        showMenu(R.id.bottomMenu, bottom, Math.max(bottom.size(), 1), current, true);

        // Only the first creation shows them, not a re-creation after a configuration change.
        if (savedInstanceState == null && getIntent().getBooleanExtra("startup", false)) {
            String popup = getIntent().getStringExtra("popup");
            String webview = getIntent().getStringExtra("webview");
            String popupWebview = getIntent().getStringExtra("popup_webview");
            if (popup != null) new AlertBuilder(context).setMessage(popup).setPositiveButton(R.string.close, (dialog, which) -> {}).show();
            if (webview != null) new HelpWebDialog(this, webAppInterface).showHelpPage(webview);
            if (popupWebview != null) webAppInterface.showBottomSheetDialog(getString(R.string.app_name), popupWebview, true);
        }
    }

    private static ArrayList<MenuItem> items(JSONObject home, String menu) {
        JSONObject object = home.optJSONObject(menu);
        return MenuItem.fromJson(object == null ? null : object.optJSONArray("items"));
    }

    /** A menu in its grid; hidden when it has no entries. */
    private void showMenu(int id, ArrayList<MenuItem> items, int columns, int selected, boolean selectable) {
        RecyclerView recyclerView = findViewById(id);
        recyclerView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        MenuAdapter adapter = new MenuAdapter(items, selected, selectable, false);
        adapter.setOnItemClickListener(new MenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                MenuItemHandler.open(activity, selectable, adapter.getItem(position));
            }

            @Override
            public void onItemLongClick(int position) {
                // Not long-clickable (the adapter's last argument), so never called.
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(context, columns));
        recyclerView.setAdapter(adapter);
    }
}
