package com.w38s.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.okegaspaymentgo.app.R;

/**
 * A settings row that shows an image under its title and summary, e.g. the receipt logo. The
 * image is kept here, not stored: the caller stores it.
 */
public class ImagePreference extends Preference {
    private Bitmap image;

    public ImagePreference(Context context) {
        super(context);
        setLayoutResource(R.layout.preference_image);
    }

    /** The image shown, or null when the row shows none. */
    public Bitmap getImage() {
        return image;
    }

    /** With notify the row is redrawn at once; without, the image shows at the row's next bind. */
    public void setImage(Bitmap image, boolean notify) {
        this.image = image;
        if (notify) {
            notifyChanged();
        }
    }

    /** setSummary redraws only when the text changes; notify also redraws for a change of spans. */
    public void updateSummary(CharSequence summary, boolean notify) {
        setSummary(summary);
        if (notify) {
            notifyChanged();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ImageView imageView = (ImageView) holder.findViewById(R.id.image);
        imageView.setImageBitmap(image);
        imageView.setVisibility(image == null ? View.GONE : View.VISIBLE);
    }
}
