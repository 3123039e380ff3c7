/*
 * Checks the two ways out of the app, the negative button of the startup error dialog and the
 * close button of the PIN screen. Each must start ExitActivity in a cleared task, and that
 * activity must finish on create and kill the process. assertExits clears the killed list, so the
 * second exit is judged on its own.
 */
package com.w38s;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.View;

import com.okegaspaymentgo.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;

import app.core.AppTestCase;

public class ExitActivityTest extends AppTestCase {

    private void assertExits() {
        Intent exit = started(ExitActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK must be set so no earlier screen stays behind the exit.
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(Robolectric.buildActivity(ExitActivity.class, exit).create().get().isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ShadowProcess.clearKilledProcesses();
    }

    /** Exit from the startup error dialog and from the PIN screen ends the task and the process. */
    @Test
    public void exitApp() throws Exception {
        loginAs("demo", "demo123");
        // Nothing answers on port 9 of the loopback address, so startup fails and shows its error
        // dialog.
        session.getPreferences().edit().putString("base_url", "http://127.0.0.1:9/").commit();
        launch(StartupActivity.class, new Intent(app, StartupActivity.class));
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertExits();

        session.getPreferences().edit().putString("base_url", server.baseUrl()).commit();
        // After the second account signs in, startup shows the PIN layout instead of going home.
        loginAs("budi", "budi123");
        StartupActivity pin = launch(StartupActivity.class, new Intent(app, StartupActivity.class));
        waitFor(() -> pin.findViewById(R.id.pinLayout).getVisibility() == View.VISIBLE);
        pin.findViewById(R.id.close).performClick();
        assertExits();
    }
}
