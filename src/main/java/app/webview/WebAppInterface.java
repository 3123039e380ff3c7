/*
 * Serves as the JavaScript bridge for the app's WebViews. Each @JavascriptInterface method lets
 * page script open native screens, show dialogs, toasts and a loading bar, read colours, version
 * and stored location, or have a value written back into a page input. WebView calls these methods
 * on its own background thread, so work that touches views is posted with runOnUiThread. The
 * constructor registers a crop launcher and a permission launcher. takePhotoKTP and
 * takePhotoSelfie set photoType; the permission and crop results read it, and the cropped bitmap
 * passes through a preview dialog to a multipart upload whose reply UploadCallback handles.
 */
package app.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.CalendarView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import app.core.AppSession;
import config.PermissionHelper;

import com.bumptech.glide.Glide;
import com.canhub.cropper.CropImageView;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.okegaspaymentgo.app.R;
import com.w38s.AbstractContactPicker;
import com.w38s.BaseActivity;
import com.w38s.BlogSinglePostActivity;
import com.w38s.DepositDetailsActivity;
import com.w38s.ExitActivity;
import com.w38s.LoginActivity;
import com.w38s.ProductDetailsActivity;
import com.w38s.ShareActivity;
import com.w38s.TransactionDetailsActivity;

import progress.ProgressDialog;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;

import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions;

import app.checkout.AlertBuilder;
import app.checkout.DownloadTask;
import app.checkout.ErrorDialogs;
import app.checkout.LogoutHelper;
import app.checkout.EditPinDialog;
import app.checkout.TermsBottomSheet;
import app.checkout.TosBottomSheet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import util.ToastHelper;

public class WebAppInterface {

    /**
     * Context for every dialog, intent and UI-thread post. The constructor casts it to
     * BaseActivity to register launchers, and pickContact casts it to AbstractContactPicker.
     */
    protected final Activity activity;
    protected final AppSession appSession;
    /**
     * Supplies the rationale text shown before permissions are requested and the denied text shown
     * after a refusal.
     */
    protected PermissionHelper.PermissionRationaleSource messages;
    /**
     * Shared by every crop launch, so a change here affects both photo types.
     */
    protected CropImageOptions cropOptions;
    /**
     * Both launchers stay null when the constructor is told not to register, or when registration
     * throws. Each launch checks for null first, so in that case the photo methods do nothing.
     */
    protected ActivityResultLauncher<CropImageContractOptions> cropLauncher;
    protected ActivityResultLauncher<String[]> permissionLauncher;
    /**
     * Page WebView that contact and calendar picks write into and that a successful upload
     * reloads. It is null until setWebView is called, and while it is null those writes are
     * skipped.
     */
    protected WebView webView;
    /**
     * Only one loading dialog is tracked: showLoadingBar replaces it and hideLoadingBar clears it
     * to null.
     */
    protected ProgressDialog loadingDialog;
    /**
     * Element id named by the latest pickContact or showCalendar call. A later call to either
     * method replaces it, and their callbacks read this field when they fire, not the argument
     * they were given.
     */
    protected String targetInputId;

    /**
     * photoType holds one of these two codes once a photo method has run.
     */
    protected final int ktpType = 1;
    protected final int selfieType = 2;

    /**
     * Both permissions are requested together. The permission result demands
     * WRITE_EXTERNAL_STORAGE only below API 30 (Build.VERSION_CODES.R).
     */
    protected final String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Zero until a photo method runs. While it is zero, the permission result does nothing.
     */
    protected int photoType = 0;

    /**
     * Builds folder/fileName.jpg. If that file already exists, it tries to delete it so the name
     * can be reused. Only when the delete fails does the name gain a millisecond timestamp, as in
     * fileName-<millis>.jpg. Only the File object is made here; no file is created on disk.
     */
    public static File uniqueImageFile(String folder, String fileName) {
        File newImageFile = new File(folder + File.separator + fileName + ".jpg");
        if (newImageFile.exists()) {
            if (!newImageFile.delete()) {
                newImageFile = new File(folder + File.separator + fileName + "-" + new Date().getTime() + ".jpg");
            }
        }
        return newImageFile;
    }

