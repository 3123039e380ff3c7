/*
 * Drives the order screen against the demo session. One test opens a product list for a known
 * product and provider, checks its rows, and checks that tapping a row hands the chosen product,
 * phone and customer id to the details screen. The other test opens an unknown product id and
 * expects the screen to close with the error toast.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.okegaspaymentgo.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.core.AppTestCase;
import models.ProductModel;

public class OrderActivityTest extends AppTestCase {

    @Test
    public void productList() throws Exception {
        startAsDemo();
        OrderActivity activity = launch(OrderActivity.class, session.getOrderIntent().putExtra("product_id", "pulsa")
                .putExtra("provider_id", 2).putExtra("phone", "081712345678").putExtra("customer_id", "C1"));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Provider 2 of the pulsa product gives two rows, and the second row (index 1) is the one
        // tapped below.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("XL 25.000", text(row(list, 1).findViewById(R.id.name)));
        row(list, 1).performClick();
        Intent details = started(ProductDetailsActivity.class);
        // The tapped row's model travels as a Serializable extra, so its voucher id can be read
        // back from the started intent.
        assertEquals(112, ((ProductModel) details.getSerializableExtra("productModel")).getVoucherId());
        assertEquals("081712345678", details.getStringExtra("phoneNumber"));
        assertEquals("C1", details.getStringExtra("customerId"));
    }

    @Test
    public void unknownProductCloses() throws Exception {
        startAsDemo();
        OrderActivity activity = launch(OrderActivity.class, session.getOrderIntent().putExtra("product_id", "game"));
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }
}
