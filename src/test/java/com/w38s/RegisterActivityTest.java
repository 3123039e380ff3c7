/*
 * Runs registration end to end under Robolectric. Startup leads to the login screen, whose
 * register button opens the verification step: a code is asked for by WhatsApp or e-mail and typed
 * into a bottom sheet. Verification opens the full form, which registers with a location fix and
 * hands the new credentials back to login. Helpers fill fields, find the OTP sheet, press alert
 * buttons and fake the system's permission answer, and a dynamic proxy builds web requests for the
 * terms pages. The tests check field validation, the terms sheets, codes arriving by FCM push or
 * broadcast, and each branch of the location permission flow.
 */
package com.w38s;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.mukesh.OtpView;
import com.okegaspaymentgo.app.R;
import com.w38s.services.MessagingService;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.checkout.TermsBottomSheet;
import app.checkout.TosBottomSheet;
import app.checkout.WhatsappHelpDialog;
import app.core.AppTestCase;

public class RegisterActivityTest extends AppTestCase {
    /**
     * PHONE passes the WhatsApp number check and EMAIL passes the e-mail check, and each is also
     * the key for the server's last code sent to it.
     */
    private static final String PHONE = "085711112222", EMAIL = "baru@example.com";
    /**
     * Set by open, so that a test can take the activity through pause, stop and destroy.
     */
    private ActivityController<RegisterActivity> controller;
    /**
     * The login screen that started registration; openRegistration checks that it stays alive when
     * registration is backed out of.
     */
    private LoginActivity login;

    /** A fresh start (config stored, login shown), then the login screen's register button. */
    private RegisterActivity open() {
        launch(StartupActivity.class, new Intent(app, StartupActivity.class));
        // Startup queues the login intent, which is launched as a real activity so that its
        // register button can start the next screen.
        login = launch(LoginActivity.class, nextStarted());
        login.findViewById(R.id.btn_register).performClick();
        // Registration is built through a controller rather than the launch helper, so codeByPush
        // can later end its lifecycle.
        controller = Robolectric.buildActivity(RegisterActivity.class, started(RegisterActivity.class)).setup();
        return controller.get();
    }

