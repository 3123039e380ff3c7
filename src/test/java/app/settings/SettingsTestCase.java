package app.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.okegaspaymentgo.app.R;
import com.w38s.HomeActivity;
import com.w38s.SettingsActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.core.AppTestCase;

/** The settings tests' way in (home's account menu, as the user goes) and their taps on rows and dialogs. */
public abstract class SettingsTestCase extends AppTestCase {
    protected ActivityController<SettingsActivity> controller;

    /** Taps "Pengaturan" in home's account menu and shows the screen it starts. */
    protected void settingsFromHome() {
        HomeActivity home = launch(HomeActivity.class, new Intent(app, HomeActivity.class));
        clickItem(home.findViewById(R.id.accountMenu), 1);
        controller = Robolectric.buildActivity(SettingsActivity.class, started(SettingsActivity.class)).setup();
        fragment();
    }

    /** The shown settings fragment, once its screen is built. */
    protected SettingsFragment fragment() {
        SettingsFragment[] shown = new SettingsFragment[1];
        waitFor(() -> (shown[0] = (SettingsFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)) != null && shown[0].getPreferenceScreen() != null);
        return shown[0];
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

    /** Makes the stored server config name the demo environment, as the server's config would. */
    protected void demoEnvironment() throws Exception {
        JSONObject config = new JSONObject(session.getPreferences().getString("app_config", "{}")).put("environment", "demo");
        session.getPreferences().edit().putString("app_config", config.toString()).commit();
    }
}
