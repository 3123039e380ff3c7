/*
 * Turns the details response into screen content. On success it builds the product if the activity
 * has none, then fills the shipping origin, image carousel, sold and review counts, and
 * description. A failure at request level or details level shows the server's message and leaves
 * the screen. A parse error or a transport error only shows a toast.
 */
package com.w38s;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.webview.ApiClient;
import util.ToastHelper;

import models.ProductModel;

import com.okegaspaymentgo.app.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import carousel.CarouselOffset;
import carousel.IndicatorAnimation;

/**
 * Handles the details response. voucherId is the key the description is saved under.
 */
class ProductDetailsCallback implements ApiClient.ApiCallback {
	final ProductDetailsActivity activity;
	final int voucherId;

	ProductDetailsCallback(ProductDetailsActivity activity, int voucherId) {
		this.activity = activity;
		this.voucherId = voucherId;
	}

	@Override
	public void onError(String error) {
		// The screen's progress bar is hidden on both paths before anything else.
		activity.findViewById(R.id.progressBar).setVisibility(View.GONE);
		ToastHelper.makeToast(
			activity.context,
			error,
			Toast.LENGTH_SHORT,
			ToastHelper.ERROR
		)
		.show();
	}

	@Override
	public void onSuccess(String result) {
		activity.findViewById(R.id.progressBar).setVisibility(View.GONE);
		try {
			JSONObject obj = new JSONObject(result);
			if (obj.getBoolean("success")) {
				if (obj.getJSONObject("product_details").getBoolean(
					"success"
				)) {
					JSONObject response = obj
						.getJSONObject("product_details")
						.getJSONObject("results");

					// Only a screen launched by id lacks a product here. A passed product is kept
					// and not rebuilt from the response.
					if (activity.product == null) {
						activity.product =
							ProductModel.fromJson(
								activity.context,
								response
							);
						activity.setupViews();
					}

					// shipping_from replaces {CITY} in the string resource. An empty value keeps
					// the row hidden.
					if (!response.getString("shipping_from").isEmpty()) {
						TextView shippingAddress =
							activity.findViewById(
								R.id.shippingAddress
							);
						shippingAddress.setText(
							activity
								.getString(R.string.shipping_from)
								.replace(
									"{CITY}",
									response.getString(
										"shipping_from"
									)
								)
						);
						((RelativeLayout) shippingAddress.getParent())
							.setVisibility(View.VISIBLE);
					}

					JSONArray images = response.getJSONArray(
						"images"
					);
					// The carousel is set up only when images are enabled and at least one exists.
					// It loops without autoplay, and each page loads its URL with Picasso at
					// screen-width height, matching the square header.
					if (
						activity.appUtils.areImagesShown() &&
						images.length() > 0
					) {
						activity.carouselView.setSize(
							images.length()
						);
						activity.carouselView.setResource(
							R.layout.product_details_carousel_item
						);
						activity.carouselView.setAutoPlay(false);
						activity.carouselView.setLooping(true);
						activity.carouselView.setIndicatorAnimationType(
							IndicatorAnimation.THIN_WORM
						);
						activity.carouselView.setCarouselOffset(
							CarouselOffset.CENTER
						);
						activity.carouselView.setCarouselViewListener(
							(view, position) -> {
								ImageView imageView =
									view.findViewById(
										R.id.imageView
									);
								imageView
									.getLayoutParams()
									.height =
									activity
										.screenSize
										.x -
									1;

								// images.getString throws for an entry it can't read as a string;
								// the broken-image drawable shows instead.
								try {
									RequestCreator requestCreator =
										Picasso
											.get()
											.load(
												activity.appUtils.resolveUrl(
													images.getString(
														position
													)
												)
											);
									requestCreator.placeholder(
										R.drawable.image_default
									);
									requestCreator.error(
										R.drawable.image_broken
									);
									requestCreator.into(
										imageView
									);
								} catch (JSONException e) {
									imageView.setImageResource(
										R.drawable.image_broken
									);
								}
							}
						);

						activity.carouselView.render();
						activity.carouselView.setVisibility(
							View.VISIBLE
						);
					}

					// The activity uses these counts to decide whether the sold and review sheets
					// may open.
					activity.totalSold =
						response.getInt("total_transactions");
					activity.totalReviews =
						response.getInt("total_reviews");

					((TextView) activity.findViewById(R.id.sold))
						.setText(
							String.valueOf(activity.totalSold)
						);
					((TextView) activity.findViewById(R.id.review))
						.setText(
							String.valueOf(activity.totalReviews)
						);

					// A non-empty description is cached under voucherId. It is loaded into the
					// WebView only if setupViews did not already show a cached one.
					if (
						!response
							.getString("description")
							.isEmpty()
					) {
						Map<String, String> description =
							new HashMap<>();
						description.put(
							String.valueOf(voucherId),
							response.getString("description")
						);
						activity.appUtils.saveVoucherDescriptions(description);

						LinearLayout layout =
							activity.findViewById(R.id.description);
						if (layout.getVisibility() == View.GONE) {
							layout.setVisibility(View.VISIBLE);
							activity.appUtils.loadHtml(
								activity,
								activity.descriptionWebView,
								response.getString("description"),
								activity.webAppInterface
							);
						}
					}
				} else {
					ToastHelper.makeToast(
						activity.context,
						obj
							.getJSONObject("product_details")
							.getString("message"),
						Toast.LENGTH_SHORT,
						ToastHelper.ERROR
					)
					.show();
					// Leaving through the back dispatcher finishes the screen via its back
					// callback.
					activity
						.getOnBackPressedDispatcher()
						.onBackPressed();
				}
			} else {
				ToastHelper.makeToast(
					activity.context,
					obj.getString("message"),
					Toast.LENGTH_SHORT,
					ToastHelper.ERROR
				)
				.show();
				activity.getOnBackPressedDispatcher().onBackPressed();
			}
		} catch (JSONException e) {
			ToastHelper.makeToast(
				activity.context,
				e.getMessage(),
				Toast.LENGTH_SHORT,
				ToastHelper.ERROR
			)
			.show();
		}
	}
}
