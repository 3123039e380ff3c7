/*
 * Checks that a Base64 image given to the web page bridge is saved through MediaStore and then
 * shared. A bridge call from a transactions screen starts the share screen, and the test points
 * the expected MediaStore row at a temp file before launching it. The storage permission is then
 * refused, and the share must still go out as an ACTION_SEND chooser carrying that row's URI while
 * the share screen finishes.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

import app.core.AppTestCase;
import app.webview.WebAppInterface;

public class ShareActivityTest extends AppTestCase {
    /** A 1x1 PNG, Base64. */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    @Test
    public void shareBase64Image() throws Exception {
        loginAs("demo", "demo123");
        TransactionsActivity page = launch(TransactionsActivity.class, new Intent(app, TransactionsActivity.class));
        new WebAppInterface(page, false).shareBase64Image(PNG);
        Intent intent = nextStarted();
        File png = File.createTempFile("share", ".png");
        png.deleteOnExit();
        // The image is expected at row 1 of the external images table, and registering an output
        // stream for that URI makes the save write into the temp file.
        Uri uri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        shadowOf(app.getContentResolver()).registerOutputStream(uri, new FileOutputStream(png));

        ShareActivity share = launch(ShareActivity.class, intent);
        // From Android 10 on the storage permission is refused at once (the manifest asks for it up to 9 only),
        // and the image is shared all the same.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(share).getLastRequestedPermission().requestedPermissions[0]);
        // The refusal is delivered straight to the screen's permission callback rather than
        // through the system dialog.
        share.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});

        // The started intent is a chooser whose EXTRA_INTENT holds the actual send intent.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.isFinishing());
        // A non-empty temp file shows that the decoded image bytes were written through the
        // content resolver.
        assertTrue(png.length() > 0);
    }
}
