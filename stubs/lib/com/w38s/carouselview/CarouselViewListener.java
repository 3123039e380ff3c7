/*
 * Stands in for the carousel library's page binder (not served here): fills the page view that
 * CarouselView inflated from its resource for the given page.
 */
package com.w38s.carouselview;

import android.view.View;

public interface CarouselViewListener {
    void onBindView(View view, int position);
}
