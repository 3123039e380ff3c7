package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.okegaspaymentgo.app.R;
import com.w38s.HomeActivity;
import com.w38s.StartupActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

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

    /** Orders on the server as CheckoutFlow does, a repeat of today's order confirmed; returns the transaction id. */
    protected int order(String voucherId, String phone, String customerId, String payment) throws Exception {
        return post("order", "voucher_id", voucherId, "phone", phone, "id_plgn", customerId, "quantity", "1",
                "payment", payment, "confirm", "1").getJSONObject("results").getInt("id");
    }

    /** Signs in as the seeded demo account and runs the startup screen until it opens home, so the
     *  startup data (products, menus, payments, config) is stored as the app stores it. */
    protected void startAsDemo() throws Exception {
        loginAs("demo", "demo123");
        launch(StartupActivity.class, new Intent(app, StartupActivity.class));
        started(HomeActivity.class);
    }

    /** Signs in as budi, whose account has a PIN, and runs startup (which asks for it) until home opens. */
    protected void startAsBudi() throws Exception {
        loginAs("budi", "budi123");
        StartupActivity startup = launch(StartupActivity.class, new Intent(app, StartupActivity.class));
        waitFor(() -> startup.findViewById(R.id.pinLayout).getVisibility() == View.VISIBLE);
        ((TextView) startup.findViewById(R.id.otp_view)).setText("123456");
        started(HomeActivity.class);
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on, running what falls due. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            idle();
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

    /** The next started activity, which must be of this type. */
    protected Intent started(Class<?> type) {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The latest dialog, once it is of this type and showing. */
    protected <T extends Dialog> T shown(Class<T> type) {
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    protected AlertDialog latestAlert() {
        return shown(AlertDialog.class);
    }

    protected static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The first view under root that the test accepts, depth first. */
    protected static View find(View root, Predicate<View> test) {
        if (test.test(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }

    /** Scrolls from the top to the end, as a finger does to load the next page. */
    protected static void scrollToBottom(NestedScrollView scroll) {
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
    }

    /** Touches the link with this URL where it is drawn, as a finger would. */
    protected static void touchLink(TextView view, String url) {
        idle(100);
        Spanned text = (Spanned) view.getText();
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class))
            if (span.getURL().equals(url)) {
                int off = text.getSpanStart(span) + 1;
                Layout layout = view.getLayout();
                int line = layout.getLineForOffset(off);
                float x = layout.getPrimaryHorizontal(off) + view.getTotalPaddingLeft();
                float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            }
        idle();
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
