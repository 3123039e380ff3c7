package com.w38s;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AppSession;
import app.webview.WebAppInterface;

/**
 * Base of the app's screens: the session helper and the activity as context are ready before a
 * subclass's onCreate runs. With an app PIN set, leaving the app locks it, and coming back goes
 * through the PIN screen of StartupActivity (which clears the lock).
 */
public class BaseActivity extends AppCompatActivity {
    /** Screens of the app currently started; 0 means the app has left the screen. */
    private static int started;
    public Context context;
    public Activity activity;
    public AppSession appUtils;
    public WebAppInterface webAppInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        activity = this;
        appUtils = AppSession.getInstance(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        started++;
        if (appUtils.getPreferences().getBoolean("pin_locked", false)) {
            startActivity(new Intent(this, StartupActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (--started == 0 && !isChangingConfigurations()) {
            SharedPreferences preferences = appUtils.getPreferences();
            if (preferences.getBoolean("disabled_restart", false)) {
                preferences.edit().remove("disabled_restart").apply();
            } else if (!appUtils.getLocalPin().isEmpty()) {
                preferences.edit().putBoolean("pin_locked", true).apply();
            }
        }
    }

    /** The typeface of the app's titles. */
    public Typeface getTypeface() {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    /** Called before opening another app's screen (a picker, settings): that trip does not lock. */
    public void prepareLaunch() {
        appUtils.getPreferences().edit().putBoolean("disabled_restart", true).apply();
    }
}
