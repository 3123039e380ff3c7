package com.w38s;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.okegaspaymentgo.app.R;

import java.util.Map;

import app.webview.WebAppInterface;

/**
 * Hosts the server's identity-verification page, asked for with the session's params so it shows
 * this account's state. The page's buttons take the KTP and selfie photos through the web bridge,
 * which uploads them and reloads the page.
 */
public class VerificationsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        setTitle(R.string.verifications);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Made here: the bridge registers its crop and permission launchers, which onCreate allows.
        webAppInterface = new WebAppInterface(this);
        WebView webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
        });
        Uri.Builder url = Uri.parse(appUtils.getUrl("verification")).buildUpon();
        for (Map.Entry<String, String> param : appUtils.getParams().entrySet()) url.appendQueryParameter(param.getKey(), param.getValue());
        appUtils.loadContent(this, webView, url.toString(), webAppInterface);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
