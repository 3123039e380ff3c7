package image;

import com.squareup.picasso.Callback;

/**
 * The app's image-load callback, handed to Picasso's into(ImageView, Callback): onSuccess runs
 * once the image is in the view, onLoadFailed when it could not be loaded.
 */
public interface ImageCallback extends Callback {
    void onLoadFailed(Exception exception);

    @Override
    default void onError(Exception e) {
        onLoadFailed(e);
    }
}
