/*
 * Presents a terms page in a WebView inside a non-cancelable bottom sheet and reports the user's
 * answer to a TosListener. Agree starts disabled and is enabled when the WebView finishes loading
 * a page. The buttons are wired when the sheet is shown, and each one closes the sheet before
 * calling the listener.
 */
package app.checkout;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.okegaspaymentgo.app.R;

import app.core.AppSession;

public class TosBottomSheet extends BottomSheetDialog {
    Activity activity;
    TosListener listener;
    View contentView;
    WebView webView;
    boolean loadTerms;

    /**
     * The whole view is built here. loadTerms decides whether the terms page is loaded at
     * construction.
     */
    public TosBottomSheet(Activity activity, boolean loadTerms) {
        super(activity);
        this.activity = activity;
        this.loadTerms = loadTerms;
        setupView();
    }

    /**
     * Must be called before the user taps a button, since the click handlers call the listener
     * without a null check.
     */
    public TosBottomSheet setListener(TosListener listener) {
        this.listener = listener;
        return this;
    }

    private void setupView() {
        this.contentView = View.inflate(activity, R.layout.tos_bottomsheetdialog, null);
        this.contentView.findViewById(R.id.agree).setEnabled(false);

        this.webView = contentView.findViewById(R.id.webView);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                contentView.findViewById(R.id.agree).setEnabled(true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from following links, so the sheet stays on the
                // loaded page.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // When the page itself fails (this is called for its images too) it is hidden
                // and Agree keeps its current state.
                if (request.isForMainFrame()) webView.setVisibility(View.GONE);
            }
        });
        // Called before loadUrl, so whatever it configures applies to the terms load.
        AppSession.getInstance(activity).setupWebView(activity, this.webView, null);
        // Without loadTerms nothing is loaded here. The progress layout stays visible, and Agree
        // stays disabled until some page finishes loading in webView.
        if (loadTerms) {
            this.contentView.findViewById(R.id.progressLayout).setVisibility(View.GONE);
            this.webView.setPadding(0, 0, 0, 0);
            this.webView.loadUrl(AppSession.getInstance(activity).getPageUrl("tos"));
        }

        super.setContentView(contentView);
        // Back presses and outside touches do not close the sheet, which leaves Agree and Disagree
        // as the ways out.
        super.setCancelable(false);
        super.setOnShowListener(dialog -> {
            contentView.findViewById(R.id.disagree).setOnClickListener(view -> {
                dialog.dismiss();
                this.listener.onDisagree();
            });
            contentView.findViewById(R.id.agree).setOnClickListener(view -> {
                dialog.dismiss();
                this.listener.onAgree();
            });

            BottomSheetDialog d = (BottomSheetDialog) dialog;
            if (d.getWindow() != null) {
                // Remove the background dim
                d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            FrameLayout layout = d.findViewById(R.id.design_bottom_sheet);
            if (layout != null) {
                // Peek height is the inflated view's height, so the sheet opens fully.
                BottomSheetBehavior.from(layout).setPeekHeight(contentView.getHeight());
            }
        });
    }

    public View getView() {
        return contentView;
    }


    public interface TosListener {
        void onAgree();
        void onDisagree();
    }

}
