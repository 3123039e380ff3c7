/*
 * Lists the shipping addresses stored in the local SQLite table and adds new ones through a
 * bottom-sheet form. loadAddresses reads every row into ShippingAddress objects and installs a new
 * adapter, which is why it is called again after a save. showAddForm builds the sheet. The
 * provinces come from the JSON text returned by appUtils.getRegionalData(), and picking a province
 * refills the city spinner from that province's "cities" array. Saving checks the fields and
 * inserts a row with the id and name of both picks, then either finishes (extra add=true) or
 * reloads the list. Each database access opens its own AppDatabaseHelper and closes it through
 * try-with-resources.
 */
package com.w38s;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.okegaspaymentgo.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.webview.AppDatabaseHelper;
import data.ShippingAddress;
import util.ToastHelper;

/**
 * The saved shipping addresses (table shipping_address), newest first, and a form to add one with
 * the province and city picked from the stored regional list. With extra add=true (from the
 * checkout) the form opens at once, and saving returns to the caller.
 */
public class ShippingAddressActivity extends BaseActivity {
    /**
     * Replaced with a new adapter on every loadAddresses call.
     */
    RecyclerView recyclerView;
    /**
     * Shown instead of the list when the table has no rows.
     */
    View empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shipping_address_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        empty = findViewById(R.id.empty);
        findViewById(R.id.button).setOnClickListener(v -> showAddForm());
        // The list loads before the form opens, so with add=true it is already in place behind the
        // sheet if the user dismisses the sheet without saving.
        loadAddresses();
        if (getIntent().getBooleanExtra("add", false)) showAddForm();
    }

    private void loadAddresses() {
        ArrayList<ShippingAddress> addresses = new ArrayList<>();
        // The helper is closed when the block ends, whether the read succeeds or throws.
        try (SQLiteOpenHelper helper = new AppDatabaseHelper(this)) {
            // All columns and all rows are read. "id desc" puts the highest id, the row inserted
            // last, first.
            Cursor cursor = helper.getReadableDatabase().query("shipping_address", null, null, null, null, null, "id desc");
            while (cursor.moveToNext()) {
                ShippingAddress address = new ShippingAddress();
                // getColumnIndexOrThrow throws when a column is missing, instead of returning -1
                // and then reading a wrong column.
                address.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                address.setPhone(cursor.getString(cursor.getColumnIndexOrThrow("phone")));
                address.setCity(cursor.getString(cursor.getColumnIndexOrThrow("city")));
                address.setPostalCode(cursor.getString(cursor.getColumnIndexOrThrow("postal_code")));
                address.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")));
                addresses.add(address);
            }
            cursor.close();
        }
        empty.setVisibility(addresses.isEmpty() ? View.VISIBLE : View.GONE);
        // Swapping in a new adapter redraws the whole list, so no notify call is needed after a
        // save.
        recyclerView.setAdapter(new AddressAdapter(addresses));
    }

    private void showAddForm() {
        // Inflated without a parent; the sheet attaches the view when setContentView is called
        // below.
        View view = View.inflate(this, R.layout.shipping_address_form, null);
        TextInputEditText name = view.findViewById(R.id.name);
        TextInputEditText phone = view.findViewById(R.id.phone);
        TextInputEditText postalCode = view.findViewById(R.id.postalCode);
        TextInputEditText address = view.findViewById(R.id.address);
        Spinner province = view.findViewById(R.id.province);
        Spinner city = view.findViewById(R.id.city);

        ArrayList<JSONObject> provinces = new ArrayList<>();
        try {
            // The stored text is expected to be a JSON array of province objects, each read later
            // through "id", "name" and "cities".
            provinces.addAll(list(new JSONArray(appUtils.getRegionalData())));
        } catch (JSONException e) {
            // Nothing stored yet: there is nothing to pick, and saving is refused below.
        }
        // Shared between the province listener and the save handler. It is refilled in place, so
        // the save handler always indexes the cities of the province currently picked.
        ArrayList<JSONObject> cities = new ArrayList<>();
        // Once this adapter has entries, the spinner selects position 0 and the listener below
        // fills the cities for that first province.
        province.setAdapter(names(provinces));
        province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                cities.clear();
                // A province without a "cities" array gives null here, which list turns into an
                // empty city list.
                cities.addAll(list(provinces.get(position).optJSONArray("cities")));
                // A new adapter also resets the city pick to the first city of the new province.
                city.setAdapter(names(cities));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        BottomSheetDialog sheet = new BottomSheetDialog(this);
        view.findViewById(R.id.save).setOnClickListener(v -> {
            // The fields are checked in order and the first blank one stops the save. For example,
            // with name filled and phone blank, name's error is cleared, phone gets its error, and
            // postal code and address are left as they were.
            for (TextInputEditText field : new TextInputEditText[]{name, phone, postalCode, address}) {
                // As in the login form, the field sits two parents below its TextInputLayout. The
                // layout's hint is used as the field's name in the error text.
                TextInputLayout layout = (TextInputLayout) field.getParent().getParent();
                boolean blank = field.getText().toString().trim().isEmpty();
                layout.setError(blank ? getString(R.string.error_field_empty).replace("{FIELD}", layout.getHint()) : null);
                if (blank) return;
            }
            // A spinner with no entries reports -1. This covers a missing regional list and a
            // province with no cities, and both end in the city error below.
            int p = province.getSelectedItemPosition(), c = city.getSelectedItemPosition();
            if (p < 0 || c < 0) {
                ToastHelper.makeToast(context, getString(R.string.error_field_empty).replace("{FIELD}", getString(R.string.city)),
                        Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
                return;
            }
            ContentValues values = new ContentValues();
            values.put("name", name.getText().toString().trim());
            values.put("phone", phone.getText().toString().trim());
            // optInt gives 0 when an entry has no "id".
            values.put("province_id", provinces.get(p).optInt("id"));
            values.put("province", provinces.get(p).optString("name"));
            values.put("city_id", cities.get(c).optInt("id"));
            values.put("city", cities.get(c).optString("name"));
            values.put("postal_code", postalCode.getText().toString().trim());
            values.put("address", address.getText().toString().trim());
            try (SQLiteOpenHelper helper = new AppDatabaseHelper(this)) {
                // The row stores the ids and names of both picks, but loadAddresses reads back
                // only name, phone, city, postal_code and address.
                helper.getWritableDatabase().insert("shipping_address", null, values);
            }
            sheet.dismiss();
            ToastHelper.makeToast(context, getString(R.string.address_saved), Toast.LENGTH_SHORT, ToastHelper.SUCCESS).show();
            // Started from checkout with add=true, the screen closes so the caller can read the
            // new row. Otherwise the list is reloaded to show the new address at the top.
            if (getIntent().getBooleanExtra("add", false)) {
                finish();
            } else {
                loadAddresses();
            }
        });
        sheet.setContentView(view);
        sheet.show();
    }

    /**
     * A null array gives an empty list, so a missing "cities" key or an empty regional list shows
     * no entries instead of failing.
     */
    private static ArrayList<JSONObject> list(JSONArray array) {
        ArrayList<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.optJSONObject(i));
        return list;
    }

    /**
     * Builds spinner entries from each object's "name". optString gives an empty entry when the
     * key is missing, so positions still match the objects list one to one.
     */
    private ArrayAdapter<String> names(ArrayList<JSONObject> items) {
        ArrayList<String> names = new ArrayList<>();
        for (JSONObject item : items) names.add(item.optString("name"));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Binds each ShippingAddress to a row showing receiver, phone and the joined address line.
     */
    static class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {
        final ArrayList<ShippingAddress> addresses;

        AddressAdapter(ArrayList<ShippingAddress> addresses) {
            this.addresses = addresses;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.shipping_address_list, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ShippingAddress address = addresses.get(position);
            // The first row hides its divider, so dividers appear only between rows.
            holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            holder.receiver.setText(address.getName());
            holder.phone.setText(address.getPhone());
            // For example, address "12 Main St", city "Springfield" and postal code "12345" give
            // "12 Main St, Springfield 12345".
            holder.address.setText(address.getAddress() + ", " + address.getCity() + " " + address.getPostalCode());
        }

        @Override
        public int getItemCount() {
            return addresses.size();
        }

        /**
         * Caches the row's divider and three text views.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {
            final View divider;
            final TextView receiver, phone, address;

            ViewHolder(View itemView) {
                super(itemView);
                divider = itemView.findViewById(R.id.divider);
                receiver = itemView.findViewById(R.id.shippingReceiver);
                phone = itemView.findViewById(R.id.shippingPhone);
                address = itemView.findViewById(R.id.shippingAddress);
            }
        }
    }
}