    private static void type(RegisterActivity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static TextInputLayout layout(RegisterActivity a, int id) {
        // Each input sits two levels under its TextInputLayout, and the error text and visibility
        // are read from that layout.
        return (TextInputLayout) a.findViewById(id).getParent().getParent();
    }

    /** Opens a channel step, ticks the terms box and asks for a code. */
    private static void requestCode(RegisterActivity a, int card, int field, String value) {
        a.findViewById(card).performClick();
        type(a, field, value);
        // The terms box has to be ticked before the button is pressed, or no code is requested
        // (see whatsappStep).
        a.tosCheckBox.setChecked(true);
        a.findViewById(R.id.button).performClick();
    }

    /** The OTP sheet (the shown dialog holding the code field). */
    private Dialog otpSheet() {
        // Polls until the latest dialog holds the OTP field, because the code request answers
        // asynchronously and another dialog may be the latest first.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.otp_view) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void enter(Dialog sheet, String code) {
        ((OtpView) sheet.findViewById(R.id.otp_view)).setText(code);
    }

    /** Verifies the e-mail step with the code the server sent, up to the full form. */
    private RegisterActivity verifiedByEmail() {
        RegisterActivity a = open();
        requestCode(a, R.id.emailCard, R.id.email, EMAIL);
        // server.lastCode gives the code the test server made for that address, so the real
        // verification path succeeds.
        enter(otpSheet(), server.lastCode(EMAIL));
        // The e-mail field becoming disabled marks the step as verified and the form as open.
        waitFor(() -> !a.findViewById(R.id.email).isEnabled());
        return a;
    }

    private static void fillForm(RegisterActivity a, String username) {
        type(a, R.id.username, username);
        type(a, R.id.phoneNumber, PHONE);
        type(a, R.id.password, "rahasia1");
    }

    private void click(int which) {
        // After the click the looper is run, so its effects are applied before the next assertion.
        latestAlert().getButton(which).performClick();
        idle();
    }

    /** Answers the last permission request as the system does. */
    private static void answer(ShadowActivity shadow, int result) {
        ShadowActivity.PermissionsRequest r = shadow.getLastRequestedPermission();
        // Feeds the activity a result under the request-permissions key, with the requested names
        // and a single result code, as the system's answer to an Activity Result permission
        // request.
        shadow.internalCallDispatchActivityResult("@android:requestPermissions:", r.requestCode, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", r.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        idle();
    }

    /** A web request for the page itself or for a part of it (an image). */
    private static WebResourceRequest request(boolean page) {
        // Every interface method answers with the flag, so isForMainFrame says true for the page
        // and false for a sub-resource such as an image.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> page);
    }

    @Test
    public void openRegistration() {
        RegisterActivity a = open();
        assertEquals("Verifikasi", text(a.findViewById(R.id.title)));
        assertEquals("Pilih cara menerima kode verifikasi pendaftaran.", text(a.findViewById(R.id.message)));
        assertEquals("Kode dikirim ke nomor WhatsApp kamu", text(a.findViewById(R.id.waInfo)));
        assertEquals("Kode dikirim ke alamat email kamu", text(a.findViewById(R.id.emailInfo)));
        // At first only the channel choice is visible; the form stays gone until a code is
        // verified.
        assertEquals(View.VISIBLE, a.findViewById(R.id.regStepWaEmail).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.form).getVisibility());
        // Back closes registration onto the login screen still under it.
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(a.isFinishing());
        assertFalse(login.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void termsSheets() {
        RegisterActivity a = open();
        a.findViewById(R.id.waCard).performClick();
        TextView terms = a.findViewById(R.id.tosContent);

        // Touching the tos link in the terms text opens the terms-of-service sheet, which loads
        // that page from the server.
        touchLink(terms, "tos");
        Dialog tos = shown(TosBottomSheet.class);
        WebView page = tos.findViewById(R.id.webView);
        assertEquals(server.baseUrl() + "page/tos", shadowOf(page).getLastLoadedUrl());
        // A failing image leaves the page up; only the page's own failure hides it.
        shadowOf(page).getWebViewClient().onReceivedError(page, request(false), null);
        assertEquals(View.VISIBLE, page.getVisibility());
        // Once the page has finished, Agree is enabled; pressing it closes the sheet and leaves
        // registration open.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertTrue(tos.findViewById(R.id.agree).isEnabled());
        tos.findViewById(R.id.agree).performClick();
        assertFalse(tos.isShowing());
        assertFalse(a.isFinishing());

        touchLink(terms, "privacy-policy");
        Dialog privacy = shown(TermsBottomSheet.class);
        WebView policy = privacy.findViewById(R.id.webView);
        assertEquals(server.baseUrl() + "page/privacy-policy", shadowOf(policy).getLastLoadedUrl());
        shadowOf(policy).getWebViewClient().onReceivedError(policy, request(false), null);
        assertEquals(View.VISIBLE, policy.getVisibility());
        // Only an error on the page itself, with isForMainFrame true, hides the web view.
        shadowOf(policy).getWebViewClient().onReceivedError(policy, request(true), null);
        assertEquals(View.GONE, policy.getVisibility());
        // Disagreeing with the privacy policy leaves registration: login is started with the
        // "right" animation extra and this screen finishes.
        privacy.findViewById(R.id.disagree).performClick();
        assertEquals("right", started(LoginActivity.class).getStringExtra("animation"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void whatsappStep() {
        RegisterActivity a = open();
        a.findViewById(R.id.waCard).performClick();
        // Eight digits fail the WhatsApp number check, so only a toast follows.
        type(a, R.id.phoneNumber, "08123456");
        a.findViewById(R.id.button).performClick();
        assertEquals(a.getString(R.string.error_wa), ShadowToast.getTextOfLatestToast());
        // Without the terms box nothing is asked of the server.
        type(a, R.id.phoneNumber, PHONE);
        a.findViewById(R.id.button).performClick();
        // idle(100) gives any request time to reach the server; lastCode staying null shows that
        // none was sent.
        idle(100);
        assertNull(server.lastCode(PHONE));

        a.tosCheckBox.setChecked(true);
        a.findViewById(R.id.button).performClick();
        Dialog sheet = otpSheet();
        assertEquals("Kode verifikasi dikirim ke WhatsApp " + PHONE, text(sheet.findViewById(R.id.message)));
        // 00000 is not the code the server sent, so the sheet shows the wrong-code error.
        enter(sheet, "00000");
        waitFor(() -> sheet.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.wrong_otp_code), text(sheet.findViewById(R.id.error)));
        // The pause lets the wrong-code handling run out before the real code is typed.
        idle(500);
        enter(sheet, server.lastCode(PHONE));
        waitFor(() -> !sheet.isShowing());
        // The verified number is locked, the username field appears, and the title switches to
        // registration.
        assertFalse(a.findViewById(R.id.phoneNumber).isEnabled());
        assertEquals(View.VISIBLE, layout(a, R.id.username).getVisibility());
        assertEquals(a.getString(R.string.registration), text(a.findViewById(R.id.title)));
    }

    @Test
    public void emailStep() {
        RegisterActivity a = open();
        a.findViewById(R.id.emailCard).performClick();
        a.tosCheckBox.setChecked(true);
        for (String bad : new String[]{"a@b.co", "budi.example.com"}) {
            type(a, R.id.email, bad);
            a.findViewById(R.id.button).performClick();
            assertEquals(a.getString(R.string.error_email), ShadowToast.getTextOfLatestToast());
        }
        type(a, R.id.email, EMAIL);
        a.findViewById(R.id.button).performClick();
        Dialog sheet = otpSheet();
        assertEquals("Kode verifikasi dikirim ke email " + EMAIL, text(sheet.findViewById(R.id.message)));
        // A wrong code, then cancel while its error still shows: the sheet just closes.
        enter(sheet, "00000");
        waitFor(() -> sheet.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        sheet.findViewById(R.id.cancel).performClick();
        // The sheet is checked only after 1.5 s of idle, so any delayed work from the wrong code
        // has run as well.
        idle(1500);
        assertFalse(sheet.isShowing());
    }

    @Test
    public void codeByPush() {
        // A new FCM token is kept for the server, which pushes the code back to it.
        MessagingService service = Robolectric.setupService(MessagingService.class);
        service.onNewToken("device-1");
        assertEquals("device-1", session.getFcmToken());
        RegisterActivity a = open();
        requestCode(a, R.id.waCard, R.id.phoneNumber, PHONE);
        Dialog help = shown(WhatsappHelpDialog.class);
        // With a push token stored, asking for a WhatsApp code shows the help dialog, which
        // carries the server's WhatsApp number.
        assertEquals("081100003333", text(help.findViewById(R.id.number)));

        // The push carries, under "token", the payload the server queued for device-1; handing it
        // to the service fills in the phone number and verifies it without typing a code.
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("token", server.lastPush("device-1")).build());
        waitFor(() -> !a.findViewById(R.id.phoneNumber).isEnabled());
        assertFalse(help.isShowing());
        assertEquals(PHONE, text(a.findViewById(R.id.phoneNumber)));
        assertEquals(View.VISIBLE, layout(a, R.id.username).getVisibility());
        // The receiver goes with the screen.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("com.w38s.TOKEN_RECEIVER")).isEmpty());
    }

    @Test
    public void pushOnlyWhileHelpShows() {
        session.setFcmToken("device-1");
        RegisterActivity a = open();
        requestCode(a, R.id.waCard, R.id.phoneNumber, PHONE);
        shown(WhatsappHelpDialog.class);
        String real = server.lastPush("device-1");
        // The pushed token has the form code:token once Base64 is removed, and its second part is
        // paired with 00000 to make a wrong code in the same format.
        String token = new String(Base64.decode(real, Base64.DEFAULT)).split(":")[1];
        // The intent is aimed at the app's own package, with the wrong code under the token extra.
        Intent wrong = new Intent("com.w38s.TOKEN_RECEIVER").setPackage(app.getPackageName())
                .putExtra("token", Base64.encodeToString(("00000:" + token).getBytes(), Base64.NO_WRAP));
        app.sendBroadcast(wrong);
        // The wrong pushed code is reported with the same wrong-code toast as a typed one.
        waitFor(() -> a.getString(R.string.wrong_otp_code).equals(ShadowToast.getTextOfLatestToast()));
        // The help is gone, so the right code coming late is not taken.
        app.sendBroadcast(new Intent(wrong).putExtra("token", real));
        idle(100);
        // The number field staying enabled shows that the late right code was ignored.
        assertTrue(a.findViewById(R.id.phoneNumber).isEnabled());
    }

    @Test
    public void register() {
        // Granting location up front means the button goes straight to waiting for a fix under the
        // progress dialog.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        RegisterActivity a = verifiedByEmail();
        fillForm(a, "baru01");
        a.findViewById(R.id.button).performClick();
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        shown(progress.ProgressDialog.class);
        // A GPS fix lets registration be sent; on success login starts with the new username and
        // password filled in.
        shadowOf(lm).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        Intent login = started(LoginActivity.class);
        assertEquals("baru01", login.getStringExtra("username"));
        assertEquals("rahasia1", login.getStringExtra("password"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void registerFormChecks() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        RegisterActivity a = verifiedByEmail();
        // Three characters are too short for a username, 081 fails the number check, and 12345 is
        // under the password length, so each field shows its own error.
        type(a, R.id.username, "abc");
        type(a, R.id.phoneNumber, "081");
        type(a, R.id.password, "12345");
        a.findViewById(R.id.button).performClick();
        assertEquals(a.getString(R.string.error_username_length), layout(a, R.id.username).getError());
        assertEquals(a.getString(R.string.error_wa), layout(a, R.id.phoneNumber).getError());
        assertEquals(a.getString(R.string.password_length_helper), layout(a, R.id.password).getError());
        // No dialog is left showing, so registration did not reach the progress step.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Good fields but no terms box: still nothing.
        fillForm(a, "demo");
        // demo, at four characters, passes where abc failed, and the error clears as soon as the
        // text changes, before any click.
        assertNull(layout(a, R.id.username).getError());
        a.tosCheckBox.setChecked(false);
        a.findViewById(R.id.button).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The server's refusal shows and the button comes back.
        a.tosCheckBox.setChecked(true);
        a.findViewById(R.id.button).performClick();
        // demo is already taken on the test server, so after the fix the server refuses and its
        // message is shown in an alert.
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        assertEquals("Username sudah dipakai", text(latestAlert().findViewById(android.R.id.message)));
        // After the refusal the button is enabled again, so the user can retry.
        assertTrue(a.findViewById(R.id.button).isEnabled());
    }

    @Test
    public void locationPermission() {
        RegisterActivity a = verifiedByEmail();
        fillForm(a, "baru01");
        ShadowActivity shadow = shadowOf(a);
        // Cancel on the explanation sends nothing while location is not required.
        a.findViewById(R.id.button).performClick();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadow.getLastRequestedPermission());

        // Denied: the dialog can open the app's settings page.
        a.findViewById(R.id.button).performClick();
        // Positive on the explanation requests fine location only.
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, request.requestedPermissions);
        answer(shadow, PackageManager.PERMISSION_DENIED);
        // After a denial a second alert offers the app's details settings page, and following it
        // leaves registration open.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
        assertFalse(a.isFinishing());

        // Granted with the GPS off: its settings, then back with it on, a fix and the registration.
        a.findViewById(R.id.button).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        // GPS is turned off before the grant, so the granted branch finds the provider disabled
        // and asks for location settings.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        answer(shadow, PackageManager.PERMISSION_GRANTED);
        Dialog gps = latestAlert();
        assertEquals(a.getString(R.string.location_service), text(gps.findViewById(androidx.appcompat.R.id.alertTitle)));
        click(DialogInterface.BUTTON_POSITIVE);
        // Location settings are opened for a result, and that result is what resumes the flow.
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Coming back with GPS now on resumes the flow: the progress dialog shows while a fix is
        // awaited.
        shadow.receiveResult(settings.intent, 0, null);
        shadowOf(app).clearNextStartedActivities(); // the settings screen may be queued there too
        shown(progress.ProgressDialog.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.2);
        shadowOf(lm).simulateLocation(fix);
        started(LoginActivity.class);
        // The fix's latitude, -6.2, ends up in preferences as the string "-6.2".
        assertEquals("-6.2", session.getPreferences().getString("latitude", ""));
    }
}
