/*
 * Cycles through its child views, showing one and hiding the rest every three seconds. A
 * self-reposting runnable on the view's handler drives the cycle.
 */
package net.gardelio.yulewa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 轮播图：子View依次轮流显示
 */
public class BannerView extends FrameLayout {

    private static final long INTERVAL = 3000;
    private int mCurrent;

    /**
     * Reposts itself after each step, so the cycle runs until stopScroll. For example, with 3
     * children and mCurrent 2, it shows (2+1)%3 = 0.
     */
    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            if (getChildCount() > 0) {
                show((mCurrent + 1) % getChildCount());
            }
            postDelayed(this, INTERVAL);
        }
    };

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startScroll() {
        // Removing the pending step first keeps repeated calls from running two cycles at once.
        stopScroll();
        if (getChildCount() > 0) {
            // The modulo keeps a stale index in range if children were removed.
            show(mCurrent % getChildCount());
        }
        postDelayed(mNext, INTERVAL);
    }

    public void stopScroll() {
        removeCallbacks(mNext);
    }

    private void show(int index) {
        mCurrent = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == index ? VISIBLE : INVISIBLE);
        }
    }
}
