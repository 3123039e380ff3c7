package app.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.w38s.HomeActivity;
import com.w38s.StartupActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowChoreographer;

import server.AppServer;

/**
 * Base of the job tests: the stub server runs in-process and the app's base URL setting points at
 * it, as the start command does. Answers arrive on OkHttp's threads and are posted to the main
 * looper, so tests wait by running the looper until a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected AppServer server;
    protected Application app;
    protected AppSession session;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // Android creates the providers the manifest declares before the app runs.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class);
        session = AppSession.getInstance(app);
        session.getPreferences().edit().putString("base_url", server.baseUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in on the server as the login screen would and stores the session it answers. */
    protected void loginAs(String username, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "login").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("username=" + URLEncoder.encode(username, "UTF-8") + "&password="
                    + URLEncoder.encode(password, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            JSONObject results = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("results");
            session.setAuthUsername(results.getString("auth_username"));
            session.setAuthToken(results.getString("auth_token"));
        }
    }

    /** Posts to the server as the signed-in app does (base params added) and returns its answer. */
    protected JSONObject post(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        Map<String, String> params = session.getParams();
        for (int i = 0; i < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1]);
        for (Map.Entry<String, String> e : params.entrySet())
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Signs in as the seeded demo account and runs the startup screen until it opens home, so the
     *  startup data (products, menus, payments, config) is stored as the app stores it. */
    protected void startAsDemo() throws Exception {
        loginAs("demo", "demo123");
        launch(StartupActivity.class, new Intent(app, StartupActivity.class));
        Intent home = nextStarted();
        if (!home.getComponent().getClassName().equals(HomeActivity.class.getName()))
            fail("startup opened " + home.getComponent());
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** The next activity the app started, waiting for it. */
    protected Intent nextStarted() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The view with this id in the topmost showing dialog that has one, or null. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T inDialog(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View view = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
            if (view != null) return (T) view;
        }
        return null;
    }

    /** The row at this position of a list, laid out on a large screen so every row has a view. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Like launch, with the server's replies held until the first frame (and the toolbar menu) is
     *  drawn, as a device draws it before an answer comes back. */
    protected <T extends Activity> T show(Class<T> type, Intent intent) {
        synchronized (server) {
            T activity = launch(type, intent);
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            return activity;
        }
    }

    /** Clicks the view showing this text, or the nearest ancestor of it that takes clicks. */
    protected static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) fail("no view shows " + text);
        View view = found.get(0);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /** Creates and shows the activity an intent names, as Android would. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
