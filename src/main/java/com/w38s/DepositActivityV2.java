/*
 * Runs the deposit screen: the user enters an amount, picks a payment method, confirms it in a
 * bottom sheet, and a deposit request is posted; on success the deposit details screen opens.
 * loadDepositData makes one request that returns a page of deposit history and, on the first load
 * only, the deposit terms, balance and payment groups. The fields page, totalPages and loading are
 * shared by the scroll listener set up in onCreate, PaginationListener and the request callbacks,
 * so only one history page is requested at a time. validateAmount checks the amount against the
 * general terms before any picker, confirmation or submission, and submitDeposit then checks the
 * chosen method's own limits.
 */
package com.w38s;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import b9.DepositHistoryFactory;
import b9.DepositTerms;
import data.PaymentMethod;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.okegaspaymentgo.app.R;
import com.squareup.picasso.Picasso;

import app.webview.ApiClient;

import progress.ProgressDialog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import t8.HistoryAdapter;

import app.checkout.PaymentGroupDialog;
import app.checkout.ErrorDialogs;

public class DepositActivityV2 extends BaseActivity {
  ApiClient apiClient;
  EditText amountInput;
  MaterialButton nextButton;
  ProgressBar progressBar;
  /**
   * Method remembered from the picker on the screen's payment row; while set, the next button
   * skips the picker and goes straight to confirmation.
   */
  PaymentMethod selectedPayment;
  DepositTerms depositTerms;
  HistoryAdapter historyAdapter;
  int balance;
  /**
   * page is the 1-based history page last requested and totalPages comes from the server;
   * pagination stops once page reaches totalPages.
   */
  int page = 1, totalPages = 0;
  /**
   * Id of the method last shown in the confirm sheet, used to mark the current choice when the
   * picker is rebuilt.
   */
  String selectedPaymentId;
  /**
   * Starts true so that no scroll event can request another page before the first response
   * arrives.
   */
  boolean loading = true;
  SwipeRefreshLayout refreshLayout;
  /**
   * Despite its name, firstVisible is filled with the adapter's item count and compared with the
   * last visible position plus loadThreshold.
   */
  int loadThreshold = 1, firstVisible = 0, lastVisible = 0;
  MenuItem balanceItem;

