/*
 * Drives the script bridge that a screen's web view registers under the name "Android", calling
 * its methods directly as a page's script would, and checks what each call leaves behind: started
 * screens and their extras, dialogs, toasts and sheets, answered values, and script evaluated back
 * into the page. Each test begins with openPage, which signs in as demo, opens the verification
 * screen and fills the shared page, pageView and bridge fields. Other web views' bridges are read
 * with bridge(WebView). The photo tests run a fixed chain (rationale, permission answer, cropper
 * result, preview button), since each step only appears once the one before has finished.
 */
package app.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.canhub.cropper.CropImageActivity;
import com.canhub.cropper.CropImageView;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.okegaspaymentgo.app.R;
import com.w38s.AbstractContactPickerTest;
import com.w38s.BlogSinglePostActivity;
import com.w38s.DepositDetailsActivity;
import com.w38s.ExitActivity;
import com.w38s.LoginActivity;
import com.w38s.OrderActivity;
import com.w38s.ProductDetailsActivity;
import com.w38s.ShareActivity;
import com.w38s.TransactionDetailsActivity;
import com.w38s.StartupActivity;
import com.w38s.VerificationsActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppTestCase;
import progress.ProgressDialog;
import util.ToastHelper;

/** The web bridge's jobs, called as a page calls them on the bridge its screen attached ("Android"). */
public class WebAppInterfaceTest extends AppTestCase {
    /**
     * The exact pair the photo buttons request, in this order: answerPermissions compares the
     * request with it element by element, and verifySelfie grants both up front so that no request
     * is made.
     */
    private static final String[] PHOTO_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private VerificationsActivity page;
    private WebView pageView;
    private WebAppInterface bridge;

    /** A signed-in screen whose page has the bridge: the verification screen. */
    private void openPage() throws Exception {
        loginAs("demo", "demo123");
        page = launch(VerificationsActivity.class, new Intent(app, VerificationsActivity.class));
        pageView = page.findViewById(R.id.webView);
        bridge = bridge(pageView);
    }

    /**
     * Returns the object the view registered under "Android", or null while none is attached,
     * which is why contactPicker polls on it; being static and package-private, it needs no open
     * page.
     */
    static WebAppInterface bridge(WebView webView) {
        return (WebAppInterface) shadowOf(webView).getJavascriptInterface("Android");
    }

