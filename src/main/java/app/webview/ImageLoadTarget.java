/*
 * Receives the image Glide decodes and shows its bitmap in a SubsamplingScaleImageView, which lets
 * the user pan and zoom. The no-argument CustomTarget constructor asks Glide for the image at its
 * original size.
 */
package app.webview;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

class ImageLoadTarget extends CustomTarget {
    final WebAppInterface owner;
    final SubsamplingScaleImageView view;

    ImageLoadTarget(WebAppInterface owner, SubsamplingScaleImageView view) {
        super();
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onLoadCleared(Drawable drawable) {
    }

    @Override
    public void onResourceReady(Object resource, Transition transition) {
        showImage(
                (Drawable) resource,
                transition);
    }

    public void showImage(Drawable drawable, Transition transition) {
        // The drawable is unwrapped to its Bitmap because the view takes an ImageSource, not a
        // Drawable.
        view.setImage(ImageSource.bitmap(((BitmapDrawable) drawable).getBitmap()));
    }
}
