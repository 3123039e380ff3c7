/*
 * Stands in for the carousel library's CarouselView (not served here), written from the way
 * ProductDetailsCallback drives it: setSize pages, each inflated from setResource and filled by
 * the CarouselViewListener, shown side by side in a horizontal RecyclerView one page wide, with
 * a dot indicator at the bottom. render() applies the settings. Looping lets the pages wrap
 * around both ways, auto play moves to the next page every few seconds, CarouselOffset.CENTER
 * snaps a page to the middle after each swipe.
 */
package com.w38s.carouselview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import carousel.CarouselOffset;
import carousel.IndicatorAnimation;

public class CarouselView extends FrameLayout {
    /** Rounds of pages a looping carousel offers on each side of its start. */
    private static final int LOOP_ROUNDS = 500;
    private static final long AUTO_PLAY_DELAY = 3000;

    private final RecyclerView pager;
    private final LinearLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final Indicator indicator;
    private int size, resource;
    private boolean autoPlay, looping;
    private CarouselOffset offset;
    private CarouselViewListener listener;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            int next = layoutManager.findFirstVisibleItemPosition() + 1;
            RecyclerView.Adapter adapter = pager.getAdapter();
            if (adapter != null && adapter.getItemCount() > 0) {
                pager.smoothScrollToPosition(next % adapter.getItemCount());
            }
            postDelayed(this, AUTO_PLAY_DELAY);
        }
    };

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                indicator.invalidate();
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new Indicator(context);
        float density = getResources().getDisplayMetrics().density;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(24 * density),
                Gravity.BOTTOM);
        addView(indicator, params);
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setIndicatorAnimationType(IndicatorAnimation animation) {
        indicator.animation = animation;
    }

    public void setCarouselOffset(CarouselOffset offset) {
        this.offset = offset;
    }

    public void setCarouselViewListener(CarouselViewListener listener) {
        this.listener = listener;
    }

    public void render() {
        pager.setAdapter(new PageAdapter());
        snapHelper.attachToRecyclerView(offset == CarouselOffset.CENTER ? pager : null);
        // A looping carousel starts in the middle of its repeated rounds, on page 0
        if (isLooping()) {
            layoutManager.scrollToPosition(LOOP_ROUNDS * size);
        }
        removeCallbacks(nextPage);
        if (autoPlay && size > 1) {
            postDelayed(nextPage, AUTO_PLAY_DELAY);
        }
        indicator.invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    private boolean isLooping() {
        return looping && size > 1;
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View page = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
            page.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            return new RecyclerView.ViewHolder(page) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (listener != null) {
                listener.onBindView(holder.itemView, position % size);
            }
        }

        @Override
        public int getItemCount() {
            return isLooping() ? size * LOOP_ROUNDS * 2 : size;
        }
    }

    /** One dot per page; the current page is marked by a bar that moves to the next dot. */
    private class Indicator extends View {
        IndicatorAnimation animation;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final float radius, gap;

        Indicator(Context context) {
            super(context);
            float density = getResources().getDisplayMetrics().density;
            radius = 3 * density;
            gap = 12 * density;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (size < 2) return;
            float start = (getWidth() - (size - 1) * gap) / 2f;
            float cy = getHeight() / 2f;
            paint.setColor(Color.LTGRAY);
            for (int i = 0; i < size; i++) {
                canvas.drawCircle(start + i * gap, cy, radius, paint);
            }
            // Scroll progress: the first visible page and how far it has moved out
            int first = layoutManager.findFirstVisibleItemPosition();
            View firstView = layoutManager.findViewByPosition(first);
            if (first == RecyclerView.NO_POSITION || firstView == null) return;
            float progress = firstView.getWidth() == 0 ? 0 : -firstView.getLeft() / (float) firstView.getWidth();
            int page = first % size;
            float from = start + page * gap;
            // The bar does not stretch across the row when the last page wraps to the first
            float to = page + 1 < size ? from + gap : from;
            float left = progress < 0.5f ? from : from + (to - from) * (progress - 0.5f) * 2;
            float right = progress < 0.5f ? from + (to - from) * progress * 2 : to;
            float half = animation == IndicatorAnimation.THIN_WORM ? radius / 2 : radius;
            paint.setColor(Color.DKGRAY);
            canvas.drawRoundRect(left - radius, cy - half, right + radius, cy + half, half, half, paint);
        }
    }
}