    /**
     * Idling after the tap lets the dialog's handler and whatever it posts run before the next
     * assertion reads state.
     */
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Comparing this colour with that of a toast built by ToastHelper tells which kind the bridge
     * chose, since the texts alone cannot; any background other than a GradientDrawable throws
     * ClassCastException here.
     */
    private static int colour(Toast toast) {
        return ((GradientDrawable) toast.getView().getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void openScreens() throws Exception {
        openPage();
        bridge.blogSinglePostPage(2);
        BlogSinglePostActivity post = launch(BlogSinglePostActivity.class, started(BlogSinglePostActivity.class));
        WebView postView = post.findViewById(R.id.webView);
        assertEquals(server.baseUrl() + "blog/2", shadowOf(postView).getLastLoadedUrl());
        assertNotNull(bridge(postView));

        bridge.depositDetailsPage(3);
        assertEquals(3, started(DepositDetailsActivity.class).getIntExtra("id", 0));
        bridge.productDetailsPage(121);
        assertEquals(121, started(ProductDetailsActivity.class).getIntExtra("id", 0));
        bridge.transactionDetailsPage(4);
        assertEquals(4, started(TransactionDetailsActivity.class).getIntExtra("id", 0));
        // The base64 text is passed on unchanged, as the share screen's "base64img" extra.
        bridge.shareBase64Image("aGFsbw==");
        assertEquals("aGFsbw==", started(ShareActivity.class).getStringExtra("base64img"));
    }

    @Test
    public void orderScreen() throws Exception {
        openPage();
        bridge.orderPage("pulsa");
        assertEquals("pulsa", started(OrderActivity.class).getStringExtra("product_id"));
        bridge.orderPage("pulsa", 2);
        assertEquals(2, started(OrderActivity.class).getIntExtra("provider_id", 0));
        bridge.orderPage("data", 3, "081234567890");
        assertEquals("081234567890", started(OrderActivity.class).getStringExtra("phone"));
        bridge.orderPage("game", 7, "081234567890", "55501");
        assertEquals("55501", started(OrderActivity.class).getStringExtra("customer_id"));
    }

    @Test
    public void appControl() throws Exception {
        openPage();
        bridge.loginPage();
        started(LoginActivity.class);
        // openURL resolves a relative path against the server: "page/tos" becomes an ACTION_VIEW
        // intent for the base URL plus "page/tos".
        bridge.openURL("page/tos");
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.baseUrl() + "page/tos", view.getDataString());
        bridge.exitApp();
        started(ExitActivity.class);
        // finish starts nothing; it closes the hosting screen, so the test checks that the screen
        // is finishing.
        bridge.finish();
        assertTrue(page.isFinishing());
    }

    /** Edit PIN with a session the server no longer knows: its refusal is shown, nothing opens. */
    @Test
    public void editPinRefused() throws Exception {
        openPage();
        // budi's PIN is in force once startup has stored the server's config
        loginAs("budi", "budi123");
        launch(StartupActivity.class, new Intent(app, StartupActivity.class));
        // Polls until the session reports the PIN as on; editPin only asks once that holds.
        waitFor(session::isPinEnabled);
        // A token the server does not know, so that the PIN request after the confirmation is
        // refused.
        session.setAuthToken("kedaluwarsa");
        bridge.editPin();
        AlertDialog ask = latestAlert();
        click(ask, DialogInterface.BUTTON_POSITIVE);
        // Waits for an AlertDialog other than the confirmation, since otherwise latestAlert would
        // still return the confirmation itself.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != ask);
        assertTrue(text(latestAlert().findViewById(android.R.id.message)).startsWith("Token tidak benar"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void download() throws Exception {
        openPage();
        bridge.download("images/ktp.png", "ktp");
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        File saved = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ktp.jpg");
        assertTrue(saved.length() > 0);
        assertEquals(app.getString(R.string.download_saved).replace("{PATH}", saved.getPath()), ShadowToast.getTextOfLatestToast());

        // a missing file saves nothing
        bridge.download("akun/deposit/view/0", "selfie");
        // Waiting for a second toast makes sure this one belongs to the failed download and not to
        // the first.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(app.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(saved.getParentFile(), "selfie.jpg").exists());
    }

    @Test
    public void answers() throws Exception {
        openPage();
        // Colours are answered as "#rrggbb": masking with 0xffffff drops the alpha byte, so
        // 0xff2196f3 would format as "#2196f3".
        assertEquals("com.okegaspaymentgo.app", bridge.getAppPackageName());
        assertEquals(String.format("#%06x", app.getColor(R.color.colorPrimary) & 0xffffff), bridge.getPrimaryColor());
        assertEquals(String.format("#%06x", app.getColor(R.color.colorBackground) & 0xffffff), bridge.getBackgroundColor());
        assertFalse(bridge.isDarkMode());
        // The same bridge answers true straight after the "+night" qualifier is added, so it reads
        // the current configuration on every call.
        RuntimeEnvironment.setQualifiers("+night");
        assertTrue(bridge.isDarkMode());

        // the location the page sets is the one checkout sends
        bridge.setLatLong("-6.2", "106.8");
        assertEquals("-6.2", bridge.getLatitude());
        assertEquals("106.8", bridge.getLongitude());
        // The values also go into the session's preferences as strings, which is where checkout
        // reads them.
        assertEquals("-6.2", session.getPreferences().getString("latitude", ""));

        // favourites as the order sheet stores them: the latest first
        assertEquals("[]", bridge.getFavorites());
        SQLiteDatabase db = new AppDatabaseHelper(app).getWritableDatabase();
        db.execSQL("insert into favorites (product_id, voucher_id) values ('data', 121), ('pulsa', 101)");
        db.close();
        // The table starts empty, giving "[]"; voucher 101 was written after 121, so it comes
        // first.
        assertEquals("[101,121]", bridge.getFavorites());
    }

    @Test
    public void dialogs() throws Exception {
        // With two arguments the alert uses the platform message view; with a kind it uses the
        // custom layout, whose header colour follows the kind: "error" gives danger, and an
        // unknown kind such as "ungu" falls back to info.
        openPage();
        bridge.showAlert("Info", "Saldo cukup");
        AlertDialog plain = latestAlert();
        assertEquals("Saldo cukup", text(plain.findViewById(android.R.id.message)));
        click(plain, DialogInterface.BUTTON_POSITIVE);
        assertFalse(plain.isShowing());

        bridge.showAlert("Gagal", "Saldo kurang", "error");
        AlertDialog coloured = latestAlert();
        assertEquals(app.getColor(R.color.danger), ((ColorDrawable) coloured.findViewById(R.id.header).getBackground()).getColor());
        assertEquals("Gagal", text(coloured.findViewById(R.id.title)));
        assertEquals("Saldo kurang", text(coloured.findViewById(R.id.message)));
        bridge.showAlert("Catatan", "-", "ungu");
        assertEquals(app.getColor(R.color.info), ((ColorDrawable) latestAlert().findViewById(R.id.header).getBackground()).getColor());

        // "error" maps to ToastHelper.ERROR and an unknown kind such as "lain" to DEFAULT; each is
        // checked against a reference toast of that kind.
        bridge.showToast("error", "Gagal");
        assertEquals("Gagal", ShadowToast.getTextOfLatestToast());
        assertEquals(colour(ToastHelper.makeToast(app, "", 0, ToastHelper.ERROR)), colour(ShadowToast.getLatestToast()));
        bridge.showToast("lain", "Halo");
        assertEquals(colour(ToastHelper.makeToast(app, "", 0, ToastHelper.DEFAULT)), colour(ShadowToast.getLatestToast()));

        bridge.showLoadingBar("Memuat");
        Dialog loading = shown(ProgressDialog.class);
        // Shown twice before one hide: nothing stays up.
        bridge.showLoadingBar("Memuat lagi");
        Dialog again = shown(ProgressDialog.class);
        bridge.hideLoadingBar();
        idle();
        assertFalse(loading.isShowing());
        assertFalse(again.isShowing());
    }

    @Test
    public void pageInSheet() throws Exception {
        openPage();
        // The sheet loads the base URL plus the path in its own web view and reuses the very same
        // bridge object, so script on the sheet's page talks to the screen's bridge.
        bridge.showBottomSheetDialog("Syarat", "page/tos");
        BottomSheetDialog sheet = shown(BottomSheetDialog.class);
        assertEquals("Syarat", text(sheet.findViewById(R.id.title)));
        WebView sheetView = sheet.findViewById(R.id.webView);
        assertEquals(server.baseUrl() + "page/tos", shadowOf(sheetView).getLastLoadedUrl());
        assertSame(bridge, bridge(sheetView));
        // the sheet's page stays put: its links open nothing
        assertTrue(shadowOf(sheetView).getWebViewClient().shouldOverrideUrlLoading(sheetView, server.baseUrl() + "page/privacy-policy"));
        // A dismissible sheet just closes on its close button, leaving the app where it was.
        sheet.findViewById(R.id.close).performClick();
        idle();
        assertFalse(sheet.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // one the user must not dismiss: closing it leaves the app
        bridge.showBottomSheetDialog("Pengumuman", "page/privacy-policy", false);
        BottomSheetDialog notice = shown(BottomSheetDialog.class);
        // The false third argument makes the sheet non-cancelable; its close button then starts
        // the exit screen instead of only hiding it.
        assertFalse(shadowOf(notice).isCancelable());
        notice.findViewById(R.id.close).performClick();
        started(ExitActivity.class);
    }

    @Test
    public void imageViewer() throws Exception {
        openPage();
        // The picture is fetched from the test server and passed as Base64.DEFAULT text, line
        // breaks included, as a page would send it.
        try (InputStream png = new URL(server.baseUrl() + "images/promo.png").openStream()) {
            bridge.showImageBase64Dialog(Base64.encodeToString(png.readAllBytes(), Base64.DEFAULT));
        }
        AlertDialog viewer = latestAlert();
        // The viewer's image view is found by type in the dialog's window, not by id.
        SubsamplingScaleImageView image = (SubsamplingScaleImageView) find(viewer.getWindow().getDecorView(),
                v -> v instanceof SubsamplingScaleImageView);
        // The image is polled for rather than read at once; getSWidth is the source width, so a
        // decoded picture 120 pixels wide passes.
        waitFor(image::hasImage);
        assertEquals(120, image.getSWidth());
    }

    @Test
    public void datePicker() throws Exception {
        openPage();
        bridge.showCalendar("tanggal");
        Dialog calendar = shown(Dialog.class);
        // a tap on the 5th of the month shown (the month view takes it as an accessibility click)
        View month = find(calendar.getWindow().getDecorView(), v -> v.getClass().getName().equals("android.widget.SimpleMonthView"));
        assertTrue(month.getAccessibilityNodeProvider().performAction(5, AccessibilityNodeInfo.ACTION_CLICK, null));
        idle();
        // The chosen date is written back by evaluating script that fills the element with the
        // given id, formatted day-month-year; day 5 shows as "05-", and month and year are matched
        // only by digit count because they follow the current date.
        String js = shadowOf(pageView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("document.getElementById(\"tanggal\")"));
        assertTrue(js, js.matches("(?s).*e\\.value = \"05-\\d\\d-\\d{4}\";.*"));
        assertFalse(calendar.isShowing());
    }

    @Test
    public void contactPicker() throws Exception {
        openPage();
        // a product's description page asks for a number
        bridge.productDetailsPage(121);
        ProductDetailsActivity details = launch(ProductDetailsActivity.class, started(ProductDetailsActivity.class));
        WebView description = details.findViewById(R.id.webView);
        // The details screen attaches its bridge after launch, so the test polls until it is
        // there.
        waitFor(() -> bridge(description) != null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registering the fake under the contacts authority makes the lookup of the picked phone
        // URI query it.
        Robolectric.setupContentProvider(AbstractContactPickerTest.Contacts.class, ContactsContract.AUTHORITY);

        bridge(description).getContact("nomor");
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(details).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 7)));
        String js = shadowOf(description).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("document.getElementById(\"nomor\")") && js.contains("e.value = \"081311112222\";"));
    }

    /** Answers the system's permission request the page's photo button started. */
    private void answerPermissions(int camera) {
        // Storage is always denied here, so whether the flow reaches the cropper depends on the
        // camera answer alone.
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertArrayEquals(PHOTO_PERMISSIONS, request.requestedPermissions);
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{camera, PackageManager.PERMISSION_DENIED});
        idle();
    }

    /** The cropper was started and hands back its picture, parsed (legacy graphics can't decode its file). */
    private void crop() {
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), started.intent.getComponent().getClassName());
        Bitmap picture = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        // Dispatching under the started request code routes the result to the launcher the page
        // registered; only the bitmap is filled in.
        page.getActivityResultRegistry().dispatchResult(started.requestCode,
                new CropImageView.CropResult(null, null, picture, null, null, new float[0], new Rect(), new Rect(), 0, 1));
        idle();
    }

    /** Identity verification: the verification page's photo buttons. */
    @Test
    public void verifyKtp() throws Exception {
        openPage();
        // The verification page is loaded from the server with a query string appended.
        assertTrue(shadowOf(pageView).getLastLoadedUrl().startsWith(server.baseUrl() + "verification?"));
        bridge.takePhotoKTP();
        // the rationale first, then the system's request
        AlertDialog rationale = latestAlert();
        // The resource holds markup, and the dialog shows it rendered, so the expected text goes
        // through Html.fromHtml too.
        assertEquals(Html.fromHtml(app.getString(R.string.permission_rationale), 0).toString(),
                text(rationale.findViewById(R.id.message)));
        click(rationale, DialogInterface.BUTTON_POSITIVE);
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        crop();
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Foto KTP terkirim"));
        // Accepting the preview uploads the photo; on success a toast appears and the page reloads
        // exactly once.
        assertEquals(1, shadowOf(pageView).getReloadInvocations());
    }

    @Test
    public void verifySelfie() throws Exception {
        openPage();
        shadowOf(app).grantPermissions(PHOTO_PERMISSIONS);
        // with the permissions held the cropper opens at once
        bridge.takePhotoSelfie();
        idle();
        crop();
        // "Ulangi" takes the selfie again
        click(latestAlert(), DialogInterface.BUTTON_NEUTRAL);
        // A retake starts the cropper again, so a second result must be handed back.
        crop();
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Foto selfie terkirim"));
        // Still one reload after two crops: only the accepted photo is uploaded.
        assertEquals(1, shadowOf(pageView).getReloadInvocations());
    }

    @Test
    public void verificationRefused() throws Exception {
        openPage();
        bridge.takePhotoKTP();
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        answerPermissions(PackageManager.PERMISSION_DENIED);
        // no camera: nothing is cropped, and the denial text offers the app's settings
        assertNotEquals(new ComponentName(app, CropImageActivity.class), shadowOf(page).peekNextStartedActivityForResult().intent.getComponent());
        AlertDialog denied = latestAlert();
        assertEquals(Html.fromHtml(app.getString(R.string.permission_denied), 0).toString(),
                text(denied.findViewById(R.id.message)));
        click(denied, DialogInterface.BUTTON_POSITIVE);
        // Settings are opened for a result, pointing at this app's own details page through a
        // "package:" URI.
        Intent settings = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // a refused upload shows the server's message and keeps the page
        shadowOf(app).grantPermissions(PHOTO_PERMISSIONS);
        bridge.takePhotoKTP();
        idle();
        crop();
        // The token is spoiled only after cropping, so that only the upload itself is refused.
        session.setAuthToken("kedaluwarsa");
        AlertDialog preview = latestAlert();
        click(preview, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != preview);
        assertTrue(text(latestAlert().findViewById(android.R.id.message)).startsWith("Token tidak benar"));
        // A refused upload leaves the page unreloaded.
        assertEquals(0, shadowOf(pageView).getReloadInvocations());
    }
}
