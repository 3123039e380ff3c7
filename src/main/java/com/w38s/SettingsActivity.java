/*
 * Shows the settings screen for one account, passing it and a JSON array string of settings
 * sections to SettingsFragment. Both values come from the launching intent, and saved state
 * overrides them when the activity is recreated. If either one is still missing, a single batched
 * server request fetches both before the fragment is shown. onSaveInstanceState writes them under
 * "account" and "settings", which onCreate and onRestoreInstanceState read back. Back, whether
 * from the system or from the toolbar's navigation icon, plays the right-slide animations and
 * finishes the activity.
 */
package com.w38s;

import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.okegaspaymentgo.app.R;

import app.webview.ApiClient;
import util.ToastHelper;

import progress.ProgressDialog;

import java.io.Serializable;
import java.util.Map;

import models.AccountDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.settings.SettingsFragment;

public class SettingsActivity extends BaseActivity {
    AccountDetails account;
    /**
     * JSON array text handed to SettingsFragment; when fetched without a usable server list it is
     * ["display","pin","print","security"].
     */
    String settingsJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                finish();
            }
        });

        // Intent extras are read first; saved state, when present, replaces them just below.
        Serializable data = getIntent().getSerializableExtra("account");
        if (data != null) {
            account = (AccountDetails) data;
        }

        settingsJson = getIntent().getStringExtra("settings");

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("account")) {
                account = (AccountDetails) savedInstanceState.getSerializable("account");
            }
            if (savedInstanceState.containsKey("settings")) {
                settingsJson = savedInstanceState.getString("settings");
            }
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Enter transition uses the left-slide pair; the back callback plays the right-slide pair
        // on exit.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        // Routing the toolbar arrow through the dispatcher runs the same callback as system back,
        // so both exits animate alike.
        toolbar.setNavigationOnClickListener(view -> {
            getOnBackPressedDispatcher().onBackPressed();
        });

        if (account != null && settingsJson != null) {
            // A recreated activity gets its fragment back, with the list the fragment last had.
            if (savedInstanceState == null) showSettingsFragment();
        } else {
            // If either value is missing, both are fetched again, and the fragment appears only
            // after a successful response.
            loadAccountDetails();
        }
    }

    /**
     * replace rather than add, so a second call swaps the fragment in fragment_container instead
     * of stacking another on top.
     */
    private void showSettingsFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, SettingsFragment.newInstance(account, settingsJson))
                .commit();
    }

    /**
     * The non-cancelable progress dialog blocks the screen until onSuccess or onError dismisses
     * it. An unsuccessful response, a JSON error or a network error each shows an error toast and
     * then goes back, closing the activity.
     */
    private void loadAccountDetails() {
        ProgressDialog progressDialog = new ProgressDialog.ProgressDialogBuilder(context)
                .setMessage(getString(R.string.please_wait_))
                .setCancelable(false)
                .build();
        progressDialog.show();

        // Two requests share one call: "requests[0]" names account_details, and
        // "requests[settings][action]" = "get" asks for settings. The response carries matching
        // account_details and settings objects, and settings has its own success flag and results.
        Map<String, String> params = appUtils.getParams();
        params.put("requests[0]", "account_details");
        params.put("requests[settings][action]", "get");

        new ApiClient(this).request(appUtils.getUrl("get"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String jsonResult) {
                progressDialog.dismiss();

                try {
                    JSONObject result = new JSONObject(jsonResult);
                    if (result.getBoolean("success")) {
                        JSONObject accountDetails = result.getJSONObject("account_details");
                        account = AccountDetails.fromJson(accountDetails.getJSONObject("results"));

                        // This default stays when the response has no settings object or its
                        // success is false; a successful results array replaces it wholesale.
                        JSONArray defaultSettings = new JSONArray();
                        defaultSettings.put("display")
                                .put("pin")
                                .put("print")
                                .put("security");
                        settingsJson = defaultSettings.toString();

                        if (result.has("settings")) {
                            JSONObject settings = result.getJSONObject("settings");
                            // A missing "success" or "results" key throws JSONException, which
                            // lands in the catch below and closes the screen.
                            if (settings.getBoolean("success")) {
                                settingsJson = settings.getJSONArray("results").toString();
                            }
                        }

                        showSettingsFragment();
                    } else {
                        ToastHelper.makeToast(context, result.getString("message"), Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
                        getOnBackPressedDispatcher().onBackPressed();
                    }
                } catch (JSONException e) {
                    ToastHelper.makeToast(context, e.getMessage(), Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }

            @Override
            public void onError(String errorMessage) {
                progressDialog.dismiss();
                ToastHelper.makeToast(context, errorMessage, Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("account")) {
            account = (AccountDetails) savedInstanceState.getSerializable("account");
        }
        if (savedInstanceState.containsKey("settings")) {
            settingsJson = savedInstanceState.getString("settings");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Null fields are stored too, so containsKey is still true on restore and sets them back
        // to null; onCreate then sees a null and fetches again.
        outState.putSerializable("account", account);
        outState.putString("settings", settingsJson);
        super.onSaveInstanceState(outState);
    }
}
