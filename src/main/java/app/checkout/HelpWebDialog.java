/*
 * Shows a help page inside a bottom sheet WebView. Each showHelpPage call inflates fresh content.
 * All WebView setup and loading wait for the dialog's show callback, when the bottom sheet view
 * exists and can be sized and handed to HelpWebViewClient.
 */
package app.checkout;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import app.webview.WebAppInterface;

import app.core.AppSession;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.okegaspaymentgo.app.R;

/**
 * BottomSheet-based WebView dialog for displaying help pages.
 */
public class HelpWebDialog extends BottomSheetDialog {

    Activity activity;
    WebAppInterface helpData;

    public HelpWebDialog(Activity activity, WebAppInterface helpData) {
        super(activity);
        this.activity = activity;
        this.helpData = helpData;
    }

    /**
     * Each call sets new content and shows the dialog. The raw url goes to the client for
     * comparisons, while the page itself loads from appSession.resolveUrl(url).
     */
    public void showHelpPage(String url) {
        AppSession appSession = AppSession.getInstance(activity);
        View content = View.inflate(activity, R.layout.custom_help_dialog, null);

        ProgressBar progressBar = content.findViewById(R.id.progressBar);
        WebView webView = content.findViewById(R.id.webView);

        setContentView(content);
        setOnShowListener(dialog -> {
            if (getWindow() != null) {
                // Resizing the window when the soft keyboard appears keeps input fields on the
                // page reachable.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
            FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                // Peek height is set to the content's height at show time, so the sheet opens to
                // its content rather than at the default peek height.
                BottomSheetBehavior.from(bottomSheet).setPeekHeight(content.getHeight());
            }
            // The client is installed before loading so that it handles the first navigation;
            // bottomSheet may be null here, and the client checks for that.
            webView.setWebViewClient(new HelpWebViewClient(HelpWebDialog.this, appSession, url, webView, bottomSheet, content, progressBar));
            appSession.setupWebView(activity, webView, helpData);
            webView.loadUrl(appSession.resolveUrl(url));
        });
        show();
    }
}
