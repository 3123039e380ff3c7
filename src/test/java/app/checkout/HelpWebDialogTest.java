package app.checkout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.okegaspaymentgo.app.R;
import com.w38s.HomeActivity;
import com.w38s.StartupActivity;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import app.core.AppTestCase;

/** The help page a notification names ("webview"), shown over home in a sheet. */
public class HelpWebDialogTest extends AppTestCase {
    private HelpWebDialog dialog;
    private WebView webView;
    private WebViewClient client;

    private void openHelp(String url) throws Exception {
        loginAs("demo", "demo123");
        launch(StartupActivity.class, new Intent(app, StartupActivity.class).putExtra("webview", url));
        launch(HomeActivity.class, started(HomeActivity.class));
        dialog = shown(HelpWebDialog.class);
        webView = dialog.findViewById(R.id.webView);
        client = shadowOf(webView).getWebViewClient();
    }

    /** A request WebView reports a load error for. */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void showHelpPage() throws Exception {
        openHelp("page/tos");
        assertTrue(dialog.isShowing());
        String page = server.baseUrl() + "page/tos";
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getJavascriptInterface("Android"));

        // loaded: the page shows; once its content gives it a height (Robolectric's WebView
        // takes no frame of its own) the sheet slides up to that height and the spinner goes
        client.onPageFinished(webView, page);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progressBar).getVisibility());
        webView.setBottom(webView.getTop() + 300);
        webView.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, dialog.findViewById(R.id.progressBar).getVisibility());
        assertEquals(300, BottomSheetBehavior.from(dialog.findViewById(R.id.design_bottom_sheet)).getPeekHeight());

        // the server's login prompt gets the session, another host's does not
        String[] answer = new String[2];
        HttpAuthHandler handler = new HttpAuthHandler() {
            public void proceed(String username, String password) {
                answer[0] = username;
                answer[1] = password;
            }

            public void cancel() { answer[0] = "cancel"; }
        };
        client.onReceivedHttpAuthRequest(webView, handler, "127.0.0.1", "bantuan");
        assertArrayEquals(new String[]{session.getAuthUsername(), session.getAuthToken()}, answer);
        client.onReceivedHttpAuthRequest(webView, handler, "lain.example", "bantuan");
        assertEquals("cancel", answer[0]);

        // the page itself stays in the sheet; a link elsewhere closes it and opens outside
        assertFalse(client.shouldOverrideUrlLoading(webView, page + "/"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://wa.me/6281100001111?text=Halo"));
        idle();
        assertFalse(dialog.isShowing());
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://wa.me/6281100001111?text=Halo", link.getDataString());
    }

    @Test
    public void helpPageErrors() throws Exception {
        openHelp("page/tos");
        // a missing picture on the page keeps the sheet
        client.onReceivedHttpError(webView, request(server.baseUrl() + "favicon.ico", false),
                new WebResourceResponse("text/html", "UTF-8", 404, "Not Found", null, null));
        idle();
        assertTrue(dialog.isShowing());
        // a page that fails to load closes it
        client.onReceivedError(webView, request(server.baseUrl() + "page/tos", true), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        });
        idle();
        assertFalse(dialog.isShowing());
    }
}