    /**
     * Shows the cropped bitmap at full size with zoom before the upload. The dialog cannot be
     * cancelled by tapping outside, so the user must send, retake or cancel. Retake picks the
     * photo method from identity, which the crop result always sets to "ktp" or "selfie".
     */
    private void showPreviewDialog(Bitmap bitmap, String identity) {
        SubsamplingScaleImageView imageView = new SubsamplingScaleImageView(activity);
        imageView.setZoomEnabled(true);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        imageView.setImage(ImageSource.bitmap(bitmap));

        new AlertBuilder(activity)
                .setView(imageView)
                .setCancelable(false)
                .setPositiveButton(R.string.send, (dialog, which) -> {
                    uploadVerificationPhoto(bitmap, identity);
                })
                .setNeutralButton("Ulangi", (dialog, which) -> {
                    if (identity.equals("ktp")) {
                        takePhotoKTP();
                    } else if (identity.equals("selfie")) {
                        takePhotoSelfie();
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    // dismiss dialog
                })
                .show();
    }

    /**
     * Handles links in the permission message by hand. The touched character offset is found, and
     * the first URLSpan covering it decides the action. The hrefs "tos" and "privacy-policy" open
     * their bottom sheets with listeners that do nothing; any other href goes to
     * appSession.openUrl.
     */
    private View.OnTouchListener createLinkTouchListener(TextView textView) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CharSequence text = textView.getText();
                int offset = appSession.getOffsetForPosition(textView, event.getX(), event.getY());

                // The cast relies on the text having been set from Html.fromHtml, which returns a
                // Spanned. With equal start and end, getSpans returns the spans that cover that
                // single offset.
                URLSpan[] spans = ((Spanned) text).getSpans(offset, offset, URLSpan.class);
                if (spans.length > 0) {
                    if (spans[0].getURL().equals("tos")) {
                        TosBottomSheet bottomSheet = new TosBottomSheet(activity, true);
                        bottomSheet.setListener(new TosBottomSheet.TosListener() {
                            @Override
                            public void onAgree() {
                            }

                            @Override
                            public void onDisagree() {
                            }
                        }).show();
                    } else if (spans[0].getURL().equals("privacy-policy")) {
                        TermsBottomSheet bottomSheet = new TermsBottomSheet(activity, true);
                        bottomSheet.setAgreeListener(new TermsBottomSheet.AgreeListener() {
                            @Override
                            public void onAgree() {
                            }

                            @Override
                            public void onDisagree() {
                            }
                        }).show();
                    } else {
                        appSession.openUrl(spans[0].getURL());
                    }
                    // A touch on a link is not consumed. A touch anywhere else returns true and is
                    // consumed.
                    return false;
                }

                return true;
            }
        };
    }

    /**
     * Compresses the bitmap in memory to JPEG at quality 50. It is posted as the multipart field
     * "image", with the filename <identity>.jpg, together with the session's username and token,
     * to verification/send/<identity>. The call is queued on OkHttp's thread, and UploadCallback
     * closes uploadDialog and reports the result.
     */
    private void uploadVerificationPhoto(Bitmap bitmap, String identity) {
        ProgressDialog uploadDialog = new ProgressDialog.ProgressDialogBuilder(activity)
                .setMessage(activity.getString(R.string.processing))
                .setCancelable(false)
                .build();
        // The dialog is shown before the network work starts and cannot be cancelled, so it stays
        // up until UploadCallback dismisses it.
        uploadDialog.show();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        byte[] byteArray = stream.toByteArray();
        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("image", identity + ".jpg", RequestBody.create(MediaType.parse("image/jpeg"), byteArray))
                .addFormDataPart("auth_username", appSession.getAuthUsername())
                .addFormDataPart("auth_token", appSession.getAuthToken())
                .build();
        Request request = new Request.Builder()
                .url(appSession.getUrl("verification/send/" + identity))
                .post(formBody)
                .build();
        new OkHttpClient().newCall(request).enqueue(new UploadCallback(this, uploadDialog));
    }

    /**
     * Registers the photo launchers by default.
     */
    public WebAppInterface(Activity activity) {
        this(activity, true);
    }

    /**
     * When regCallback is false, no launchers are registered and the photo methods do nothing.
     * registerForActivityResult throws IllegalStateException once the activity has started; the
     * catch leaves the launchers null instead of failing the constructor.
     */
    public WebAppInterface(Activity activity, boolean regCallback) {
        this.activity = activity;
        appSession = AppSession.getInstance(activity);
        messages = appSession.getPermissionHelper().getRationaleSource();

        // The crop screen shows guidelines and auto-zooms but does not allow rotation.
        cropOptions = new CropImageOptions();
        cropOptions.guidelines = CropImageView.Guidelines.ON;
        cropOptions.allowRotation = false;
        cropOptions.autoZoomEnabled = true;
        cropOptions.maxCropResultWidth = -1;
        cropOptions.maxCropResultHeight = -1;
        cropOptions.cropMenuCropButtonIcon = R.drawable.ic_check_white_24dp;
        cropOptions.showProgressBar = true;
        cropOptions.showCropOverlay = true;

        if (regCallback) {
            try {
                // A successful crop sends its bitmap to the preview dialog, and a successful crop
                // with no bitmap shows an error dialog. An unsuccessful result does nothing.
                cropLauncher = ((BaseActivity) activity).registerForActivityResult(new CropImageContract(), result -> {
                    if (result.isSuccessful()) {
                        Bitmap bitmap = result.getBitmap(activity);
                        if (bitmap != null) {
                            // Any photoType other than ktpType, including the initial 0, maps to
                            // "selfie".
                            showPreviewDialog(bitmap, photoType == ktpType ? "ktp" : "selfie");
                        } else {
                            ErrorDialogs.showErrorDialog(activity, "Terjadi kesalahan!", false);
                        }
                    }
                });
                // Runs when the system permission prompt returns. The result is ignored unless a
                // photo method set photoType first.
                permissionLauncher = ((BaseActivity) activity).registerForActivityResult(new RequestMultiplePermissions(), (map) -> {
                    if (photoType == ktpType || photoType == selfieType) {
                        if (Boolean.TRUE.equals(map.get(Manifest.permission.CAMERA))) {
                            // Below API 30, the storage grant is also required. Without it, the
                            // app settings screen opens directly instead of the crop.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                if (!Boolean.TRUE.equals(map.get(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                                    Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
                                    activity.startActivity(appSettingsIntent);
                                } else {
                                    if (cropLauncher != null) {
                                        cropLauncher.launch(new CropImageContractOptions(null, cropOptions));
                                    }
                                }
                            } else {
                                // From API 30 on, only the camera grant decides.
                                if (cropLauncher != null) {
                                    cropLauncher.launch(new CropImageContractOptions(null, cropOptions));
                                }
                            }
                        } else {
                            // Camera refused: if the denied message is not empty, it is shown as
                            // HTML with the same link handling as the rationale. The dialog also
                            // has a button that opens this app's settings page.
                            String message = messages.getDeniedMessage();
                            if (!message.isEmpty()) {
                                View custom = View.inflate(activity, R.layout.custom_alert_dialog_message, null);
                                TextView textView = custom.findViewById(R.id.message);
                                textView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(message));
                                textView.setOnTouchListener(createLinkTouchListener(textView));
                                new AlertBuilder(activity)
                                        .setCancelable(false)
                                        .setTitle(R.string.permission_request)
                                        .setView(custom)
                                        .setNeutralButton(R.string.cancel, (dialog, which) -> {
                                            // dismiss dialog
                                        })
                                        .setPositiveButton(R.string.open_permissions, (dialog, which) -> {
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                                            intent.setData(Uri.parse("package:" + activity.getPackageName()));
                                            // These flags open settings in a separate task that is
                                            // not kept in history once left and is not listed in
                                            // recents.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                            activity.startActivity(intent);
                                        }).show();
                            }
                        }
                    }
                });
            } catch (IllegalStateException e) {
                // cropLauncher may already be set if only the second registration threw. Clearing
                // both keeps the two launchers either both usable or both absent.
                cropLauncher = null;
                permissionLauncher = null;
            }
        }
    }

    /**
     * Returns this so the call can be chained after construction. The WebView set here is the one
     * that picks write into and that uploads reload.
     */
    public WebAppInterface setWebView(WebView webView) {
        this.webView = webView;
        return this;
    }

    /**
     * Each *Page method starts its activity with the numeric id in the extra "id".
     */
    @JavascriptInterface
    public void blogSinglePostPage(int postId) {
        Intent intent = new Intent(activity, BlogSinglePostActivity.class);
        intent.putExtra("id", postId);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void depositDetailsPage(int depositId) {
        Intent intent = new Intent(activity, DepositDetailsActivity.class);
        intent.putExtra("id", depositId);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void download(String url, String identity) {
        activity.runOnUiThread(() -> new DownloadTask(activity, url, identity).execute());
    }

    @JavascriptInterface
    public void editPin() {
        activity.runOnUiThread(() -> new EditPinDialog(activity).show());
    }

    @JavascriptInterface
    public void exitApp() {
        ExitActivity.exitApp(activity);
    }

    /**
     * Finishes the hosting activity itself, not just the page.
     */
    @JavascriptInterface
    public void finish() {
        activity.finish();
    }

    @JavascriptInterface
    public String getAppPackageName() {
        return activity.getPackageName();
    }

    /**
     * Fixed in code rather than read from the package info, as is getAppVersionName.
     */
    @JavascriptInterface
    public int getAppVersionCode() {
        return 260409;
    }

    @JavascriptInterface
    public String getAppVersionName() {
        return "26.04.09";
    }

    @JavascriptInterface
    @SuppressLint("ResourceType")
    public String getBackgroundColor() {
        // getString on a colour resource returns its #AARRGGBB text. substring(3) drops the '#'
        // and the alpha pair, so "#ff1a2b3c" becomes "#1a2b3c" for CSS.
        return "#" + activity.getResources().getString(R.color.colorBackground).substring(3);
    }

    @JavascriptInterface
    public void getContact(String targetInputId) {
        pickContact(targetInputId);
    }

    @JavascriptInterface
    public void getFavoriteContact(String targetInputId) {
        pickFavoriteContact(targetInputId);
    }

    @JavascriptInterface
    @SuppressLint("Range")
    public String getFavorites() {
        // Returns the voucher_id of every favorites row as a JSON array of ints, such as "[12,7]",
        // or "[]" for an empty table. The query sorts last_order ascending, and only rows that tie
        // are then sorted by id descending.
        JSONArray jsonArray = new JSONArray();
        AppDatabaseHelper dbh = new AppDatabaseHelper(activity);
        SQLiteDatabase db = dbh.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from favorites order by last_order, id desc", null);
        // The loop is driven by the row count, so on an empty cursor the body never runs even
        // though moveToFirst fails.
        int count = cursor.getCount();
        cursor.moveToFirst();
        for (int i = 0; i < count; i++) {
            jsonArray.put(cursor.getInt(cursor.getColumnIndex("voucher_id")));
            cursor.moveToNext();
        }
        // The cursor and the database are both closed before returning, because each call opens
        // its own helper.
        cursor.close();
        db.close();
        return jsonArray.toString();
    }

    @JavascriptInterface
    public String getLatitude() {
        // Reads the value setLatLong stored. An empty string means nothing has been stored yet.
        return AppSession.getInstance(activity)
                .getPreferences()
                .getString("latitude", "");
    }

    @JavascriptInterface
    public String getLongitude() {
        // Same as getLatitude, for the "longitude" key.
        return AppSession.getInstance(activity)
                .getPreferences()
                .getString("longitude", "");
    }

    @JavascriptInterface
    @SuppressLint("ResourceType")
    public String getPrimaryColor() {
        // Same conversion as getBackgroundColor, applied to colorPrimary.
        return "#" + activity.getResources().getString(R.color.colorPrimary).substring(3);
    }

    @JavascriptInterface
    public void hideLoadingBar() {
        // Dismisses the dialog only if it is still showing, then drops the reference so a later
        // hide does nothing.
        activity.runOnUiThread(() -> {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        });
    }

    @JavascriptInterface
    public boolean isDarkMode() {
        return AppSession.getInstance(activity).isDarkModeEnabled();
    }

    @JavascriptInterface
    public void loginPage() {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void logout() {
        LogoutHelper.logout(activity);
    }

    @JavascriptInterface
    public void openURL(String url) {
        appSession.openUrl(appSession.resolveUrl(url));
    }

    @JavascriptInterface
    public void orderPage(String productId) {
        // Each orderPage overload starts from the session's order intent and adds only the extras
        // it was given.
        Intent intent = AppSession.getInstance(activity).getOrderIntent();
        intent.putExtra("product_id", productId);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void pickContact(String targetInputId) {
        // Stored before the picker opens, because the picker's callback runs later and reads this
        // field rather than the parameter.
        this.targetInputId = targetInputId;
        activity.runOnUiThread(() -> {
            ((AbstractContactPicker) activity).startPicking((number, name, photo) -> {
                if (this.targetInputId != null && webView != null) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("(function(){");
                    // Builds a self-invoking script that sets the element's value and fires a
                    // change event so the page's listeners react. JSONObject.quote turns the id
                    // and the number into quoted, escaped string literals, so quotes inside them
                    // cannot end the literal. If no element has that id, the script fails inside
                    // the page and no error reaches Java.
                    builder.append("var e = document.getElementById(").append(JSONObject.quote(this.targetInputId)).append("); ");
                    builder.append("e.value = ").append(JSONObject.quote(String.valueOf(number))).append(";");
                    builder.append("e.dispatchEvent(new Event('change'));");
                    builder.append("})()");
                    webView.evaluateJavascript(builder.toString(), null);
                }
            });
        });
    }

    @JavascriptInterface
    public void pickFavoriteContact(String targetInputId) {

    }

    @JavascriptInterface
    public void productDetailsPage(int productId) {
        Intent intent = new Intent(activity, ProductDetailsActivity.class);
        intent.putExtra("id", productId);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void setLatLong(String latitude, String longitude) {
        AppSession.getInstance(activity)
                .getPreferences()
                .edit()
                .putString("latitude", latitude)
                .putString("longitude", longitude)
                .apply();
    }

    @JavascriptInterface
    public void shareBase64Image(String base64img) {
        // The whole base64 string travels in the extra "base64img". The explicit class picks
        // ShareActivity, not the text/plain type.
        Intent shareIntent = new Intent(activity, ShareActivity.class);
        shareIntent.putExtra("base64img", base64img);
        shareIntent.setType("text/plain");
        activity.startActivity(shareIntent);
    }

    @JavascriptInterface
    public void showAlert(String alertTitle, String message) {
        // The alert cannot be cancelled, so only its close button dismisses it.
        activity.runOnUiThread(() -> {
            new AlertBuilder(activity)
                    .setTitle(alertTitle)
                    .setCancelable(false)
                    .setMessage(message)
                    .setPositiveButton(R.string.close, (dialog, which) -> {
                        // close alert
                    }).show();
        });
    }

    @JavascriptInterface
    public void showBase64ImageDialog(String base64img) {
        showImageBase64Dialog(base64img);
    }

    @JavascriptInterface
    public void showBottomSheetDialog(String title, String url) {
        activity.runOnUiThread(() -> {
            // Delegates with isCancelable set to true, so the close button dismisses the sheet
            // instead of exiting the app.
            showBottomSheetDialog(title, url, true);
        });
    }

    @JavascriptInterface
    public void showCalendar(String targetInputId) {
        // Saved before the dialog opens; the date listener reads the field when a date is picked.
        this.targetInputId = targetInputId;
        activity.runOnUiThread(() -> {
            final CalendarView calendarView = new CalendarView(activity);
            final Dialog dialog = new AlertBuilder(activity)
                    .setView(calendarView)
                    .create();
            // The date listener is attached in onShow. Each pick writes the value into the page
            // and closes the dialog, so one dialog yields at most one date.
            dialog.setOnShowListener(dialogInterface -> {
                calendarView.setOnDateChangeListener((view, year, month, dayOfMonth) -> {
                    // Builds day-month-year with zero padding, and CalendarView months count from
                    // 0. For example, a dayOfMonth of 5 and a month of 2 give "05-03-" followed by
                    // the unpadded year.
                    String sDay = String.valueOf(dayOfMonth);
                    String sMonth = String.valueOf(month + 1);
                    String sYear = String.valueOf(year);
                    StringBuilder builder = new StringBuilder();
                    builder.append(sDay.length() == 1 ? ("0" + sDay) : sDay);
                    builder.append("-");
                    builder.append(sMonth.length() == 1 ? ("0" + sMonth) : sMonth);
                    builder.append("-");
                    builder.append(sYear);
                    String result = builder.toString();
                    // Same script shape as pickContact: set the value, then fire a change event.
                    if (webView != null) {
                        builder = new StringBuilder();
                        builder.append("(function(){");
                        builder.append("var e = document.getElementById(").append(JSONObject.quote(this.targetInputId)).append("); ");
                        builder.append("e.value = ").append(JSONObject.quote(result)).append(";");
                        builder.append("e.dispatchEvent(new Event('change'));");
                        builder.append("})()");
                        webView.evaluateJavascript(builder.toString(), null);
                    }
                    dialogInterface.dismiss();
                });
            });
            dialog.show();
        });
    }

    @JavascriptInterface
    public void showImageBase64Dialog(String base64img) {
        // Decodes the base64 text with default flags and has Glide load the bytes asynchronously
        // into ImageLoadTarget. The dialog opens at once, and the image appears in it when Glide
        // delivers. Using the application context ties the load to the app's lifetime rather than
        // this activity's.
        activity.runOnUiThread(() -> {
            SubsamplingScaleImageView imageView = new SubsamplingScaleImageView(activity);
            imageView.setZoomEnabled(true);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            byte[] decodedBytes = Base64.decode(base64img, Base64.DEFAULT);
            Glide.with(activity.getApplicationContext())
                    .load(decodedBytes)
                    .into(new ImageLoadTarget(this, imageView));
            new AlertBuilder(activity)
                    .setView(imageView)
                    .setCancelable(false)
                    .setPositiveButton(R.string.close, (dialog, which) -> {
                    })
                    .show();
        });
    }

    @JavascriptInterface
    public void showLoadingBar(String message) {
        activity.runOnUiThread(() -> {
            // A second call replaces the dialog; the first goes too, or nothing could close it.
            if (loadingDialog != null) loadingDialog.dismiss();
            // The dialog cannot be cancelled, so only hideLoadingBar or a later showLoadingBar
            // closes it.
            loadingDialog = new ProgressDialog.ProgressDialogBuilder(activity)
                    .setMessage(message)
                    .setCancelable(false)
                    .build();
            loadingDialog.show();
        });
    }

    @JavascriptInterface
    public void showToast(String type, String message) {
        // Maps type to a ToastHelper style. Any type other than the four names gets the DEFAULT
        // style.
        switch (type) {
            case "success":
                ToastHelper.makeToast(activity, message, Toast.LENGTH_SHORT, ToastHelper.SUCCESS).show();
                break;
            case "info":
                ToastHelper.makeToast(activity, message, Toast.LENGTH_SHORT, ToastHelper.INFO).show();
                break;
            case "error":
                ToastHelper.makeToast(activity, message, Toast.LENGTH_SHORT, ToastHelper.ERROR).show();
                break;
            case "warning":
                ToastHelper.makeToast(activity, message, Toast.LENGTH_SHORT, ToastHelper.WARNING).show();
                break;
            default:
                ToastHelper.makeToast(activity, message, Toast.LENGTH_SHORT, ToastHelper.DEFAULT).show();
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @JavascriptInterface
    public void takePhotoKTP() {
        // Set before takePhoto because the permission and crop callbacks read photoType later to
        // choose between "ktp" and "selfie".
        photoType = ktpType;
        takePhoto();
    }

    /** Both photos start alike: the crop when the permissions are held, else the rationale first. */
    @SuppressLint("ClickableViewAccessibility")
    private void takePhoto() {
        activity.runOnUiThread(() -> {
            if (appSession.hasPermissions(permissions)) {
                if (cropLauncher != null) {
                    cropLauncher.launch(new CropImageContractOptions(null, cropOptions));
                }
            } else if (permissionLauncher != null) {
                String message = messages.getRationaleMessage();
                View custom = View.inflate(activity, R.layout.custom_alert_dialog_message, null);
                TextView textView = custom.findViewById(R.id.message);
                textView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(message));
                textView.setOnTouchListener(createLinkTouchListener(textView));
                new AlertBuilder(activity)
                        .setCancelable(false)
                        .setTitle(R.string.permission_request)
                        .setView(custom)
                        .setNeutralButton(R.string.cancel, (dialog, which) -> {
                            // dismiss dialog
                        })
                        .setPositiveButton(R.string.next, (dialog, which) -> {
                            // The system result arrives in the permission callback registered in
                            // the constructor, which starts the crop or reports the refusal.
                            permissionLauncher.launch(permissions);
                        }).show();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @JavascriptInterface
    public void takePhotoSelfie() {
        // Same flow as takePhotoKTP; this photoType sends the result down the "selfie" preview and
        // upload path.
        photoType = selfieType;
        takePhoto();
    }

    @JavascriptInterface
    public void transactionDetailsPage(int transactionId) {
        Intent intent = new Intent(activity, TransactionDetailsActivity.class);
        intent.putExtra("id", transactionId);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void showAlert(String title, String message, String color) {
        activity.runOnUiThread(() -> {
            // Reuses the dialog_error layout with its footer and button hidden, so only the
            // AlertBuilder close button remains. color picks the header colour and icon, and
            // "info" or any unknown value gets the info style.
            View content = View.inflate(activity, R.layout.dialog_error, null);
            RelativeLayout header = content.findViewById(R.id.header);
            TextView textView = content.findViewById(R.id.title);
            textView.setText(title);
            View footer = content.findViewById(R.id.footer);
            footer.setVisibility(View.GONE);
            ImageView icon = content.findViewById(R.id.icon);
            switch (color) {
                case "success":
                    header.setBackgroundColor(activity.getResources().getColor(R.color.success));
                    icon.setImageResource(R.drawable.ic_check_black_24dp);
                    break;
                case "error":
                    header.setBackgroundColor(activity.getResources().getColor(R.color.danger));
                    icon.setImageResource(R.drawable.ic_close_black_24dp);
                    break;
                case "warning":
                    header.setBackgroundColor(activity.getResources().getColor(R.color.warning));
                    icon.setImageResource(R.drawable.ic_warning_black_24dp);
                    break;
                case "info":
                default:
                    header.setBackgroundColor(activity.getResources().getColor(R.color.info));
                    icon.setImageResource(R.drawable.ic_info_outline_black_24dp);
                    break;
            }
            TextView messageView = content.findViewById(R.id.message);
            messageView.setText(message);
            View button = content.findViewById(R.id.button);
            button.setVisibility(View.GONE);
            new AlertBuilder(activity)
                    .setView(content)
                    .setCancelable(false)
                    .setPositiveButton(R.string.close, (dialog, which) -> {
                        // close alert
                    }).show();
        });
    }

    @JavascriptInterface
    public void showBottomSheetDialog(String title, String url, boolean isCancelable) {
        // Loads url into the sheet's own WebView. That local variable shadows the field, so picks
        // and upload reloads still target the page set with setWebView. WebAppViewClient keeps the
        // sheet's WebView from following clicked links.
        activity.runOnUiThread(() -> {
            View sheet = View.inflate(activity, R.layout.webapp_bottomsheetdialog, null);
            ImageButton imageButton = sheet.findViewById(R.id.close);
            TextView textView = sheet.findViewById(R.id.title);
            textView.setText(title);
            WebView webView = sheet.findViewById(R.id.webView);
            webView.setWebViewClient(new WebAppViewClient(this));
            appSession.loadContent(activity, webView, url, this);
            BottomSheetDialog dialog = new BottomSheetDialog(activity);
            dialog.setCancelable(isCancelable);
            dialog.setContentView(sheet);
            dialog.setOnShowListener(dialogInterface -> {
                BottomSheetDialog bsd = (BottomSheetDialog) dialogInterface;
                // design_bottom_sheet is the Material sheet container. Its peek height is set to
                // the inflated sheet's height when the dialog shows.
                FrameLayout bottomSheet = bsd.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior.from(bottomSheet).setPeekHeight(sheet.getHeight());
                }
                imageButton.setOnClickListener(v -> {
                    // With cancelling off, back and outside taps do nothing, so here the close
                    // button exits the app through ExitActivity instead of dismissing the sheet.
                    if (isCancelable) {
                        bsd.dismiss();
                    } else {
                        ExitActivity.exitApp(activity);
                    }
                });
            });
            dialog.show();
        });
    }

    @JavascriptInterface
    public void orderPage(String productId, int providerId) {
        Intent intent = AppSession.getInstance(activity).getOrderIntent();
        intent.putExtra("product_id", productId);
        intent.putExtra("provider_id", providerId);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void orderPage(String productId, int providerId, String phone) {
        Intent intent = AppSession.getInstance(activity).getOrderIntent();
        intent.putExtra("product_id", productId);
        intent.putExtra("provider_id", providerId);
        intent.putExtra("phone", phone);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void orderPage(String productId, int providerId, String phone, String player) {
        Intent intent = AppSession.getInstance(activity).getOrderIntent();
        intent.putExtra("product_id", productId);
        intent.putExtra("provider_id", providerId);
        intent.putExtra("phone", phone);
        // The player value is sent under the key "customer_id".
        intent.putExtra("customer_id", player);
        activity.startActivity(intent);
    }
}
