/*
 * Finishes an image load that was started elsewhere, dismissing the progress dialog whatever the
 * outcome. On success, the bitmap already in the thumbnail is shown in a zoomable view inside a
 * cancelable alert. The download button stores the save request's file path on the activity before
 * calling saveImage. The close button does nothing beyond dismissing the alert.
 */
package com.w38s;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import model.ImageSaver;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.okegaspaymentgo.app.R;

import image.ImageCallback;

import app.checkout.AlertBuilder;
import progress.ProgressDialog;

class ImageLoadCallback implements ImageCallback {
	final TransactionDetailsActivity activity;
	final ProgressDialog progressDialog;
	final SubsamplingScaleImageView fullImage;
	final ImageView thumbnail;
	final ImageSaver.SaveRequest saveRequest;

	ImageLoadCallback(TransactionDetailsActivity activity, ProgressDialog progressDialog, SubsamplingScaleImageView fullImage, ImageView thumbnail, ImageSaver.SaveRequest saveRequest) {
		this.activity = activity;
		this.progressDialog = progressDialog;
		this.fullImage = fullImage;
		this.thumbnail = thumbnail;
		this.saveRequest = saveRequest;
	}

	@Override
	public void onSuccess() {
		progressDialog.dismiss();
		// Show the loaded bitmap in a zoomable view
		fullImage.setImage(ImageSource.bitmap(((BitmapDrawable) thumbnail.getDrawable()).getBitmap()));

		new AlertBuilder(activity.context)
						.setView(fullImage)
						.setCancelable(true)
						.setPositiveButton(R.string.download,
								(dialog, which) -> {
									activity.pendingFilePath = saveRequest.filePath;
									activity.saveImage();
								}
						).setNegativeButton(R.string.close,
								(dialog, which) -> {
								}
						).show();
	}

	@Override
	public void onLoadFailed(Exception exception) {
		// A failed load only closes the progress dialog, and no message is shown.
		progressDialog.dismiss();
	}
}