  /**
   * Reformats the amount field with thousands separators on every edit.
   */
  private TextWatcher createAmountWatcher() {
    return new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable s) {
        // Detached while the text is rewritten, because setText would otherwise call
        // afterTextChanged again and recurse.
        amountInput.removeTextChangedListener(this);
        try {
          // Strips the separators added by the previous pass as well as any other non-digits, so
          // "12.345" plus a typed "6" becomes "123456" before reformatting.
          String value = s.toString().replaceAll("\\D", "");
          DecimalFormat formatter =
              (DecimalFormat) NumberFormat.getInstance(new Locale("in", "ID"));
          formatter.applyPattern("#,##0.###");
          // An empty digit string, or one too long for a long, throws NumberFormatException and
          // leaves the text as typed.
          String formatted = formatter.format(Long.parseLong(value));
          amountInput.setText(formatted);
          if (amountInput.getText() != null) {
            // Moves the cursor to the end, since setText would otherwise leave it at the start.
            amountInput.setSelection(amountInput.getText().length());
          }
        } catch (NumberFormatException ignored) {
        }
        amountInput.addTextChangedListener(this);
      }
    };
  }

  /**
   * Builds the confirmation sheet; its buttons are wired in the show listener, once the content
   * view has been laid out and its height is known.
   */
  private BottomSheetDialog createConfirmSheet(PaymentMethod method, View view) {
    BottomSheetDialog sheet = new BottomSheetDialog(this);
    sheet.setContentView(view);
    sheet.setOnShowListener(
        dialog -> {
          FrameLayout bottomSheet = sheet.findViewById(R.id.design_bottom_sheet);
          if (bottomSheet != null) {
            // Peek height equal to the content height makes the sheet open fully expanded rather
            // than partly collapsed.
            BottomSheetBehavior.from(bottomSheet).setPeekHeight(view.getHeight());
          }
          // With no remembered method, tapping the payment row reopens the picker through the next
          // button's handler and closes this sheet.
          if (selectedPayment == null) {
            View paymentView = view.findViewById(R.id.payment);
            paymentView.setOnClickListener(
                v -> {
                  nextButton.performClick();
                  sheet.dismiss();
                });
          }
          MaterialButton depositButton = view.findViewById(R.id.sButton1);
          depositButton.setText(appUtils.getLocalizedString("deposit", R.string.deposit));
          // The sheet is handed on so the deposit callback can dismiss it only after a successful
          // request.
          depositButton.setOnClickListener(v -> submitDeposit(method.getId(), sheet));
          view.findViewById(R.id.sButton2).setOnClickListener(v -> sheet.dismiss());
        });
    return sheet;
  }

  /**
   * Records the method as the current choice and fills the confirm sheet with the amount, the
   * method's logo, name and description.
   */
  private void showConfirmDialog(PaymentMethod method) {
    selectedPaymentId = method.getId();
    View confirmView = View.inflate(this, R.layout.deposit_confirm_dialog_v2, null);
    ((TextView) confirmView.findViewById(R.id.title))
        .setText(appUtils.getLocalizedString("deposit_details", R.string.deposit_details));
    // The amount is shown as the currency prefix setting followed by the already formatted field
    // text.
    String amountText = (String) appUtils.getSetting("rp", "Rp") + amountInput.getText();
    ((TextView) confirmView.findViewById(R.id.amount)).setText(amountText);
    Glide.with(context)
        .load(appUtils.resolveUrl(method.getImageUrl()))
        .error(R.drawable.image_broken)
        .into((ImageView) confirmView.findViewById(R.id.paymentLogo));
    ((TextView) confirmView.findViewById(R.id.paymentName)).setText(method.getName());
    ((TextView) confirmView.findViewById(R.id.description)).setText(method.getDescription());
    if (selectedPayment != null) {
      // A remembered method leaves the row without a click listener, so the chevron hint is
      // hidden.
      confirmView.findViewById(R.id.chevron).setVisibility(View.GONE);
    }
    BottomSheetDialog sheet = createConfirmSheet(method, confirmView);
    sheet.show();
  }

  /**
   * Shows the chosen method in the screen's payment row and remembers it; tapping the row reopens
   * the picker, and whatever is picked there replaces it and opens the confirm sheet.
   */
  private void showSelectedPayment(ArrayList groups, PaymentMethod method) {
    selectedPayment = method;
    RelativeLayout paymentLayout = findViewById(R.id.payment);
    ImageView paymentLogo = findViewById(R.id.paymentLogo);
    TextView paymentName = findViewById(R.id.paymentName);
    TextView description = findViewById(R.id.description);
    // A method without an image URL falls back to the launcher icon.
    if (!method.getImageUrl().isEmpty()) {
      Picasso.get()
          .load(method.getImageUrl())
          .error(R.drawable.image_broken)
          .into(paymentLogo);
    } else {
      paymentLogo.setImageResource(R.mipmap.ic_launcher);
    }
    paymentName.setText(method.getName());
    description.setText(method.getDescription());
    paymentLayout.setOnClickListener(
        v -> {
          if (validateAmount()) {
            // Rebuilds the group list for the picker while reusing the same method objects, so the
            // selected flag set here also changes the objects in groups; only the method matching
            // selectedPaymentId ends up marked.
            ArrayList groupCopy = new ArrayList();
            for (Object groupObject : groups) {
              PaymentMethod.PaymentGroup sourceGroup = (PaymentMethod.PaymentGroup) groupObject;
              PaymentMethod.PaymentGroup copiedGroup = new PaymentMethod.PaymentGroup();
              copiedGroup.setTitle(sourceGroup.getTitle());
              ArrayList methodsCopy = new ArrayList();
              for (Object methodObject : sourceGroup.getPayments()) {
                PaymentMethod sourceMethod = (PaymentMethod) methodObject;
                sourceMethod.setSelected(
                    selectedPaymentId != null && selectedPaymentId.equals(sourceMethod.getId()));
                methodsCopy.add(sourceMethod);
              }
              copiedGroup.setPayments(methodsCopy);
              groupCopy.add(copiedGroup);
            }
            PaymentGroupDialog dialog =
                new PaymentGroupDialog(
                    DepositActivityV2.this,
                    getString(R.string.select_payment),
                    groupCopy,
                    picked -> {
                      // Remembering the pick first means later taps on the next button go straight
                      // to confirmation with it.
                      showSelectedPayment(groups, picked);
                      showConfirmDialog(picked);
                    });
            dialog.show();
          }
        });
    paymentLayout.setVisibility(View.VISIBLE);
    nextButton.setText(getText(R.string.next));
  }

  /**
   * Sets what the next button does after the amount passes validation: confirm the remembered
   * method, or open the picker.
   */
  private void setupNextButton(ArrayList groups) {
    nextButton.setOnClickListener(
        v -> {
          if (validateAmount()) {
            if (selectedPayment != null) {
              showConfirmDialog(selectedPayment);
              return;
            }
            ArrayList groupCopy = new ArrayList();
            for (Object groupObject : groups) {
              PaymentMethod.PaymentGroup sourceGroup = (PaymentMethod.PaymentGroup) groupObject;
              PaymentMethod.PaymentGroup copiedGroup = new PaymentMethod.PaymentGroup();
              copiedGroup.setTitle(sourceGroup.getTitle());
              ArrayList methodsCopy = new ArrayList();
              for (Object methodObject : sourceGroup.getPayments()) {
                PaymentMethod sourceMethod = (PaymentMethod) methodObject;
                sourceMethod.setSelected(
                    selectedPaymentId != null && selectedPaymentId.equals(sourceMethod.getId()));
                methodsCopy.add(sourceMethod);
              }
              copiedGroup.setPayments(methodsCopy);
              groupCopy.add(copiedGroup);
            }
            // A method picked here goes to the confirm sheet but is not remembered, so
            // selectedPayment stays null.
            PaymentGroupDialog dialog =
                new PaymentGroupDialog(
                    DepositActivityV2.this,
                    getString(R.string.select_payment),
                    groupCopy,
                    DepositActivityV2.this::showConfirmDialog);
            dialog.show();
          }
        });
  }

  /**
   * Linear search over all parsed methods, disabled ones included; returns null for a null id,
   * missing terms or no match.
   */
  private PaymentMethod findPaymentById(String paymentId) {
    if (paymentId != null && depositTerms != null && depositTerms.getPayments() != null) {
      for (Object methodObject : depositTerms.getPayments()) {
        PaymentMethod method = (PaymentMethod) methodObject;
        if (method.getId().equals(paymentId)) {
          return method;
        }
      }
    }
    return null;
  }

  /**
   * Requests the current history page and, while depositTerms is null, the terms, balance and
   * payment groups in the same call.
   */
  final void loadDepositData() {
    // Pull-to-refresh is disabled during the request and re-enabled in both callbacks.
    refreshLayout.setEnabled(false);
    Map params = appUtils.getParams();
    // Terms are only asked for until they have been parsed once, so later page loads fetch history
    // alone.
    if (depositTerms == null) {
      params.put("requests[0]", "deposit_terms");
      params.put("requests[1]", "balance");
      params.put("requests[2]", "payment_group");
    }
    params.put("requests[deposit_history][page]", String.valueOf(page));
    apiClient.request(
        appUtils.getUrl("get"),
        params,
        new ApiClient.ApiCallback() {
          @Override
          public void onError(String message) {
            // Clearing loading lets scrolling trigger the same page again after a failure; page was
            // incremented before the request, so it steps back below.
            loading = false;
            refreshLayout.setEnabled(true);
            // On the first page the shimmer placeholder is hidden; for later pages the page number
            // is rolled back so the same page is retried.
            if (page == 1) {
              ((ShimmerFrameLayout) findViewById(R.id.shimmer)).stopShimmer();
              findViewById(R.id.progressLayout).setVisibility(View.GONE);
            } else {
              page--;
            }
            progressBar.setVisibility(View.GONE);
            ErrorDialogs.showErrorDialog(context, message, false);
          }

          @Override
          public void onSuccess(String response) {
            if (page == 1) {
              ((ShimmerFrameLayout) findViewById(R.id.shimmer)).stopShimmer();
              findViewById(R.id.progressLayout).setVisibility(View.GONE);
            }
            try {
              JSONObject json = new JSONObject(response);
              if (json.getBoolean("success")) {
                if (json.has("payment_group")) {
                  // Caches the payment group data so appUtils.getPaymentGroups below can build
                  // groups from it.
                  appUtils.setPaymentGroup(json.getJSONObject("payment_group").getJSONObject("results"));
                }
                if (json.has("deposit_terms")) {
                  JSONObject terms =
                      json.getJSONObject("deposit_terms").getJSONObject("results");
                  depositTerms = new DepositTerms();
                  depositTerms.setAllowDeposit(terms.getBoolean("allow_deposit"));
                  depositTerms.setMinAmount(terms.getLong("min"));
                  depositTerms.setMaxAmount(terms.getLong("max"));
                  depositTerms.setMultiple(terms.getLong("multiple"));
                  JSONObject days = terms.getJSONObject("days");
                  DepositTerms.DepositDays rules = new DepositTerms.DepositDays();
                  rules.setSunday(days.getString("sun"));
                  rules.setMonday(days.getString("mon"));
                  rules.setTuesday(days.getString("tue"));
                  rules.setWednesday(days.getString("wed"));
                  rules.setThursday(days.getString("thu"));
                  rules.setFriday(days.getString("fri"));
                  rules.setSaturday(days.getString("sat"));
                  depositTerms.setDays(rules);
                  JSONArray payments = terms.getJSONArray("payments");
                  ArrayList paymentIds = new ArrayList();
                  ArrayList methods = new ArrayList();
                  for (int index = 0; index < payments.length(); index++) {
                    JSONObject item = payments.getJSONObject(index);
                    PaymentMethod m = new PaymentMethod();
                    m.setId(item.getString("id"));
                    m.setName(item.getString("name"));
                    m.setRate(item.getInt("rate"));
                    m.setRound(item.getInt("round"));
                    m.setMin(item.getInt("min"));
                    m.setMax(item.getInt("max"));
                    m.setTemplate(item.getString("template"));
                    // A method is disabled only when a status field is present and equals "off"; a
                    // missing status counts as enabled.
                    m.setEnabled(!item.has("status") || !item.getString("status").equals("off"));
                    if (m.isEnabled()) {
                      // Only enabled ids are passed on to build the groups, while depositTerms
                      // keeps every method.
                      paymentIds.add(m.getId());
                    }
                    methods.add(m);
                  }
                  depositTerms.setPayments(methods);
                  ArrayList groups = appUtils.getPaymentGroups(paymentIds, true);
                  // For these two domains the last saved payment choice is restored, but only if
                  // it is still present and enabled in the groups.
                  if (appUtils.getDomain().equals("alpha.example")
                      || appUtils.getDomain().equals("bravo.example")) {
                    String savedMethod =
                        appUtils.getPreferences().getString("last_selected_payment_id", "");
                    if (!savedMethod.isEmpty()) {
                      for (Object groupObject : groups) {
                        for (Object methodObject :
                            ((PaymentMethod.PaymentGroup) groupObject).getPayments()) {
                          PaymentMethod m = (PaymentMethod) methodObject;
                          if (m.getId().equals(savedMethod) && m.isEnabled()) {
                            selectedPaymentId = savedMethod;
                            m.setSelected(true);
                            showSelectedPayment(groups, m);
                            // The break leaves only the inner loop; the remaining groups are still
                            // scanned.
                            break;
                          }
                        }
                      }
                    }
                  }
                  // The next button is wired only after terms and groups exist, since its handler
                  // validates against depositTerms.
                  setupNextButton(groups);
                }
                if (json.has("balance")) {
                  // The numeric balance is stored, while the toolbar item shows the server's
                  // preformatted string.
                  balance = json.getJSONObject("balance")
                  .getJSONObject("results")
                  .getInt("balance");
                  balanceItem.setTitle(
                      json
                          .getJSONObject("balance")
                          .getJSONObject("results")
                          .getString("balance_str"));
                }
                // A response without deposit_history throws here and is reported through the
                // JSONException branch.
                JSONObject depositHistory = json.getJSONObject("deposit_history");
                totalPages = depositHistory.getInt("pages");
                JSONArray results = depositHistory.getJSONArray("results");
                for (int index = 0; index < results.length(); index++) {
                  historyAdapter.addItem(
                      DepositHistoryFactory.create(context, results.getJSONObject(index)));
                }
                // The empty view is only shown when the very first page has no entries.
                if (page == 1 && results.length() == 0) {
                  findViewById(R.id.empty).setVisibility(View.VISIBLE);
                }
              } else {
                ErrorDialogs.showErrorDialog(context, json.getString("message"), true);
              }
            } catch (JSONException e) {
              ErrorDialogs.showErrorDialog(context, Objects.requireNonNull(e.getMessage()), false);
            }
            // Reached after both the success and failure branches above, so refresh and pagination
            // are unlocked even after a server error.
            refreshLayout.setEnabled(true);
            loading = false;
            progressBar.setVisibility(View.GONE);
          }
        });
  }

  /**
   * Submits a deposit for the given method id after three checks: deposits allowed, amount valid
   * under the general terms, and amount within the method's own limits.
   */
  private void submitDeposit(String selectedId, BottomSheetDialog sheet) {
    if (!depositTerms.isAllowDeposit()) {
      String message = appUtils.getLocalizedString("deposit_unavailable", R.string.deposit_unavailable);
      // Falls back to the bundled string when the localized lookup returns empty.
      ErrorDialogs.showErrorDialog(
          context,
          message.isEmpty()
              ? getString(R.string.deposit_unavailable)
              : message,
          false);
    } else if (validateAmount()) {
      String amountText = amountInput.getText().toString().replaceAll("\\D", "");
      long amount = Long.parseLong(amountText);
      PaymentMethod method = findPaymentById(selectedId);
      if (method == null) {
        ErrorDialogs.showErrorDialog(context, "Silakan pilih pembayaran.", false);
        return;
      }
      // A method max of 0 means no upper limit; for example with min 10000 and max 0, an amount of
      // 5000 fails and uses the error_deposit_amount2 text.
      if (amount < method.getMin()
          || (amount > method.getMax() && method.getMax() != 0)) {
        String message = method.getMax() == 0
            ? appUtils.getLocalizedString("error_deposit_amount2", R.string.error_deposit_amount2)
            : getString(R.string.error_deposit_amount3);
        ErrorDialogs.showErrorDialog(
            context,
            message
                .replace("{PAYMENT}", method.getName())
                .replace("{MIN}", appUtils.formatAmount(method.getMin()))
                .replace("{MAX}", appUtils.formatAmount(method.getMax())),
            false);
      } else {
        // Non-cancelable progress dialog so the user cannot start a second submission while one is
        // pending.
        ProgressDialog progress =
            new ProgressDialog.ProgressDialogBuilder(context)
                .setMessage(getString(R.string.processing))
                .setCancelable(false)
                .build();
        progress.show();
        Map<String, String> params = appUtils.getParams();
        params.put("amount", amountText);
        params.put("payment", method.getId());
        apiClient.request(
            appUtils.getUrl("deposit"),
            params,
            new ApiClient.ApiCallback() {
              @Override
              public void onError(String message) {
                progress.dismiss();
                ErrorDialogs.showErrorDialog(context, message, false);
              }

              @Override
              public void onSuccess(String response) {
                progress.dismiss();
                try {
                  JSONObject json = new JSONObject(response);
                  // success false and status false both show the server message, but only the
                  // success-false case passes true to the error dialog.
                  if (json.getBoolean("success")) {
                    if (json.getBoolean("status")) {
                      sheet.dismiss();
                      Intent intent = new Intent(context, DepositDetailsActivity.class);
                      // The new deposit's id is passed to the details screen.
                      intent.putExtra("id", json.getJSONObject("results")
                      .getInt("id"));
                      startActivity(intent);
                    } else {
                      ErrorDialogs.showErrorDialog(context, json.getString("message"), false);
                    }
                  } else {
                    ErrorDialogs.showErrorDialog(context, json.getString("message"), true);
                  }
                } catch (JSONException e) {
                  ErrorDialogs.showErrorDialog(
                      context, Objects.requireNonNull(e.getMessage()), false);
                }
              }
            });
      }
    }
  }

  /**
   * Checks the field against the terms' min, max and multiple; an empty field shows the range
   * error; every failure shows a dialog and returns false.
   */
  private boolean validateAmount() {
    if (amountInput.getText() != null
        && amountInput.getText().length() != 0) {
      // No parsed payment methods blocks every deposit, whatever the amount.
      if (depositTerms.getPayments().isEmpty()) {
        ErrorDialogs.showErrorDialog(context, getString(R.string.payment_not_found), false);
        return false;
      }
      long amount = Long.parseLong(amountInput.getText().toString().replaceAll("\\D", ""));
      if (amount >= depositTerms.getMinAmount() && amount <= depositTerms.getMaxAmount()) {
        // Integer division detects amounts that are not a multiple: with multiple 1000, 12500 /
        // 1000 * 1000 = 12000, which differs from 12500 and fails.
        if (amount / depositTerms.getMultiple() * depositTerms.getMultiple() != amount) {
          String message = appUtils.getLocalizedString("error_deposit_multiple", R.string.error_deposit_multiple);
          ErrorDialogs.showErrorDialog(
              context,
              message.replace("{AMOUNT}", appUtils.formatAmount(depositTerms.getMultiple())),
              false);
          return false;
        }
        return true;
      }
      String message = appUtils.getLocalizedString("error_deposit_amount", R.string.error_deposit_amount);
      ErrorDialogs.showErrorDialog(
          context,
          message
              .replace("{MIN}", appUtils.formatAmount(depositTerms.getMinAmount()))
              .replace("{MAX}", appUtils.formatAmount(depositTerms.getMaxAmount())),
          false);
      return false;
    } else {
      String message = appUtils.getLocalizedString("error_deposit_amount", R.string.error_deposit_amount);
      ErrorDialogs.showErrorDialog(
          context,
          message
              .replace("{MIN}", appUtils.formatAmount(depositTerms.getMinAmount()))
              .replace("{MAX}", appUtils.formatAmount(depositTerms.getMaxAmount())),
          false);
      return false;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.deposit_activity_v2);
    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle(appUtils.getLocalizedString("deposit", R.string.deposit));
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    // Any failure while setting the history title is ignored so the rest of setup still runs.
    try {
      TextView history = findViewById(R.id.title);
      history.setText(appUtils.getLocalizedString("deposit_history", R.string.deposit_history));
    } catch (Exception ignored) {
    }
    TextView rp = findViewById(R.id.rp);
    if (rp != null) {
      rp.setText((String) appUtils.getSetting("rp", "Rp"));
    }
    amountInput = findViewById(R.id.amount);
    nextButton = findViewById(R.id.button);
    // Button styling varies by domain; setTextAppearance with only a style id requires API 23.
    if (appUtils.getDomain().equals("charlie.example")) {
      nextButton.setCornerRadius(8);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      nextButton.setTextAppearance(R.style.BtnTextAppearanceBold);
    }
    // The formatter is attached before any quick-amount button can set text, so every value
    // entered is grouped.
    amountInput.addTextChangedListener(createAmountWatcher());
    amountInput.requestFocus();
    amountInput.setOnEditorActionListener(
        (v, actionId, event) -> {
          // Done on the keyboard acts like the next button; returning false keeps the default IME
          // behaviour.
          if (actionId == EditorInfo.IME_ACTION_DONE) {
            nextButton.performClick();
          }
          return false;
        });
    if (appUtils.getDomain().equals("delta.example")) {
      findViewById(R.id.coordinatorLayout).setBackgroundColor(Color.WHITE);
    }
    // Each quick button adds its value to the current amount through addAmount rather than
    // replacing it.
    findViewById(R.id.d10).setOnClickListener(v -> addAmount(10000L));
    findViewById(R.id.d50).setOnClickListener(v -> addAmount(50000L));
    findViewById(R.id.d100).setOnClickListener(v -> addAmount(100000L));
    findViewById(R.id.d250).setOnClickListener(v -> addAmount(250000L));
    findViewById(R.id.d500).setOnClickListener(v -> addAmount(500000L));
    findViewById(R.id.d1000).setOnClickListener(v -> addAmount(1000000L));
    progressBar = findViewById(R.id.progressBar);
    refreshLayout = findViewById(R.id.swipeRefreshLayout);
    // Refreshing restarts the activity with the same intent, which reloads terms, balance and
    // history from page 1.
    refreshLayout.setOnRefreshListener(
        () -> {
          startActivity(getIntent());
          finish();
        });
    apiClient = new ApiClient(this);
    historyAdapter = new HistoryAdapter();
    NestedScrollView nestedScrollView = findViewById(R.id.nestedScrollView);
    RecyclerView recyclerView = findViewById(R.id.recyclerView);
    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setAdapter(historyAdapter);
    // Loads the next history page when the scroll view reaches its exact bottom.
    nestedScrollView.setOnScrollChangeListener(
        (NestedScrollView.OnScrollChangeListener) (view, scrollX, scrollY, oldScrollX, oldScrollY) -> {
          View child = view.getChildAt(0);
          // Load the next page once the scroll view reaches its bottom
          if (scrollY == child.getMeasuredHeight() - view.getMeasuredHeight()) {
            firstVisible = layoutManager.getItemCount();
            lastVisible = layoutManager.findLastVisibleItemPosition();
            if (page < totalPages
                && !loading
                && firstVisible <= lastVisible + loadThreshold) {
              loading = true;
              progressBar.setVisibility(View.VISIBLE);
              // Deferred with post so the bar is shown and the view scrolled to the bottom before
              // the page number rises and the request starts.
              progressBar.post(
                  () -> {
                    nestedScrollView.fullScroll(View.FOCUS_DOWN);
                    page++;
                    loadDepositData();
                  });
            }
          }
        });
    // Covers the case where the list fits inside the scroll view, so it never scrolls to the
    // bottom.
    recyclerView.addOnScrollListener(new PaginationListener(this, nestedScrollView));
    // Initial load of page 1 together with the terms, balance and payment groups.
    loadDepositData();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Placeholder title, replaced by the balance string once it arrives.
    balanceItem = menu.add(R.string.dot3);
    // Always shown, keeping the balance visible in the toolbar; it holds placeholder text until
    // the balance arrives.
    balanceItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
    balanceItem.setCheckable(false);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Adds a quick amount to the current value, capping the result at 999999999; for example
   * "12.345" plus 10000 becomes 22345 and is regrouped to "22.345" by the watcher.
   */
  public void addAmount(long amount) {
    if (amountInput != null) {
      if (amountInput.getText() == null
          || amountInput.getText().toString().isEmpty()) {
        amountInput.setText(String.valueOf(amount));
      } else {
        long newAmount =
            amount
                + Long.parseLong(amountInput.getText().toString().replaceAll("\\D", ""));
        if (newAmount > 999999999L) {
          amountInput.setText("999999999");
        } else {
          amountInput.setText(String.valueOf(newAmount));
        }
      }
    }
  }
}
