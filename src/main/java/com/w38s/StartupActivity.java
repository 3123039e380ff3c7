/*
 * Runs the app's launch screen. It gets an FCM token if none is stored, fetches the app config,
 * then chooses between login, a PIN screen checked by the server, a PIN screen checked against a
 * locally stored PIN, or going straight on. Once past that gate it waits for layout, requests the
 * startup bundle sized to the measured screen, and caches products, menus, payments and account
 * data in preferences. It then optionally caches a home background image. Finally it routes to a
 * deep-link target, a remote splash image shown for a timeout, or the home screen. The `navigated`
 * flag stops the background-image callbacks and the 10-second fallback timer from routing twice.
 */
package com.w38s;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.checkout.AlertBuilder;
import app.webview.ApiClient;
import util.ToastHelper;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mukesh.OtpView;
import com.okegaspaymentgo.app.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.w38s.services.W38sService;

import progress.ProgressDialog;

import setup.DataInitializer;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each step ends by calling the next one from an asynchronous callback, so control moves down a
 * single chain and none of these methods returns a result to its caller.
 */
public class StartupActivity extends BaseActivity {
    ProgressBar progressBar;
    RelativeLayout splashLayout, pinLayout;
    ImageView imageView;
    LinearLayout linearLayout;
    /**
     * Set by openNextScreen before it routes; loadSplashImage checks it so that only the first of
     * the Glide callback or the fallback timer moves on.
     */
    boolean navigated = false;
    /**
     * Deep-link target taken from the launch intent in onCreate; openNextScreen uses both only
     * when neither is null.
     */
    String action, data;
    // Picasso holds its target weakly: the loader (which holds the target) is kept here until it reports.
    SplashImageLoader splashImageLoader;

