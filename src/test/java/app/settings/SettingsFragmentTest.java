/*
 * Exercises the settings screen built from a JSON list and account details, and its round trips to
 * the stub server. Changes that go to the server are awaited by running the looper until the row
 * is enabled again or a toast appears. Cases cover each preference kind, saved and reverted server
 * settings, PIN-guarded rows, local print settings and the print logo menu.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Menu;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.DropDownPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.mukesh.OtpView;
import com.okegaspaymentgo.app.R;
import com.w38s.SettingsActivity;
import com.w38s.utils.ImagePreference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import models.AccountDetails;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsFragmentTest extends SettingsTestCase {
    @Test
    public void buildScreen() throws Exception {
        JSONArray items = new JSONArray();
        // Each type gets one entry. Its default is true for switch and checkbox, a link for url
        // and "1" otherwise. It also gets a single option whose value is "1", so list-style rows
        // have a valid default to select.
        for (String type : new String[]{"editText", "list", "dropDown", "multiSelectList", "switch", "checkbox", "url", "slider"})
            items.put(new JSONObject().put("type", type).put("key", type).put("title", type).put("summary", "").put("enable", true)
                    .put("defaultValue", type.matches("switch|checkbox") ? (Object) true : type.equals("url") ? "http://contoh.id/tos" : "1")
                    .put("items", new JSONArray().put(new JSONObject().put("label", "Satu").put("value", "1"))));
        // "_print" leaves out the print section; "pin", not named, comes last; "display" adds nothing.
        JSONArray list = new JSONArray().put(new JSONObject().put("title", "Toko").put("enable", true).put("items", items))
                .put("_print").put("security").put("display");
        // The account sets OTP to sms, login notification off and order verification on, and the
        // last assertions of this block check that the security rows read those values.
        AccountDetails account = AccountDetails.fromJson(new JSONObject("{security: {otp: 'sms', login_notify: false, password_verify: true}}"));
        // Passing the list and the account as extras lets this case build the screen without
        // signing in.
        controller = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)
                .putExtra("account", account).putExtra("settings", list.toString())).setup();

        PreferenceScreen screen = fragment().getPreferenceScreen();
        List<String> sections = new ArrayList<>();
        for (int i = 0; i < screen.getPreferenceCount(); i++) sections.add(screen.getPreference(i).getTitle().toString());
        assertEquals(Arrays.asList("Toko", "Keamanan", "PIN"), sections);
        PreferenceCategory shop = (PreferenceCategory) screen.getPreference(0);
        List<Class<?>> kinds = Arrays.asList(EditTextPreference.class, ListPreference.class, DropDownPreference.class,
                MultiSelectListPreference.class, SwitchPreference.class, CheckBoxPreference.class, Preference.class);
        // Eight types give seven rows. The url row is clicked below, so slider is the type that
        // adds none.
        assertEquals(kinds.size(), shop.getPreferenceCount());
        for (int i = 0; i < kinds.size(); i++) assertEquals(kinds.get(i), shop.getPreference(i).getClass());
        // The list row starts on its default "1", the value of its only option.
        assertEquals("1", this.<ListPreference>row("list").getValue());
        assertEquals("sms", this.<ListPreference>row("OTP Login").getValue());
        assertTrue(this.<SwitchPreference>row("Verifikasi Pesanan").isChecked());

        // A url row holds no value; clicking it opens its link in another activity.
        click("url");
        assertEquals("http://contoh.id/tos", nextStarted().getDataString());
    }

    @Test
    public void changeSetting() throws Exception {
        // budi's account has a PIN, which the PIN-guarded row below needs.
        startAsBudi();
        settingsFromHome();
        click("Notifikasi transaksi");
        // The row is disabled while its change is with the server, so enabled again means the
        // answer has arrived.
        waitFor(() -> row("Notifikasi transaksi").isEnabled());
        assertEquals("Notifikasi transaksi disimpan", ShadowToast.getTextOfLatestToast());
        assertFalse(this.<SwitchPreference>row("Notifikasi transaksi").isChecked());
        // The server answered with its new list: a rotation must show that, not the first one.
        controller.recreate();
        assertFalse(this.<SwitchPreference>row("Notifikasi transaksi").isChecked());

        // This row asks for the PIN first, and the screen is rebuilt from the server's answer.
        Preference before = row("PIN untuk transaksi");
        click("PIN untuk transaksi");
        // 123456 is the PIN startAsBudi enters at startup, so the server accepts it here.
        enterPin("123456");
        waitFor(() -> "PIN untuk transaksi disimpan".equals(ShadowToast.getTextOfLatestToast()));
        // A different object from the one taken before the click shows the row was replaced, not
        // just updated.
        assertNotSame(before, row("PIN untuk transaksi"));
        assertFalse(this.<SwitchPreference>row("PIN untuk transaksi").isChecked());

        // A change the server never gets goes back to the value the server gave.
        session.getPreferences().edit().putString("base_url", server.baseUrl() + "hilang/").commit();
        // The base URL now points at a path the server does not serve. The click turns the switch
        // on, the request fails, and the row goes back to off, the value the server last gave.
        click("Notifikasi transaksi");
        waitFor(() -> row("Notifikasi transaksi").isEnabled());
        assertFalse(this.<SwitchPreference>row("Notifikasi transaksi").isChecked());
    }

    @Test
    public void pinCancelAndWrongPinRestoreTheRow() throws Exception {
        startAsBudi();
        settingsFromHome();
        click("PIN untuk transaksi");
        // The switch flips as soon as it is tapped, before any PIN is given, so cancelling must
        // flip it back.
        assertFalse(this.<SwitchPreference>row("PIN untuk transaksi").isChecked());
        pinSheet().findViewById(R.id.cancel).performClick();
        assertTrue(this.<SwitchPreference>row("PIN untuk transaksi").isChecked());
        assertFalse(pinSheet().isShowing());

        click("PIN untuk transaksi");
        // A PIN other than budi's is refused by the server, and the refusal also puts the row back
        // to checked.
        enterPin("111111");
        waitFor(() -> "PIN salah".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(this.<SwitchPreference>row("PIN untuk transaksi").isChecked());
    }

    @Test
    public void multiSelectWithPinSendsTheValues() throws Exception {
        startAsBudi();
        settingsFromHome();
        // Picking option 1 on this multi-select row opens the PIN sheet, and the toast confirms
        // that the server saved the choice.
        pick("Laporan harian", 1);
        enterPin("123456");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Laporan harian disimpan", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void printSection() throws Exception {
        startAsDemo();
        settingsFromHome();
        pick("Ukuran Kertas", 1);
        // The paper size is kept in local preferences, so it is readable at once with no server
        // wait, and the summary follows it.
        assertEquals("80mm", session.getPreferences().getString("print_size", ""));
        assertEquals("80mm", row("Ukuran Kertas").getSummary());

        click("Header Struk");
        AlertDialog dialog = latestAlert();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("Toko Demo");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Toko Demo", session.getPreferences().getString("print_header", ""));
        assertEquals("Toko Demo", row("Header Struk").getSummary());

        click("Tampilkan Pengaturan");
        // The default passed here is false, so true shows the click stored it.
        assertTrue(session.getPreferences().getBoolean("print_show_form", false));
    }

    @Test
    public void printLogo() throws Exception {
        startAsDemo();
        settingsFromHome();
        // While no logo is stored, only pick is offered.
        assertEquals(Arrays.asList(true, false, false, false), logoMenu());
        logo.performIdentifierAction(R.id.menu1, 0);
        ShadowActivity activity = shadowOf((Activity) controller.get());
        // The pick item starts a content picker for a result, and the test answers that picker
        // itself below.
        Intent picker = activity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(640, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The PNG bytes are registered under the URI the result returns, so the app reads this 640
        // by 320 image when it loads the picked file.
        shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        activity.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
        assertTrue(session.getPreferences().getBoolean("print_use_logo", false));
        // The stored logo comes out 320 wide, half of the source's 640, and the row's preview 252
        // wide.
        assertEquals(320, session.getLogo(1).getWidth());
        assertEquals(252, this.<ImagePreference>row("Logo").getImage().getWidth());
        assertEquals(app.getString(R.string.used), row("Logo").getSummary().toString());

        // In use, the menu offers to stop; stopped, to use it again; and always to remove it.
        assertEquals(Arrays.asList(true, true, false, true), logoMenu());
        // menu4 is stop. It turns print_use_logo off, and the menu then offers use in place of
        // stop.
        logo.performIdentifierAction(R.id.menu4, 0);
        assertFalse(session.getPreferences().getBoolean("print_use_logo", false));
        assertEquals(Arrays.asList(true, true, true, false), logoMenu());
        logo.performIdentifierAction(R.id.menu3, 0);
        assertEquals(app.getString(R.string.used), row("Logo").getSummary().toString());
        // The result is ignored. The call reopens the logo dialog so the logo field holds the menu
        // of a showing dialog before remove is picked.
        logoMenu();
        logo.performIdentifierAction(R.id.menu2, 0);
        // menu2 is remove, and the stored logo, the preview image and the used summary all go with
        // it.
        assertNull(session.getLogo(1));
        assertNull(this.<ImagePreference>row("Logo").getImage());
        assertEquals(app.getString(R.string.not_used), row("Logo").getSummary().toString());
    }

    @Test
    public void securitySection() throws Exception {
        startAsDemo();
        settingsFromHome();
        // The toast count is taken before the changes. An equal count afterwards shows the
        // security changes save without a toast.
        int toasts = ShadowToast.shownToastCount();
        pick("OTP Login", 1);
        assertEquals(app.getString(R.string.otp_to_sms), row("OTP Login").getSummary());
        waitFor(() -> row("OTP Login").isEnabled());
        click("Verifikasi Pesanan");
        waitFor(() -> row("Verifikasi Pesanan").isEnabled());
        click("Notifikasi Login");
        waitFor(() -> row("Notifikasi Login").isEnabled());
        assertEquals(toasts, ShadowToast.shownToastCount());

        // A new screen reads the account back from the server.
        settingsFromHome();
        // These values come from a fresh screen, so they show what the server stored, including
        // sms from the earlier pick.
        assertEquals("sms", this.<ListPreference>row("OTP Login").getValue());
        assertTrue(this.<SwitchPreference>row("Verifikasi Pesanan").isChecked());
        assertFalse(this.<SwitchPreference>row("Notifikasi Login").isChecked());

        // A change the server never gets is undone on the screen.
        session.getPreferences().edit().putString("base_url", server.baseUrl() + "hilang/").commit();
        click("Notifikasi Login");
        waitFor(() -> row("Notifikasi Login").isEnabled());
        assertFalse(this.<SwitchPreference>row("Notifikasi Login").isChecked());
        // With the server unreachable, picking the other option fails, and the value and summary
        // stay at sms.
        pick("OTP Login", 0);
        waitFor(() -> row("OTP Login").isEnabled());
        assertEquals("sms", this.<ListPreference>row("OTP Login").getValue());
        assertEquals(app.getString(R.string.otp_to_sms), row("OTP Login").getSummary());
    }

    /**
     * Holds the menu of the latest logo dialog. logoMenu sets it, and printLogo picks items from
     * it.
     */
    private Menu logo;

    /** Taps the logo row and tells which of pick, remove, use and stop its menu shows. */
    private List<Boolean> logoMenu() {
        click("Logo");
        // The dialog's menu lives in a NavigationView, found by walking the dialog's view tree
        // depth first.
        logo = ((NavigationView) find(latestAlert().getWindow().getDecorView(), v -> v instanceof NavigationView)).getMenu();
        List<Boolean> shown = new ArrayList<>();
        for (int id : new int[]{R.id.menu1, R.id.menu2, R.id.menu3, R.id.menu4}) shown.add(logo.findItem(id).isVisible());
        return shown;
    }

    /**
     * Waits until the latest dialog is a bottom sheet, the form the PIN prompt takes, and returns
     * it without checking that it is showing.
     */
    private Dialog pinSheet() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Filling every box is what submits the PIN, with no Done action sent. The caller's waitFor
     * runs the looper so the sheet can act.
     */
    private void enterPin(String pin) {
        ((OtpView) pinSheet().findViewById(R.id.otp_view)).setText(pin);
    }
}
