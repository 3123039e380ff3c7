/*
 * Drives the help dialog's WebView. Once the page has laid out, it reveals the WebView and sizes
 * the bottom sheet, and it dismisses the dialog when the main page fails. It answers HTTP auth
 * with session credentials only for the help page's host or the session domain. Navigation to the
 * help URL itself stays in place; any other link closes the dialog and goes to appSession.openUrl.
 */
package app.checkout;

import android.net.Uri;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import app.core.AppSession;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.okegaspaymentgo.app.R;

/**
 * WebViewClient for the help dialog.
 * Loads only the help page itself in place; any other URL closes the dialog
 * and is handed to the app session.
 */
class HelpWebViewClient extends WebViewClient {

    final HelpWebDialog dialog;
    final AppSession appSession;
    final String url;
    final WebView webView;
    final FrameLayout layout;
    final View content;
    final ProgressBar progressBar;

    HelpWebViewClient(HelpWebDialog dialog, AppSession appSession, String url, WebView webView, FrameLayout layout, View content, ProgressBar progressBar) {
        this.dialog = dialog;
        this.appSession = appSession;
        this.url = url;
        this.webView = webView;
        this.layout = layout;
        this.content = content;
        this.progressBar = progressBar;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        webView.setVisibility(View.VISIBLE);
        // With no bottom sheet, the progress bar stays visible and no peek height is set.
        if (layout != null) {
            // Height is zero until the WebView lays out the loaded page. The listener waits for a
            // non-zero height, then animates, fits the peek height to the WebView and removes
            // itself, so it runs once per finished page.
            final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    if (webView.getHeight() != 0) {
                        content.startAnimation(AnimationUtils.loadAnimation(dialog.activity, R.anim.slide_up));
                        BottomSheetBehavior.from(layout).setPeekHeight(webView.getHeight());
                        webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            };
            webView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
            // Requests a layout pass so that the global-layout listener fires even if nothing else
            // changes.
            webView.requestLayout();
        }
    }

    /**
     * A failed main page closes the whole dialog rather than showing an error page; WebView
     * reports failed images and other resources here too, and those leave it open.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) dialog.dismiss();
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (isSessionHost(host)) {
            handler.proceed(appSession.getAuthUsername(), appSession.getAuthToken());
        } else {
            // Other hosts get WebView's default handling and never receive the session's username
            // and token.
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    private boolean isSessionHost(String host) {
        if (host == null || host.isEmpty()) {
            return false;
        }
        String pageHost = Uri.parse(appSession.resolveUrl(url)).getHost();
        // Matching is case-insensitive, and a null page host simply fails the first comparison.
        return host.equalsIgnoreCase(pageHost) || host.equalsIgnoreCase(appSession.getDomain());
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Any HTTP error status on the main page, such as 404 or 500, closes the dialog.
        if (request.isForMainFrame()) dialog.dismiss();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
        String link = urlString; // opened as written: the slash added below is only for comparing
        String currentUrl = appSession.resolveUrl(url).toLowerCase();
        if (!currentUrl.endsWith("/")) {
            currentUrl = currentUrl + "/";
        }
        if (!urlString.endsWith("/")) {
            urlString = urlString + "/";
        }
        if (urlString.toLowerCase().equals(currentUrl)) {
            return false;
        }
        // The dialog is dismissed before openUrl so the help sheet is not left over whatever the
        // link opens; returning true stops the WebView from loading the link itself.
        dialog.dismiss();
        appSession.openUrl(link);
        return true;
    }
}
