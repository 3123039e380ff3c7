/*
 * Shows the privacy policy in a non-cancelable bottom sheet with Agree and Disagree buttons and
 * reports the choice through AgreeListener. setupView builds everything from the constructor:
 * Agree starts disabled and is enabled when the WebView finishes loading a page. If the main page
 * fails, the WebView is hidden. When loadOnline is true the policy URL from the session is loaded
 * at once with the progress layout hidden; otherwise no URL is loaded in this class. Button
 * handlers, removal of the background dim and the peek height are set when the sheet appears, so
 * setAgreeListener must be called before either button is tapped.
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
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.okegaspaymentgo.app.R;

import app.core.AppSession;

public class TermsBottomSheet extends BottomSheetDialog {
    
    View contentView;
    WebView webView;
    boolean loadOnline;
    Activity activity;
    AgreeListener agreeListener;
    
    public TermsBottomSheet(Activity activity, boolean loadOnline) {
        super(activity);
        this.activity = activity;
        this.loadOnline = loadOnline;
        setupView();
    }
    
    private void setupView() {
        contentView = View.inflate(activity, R.layout.tos_bottomsheetdialog, null);
        ((TextView) contentView.findViewById(R.id.title)).setText(R.string.privacy_policy);
        // Agree stays disabled until onPageFinished, so the user cannot accept before a page has
        // loaded.
        contentView.findViewById(R.id.agree).setEnabled(false);
        webView = contentView.findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true blocks every link navigation, keeping the WebView on the policy
                // page.
                return true;
            }
        
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // When the page itself fails (this is called for its images too) the WebView is
                // hidden, and Agree stays disabled unless a page still finishes.
                if (request.isForMainFrame()) webView.setVisibility(View.GONE);
            }
    
            @Override
            public void onPageFinished(WebView view, String url) {
                // Any finished page enables Agree; it is never disabled again.
                contentView.findViewById(R.id.agree).setEnabled(true);
            }
        });
    
        AppSession.getInstance(activity).setupWebView(activity, webView, null);
        // When loadOnline is false, the progress layout stays visible and the padding is left
        // unchanged.
        if(loadOnline) {
            contentView.findViewById(R.id.progressLayout).setVisibility(View.GONE);
            webView.setPadding(0, 0, 0, 0);
            webView.loadUrl(AppSession.getInstance(activity).getPageUrl("privacy-policy"));
        }
        super.setContentView(contentView);
        // Not cancelable, so Back or an outside tap cannot close the sheet; only the two buttons
        // can.
        super.setCancelable(false);
        super.setOnShowListener((dialogInterface) -> {
            // Each button dismisses the sheet first, then calls agreeListener, which is not
            // null-checked.
            contentView.findViewById(R.id.disagree).setOnClickListener(view -> {
                dialogInterface.dismiss();
                agreeListener.onDisagree();
            });
            contentView.findViewById(R.id.agree)
                    .setOnClickListener(view -> {
                        dialogInterface.dismiss();
                        agreeListener.onAgree();
                    });
            BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
            if (dialog.getWindow() != null)
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                // The peek height matches the measured content, so the sheet opens showing all of
                // it.
                BottomSheetBehavior.from(bottomSheet).setPeekHeight(contentView.getHeight());
            }
        });
    }
    
    /**
     * Returns this so it can be chained after the constructor, before show().
     */
    public TermsBottomSheet setAgreeListener(AgreeListener agreeListener) {
        this.agreeListener = agreeListener;
        return this;
    }
    
    public interface AgreeListener {
        
        void onAgree();
        
        void onDisagree();
    }
}
