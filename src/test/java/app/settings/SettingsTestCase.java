package app.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.mukesh.OtpView;
import com.okegaspaymentgo.app.R;
import com.w38s.HomeActivity;
import com.w38s.SettingsActivity;
import com.w38s.StartupActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppTestCase;

/** The settings tests' way in (home's account menu, as the user goes) and their taps on rows and dialogs. */
public abstract class SettingsTestCase extends AppTestCase {
    protected ActivityController<SettingsActivity> controller;

    /** Signs in as budi, whose account has a PIN, and runs startup (which asks for it) until home opens. */
    protected void startAsBudi() throws Exception {
        loginAs("budi", "budi123");
        StartupActivity startup = launch(StartupActivity.class, new Intent(app, StartupActivity.class));
        waitFor(() -> startup.findViewById(R.id.pinLayout).getVisibility() == View.VISIBLE);
        ((OtpView) startup.findViewById(R.id.otp_view)).setText("123456");
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Taps "Pengaturan" in home's account menu and shows the screen it starts. */
    protected void settingsFromHome() {
        HomeActivity home = launch(HomeActivity.class, new Intent(app, HomeActivity.class));
        clickItem(home.findViewById(R.id.accountMenu), 1);
        Intent intent = nextStarted();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        fragment();
    }

    /** Shows the screen the app started last, which must be of this type. */
    protected <T extends Activity> T follow(Class<T> type) {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    /** The shown settings fragment, once its screen is built. */
    protected SettingsFragment fragment() {
        waitFor(() -> shown() != null && shown().getPreferenceScreen() != null);
        return shown();
    }

    private SettingsFragment shown() {
        return (SettingsFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The row showing this title, or null. */
    protected <T extends Preference> T row(String title) {
        return find(fragment().getPreferenceScreen(), title);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Preference> T find(PreferenceGroup group, String title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (title.contentEquals(p.getTitle())) return (T) p;
            if (p instanceof PreferenceGroup && (p = find((PreferenceGroup) p, title)) != null) return (T) p;
        }
        return null;
    }

    /** Taps the row's view in the list. */
    protected void click(String title) {
        RecyclerView list = fragment().getListView();
        clickItem(list, ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(row(title)));
    }

    protected void clickItem(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Taps a list row, then entries of the dialog it opens, then OK where the dialog has one. */
    protected void pick(String title, int... entries) {
        click(title);
        AlertDialog dialog = latestAlert();
        for (int entry : entries) dialog.getListView().performItemClick(null, entry, entry);
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (dialog.isShowing() && ok.getVisibility() == View.VISIBLE) ok.performClick();
        idle();
    }

    /** Runs what is due on the main looper, e.g. a closed dialog handing over its answer. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected AlertDialog latestAlert() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Makes the stored server config name the demo environment, as the server's config would. */
    protected void demoEnvironment() throws Exception {
        JSONObject config = new JSONObject(session.getPreferences().getString("app_config", "{}")).put("environment", "demo");
        session.getPreferences().edit().putString("app_config", config.toString()).commit();
    }
}
