package app.checkout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.okegaspaymentgo.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.core.AppSession;
import app.webview.WebAppInterface;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import progress.ProgressDialog;
import util.ToastHelper;

/**
 * Saves an image a page offers (e.g. an uploaded verification photo) into the app's pictures
 * folder as "<identity>.jpg" (WebAppInterface.uniqueImageFile), with a progress dialog while it
 * runs and a toast saying where it went or that it failed.
 */
public class DownloadTask extends AsyncTask<Void, Void, File> {
    private final Activity activity;
    private final String url, identity;
    private final ProgressDialog progressDialog;

    public DownloadTask(Activity activity, String url, String identity) {
        this.activity = activity;
        this.url = AppSession.getInstance(activity).resolveUrl(url);
        this.identity = identity;
        progressDialog = new ProgressDialog.ProgressDialogBuilder(activity)
                .setMessage(activity.getString(R.string.please_wait_))
                .setCancelable(false)
                .build();
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    /** The saved file, or null when the answer was not an image or could not be fetched or written. */
    @Override
    protected File doInBackground(Void... params) {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            Bitmap bitmap = response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
            if (bitmap == null) return null;
            File file = WebAppInterface.uniqueImageFile(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath(), identity);
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        progressDialog.dismiss();
        if (file != null) ToastHelper.makeToast(activity, activity.getString(R.string.download_saved).replace("{PATH}", file.getPath()),
                Toast.LENGTH_LONG, ToastHelper.SUCCESS).show();
        else ToastHelper.makeToast(activity, activity.getString(R.string.download_failed), Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
    }
}
