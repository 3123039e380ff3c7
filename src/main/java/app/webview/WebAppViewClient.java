/*
 * Returns true from shouldOverrideUrlLoading, marking each clicked link as handled, so the WebView
 * does not navigate.
 */
package app.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebAppViewClient extends WebViewClient {
    final WebAppInterface owner;

    WebAppViewClient(WebAppInterface owner) {
        super();
        this.owner = owner;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return true;
    }
}
