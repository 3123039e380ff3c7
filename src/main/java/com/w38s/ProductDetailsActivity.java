/*
 * Shows one product and its ways to buy, favourite and browse activity. onCreate can receive a
 * serialized product, which is drawn at once and then refreshed from the server. It can instead
 * receive only an id, in which case ProductDetailsCallback builds the product and calls setupViews
 * when the details arrive. Tapping the sold or review count opens a bottom sheet that pages
 * through results. Both sheets share one set of paging fields (page, totalPages, loading,
 * progressBar, recyclerView, scrollView), which is reset each time a sheet opens.
 */
package com.w38s;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.checkout.CheckoutFlow;
import app.webview.ApiClient;
import app.webview.AppDatabaseHelper;
import util.ToastHelper;
import app.webview.WebAppInterface;

import models.ProductFormConfig;
import models.ProductModel;
import models.ReviewModel;
import models.TransactionModel;
import app.theme.ThemeUtils;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.okegaspaymentgo.app.R;
import com.w38s.carouselview.CarouselView;

import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapters.ReviewAdapter;
import adapters.TransactionAdapter;

public class ProductDetailsActivity extends AbstractContactPicker {

	/**
	 * Filled from the details response. While a count is zero, its bottom sheet will not open.
	 */
	int totalSold = 0;
	int totalReviews = 0;
	/**
	 * Sheet paging restarts at this page. A failed load of this page hides the sheet's loading
	 * cover instead of stepping the page back.
	 */
	private final int defaultPage = 1;
	/**
	 * Taken from the launching intent, along with customerId, to prefill the checkout sheet.
	 */
	String phoneNumber;

	ApiClient apiClient;
	ReviewAdapter reviewAdapter;
	TransactionAdapter transactionAdapter;
	CarouselView carouselView;
	NestedScrollView scrollView;
	RecyclerView recyclerView;
	RelativeLayout loadingLayout;
	ProductModel product;
	WebView descriptionWebView;
	/**
	 * Display size in pixels. Its width sizes the square carousel header and each carousel image.
	 */
	Point screenSize;
	/**
	 * The sheet opened most recently; its close button dismisses it.
	 */
	BottomSheetDialog bottomSheet;
	/**
	 * loading is set by loadMore* and load* and cleared when a response or error arrives, so
	 * scroll events can't start a second page. favorite mirrors whether the favorites table has a
	 * row for this voucher.
	 */
	boolean loading, favorite;

	/**
	 * Written by the sheet show listeners: firstVisibleItem gets the adapter's item count and
	 * lastVisibleItem the last visible position. page is the page last requested, and totalPages
	 * is the count the server reported.
	 */
	int lastVisibleItem, firstVisibleItem, totalPages, page;

	/**
	 * Form config for the product's product id. A null result makes setupViews leave the screen.
	 */
	ProductFormConfig productForm;
	ProgressBar progressBar;
	String customerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Back always fades and finishes. The toolbar's up button and the error paths that call
		// onBackPressed close the screen the same way.
		getOnBackPressedDispatcher().addCallback(
			new OnBackPressedCallback(true) {
				@Override
				public void handleOnBackPressed() {
					overridePendingTransition(
						android.R.anim.fade_in,
						android.R.anim.fade_out
					);
					finish();
				}
			}
		);

		webAppInterface = new WebAppInterface(this);
		overridePendingTransition(
			android.R.anim.fade_in,
			android.R.anim.fade_out
		);
		setContentView(R.layout.product_details_activity);
		// Both extras may be null; they are only handed on to CheckoutFlow.
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		customerId = getIntent().getStringExtra("customerId");

