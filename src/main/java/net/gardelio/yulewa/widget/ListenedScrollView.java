/*
 * A ScrollView that reports its vertical offset to one optional listener each time the scroll
 * position changes.
 */
package net.gardelio.yulewa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可监听滑动位置的ScrollView
 */
public class ListenedScrollView extends ScrollView {

    private OnScrollListener mOnScrollListener;

    public ListenedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the new vertical offset is passed on; the horizontal and old values are dropped. A
        // later setOnScrollListener call replaces the earlier listener.
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(this, t);
        }
    }

    public interface OnScrollListener {
        void onScroll(View scrollView, int scrollY);
    }
}
