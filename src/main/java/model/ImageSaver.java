package model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves images as PNG into the device's Pictures folder, under the app's package name.
 */
public abstract class ImageSaver {

    /** An image waiting to be saved: the file name it gets in the Pictures folder. */
    public static class SaveRequest {
        public final String filePath;

        public SaveRequest(String filePath) {
            this.filePath = filePath;
        }
    }

    /**
     * Writes the bitmap and returns the saved image's URI, or null when it could not be written.
     * From Q on it goes through MediaStore; before Q it is a file and needs WRITE_EXTERNAL_STORAGE.
     */
    public static Uri save(Context context, Bitmap bitmap, String filePath) {
        String folder = Environment.DIRECTORY_PICTURES + "/" + context.getPackageName();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, filePath);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) return null;
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                return uri;
            }
            File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + filePath);
            if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) return null;
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return Uri.fromFile(file);
        } catch (IOException e) {
            return null;
        }
    }
}
