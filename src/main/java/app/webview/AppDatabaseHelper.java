/*
 * Builds the app's local SQLite file; SQLiteOpenHelper runs onCreate once, when the file does not
 * exist yet, and onUpgrade when the version below rises.
 */
package app.webview;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The device's own tables: favourite vouchers, saved shipping addresses and favourite contacts.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {

    public AppDatabaseHelper(Context context) {
        // Version 1; onUpgrade runs no statements, so raising this leaves existing tables
        // unchanged.
        super(context, "app.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // last_order is 0 for rows inserted without it.
        db.execSQL("create table favorites (id integer primary key autoincrement, product_id text,"
                + " provider_id integer, voucher_id integer, last_order integer default 0)");
        db.execSQL("create table shipping_address (id integer primary key autoincrement, name text, phone text,"
                + " province_id integer, province text, city_id integer, city text, postal_code text, address text)");
        db.execSQL("create table favorite_contacts (id integer primary key autoincrement, name text, phone text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
