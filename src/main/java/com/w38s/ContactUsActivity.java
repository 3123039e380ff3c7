package com.w38s;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.okegaspaymentgo.app.R;

/**
 * The server's contact numbers: the WhatsApp help lines of app_config "dep_help_wa" (deposits)
 * and "login_help_wa" (accounts). A tap opens the chat with that number.
 */
public class ContactUsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        showContact(R.id.depositHelp, R.string.contact_deposit_wa, "dep_help_wa");
        showContact(R.id.accountHelp, R.string.contact_account_wa, "login_help_wa");
    }

    /** A line the server leaves without a number is hidden. */
    private void showContact(int viewId, int label, String key) {
        String number = appUtils.getSetting(key, "").toString();
        TextView view = findViewById(viewId);
        if (number.isEmpty()) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setText(getString(label).replace("{NUMBER}", number));
        // WhatsApp links take the number in international form: 0811... becomes 62811...
        view.setOnClickListener(v -> appUtils.openUrl("https://wa.me/" + number.replaceAll("\\D", "").replaceFirst("^0", "62")));
    }
}
