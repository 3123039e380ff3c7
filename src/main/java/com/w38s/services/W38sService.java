package com.w38s.services;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.AppSession;

/**
 * Preloads the phone's contacts into the "contact_list" preference, in the form the in-app
 * contact list of AbstractContactPicker reads back: a JSON array of {"name", "phone", "photo"}
 * sorted by name, numbers in the local form, each number once per contact. StartupActivity starts
 * it when the server's "custom_contact_list" is on. Without READ_CONTACTS it stores nothing: the
 * picker asks for the permission and loads the list itself.
 */
public class W38sService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppSession session = AppSession.getInstance(this);
        // The contacts provider may be slow, so it is read off the main thread.
        new Thread(() -> {
            if (session.hasPermissions(Manifest.permission.READ_CONTACTS)) {
                List<JSONObject> contacts = new ArrayList<>();
                Set<String> seen = new HashSet<>();
                try (Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
                        new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI}, null, null, null)) {
                    while (cursor != null && cursor.moveToNext()) {
                        String phone = session.formatNumber(cursor.getString(2));
                        if (seen.add(cursor.getString(0) + ":" + phone)) {
                            contacts.add(new JSONObject().put("name", cursor.getString(1)).put("phone", phone)
                                    .put("photo", cursor.getString(3) == null ? "" : cursor.getString(3)));
                        }
                    }
                } catch (JSONException e) {
                    // put() only fails on non-finite numbers; every value here is text.
                }
                // The same order as the picker's own loader: by name, as String.compareTo sorts.
                contacts.sort((a, b) -> a.optString("name").compareTo(b.optString("name")));
                session.getPreferences().edit().putString("contact_list", new JSONArray(contacts).toString()).apply();
            }
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