		apiClient = new ApiClient(this);
		carouselView = findViewById(R.id.carouselView);
		descriptionWebView = findViewById(R.id.webView);
		descriptionWebView.getSettings().setUserAgentString("WebView");
		// Links inside the description open through appUtils.openUrl. Returning true keeps the
		// WebView itself from navigating away.
		descriptionWebView.setWebViewClient(
			new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(
					WebView view,
					String url
				) {
					appUtils.openUrl(url);
					return true;
				}
			}
		);

		// The testimonial setting is read only while the sales summary is shown.
		if (!(boolean) appUtils.getSetting("sales_summary", true)) {
			findViewById(R.id.salesSummary).setVisibility(View.GONE);
		} else if ((boolean) appUtils.getSetting("hide_testimonial", false)) {
			findViewById(R.id.layoutReview).setVisibility(View.GONE);
		}

		// getSize fills screenSize with the display width and height in pixels.
		Display display = getWindowManager().getDefaultDisplay();
		screenSize = new Point();
		display.getSize(screenSize);

		LinearLayout carouselHeader = findViewById(R.id.carouselHeader);

		if (appUtils.isDarkModeEnabled()) {
			carouselHeader.setBackgroundColor(
				ThemeUtils.resolveColor(
					context,
					R.attr.colorSurface,
					0xFF000000
				)
			);

			// setForceDarkAllowed exists only from API 29 (Q).
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				descriptionWebView.setForceDarkAllowed(true);
			}
		}

		// The carousel header is square, sized to the screen width
		carouselHeader.getLayoutParams().height = screenSize.x - 1;

		// A passed product is drawn now and its details reloaded by voucher id. With only an id,
		// the views wait for ProductDetailsCallback. With neither, an error toast shows and the
		// screen closes.
		if (getIntent().getSerializableExtra("productModel") != null) {
			product =
				(ProductModel) getIntent().getSerializableExtra("productModel");
			setupViews();
			loadProductDetails(product.getVoucherId());
		} else if (getIntent().getIntExtra("id", 0) != 0) {
			loadProductDetails(getIntent().getIntExtra("id", 0));
		} else {
			ToastHelper.makeToast(
				context,
				getString(R.string.error),
				Toast.LENGTH_SHORT,
				ToastHelper.ERROR
			)
			.show();
			getOnBackPressedDispatcher().onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only when image toggling is enabled, one overflow item flips the images setting. It then
		// restarts this screen from its own intent with an empty animation extra, so the carousel
		// is built again under the new setting.
		if (appUtils.isImageToggleEnabled()) {
			if (appUtils.areImagesShown()) {
				MenuItem item = menu.add(getString(R.string.hide_images));
				item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
				item.setOnMenuItemClickListener(i -> {
					appUtils.setImagesShown(false);
					Intent intent = getIntent();
					intent.putExtra("animation", "");
					startActivity(intent);
					finish();
					return true;
				});
			} else {
				MenuItem item = menu.add(getString(R.string.show_images));
				item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
				item.setOnMenuItemClickListener(i -> {
					appUtils.setImagesShown(true);
					Intent intent = getIntent();
					intent.putExtra("animation", "");
					startActivity(intent);
					finish();
					return true;
				});
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Draws the screen from product, which must already be set. It runs once per screen: from
	 * onCreate for a passed product, otherwise from ProductDetailsCallback.
	 */
	final void setupViews() {
		productForm = appUtils.getProductForm(product.getProductId());
		// With no form config the screen is left, and returning here skips wiring every listener
		// below.
		if (productForm == null) {
			getOnBackPressedDispatcher().onBackPressed();
			return;
		}
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(product.getVoucherName());
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		toolbar.setNavigationOnClickListener(v ->
				getOnBackPressedDispatcher().onBackPressed()
		);

		String description = appUtils.getVoucherDescription(
			product.getProductId(),
			product.getVoucherId()
		);
		// A description already cached for this voucher shows at once. ProductDetailsCallback then
		// loads the fetched one only if this section is still hidden.
		if (description != null && !description.isEmpty()) {
			findViewById(R.id.description).setVisibility(View.VISIBLE);
			appUtils.loadHtml(
				this,
				descriptionWebView,
				description,
				webAppInterface
			);
		}

		// try-with-resources closes the helper once the count is read. favorite is true when any
		// favorites row has this voucher id.
		try (
			SQLiteOpenHelper dbHelper = new AppDatabaseHelper(this)
		) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			long count = DatabaseUtils.queryNumEntries(
				db,
				"favorites",
				"voucher_id=" + product.getVoucherId(),
				null
			);
			favorite = count != 0;
		}

		ImageButton imageButton = findViewById(R.id.buttonFavorite);
		if (favorite) {
			imageButton.setImageDrawable(
				ContextCompat.getDrawable(context, R.drawable.ic_favorite_primary_24dp)
			);
		}
		// Each tap flips favorite before writing, so the next tap takes the other branch. The icon
		// and toast follow the write.
		imageButton.setOnClickListener(view -> {
			try (
				SQLiteOpenHelper dbHelper = new AppDatabaseHelper(
					context
				)
			) {
				SQLiteDatabase db = dbHelper.getReadableDatabase();

				if (favorite) {
					favorite = false;
					db.delete(
						"favorites",
						"voucher_id=" + product.getVoucherId(),
						null
					);
					imageButton.setImageDrawable(
						ContextCompat.getDrawable(
							context,
							R.drawable.ic_favorite_border_black_24dp
						)
					);
					ToastHelper.makeToast(
						view.getContext(),
						view
							.getContext()
							.getString(R.string.deleted_from_favorites),
						Toast.LENGTH_SHORT,
						ToastHelper.SUCCESS
					)
					.show();
				} else {
					favorite = true;
					// The stored row holds the product, provider and voucher ids, while removal
					// matches on voucher_id alone.
					ContentValues values = new ContentValues();
					values.put("product_id", product.getProductId());
					values.put("provider_id", product.getProviderId());
					values.put("voucher_id", product.getVoucherId());
					db.insert("favorites", null, values);
					imageButton.setImageDrawable(
						ContextCompat.getDrawable(context, R.drawable.ic_favorite_primary_24dp)
					);
					ToastHelper.makeToast(
						view.getContext(),
						view
							.getContext()
							.getString(R.string.added_to_favorites),
						Toast.LENGTH_SHORT,
						ToastHelper.SUCCESS
					)
					.show();
				}
			}
		});

		CollapsingToolbarLayout collapsingToolbarLayout = findViewById(
			R.id.collapsingToolbarLayout
		);
		//noinspection deprecation
		collapsingToolbarLayout.setExpandedTitleColor(
			getResources().getColor(android.R.color.transparent)
		);
		collapsingToolbarLayout.setCollapsedTitleTypeface(getTypeface());
		collapsingToolbarLayout.setExpandedTitleTypeface(getTypeface());

		TextView productName = findViewById(R.id.productName);
		// The label comes from the form config. Tapping its row opens the order screen filtered to
		// this product.
		productName.setText(
			Objects.requireNonNull(
				appUtils.getProductForm(product.getProductId())
			)
			.getProductLabel()
		);
		((RelativeLayout) productName.getParent()).setOnClickListener(
			v -> {
				Intent intent = appUtils.getOrderIntent();
				intent.putExtra("product_id", product.getProductId());
				startActivity(intent);
			}
		);

		TextView providerName = findViewById(R.id.providerName);
		providerName.setText(product.getProviderName());

		TextView voucherName = findViewById(R.id.voucher);
		voucherName.setText(product.getVoucherName());

		TextView price = findViewById(R.id.price);
		price.setText(product.getPriceText());

		TextView paymentAmount = findViewById(R.id.paymentAmount);
		paymentAmount.setText(product.getPriceText());

		// A non-zero weight flag shows the weight: under 1000 it is in grams, otherwise kilograms
		// to one decimal, e.g. 1250 gives 1.25, shown as 1.3 kg.
		if (product.getWeightFlag() != 0) {
			TextView weight = findViewById(R.id.weight);
			if (product.getWeight() < 1000) {
				weight.setText(product.getWeight() + " gr");
			} else {
				weight.setText(
					roundToOneDecimal(product.getWeight() / 1000.0) +
					" kg"
				);
			}
			weight.setVisibility(View.VISIBLE);
		}

		// Tapping the provider row opens the order screen for this product and provider.
		if (productForm != null) {
			TextView labelProviderName =
				findViewById(R.id.labelProviderName);
			labelProviderName.setText(productForm.getProviderLabel());
			((RelativeLayout) labelProviderName.getParent())
			.setOnClickListener(v -> {
				Intent intent = appUtils.getOrderIntent();
				intent.putExtra("product_id", product.getProductId());
				intent.putExtra(
					"provider_id",
					product.getProviderId()
				);
				startActivity(intent);
			});
		}

		MaterialButton buy = findViewById(R.id.buttonBuy);
		// The buy label follows the first match. Product ids starting with rental or sewa come
		// first, then donasi, then voucher names starting with cek or bayar, ignoring case.
		// Otherwise the layout's own text stays.
		if (
			product.getProductId().startsWith("rental") ||
			product.getProductId().startsWith("sewa")
		) {
			buy.setText(R.string.rent);
		} else if (product.getProductId().startsWith("donasi")) {
			buy.setText(R.string.donation);
		} else if (
			product.getVoucherName().toLowerCase().startsWith("cek")
		) {
			buy.setText(R.string.cek);
		} else if (
			product.getVoucherName().toLowerCase().startsWith("bayar")
		) {
			buy.setText(R.string.pay);
		}

		// Each tap builds a fresh CheckoutFlow prefilled from the intent's customer id and phone.
		// ProductActionListener handles its callbacks.
		buy.setOnClickListener(v -> {
			CheckoutFlow checkoutFlow = new CheckoutFlow(this);
			checkoutFlow.setVoucher(product);
			checkoutFlow.setPrefilledName(customerId);
			checkoutFlow.setPrefilledPhone(phoneNumber);
			checkoutFlow.setListener(new ProductActionListener(this));
			// The sheet's favourite button keeps this screen's flag and icon in step.
			checkoutFlow.setFavoriteListener((voucherId, isFavorite) -> {
				favorite = isFavorite;
				imageButton.setImageDrawable(ContextCompat.getDrawable(context, isFavorite
					? R.drawable.ic_favorite_primary_24dp
					: R.drawable.ic_favorite_border_black_24dp));
			});
			checkoutFlow.showCheckout();
		});

		// Both sheets open only when the details response gave a non-zero count.
		findViewById(R.id.layoutSold).setOnClickListener(v -> {
			if (totalSold != 0) {
				showTransactionsDialog();
			}
		});

		findViewById(R.id.layoutReview).setOnClickListener(v -> {
			if (totalReviews != 0) {
				showReviewsDialog();
			}
		});
	}

	/**
	 * Requests details for itemId. ProductDetailsCallback receives the response along with the
	 * same id, under which it caches the description.
	 */
	private void loadProductDetails(int itemId) {
		Map<String, String> params =
			appUtils.getParams();
		params.put("requests[product_details][id]", String.valueOf(itemId));

		new ApiClient(this)
		.request(
			appUtils.getUrl("get"),
			params,
			new ProductDetailsCallback(this, itemId)
		);
	}

	/**
	 * Requests the current page of this voucher's reviews and appends them to reviewAdapter. On
	 * success it also refreshes totalPages, which tells the scroll listener when to stop.
	 */
	private void loadReviews() {
		loading = true;
		Map<String, String> params =
			appUtils.getParams();
		params.put(
			"requests[voucher_reviews][id]",
			String.valueOf(product.getVoucherId())
		);
		params.put(
			"requests[voucher_reviews][page]",
			String.valueOf(page)
		);

		apiClient.request(
			appUtils.getUrl("get"),
			params,
			new ApiClient.ApiCallback() {
				@Override
				public void onError(String error) {
					loading = false;
					progressBar.setVisibility(View.GONE);

					// A failed first page hides the loading cover, leaving the list empty.
					if (page == defaultPage) {
						loadingLayout.setVisibility(View.GONE);
					} else {
						// loadMore* moved on before asking, so the next scroll asks this page again.
						page--;
					}

					ToastHelper.makeToast(
						context,
						error,
						Toast.LENGTH_SHORT,
						ToastHelper.ERROR
					)
					.show();
				}

				@Override
				public void onSuccess(String result) {
					// The full loading cover is used only for the first page; later pages use
					// progressBar.
					if (page == defaultPage) {
						loadingLayout.setVisibility(View.GONE);
					}
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.getBoolean("success")) {
							JSONArray arr = obj
								.getJSONObject("voucher_reviews")
								.getJSONArray("results");

							totalPages = obj
								.getJSONObject("voucher_reviews")
								.getInt("pages");

							// Each result becomes a ReviewModel. A missing key throws into the
							// catch, and reviews added before it stay in the list.
							for (int i = 0; i < arr.length(); i++) {
								JSONObject item = arr.getJSONObject(
									i
								);
								ReviewModel review = new ReviewModel();

								review.setUser(
									item.getBoolean("is_user")
								);
								review.setName(item.getString("name"));
								review.setPhone(
									item.getString("phone")
								);
								review.setMessage(
									item.getString("message")
								);
								review.setDate(item.getString("date"));

								reviewAdapter.add(review);
							}
						} else {
							ToastHelper.makeToast(
								context,
								obj.getString("message"),
								Toast.LENGTH_SHORT,
								ToastHelper.ERROR
							)
							.show();
						}
					} catch (JSONException e) {
						ToastHelper.makeToast(
							context,
							e.getMessage(),
							Toast.LENGTH_SHORT,
							ToastHelper.ERROR
						)
						.show();
					}
					// Reached after success, a server failure and a parse failure alike, so
					// loading is cleared on every response.
					loading = false;
					progressBar.setVisibility(View.GONE);
				}
			}
		);
	}

	/**
	 * Same paging as loadReviews, but against voucher_transactions. It also reads customer_id for
	 * each row and appends to transactionAdapter.
	 */
	private void loadTransactions() {
		loading = true;
		Map<String, String> params =
			appUtils.getParams();
		params.put(
			"requests[voucher_transactions][id]",
			String.valueOf(product.getVoucherId())
		);
		params.put(
			"requests[voucher_transactions][page]",
			String.valueOf(page)
		);
		apiClient.request(
			appUtils.getUrl("get"),
			params,
			new ApiClient.ApiCallback() {
				@Override
				public void onError(String error) {
					loading = false;
					progressBar.setVisibility(View.GONE);

					if (page == defaultPage) {
						loadingLayout.setVisibility(View.GONE);
					} else {
						// loadMore* moved on before asking, so the next scroll asks this page again.
						page--;
					}

					ToastHelper.makeToast(
						context,
						error,
						Toast.LENGTH_SHORT,
						ToastHelper.ERROR
					)
						.show();
				}

				@Override
				public void onSuccess(String result) {
					if (page == defaultPage) {
						loadingLayout.setVisibility(View.GONE);
					}
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.getBoolean("success")) {
							JSONArray arr = obj
								.getJSONObject("voucher_transactions")
								.getJSONArray("results");

							totalPages =
								obj
									.getJSONObject(
										"voucher_transactions"
									)
									.getInt("pages");

							for (int i = 0; i < arr.length(); i++) {
								JSONObject item = arr.getJSONObject(
									i
								);
								TransactionModel transaction =
									new TransactionModel();

								transaction.setUser(
									item.getBoolean("is_user")
								);
								transaction.setName(
									item.getString("name")
								);
								transaction.setPhone(
									item.getString("phone")
								);
								transaction.setCustomerId(
									item.getString("customer_id")
								);
								transaction.setDate(
									item.getString("date")
								);

								transactionAdapter.add(
									transaction
								);
							}
						} else {
							ToastHelper.makeToast(
								context,
								obj.getString("message"),
								Toast.LENGTH_SHORT,
								ToastHelper.ERROR
							)
								.show();
						}
					} catch (JSONException e) {
						ToastHelper.makeToast(
							context,
							e.getMessage(),
							Toast.LENGTH_SHORT,
							ToastHelper.ERROR
						)
							.show();
					}
					// Cleared on every response, as in loadReviews.
					loading = false;
					progressBar.setVisibility(View.GONE);
				}
			}
		);
	}

	/**
	 * Sets loading at once so further scroll events are ignored, and shows progressBar. The posted
	 * task runs after that change, then scrolls the sheet to the bottom so the bar is in view,
	 * advances page and requests it.
	 */
	final void loadMoreReviews() {
		loading = true;
		progressBar.setVisibility(View.VISIBLE);
		progressBar.post(() -> {
			scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
			page++;
			loadReviews();
		});
	}

	/**
	 * Transaction counterpart of loadMoreReviews. If the request fails, loadTransactions steps
	 * page back.
	 */
	final void loadMoreTransactions() {
		loading = true;
		progressBar.setVisibility(View.VISIBLE);
		progressBar.post(() -> {
			scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
			page++;
			loadTransactions();
		});
	}

	/**
	 * Rounds half up to one decimal: 1.25 becomes 12.5, then 13, then 1.3.
	 */
	private double roundToOneDecimal(double value) {
		return Math.round(value * 10) / 10.0;
	}

	/**
	 * Resets the shared paging state, then inflates a fresh sheet with its own adapter. It
	 * requests the first page before showing the sheet. ReviewSheetShowListener wires scrolling
	 * once the sheet is on screen.
	 */
	private void showReviewsDialog() {
		page = defaultPage;
		loading = false;
		totalPages = 0;
		lastVisibleItem = 0;
		firstVisibleItem = 0;

		View bottomSheetView = View.inflate(
			context,
			R.layout.product_reviews_dialog,
			null
		);
		loadingLayout = bottomSheetView.findViewById(
			R.id.progressLayout
		);
		progressBar = bottomSheetView.findViewById(R.id.progressBar);
		recyclerView = bottomSheetView.findViewById(R.id.recyclerView);

		LinearLayoutManager linearLayoutManager =
			new LinearLayoutManager(context);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		reviewAdapter = new ReviewAdapter();
		recyclerView.setAdapter(reviewAdapter);

		// The request starts before the sheet shows, so loadingLayout, progressBar and
		// reviewAdapter must already point at this sheet.
		loadReviews();

		bottomSheet = new BottomSheetDialog(context);
		bottomSheet.setContentView(bottomSheetView);
		bottomSheet.setCancelable(true);
		bottomSheet.setOnShowListener(
			new ReviewSheetShowListener(
				this,
				bottomSheetView,
				linearLayoutManager
			)
		);
		bottomSheet.show();
	}

	/**
	 * Transaction counterpart of showReviewsDialog. It overwrites the same shared paging fields
	 * and views.
	 */
	private void showTransactionsDialog() {
		page = defaultPage;
		loading = false;
		totalPages = 0;
		lastVisibleItem = 0;
		firstVisibleItem = 0;

		View bottomSheetView = View.inflate(
			context,
			R.layout.product_transactions_dialog,
			null
		);
		loadingLayout = bottomSheetView.findViewById(
			R.id.progressLayout
		);
		progressBar = bottomSheetView.findViewById(R.id.progressBar);
		recyclerView = bottomSheetView.findViewById(R.id.recyclerView);

		LinearLayoutManager linearLayoutManager =
			new LinearLayoutManager(context);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		transactionAdapter = new TransactionAdapter();
		recyclerView.setAdapter(transactionAdapter);

		loadTransactions();

		bottomSheet = new BottomSheetDialog(context);
		bottomSheet.setContentView(bottomSheetView);
		bottomSheet.setCancelable(true);
		bottomSheet.setOnShowListener(
			new TransactionSheetShowListener(
				this,
				bottomSheetView,
				linearLayoutManager
			)
		);
		bottomSheet.show();
	}
}
