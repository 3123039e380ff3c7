/*
 * Runs in one of two modes chosen by the intent, and each mode finishes right after its work. With
 * a "base64img" extra, it decodes the image, saves it as a PNG and opens a share chooser for it;
 * on M and later it first asks for the storage write permission if that is not held. Otherwise it
 * fills the receipt layout from the ReceiptData extra and the header, footer and price strings,
 * then draws the laid-out content view into a bitmap. That bitmap is saved under the given file
 * name, and its URI string is returned as "image_uri" with RESULT_OK. saveImage is the storage
 * step both modes share.
 */
package com.w38s;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.core.AppSession;
import b9.ReceiptData;

import com.okegaspaymentgo.app.R;

import util.ToastHelper;
import app.webview.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareActivity extends Activity {
    ReceiptData receipt;
    String header;
    /**
     * Replaces every "{HARGA}" token in the receipt row values.
     */
    String price;
    String footer;
    /**
     * Name of the saved PNG in receipt mode; share mode builds its own timestamped name.
     */
    String fileName;
    boolean printLogo;

    /**
     * Writes the bitmap as a PNG at quality 100. From Q onward it inserts a MediaStore entry under
     * Pictures/<package name> and returns that content URI. Earlier versions write a file under
     * external storage/<package name> and return its content URI from the app's file provider.
     * Null is returned when the insert, the write to it or the directory creation fails.
     */
    private Uri saveImage(String fileName, Bitmap bitmap) {
        Uri savedImageURI = null;
        FileOutputStream fos = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + getPackageName());
            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            savedImageURI = imageUri;
            if (imageUri != null) {
                try {
                    fos = (FileOutputStream) resolver.openOutputStream(imageUri);
                    if (fos != null) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                    }
                } catch (IOException e) {
                    // The entry the write failed on is removed rather than shared empty.
                    resolver.delete(imageUri, null, null);
                    savedImageURI = null;
                }

            }
        } else {
            // Before Q, mkdir creates only the last directory level, under the external storage
            // root; if it fails, an error toast is shown and null is returned.
            File directory = new File(Environment.getExternalStorageDirectory() + "/" + getPackageName());
            File file = new File(Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/" + fileName);

            if (!directory.exists()) {
                if (!directory.mkdir()) {
                    ToastHelper.makeToast(getApplicationContext(), "Gagal membuat direktori.", Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
                    return null;
                }
            }

            // An existing file with the same name is deleted first so the new PNG takes its place.
            if (file.exists()) {
                file.delete();
            }

            try {
                fos = new FileOutputStream(file);
                // Other apps read the file through the provider, as a content URI.
                savedImageURI = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            } catch (IOException ignored) {
                fos = null;
            }
        }

        if (fos != null && savedImageURI != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            try {
                fos.flush();
                fos.close();
            } catch (IOException ignored) {
            }
        }
        return savedImageURI;
    }

    private void shareImage() {
        // The extra holds the image as Base64 text, decoded with the DEFAULT flags.
        String base64Image = getIntent().getStringExtra("base64img");

        byte[] bytes = Base64.decode(base64Image, Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // decodeByteArray returns null when the bytes are not a decodable image; the activity then
        // leaves without sharing.
        if (image == null) {
            ToastHelper.makeToast(this, getString(R.string.image_not_saved), Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
            onBackPressed();
            finish();
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        // The read grant lets the receiving app open the content URI that saveImage returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // Appending the current milliseconds, as in share-image-<millis>.png, makes each share
        // write a fresh file. If saving fails, the stream extra is null.
        shareIntent.putExtra(Intent.EXTRA_STREAM, saveImage("share-image-" + System.currentTimeMillis() + ".png", image));
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
        onBackPressed();
        finish();
    }

    /**
     * Every exit through back, including the calls inside shareImage, plays the fade pair.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("base64img")) {
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
            setContentView(R.layout.loading_layout);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (AppSession.getInstance(this).hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shareImage();
                } else {
                    // Request code 1 is the one onRequestPermissionsResult checks; sharing resumes
                    // from there.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            } else {
                shareImage();
            }
        } else {

            header = getIntent().getStringExtra("header");
            footer = getIntent().getStringExtra("footer");
            fileName = getIntent().getStringExtra("file_name");
            price = getIntent().getStringExtra("harga");
            printLogo = getIntent().getBooleanExtra("print_logo", false);
            receipt = (ReceiptData) getIntent().getSerializableExtra("data");

            setContentView(R.layout.transaction_details_share);


            AppSession session = AppSession.getInstance(this);
            ImageView logo = findViewById(R.id.logo);
            // The logo shows only when the print_use_logo preference is true and the session has a
            // logo bitmap; that bitmap is shown blurred at radius 20.
            if (session.getPreferences().getBoolean("print_use_logo", false)) {
                Bitmap logoBitmap = session.getLogo(2);
                if (logoBitmap != null) {
                    logo.setImageBitmap(ImageUtil.blur(logoBitmap, 20));
                    logo.setVisibility(View.VISIBLE);
                } else {
                    logo.setVisibility(View.GONE);
                }
            } else {
                logo.setVisibility(View.GONE);
            }
            ((TextView) findViewById(R.id.header)).setText(header);


            ((TextView) findViewById(R.id.date)).setText(receipt.getDate());
            ((TextView) findViewById(R.id.title)).setText(receipt.getTitle());
            if (receipt.getSubtitle() != null && !receipt.getSubtitle().isEmpty()) {
                ((TextView) findViewById(R.id.subtitle)).setText(receipt.getSubtitle());
            } else {
                findViewById(R.id.subtitle).setVisibility(View.GONE);
            }

            LinearLayout body = findViewById(R.id.body);
            // Each row is an array whose index 0 is the label and index 1 is the value text.
            for (int i = 0; i < receipt.getRows().size(); i++) {
                View view = View.inflate(this, R.layout.share_list, null);
                ((TextView) view.findViewById(R.id.text)).setText(receipt.getRows().get(i)[0]);
                ((TextView) view.findViewById(R.id.text2)).setText(receipt.getRows().get(i)[1].replace("{HARGA}", price));
                body.addView(view);
            }

            // An empty serial number hides the whole parent row of the label, not just the two
            // text views.
            if (!receipt.getSerialNumber().isEmpty()) {
                ((TextView) findViewById(R.id.serialNumberLabel)).setText(receipt.getSerialNumberLabel());
                ((TextView) findViewById(R.id.sn)).setText(receipt.getSerialNumber());
            } else {
                ((LinearLayout) findViewById(R.id.serialNumberLabel).getParent()).setVisibility(View.GONE);
            }

            if (!footer.isEmpty()) {
                ((TextView) findViewById(R.id.footer)).setText(footer);
            } else {
                findViewById(R.id.footer).setVisibility(View.GONE);
            }
            ((TextView) findViewById(R.id.message)).setText(receipt.getMessage());

            LinearLayout layout = findViewById(R.id.content);

            // post defers the capture until after layout. Before layout, getWidth and getHeight
            // are 0, and createBitmap rejects a zero size.
            layout.post(() -> {
                layout.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                layout.draw(canvas);
                layout.setDrawingCacheEnabled(false);

                // Without a saved image the result stays cancelled.
                Uri uri = saveImage(fileName, bitmap);
                if (uri != null) {
                    Intent result = new Intent();
                    result.putExtra("image_uri", uri.toString());
                    setResult(Activity.RESULT_OK, result);
                }
                finish();
            });

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, sent from onCreate, is handled here.
        if (requestCode == 1) {
            // The image is shared whether or not the permission was granted
            if (grantResults.length > 0) {
                shareImage();
            } else {
                onBackPressed();
                finish();
            }
        }
    }
}
