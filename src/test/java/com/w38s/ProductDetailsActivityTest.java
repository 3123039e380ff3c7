/*
 * Exercises the product details screen against the test server after a demo start. One helper
 * opens the screen for a voucher id, and another counts that voucher's rows in the local favorites
 * table, so the favourite toggle is checked in SQLite itself. The tests cover the bound fields and
 * the toolbar actions, the ways the screen closes, and the reviews and sales sheets that page on
 * scroll. A last test covers a page request that fails while the server is down and is asked again
 * once it is back.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.okegaspaymentgo.app.R;

import java.net.URI;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.core.AppTestCase;
import app.webview.AppDatabaseHelper;
import server.AppServer;

public class ProductDetailsActivityTest extends AppTestCase {

    private ProductDetailsActivity open(int voucherId) {
        // The voucher is chosen only by the int "id" extra; a launch without it is the closing
        // case in missingProductOrRefusalCloses.
        return launch(ProductDetailsActivity.class, new Intent(app, ProductDetailsActivity.class).putExtra("id", voucherId));
    }

    private long favourites(int voucherId) {
        // Reads the table directly through a new helper on the app's database instead of asking
        // the screen, with the id joined into the where clause as text.
        return DatabaseUtils.queryNumEntries(new AppDatabaseHelper(app).getReadableDatabase(), "favorites", "voucher_id=" + voucherId, null);
    }

    @Test
    public void productDetails() throws Exception {
        startAsDemo();
        ProductDetailsActivity activity = open(151);
        // The review count getting text is taken as the sign that the details reply has been
        // applied before the other fields are read.
        waitFor(() -> text(activity.findViewById(R.id.review)).length() > 0);
        assertEquals("Kaos Polos Hitam", text(activity.findViewById(R.id.voucher)));
        assertEquals("250 gr", text(activity.findViewById(R.id.weight)));
        assertEquals("1", text(activity.findViewById(R.id.review)));
        assertEquals("0", text(activity.findViewById(R.id.sold)));
        assertTrue(text(activity.findViewById(R.id.shippingAddress)).contains("Jakarta Selatan"));
        assertEquals(View.VISIBLE, activity.carouselView.getVisibility());
        // The fetched description is kept in preferences; the check only needs the voucher id to
        // appear somewhere in that stored string.
        assertTrue(session.getPreferences().getString("voucher_descriptions", "").contains("151"));

        // Each click toggles the favourite: the first inserts one row and the second removes it,
        // so the count goes 1 then 0.
        activity.findViewById(R.id.buttonFavorite).performClick();
        assertEquals(1, favourites(151));
        activity.findViewById(R.id.buttonFavorite).performClick();
        assertEquals(0, favourites(151));

        ((View) activity.findViewById(R.id.labelProviderName).getParent()).performClick();
        Intent list = started(OrderActivity.class);
        assertEquals("merchandise", list.getStringExtra("product_id"));
        assertEquals(6, list.getIntExtra("provider_id", 0));

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertEquals(app.getString(R.string.hide_images), menu.getItem(0).getTitle().toString());
        // Choosing the first toolbar item turns image display off in the session, starts the
        // screen again for voucher 151, and finishes this one.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        assertFalse(session.areImagesShown());
        assertEquals(151, nextStarted().getIntExtra("id", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingProductOrRefusalCloses() throws Exception {
        startAsDemo();
        // Without an id extra the screen is already finishing when launch returns, so no waitFor
        // is needed.
        assertTrue(launch(ProductDetailsActivity.class, new Intent(app, ProductDetailsActivity.class)).isFinishing());
        ProductDetailsActivity missing = open(999);
        waitFor(missing::isFinishing);
        assertEquals("Produk tidak ditemukan", ShadowToast.getTextOfLatestToast());
        // Replacing the token makes the server refuse; its message is shown as a toast and the
        // screen closes.
        session.setAuthToken("expired");
        ProductDetailsActivity refused = open(101);
        waitFor(refused::isFinishing);
        assertEquals("Token tidak benar, silakan login kembali.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reviewsAndTransactionsSheets() throws Exception {
        startAsDemo();
        // One sale of the voucher, read once by the buyer so it is done.
        order("101", "081234567890", "", "");
        post("get", "requests[transaction_details][id]", "1");

        ProductDetailsActivity activity = open(101);
        // totalSold and totalReviews are polled because the counts arrive with the asynchronous
        // reply.
        waitFor(() -> activity.totalSold == 1);
        activity.findViewById(R.id.layoutReview).performClick();
        RecyclerView reviews = inDialog(R.id.recyclerView);
        // Ten reviews come first, and scrolling the details scroll view to the bottom asks for the
        // next page, which holds the eleventh.
        waitFor(() -> reviews.getAdapter().getItemCount() == 10);
        scrollToBottom(activity.scrollView);
        waitFor(() -> reviews.getAdapter().getItemCount() == 11);
        inDialog(R.id.close).performClick();

        activity.findViewById(R.id.layoutSold).performClick();
        RecyclerView sales = inDialog(R.id.recyclerView);
        waitFor(() -> sales.getAdapter().getItemCount() == 1);
        // The buyer's phone is masked so that only the first four and last two digits stay:
        // 081234567890 becomes 0812****90.
        assertEquals("0812****90", text(row(sales, 0).findViewById(R.id.phone)));
    }

    @Test
    public void failedPageIsAskedAgain() throws Exception {
        startAsDemo();
        ProductDetailsActivity activity = open(101);
        waitFor(() -> activity.totalReviews == 11);
        activity.findViewById(R.id.layoutReview).performClick();
        RecyclerView reviews = inDialog(R.id.recyclerView);
        waitFor(() -> reviews.getAdapter().getItemCount() == 10);
        int port = URI.create(server.baseUrl()).getPort();
        // The port is noted before stopping, so the server restarted on it below still matches the
        // app's base URL while the next page request fails.
        server.stop();
        scrollToBottom(activity.scrollView);
        // The loading flag dropping back to false shows that the failed request has ended and the
        // screen can ask again.
        waitFor(() -> !activity.loading);
        // A restarted server has forgotten the session.
        server = AppServer.start(port);
        loginAs("demo", "demo123");
        // A second scroll must request the same page, so the count reaching 11 shows that the
        // failed page was not skipped.
        scrollToBottom(activity.scrollView);
        waitFor(() -> reviews.getAdapter().getItemCount() == 11);
    }
}
