package com.w38s;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.okegaspaymentgo.app.R;

import app.webview.WebAppInterface;

/**
 * A blog post of the server ("blog/<id>", with the "id" extra the web bridge sends), shown with
 * the bridge attached so the post can open the app's screens. The page's title becomes the
 * screen's.
 */
public class BlogSinglePostActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webAppInterface = new WebAppInterface(this);
        WebView webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                setTitle(view.getTitle());
            }
        });
        appUtils.loadContent(this, webView, "blog/" + getIntent().getIntExtra("id", 0), webAppInterface);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