    /**
     * Closes this screen before opening login, so pressing back from login does not return here.
     */
    final void goToLogin() {
        finish();
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Checks run in this order: a missing auth token or username goes to login; otherwise a
     * server-checked PIN; otherwise a non-empty local PIN; otherwise straight to the startup
     * fetch. The two PIN branches build the same screen but differ in how a PIN is checked.
     */
    private void decideNextScreen() {
        String secretPin = appUtils.getLocalPin();
        // An empty token or an empty username alone is enough to force login; the PIN settings are
        // not consulted in that case.
        if (appUtils.getAuthToken().isEmpty() || appUtils.getAuthUsername().isEmpty()) goToLogin();
        else if(appUtils.isPinEnabled()) {
            // Swaps the splash or progress view for the PIN entry layout.
            progressBar.setVisibility(View.GONE);
            splashLayout.setVisibility(View.GONE);
            pinLayout.setVisibility(View.VISIBLE);

            TextView title = findViewById(R.id.title);
            title.setText(R.string.pin);

            TextView message = findViewById(R.id.message);
            message.setText((String) appUtils.getSetting("pin_helper", getString(R.string.please_verify_pin)));
            message.setVisibility(View.VISIBLE);

            OtpView otpView = findViewById(R.id.otp_view);

            // The number of boxes comes from the configured PIN length, so the completion listener
            // fires only once that many digits are entered.
            otpView.setItemCount(appUtils.getPinLength());
            otpView.requestFocus();
            // Entering the last digit sends the PIN to the server through validatePin.
            otpView.setOtpCompletionListener(pin -> validatePin(otpView, pin));
            otpView.setOnEditorActionListener((v, actionId, event) -> {
                // Lets the keyboard's Done key submit a PIN of 4 or more characters before every
                // box is filled. Returning false leaves the default IME handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE && otpView.getText() != null && otpView.getText().length() >= 4)
                    validatePin(otpView, otpView.getText().toString());

                return false;
            });

            MaterialButton maskButton = findViewById(R.id.maskButton);

            // Toggles by comparing the button's current label with the "show" string: a null
            // masking char shows the digits, and "●" hides them again.
            maskButton.setOnClickListener(v -> {
                if(maskButton.getText().toString().equalsIgnoreCase(getString(R.string.show))) {
                    otpView.setMaskingChar(null);
                    maskButton.setText(R.string.hide);
                } else {
                    otpView.setMaskingChar("●");
                    maskButton.setText(R.string.show);
                }
            });

            // Keeps the soft keyboard open and resizes the window so the PIN boxes stay visible
            // above it.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            findViewById(R.id.close).setOnClickListener(v -> ExitActivity.exitApp(context));
            // The confirmation dialog's re-login button closes this screen and opens login. The
            // auth data is not cleared here.
            findViewById(R.id.forgot_pin).setOnClickListener(v -> {
                new AlertBuilder(context)
                        .setTitle(R.string.forgot_pin)
                        .setMessage(getString(R.string.reset_pin_message))
                        .setPositiveButton(R.string.re_login, (dialog, which) -> {
                            finish();
                            startActivity(new Intent(context, LoginActivity.class));
                        })
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {})
                        .show();
            });
        } else if(!secretPin.isEmpty()) {
            // Local-PIN branch: the PIN is compared on the device, with no network call.
            progressBar.setVisibility(View.GONE);
            splashLayout.setVisibility(View.GONE);
            pinLayout.setVisibility(View.VISIBLE);

            TextView error = findViewById(R.id.error);
            OtpView otpView = findViewById(R.id.otp_view);

            // The box count equals the stored PIN's length, so a 6-character PIN gives 6 boxes and
            // completion fires on the 6th character.
            otpView.setItemCount(secretPin.length());
            otpView.requestFocus();
            // An exact string match continues to the startup fetch. Any mismatch shows the error
            // animation and clears the input.
            otpView.setOtpCompletionListener(pin -> {
                if(pin.equals(secretPin)) {
                    InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before the layout changes. The 200 ms delay below lets it
                    // close before the progress view appears.
                    if (inputMethodManager != null) inputMethodManager.hideSoftInputFromWindow(otpView.getWindowToken(), 0);

                    new Handler().postDelayed(() -> {
                        progressBar.setVisibility(View.VISIBLE);
                        splashLayout.setVisibility(View.GONE);
                        pinLayout.setVisibility(View.GONE);

                        waitForLayoutThenFetch();
                    }, 200);
                } else {
                    // Error styling is undone after 500 ms, when the input is also cleared for a
                    // new attempt.
                    otpView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    otpView.setItemBackground(ContextCompat.getDrawable(context, R.drawable.otp_view_error));
                    new Handler().postDelayed(() -> {
                        otpView.setText("");
                        otpView.setTextColor(getResources().getColor(R.color.colorPrimary));
                        otpView.setItemBackground(ContextCompat.getDrawable(context, R.drawable.otp_view));
                    }, 500);

                    error.setVisibility(View.VISIBLE);
                    error.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
                    // The shake-animated error label stays visible for 1500 ms, longer than the
                    // 500 ms input reset.
                    new Handler().postDelayed(() -> {
                        error.clearAnimation();
                        error.setVisibility(View.GONE);
                    }, 1500);
                }
            });

            MaterialButton maskButton = findViewById(R.id.maskButton);

            maskButton.setOnClickListener(v -> {
                if(maskButton.getText().toString().equalsIgnoreCase(getString(R.string.show))) {
                    otpView.setMaskingChar(null);
                    maskButton.setText(R.string.hide);
                } else {
                    otpView.setMaskingChar("●");
                    maskButton.setText(R.string.show);
                }
            });

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            findViewById(R.id.close).setOnClickListener(v -> ExitActivity.exitApp(context));
            findViewById(R.id.forgot_pin).setOnClickListener(v -> {
                new AlertBuilder(context)
                        .setTitle(R.string.forgot_pin)
                        .setMessage(getString(R.string.reset_pin_message))
                        .setPositiveButton(R.string.re_login, (dialog, which) -> {
                            finish();
                            startActivity(new Intent(context, LoginActivity.class));
                        })
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {})
                        .show();
            });
        } else waitForLayoutThenFetch();
    }

    /**
     * Shows a blocking progress dialog, posts the PIN with the common request parameters to
     * "validate-pin", and dismisses the dialog on every callback path before acting on the result.
     */
    private void validatePin(OtpView view, String pin) {
        ProgressDialog progressDialog = new ProgressDialog.ProgressDialogBuilder(context)
                .setMessage(getString(R.string.please_wait_))
                .setCancelable(false)
                .build();
        progressDialog.show();

        // Adds the PIN to the shared parameter map returned by appUtils.getParams; the other
        // request methods here start from that same call.
        Map<String, String> params = appUtils.getParams();
        params.put("pin", pin);

        new ApiClient(StartupActivity.this)
                .request(appUtils.getUrl("validate-pin"), params, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String response) {
                        progressDialog.dismiss();

                        try {
                            JSONObject result = new JSONObject(response);

                            // On success the PIN screen gives way to the progress bar and the
                            // startup fetch. A false flag shows the server's own message as the
                            // error text.
                            if(result.getBoolean("success")) {
                                progressBar.setVisibility(View.VISIBLE);
                                splashLayout.setVisibility(View.GONE);
                                pinLayout.setVisibility(View.GONE);

                                waitForLayoutThenFetch();
                            } else {
                                // Same red-styling and timed-reset sequence as the local-PIN
                                // branch: 500 ms for the input, 1500 ms for the message.
                                TextView error = findViewById(R.id.error);
                                view.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                                view.setItemBackground(ContextCompat.getDrawable(StartupActivity.this, R.drawable.otp_view_error));
                                new Handler().postDelayed(() -> {
                                    view.setText("");
                                    view.setTextColor(getResources().getColor(R.color.colorPrimary));
                                    view.setItemBackground(ContextCompat.getDrawable(StartupActivity.this, R.drawable.otp_view));
                                }, 500);

                                error.setText(result.getString("message"));
                                error.setVisibility(View.VISIBLE);
                                error.startAnimation(AnimationUtils.loadAnimation(StartupActivity.this, R.anim.shake));
                                new Handler().postDelayed(() -> {
                                    error.clearAnimation();
                                    error.setVisibility(View.GONE);
                                }, 1500);
                            }
                        } catch (JSONException e) {
                            // A response that is not valid JSON, or lacks the expected keys,
                            // clears the input and shows the parser's message as an error toast.
                            view.setText("");
                            ToastHelper
                                    .makeToast(context, e.getMessage(), Toast.LENGTH_SHORT, ToastHelper.ERROR)
                                    .show();
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // Network or request failures also clear the input, so the user can type
                        // the PIN again.
                        progressDialog.dismiss();
                        view.setText("");
                        ToastHelper
                                .makeToast(context, errorMessage, Toast.LENGTH_SHORT, ToastHelper.ERROR)
                                .show();
                    }
                });
    }

    /**
     * Every outcome (success, a false success flag, bad JSON or a request error) ends in
     * decideNextScreen, so a failed config fetch never blocks startup.
     */
    private void fetchAppConfig() {
        Map<String, String> params = appUtils.getParams();
        new ApiClient(StartupActivity.this)
            .request(appUtils.getUrl("get-app-config"), params, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject result = new JSONObject(response);
                        if(result.getBoolean("success")) {
                            JSONObject results = result.getJSONObject("results");
                            // The config is stored only when the server reports success; otherwise
                            // the previously stored app_config value stays in preferences.
                            appUtils.getPreferences().edit().putString("app_config", results.toString()).apply();
                        }
                        // Runs after the config is saved, so the PIN settings read in
                        // decideNextScreen can reflect the new config.
                        decideNextScreen();
                    } catch (JSONException e) {
                        decideNextScreen();
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    decideNextScreen();
                }
            });
    }

    /**
     * The startup request needs the real size of linearLayout, which is 0 until the first layout
     * pass has run.
     */
    final void waitForLayoutThenFetch() {
        // A non-zero width means layout is done, for example when called again after PIN entry, so
        // the fetch starts at once.
        if (linearLayout.getWidth() != 0) {
            fetchStartupData(linearLayout.getWidth(), linearLayout.getHeight());
        } else {
            // Global layout can fire many times, so the listener waits for a non-zero width.
            linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (linearLayout.getWidth() != 0) {
                        // Removed before fetching so later layout passes do not start a second
                        // startup request.
                        linearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        fetchStartupData(linearLayout.getWidth(), linearLayout.getHeight());
                    }
                }
            });
        }
    }

    /**
     * Builds one batched "get" request whose indexed "requests[n]" keys name the sections wanted.
     * On success it replaces the cached data and moves to loadSplashImage. On failure it offers
     * retry paths or exit.
     */
    private void fetchStartupData(int screenWidth, int screenHeight) {
        Map<String, String> params = appUtils.getParams();

        // The indices only serve as distinct parameter keys; the gaps in the numbering send
        // nothing for those slots.
        params.put("requests[0]", "products");
        params.put("requests[1]", "main_page");
        // Regional data is requested only when none is cached, so it is normally fetched once and
        // then reused.
        if (appUtils.getRegionalData().isEmpty()) params.put("requests[2]", "regional");
        params.put("requests[3]", "product_layout");
        params.put("requests[4]", "payments");
        params.put("requests[6]","max_cart_item");
        params.put("requests[7]", "config");
        params.put("requests[9]", "top_menu_v2");
        params.put("requests[10]", "top_menu");
        params.put("requests[11]", "bottom_menu");
        params.put("requests[12]", "payment_group");
        params.put("requests[17]","top_menu_v5");
        params.put("requests[18]","account");

        // Tambahkan parameter ukuran layar untuk splash screen
        params.put("requests[splash_screen][screen_width]", String.valueOf(screenWidth));
        // Both dimensions are the measured size of linearLayout in pixels, passed in by
        // waitForLayoutThenFetch.
        params.put("requests[splash_screen][screen_height]", String.valueOf(screenHeight));

        new ApiClient(StartupActivity.this)
                .request(appUtils.getUrl("get"), params, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The caches are cleared before the response is parsed, so if parsing then
                        // fails they stay empty and the app continues without them.
                        appUtils.clearProductData();

                        appUtils.clearPageData();

                        appUtils.clearPaymentData();

                        appUtils.clearMenuData();

                        // product_info is removed on every successful response, whatever the
                        // response contains.
                        appUtils.getPreferences().edit().remove("product_info").apply();

                        try {
                            JSONObject res = new JSONObject(response);

                            if(res.getBoolean("success")) {
                                // getJSONObject throws when a key is missing, so account,
                                // main_page, products and payments are required. If any is absent,
                                // the catch block runs, and writes already applied before that
                                // point remain.
                                JSONObject account = res.getJSONObject("account").getJSONObject("results");

                                appUtils.getPreferences().edit().putString("balance_str", account.getString("balance_str"))
                                        .putString("user_name", account.getString("name"))
                                        .putString("user_email", account.getString("email"))
                                        .putString("user_phone", account.getString("phone"))
                                        .apply();

                                appUtils.setMainPage(res.getJSONObject("main_page").getJSONArray("results"));

                                appUtils.setProducts(res.getJSONObject("products").getJSONArray("results"));

                                // Present only when requests[2] was sent, because no regional data
                                // was cached.
                                if (res.has("regional")) appUtils.setRegionalData(res.getJSONObject("regional").getJSONArray("results"));

                                // Each optional menu section below is stored only when present and
                                // marked successful; otherwise its key is removed, so a menu from
                                // an earlier launch does not linger. The v4 and v3 keys are
                                // removed in every case.
                                if (res.has("other_menu")) appUtils.getPreferences().edit().putString("other_menu", res.getJSONObject("other_menu").getJSONArray("results").toString()).apply();

                                // Custom top menu v5
                                if (res.has("top_menu_v5") && res.getJSONObject("top_menu_v5").getBoolean("success")) appUtils.getPreferences().edit().putString("custom_top_menu_v5", res.getJSONObject("top_menu_v5").getJSONObject("results").toString()).apply();
                                else appUtils.getPreferences().edit().remove("custom_top_menu_v5").apply();

                                // Custom top menu v4
                                appUtils.getPreferences().edit().remove("custom_top_menu_v4").apply();

                                // Custom top menu v3
                                appUtils.getPreferences().edit().remove("custom_top_menu_v3").apply();

                                // Custom top menu v2
                                if (res.has("top_menu_v2") && res.getJSONObject("top_menu_v2").getBoolean("success")) appUtils.getPreferences().edit().putString("custom_top_menu_v2", res.getJSONObject("top_menu_v2").getJSONObject("results").toString()).apply();
                                else appUtils.getPreferences().edit().remove("custom_top_menu_v2").apply();

                                // Custom top menu
                                if (res.has("top_menu") && res.getJSONObject("top_menu").getBoolean("success")) appUtils.getPreferences().edit().putString("custom_top_menu", res.getJSONObject("top_menu").getJSONObject("results").toString()).apply();
                                else appUtils.getPreferences().edit().remove("custom_top_menu").apply();

                                // Custom bottom menu
                                if (res.has("bottom_menu") && res.getJSONObject("bottom_menu").getBoolean("success")) appUtils.getPreferences().edit().putString("custom_bottom_menu", res.getJSONObject("bottom_menu").getJSONObject("results").toString()).apply();
                                else appUtils.getPreferences().edit().remove("custom_bottom_menu").apply();

                                // Receives the whole response object after the individual sections
                                // above have been stored.
                                appUtils.saveStartupData(res);

                                // Below Android N (API 24) the layout is forced to "list" whatever
                                // the server sends; at N or above the server value is used, with
                                // "list" as the fallback when it is absent.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    if (res.has("product_layout")) appUtils.setProductLayout(res.getJSONObject("product_layout").getString("result"));
                                    else appUtils.setProductLayout("list");
                                } else appUtils.setProductLayout("list");

                                // Both objects are created empty here and handed to
                                // DataInitializer together with the context.
                                JSONObject homeData = new JSONObject();
                                JSONObject appData = new JSONObject();

                                DataInitializer.init(context, homeData, appData);

                                // Stays null unless the server returns a successful splash_screen
                                // section; a null config sends openNextScreen straight to home.
                                SplashConfig splashConfig = null;
                                if (res.has("splash_screen") && res.getJSONObject("splash_screen").getBoolean("success")) {
                                    JSONObject splashData = res.getJSONObject("splash_screen").getJSONObject("results");

                                    splashConfig = new SplashConfig();
                                    splashConfig.setImageUrl(appUtils.resolveUrl(splashData.getString("image_url")));
                                    splashConfig.setTimeout(splashData.getInt("timeout"));
                                    // The expiry is read with getInt and stored as a long
                                    // epoch-seconds value. SplashImageLoader treats 0 as no
                                    // expiry.
                                    splashConfig.setExpired(splashData.getInt("expired"));
                                }

                                // Payments are required: a missing "payments" key throws into the
                                // catch block before loadSplashImage is reached.
                                appUtils.savePaymentMethods(res.getJSONObject("payments").getJSONArray("results"));

                                if(res.has("payment_group")) appUtils.setPaymentGroup(res.getJSONObject("payment_group").getJSONObject("results"));

                                // Reached only after every required section has been parsed and
                                // stored.
                                loadSplashImage(splashConfig);
                            } else {
                                // For an unverified account this shows a warning toast and opens
                                // verification. This screen is not finished in that case.
                                if(res.has("error_code") && res.getString("error_code").equals("unverified")) {
                                    ToastHelper.makeToast(context, res.getString("message"), Toast.LENGTH_SHORT, ToastHelper.WARNING).show();
                                    startActivity(new Intent(context, VerificationsActivity.class));
                                } else if (res.getString("message").startsWith("Token tidak benar")) {
                                    appUtils.setAuthToken("");
                                    goToLogin();
                                } else
                                    new AlertBuilder(context)
                                            .setMessage(res.getString("message"))
                                            .setCancelable(false)
                                            .setNegativeButton(R.string.exit, (dialog, which) -> ExitActivity.exitApp(context))
                                            .setPositiveButton(R.string.re_login, (dialog, which) -> goToLogin())
                                            .setTitle(R.string.error)
                                            .show();
                            }
                        } catch (JSONException e) {
                            // Malformed data still lets the user in: after the toast, startup
                            // continues without a splash config, using whatever cached data
                            // remains.
                            ToastHelper
                                    .makeToast(context, e.getMessage(), Toast.LENGTH_SHORT, ToastHelper.ERROR)
                                    .show();
                            loadSplashImage(null);
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // The dialog cannot be dismissed, so the user must pick one of its
                        // buttons.
                        AlertBuilder alertBuilder = new AlertBuilder(context);

                        alertBuilder.setTitle(R.string.error);
                        alertBuilder.setMessage(errorMessage);
                        alertBuilder.setNegativeButton(R.string.exit, (dialog, which) -> ExitActivity.exitApp(context));
                        // Continuing offline is offered only when regional data is cached, used
                        // here as a sign that an earlier startup succeeded.
                        if (!appUtils.getRegionalData().isEmpty())
                            alertBuilder.setPositiveButton(R.string.keep_logged_in, (dialog, which) -> loadSplashImage(null));
                        alertBuilder.setCancelable(false);
                        alertBuilder.create().show();
                    }
                });
    }

    /**
     * Before routing, optionally downloads the configured home background and stores it in
     * preferences as a Base64 JPEG; openNextScreen is then called with the splash config passed
     * in.
     */
    final void loadSplashImage(SplashConfig config) {
        // Removed first, so that a failed or timed-out download leaves no stale image from an
        // earlier launch.
        appUtils.getPreferences().edit().remove("home_bg_image").apply();

        // The URL comes from the stored app settings, with an empty default; an empty URL skips
        // the download and routes at once.
        String imageUrl = (String) appUtils.getSetting("home_bg_image_url", "");
        if(!imageUrl.isEmpty()) {
            // DiskCacheStrategy.DATA caches the original downloaded bytes, so repeat launches can
            // decode from disk.
            Glide.with(context).asBitmap().diskCacheStrategy(DiskCacheStrategy.DATA).load(appUtils.resolveUrl(imageUrl)).into(new CustomTarget() {
                @Override
                public void onLoadCleared(Drawable placeholder) {
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    appUtils.getPreferences().edit().remove("home_bg_image").apply();
                    // A failed download still routes onward, unless the 10-second timer has
                    // already done so.
                    if(!navigated) openNextScreen(config);
                }

                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    cacheBitmap((Bitmap) resource, transition);
                }

                // The bitmap is re-encoded as JPEG at quality 100 and Base64-encoded with DEFAULT
                // flags (which add line breaks), then stored under home_bg_image.
                public void cacheBitmap(Bitmap bitmap, Transition transition) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    String base64 = Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);

                    appUtils.getPreferences().edit().putString("home_bg_image", base64).apply();

                    if(!navigated) openNextScreen(config);
                }
            });

            // Fallback timer: if the image has not arrived within 10 seconds, routing goes ahead
            // anyway. A later Glide result only updates the stored image, because navigated is
            // already true.
            new Handler().postDelayed(() -> {
                if(!navigated) openNextScreen(config);
            }, 10 * 1000); // 10 seconds.
        } else openNextScreen(config);
    }

    /**
     * Routes in priority order: a deep-link action and data from the launch intent first, then the
     * remote splash image when a config exists, and the home screen otherwise.
     */
    private void openNextScreen(SplashConfig config) {
        // Set before anything else so that a late Glide callback or the fallback timer cannot
        // start a second navigation.
        navigated = true;

        // The service is started only when the custom_contact_list setting is true; it defaults to
        // false.
        if((boolean) appUtils.getSetting("custom_contact_list", false))
            startService(new Intent(context, W38sService.class));

        // Both values come from onCreate, either the "action"/"data" extras or one of the
        // alternative extras mapped there.
        if (action != null && data != null) {
            switch (action) {
                case "transaction_details":
                    finish();
                    // data must be a decimal integer string: "42" gives id 42, and a non-numeric
                    // value makes Integer.parseInt throw NumberFormatException.
                    startActivity(new Intent(context, TransactionDetailsActivity.class).putExtra("id", Integer.parseInt(data)));
                    break;
                case "popup":
                    startActivity(new Intent(context, HomeActivity.class).putExtra("startup", true).putExtra("popup", data));
                    finish();
                    break;
                case "webview":
                    startActivity(new Intent(context, HomeActivity.class).putExtra("startup", true).putExtra("webview", data));
                    finish();
                    break;
                case "popup_webview":
                    startActivity(new Intent(context, HomeActivity.class).putExtra("startup", true).putExtra("popup_webview", data));
                    finish();
                    break;
                case "deposit_details":
                    finish();
                    startActivity(new Intent(context, DepositDetailsActivity.class).putExtra("id", Integer.parseInt(data)));
                    break;
                // An unknown action opens home with only the startup flag; the data value is
                // dropped.
                default:
                    finish();
                    startActivity(new Intent(context, HomeActivity.class).putExtra("startup", true));
            }
        } else if(config != null)
            (splashImageLoader = new SplashImageLoader(config)).withCallback(new SplashCallback() {
                @Override
                public void onSkip() {
                    // NEW_TASK with CLEAR_TASK makes home the root of a fresh task, so back does
                    // not return to any earlier screen.
                    finish();
                    startActivity(new Intent(context, HomeActivity.class)
                            .putExtra("startup", true)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }

                @Override
                public void onLoaded(Bitmap bitmap, int timeout, long expired) {
                    // Shows the downloaded splash over the primary color and fades the image view
                    // to full opacity over 300 ms.
                    imageView.setImageBitmap(bitmap);

                    splashLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    splashLayout.setVisibility(View.VISIBLE);
                    imageView.animate().setDuration(300).alpha(1f).start();
                    progressBar.setVisibility(View.GONE);
                    pinLayout.setVisibility(View.GONE);

                    // The timeout is in seconds: a timeout of 3 gives a 3000 ms delay before home
                    // opens.
                    new Handler().postDelayed(() -> {
                        finish();
                        startActivity(new Intent(context, HomeActivity.class)
                                .putExtra("startup", true)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }, timeout * 1000L);
                }
            }).load();
        else {
            // With no deep link and no splash config, home opens at once in a cleared task.
            finish();
            startActivity(new Intent(context, HomeActivity.class)
                    .putExtra("startup", true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    /**
     * Binds the views, shows a bundled splash drawable if one exists, reads the deep-link extras,
     * resets per-launch preferences and starts the chain with the FCM token check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startup_activity);
        if(getSupportActionBar() != null)
            getSupportActionBar().hide();

        progressBar = findViewById(R.id.progressBar);
        splashLayout = findViewById(R.id.splashLayout);
        pinLayout = findViewById(R.id.pinLayout);
        imageView = findViewById(R.id.imageView);
        linearLayout = findViewById(R.id.linear);

        // getIdentifier returns 0 when no drawable named "splash" is packaged; in that case the
        // progress bar stays as the launch view.
        int splashResId = getResources().getIdentifier("splash", "drawable", getPackageName());
        if (splashResId != 0) {
            Drawable drawable = ContextCompat.getDrawable(context, splashResId);
            imageView.setImageDrawable(drawable);

            progressBar.setVisibility(View.GONE);
            splashLayout.setVisibility(View.VISIBLE);
        }

        // Either value may be null. openNextScreen routes by deep link only when both are set.
        action = getIntent().getStringExtra("action");
        data = getIntent().getStringExtra("data");

        // These flags are reset on every launch of this screen, before any network call.
        appUtils.getPreferences().edit()
                .putBoolean("share_location_rejected", true)
                .putBoolean("pin_locked", false)
                .remove("disabled_restart")
                .remove("testimonial_alert")
                .remove("contact_list")
                .apply();

        // Used only when no explicit "action" extra was given. The extras are checked in this
        // order, and the first one present sets both action and data.
        if (action == null && getIntent().getExtras() != null) {
            if (getIntent().hasExtra("transaction_id")) {
                action = "transaction_details";
                data = getIntent().getStringExtra("transaction_id");
            } else if (getIntent().hasExtra("deposit_id")) {
                action = "deposit_details";
                data = getIntent().getStringExtra("deposit_id");
            } else if (getIntent().hasExtra("webview")) {
                action = "webview";
                data = getIntent().getStringExtra("webview");
            } else if (getIntent().hasExtra("popup_webview")) {
                action = "popup_webview";
                data = getIntent().getStringExtra("popup_webview");
            } else if (getIntent().hasExtra("popup")) {
                action = "popup";
                data = getIntent().getStringExtra("popup");
            }
        }

        // token masih kosong
        if (appUtils.getFcmToken().isEmpty()) {
            // The token fetch is asynchronous; success and failure both continue to
            // fetchAppConfig, and only success stores the token.
            FirebaseMessaging.getInstance().getToken()
            .addOnSuccessListener(token -> {
                appUtils.setFcmToken(token);
                fetchAppConfig();
            })
            .addOnFailureListener(e -> fetchAppConfig());
        } else
            // token sudah tersedia, langsung ambil konfig
            fetchAppConfig();
    }

    /**
     * Holds the splash settings from the startup response: an image URL, a display timeout in
     * seconds, and an expiry in epoch seconds where 0 means none.
     */
    static class SplashConfig {
        private String imageUrl;
        private int timeout;
        private long expired;

        String getImageUrl() {
            return imageUrl;
        }

        int getTimeout() {
            return timeout;
        }

        long getExpired() {
            return expired;
        }

        void setImageUrl(String url) {
            this.imageUrl = url;
        }

        void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        void setExpired(long expired) {
            this.expired = expired;
        }
    }

    /**
     * Decides whether the remote splash is shown and downloads it with Picasso, reporting the
     * outcome to the callback as exactly one call: either onSkip or onLoaded.
     */
    static class SplashImageLoader {
        private SplashCallback callback;
        private final SplashConfig config;
        private Target target;

        SplashImageLoader(SplashConfig config) {
            this.config = config;
        }

        // Chainable callback setter
        SplashImageLoader withCallback(SplashCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * withCallback must be called before load, because every path here calls the callback.
         */
        void load() {
            // An empty URL skips at once, with no network request.
            if (config.getImageUrl().isEmpty()) {
                callback.onSkip();
                return;
            }

            // Converts milliseconds to epoch seconds to match the server's expiry value.
            long currentTimestamp = System.currentTimeMillis() / 1000;
            // A non-zero expiry in the past skips the splash. For example, expired 1700 with the
            // current time at 1800 skips, and expired 0 never does.
            if (config.getExpired() != 0 && config.getExpired() < currentTimestamp) {
                callback.onSkip();
                return;
            }

            // The target is also kept in this loader's field, because Picasso holds its target
            // only weakly.
            Picasso.get().load(config.getImageUrl()).into(target = new Target() {
                @Override
                public void onPrepareLoad(Drawable drawable) {
                    // Do nothing
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable drawable) {
                    callback.onSkip();
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    callback.onLoaded(bitmap, config.getTimeout(), config.getExpired());
                }
            });
        }
    }

    /**
     * onSkip means go on without a splash image; onLoaded supplies the bitmap plus the timeout and
     * expiry taken from the config.
     */
    interface SplashCallback {
        void onSkip();
        void onLoaded(Bitmap bitmap, int timeout, long expired);
    }
}
