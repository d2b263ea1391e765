/*
 * While the list scrolls, draws a copy of the nearest section header over the top of the rows once
 * the real header has moved past the top, and lets the next header push that copy up. Sections
 * come from an adapter implementing PinnedSectionListAdapter, also when it sits inside a
 * WrapperListAdapter. Any other adapter gets plain ListView drawing.
 */
package net.gardelio.yulewa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * 滑动时当前栏目头固定在顶部的ListView
 */
public class PinnedSectionListView extends ListView {

    /**
     * Header view that is kept and passed back to getView as convertView, so the adapter can reuse
     * it on every frame.
     */
    private View mPinned;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        ListAdapter inner = adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
        if (getChildCount() == 0 || !(inner instanceof PinnedSectionListAdapter)) {
            return;
        }
        PinnedSectionListAdapter pinnedAdapter = (PinnedSectionListAdapter) inner;
        int first = getFirstVisiblePosition();
        int section = first;
        // Walks back from the first visible row to the nearest row whose view type is pinned.
        while (section >= 0 && !pinnedAdapter.isItemViewTypePinned(adapter.getItemViewType(section))) {
            section--;
        }
        // Nothing is pinned above the first section, nor while the first visible row is itself a
        // header that is still fully below the top padding.
        if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
            return;
        }
        mPinned = adapter.getView(section, mPinned, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Measured at the content width and at its own natural height. The view is never attached
        // to the list, so measure, layout and draw are all done by hand here.
        mPinned.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mPinned.layout(0, 0, width, mPinned.getMeasuredHeight());
        // 下一个栏目头把固定的栏目头顶上去
        int offset = 0;
        // Only rows reaching into the pinned header's area are checked. For example, with a header
        // height of 40 and the next header's top at 30 relative to the padding, the offset is -10,
        // so the pinned copy slides 10px up.
        for (int i = 1; i < getChildCount() && getChildAt(i).getTop() < getPaddingTop() + mPinned.getHeight(); i++) {
            if (pinnedAdapter.isItemViewTypePinned(adapter.getItemViewType(first + i))) {
                offset = getChildAt(i).getTop() - getPaddingTop() - mPinned.getHeight();
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        mPinned.draw(canvas);
        canvas.restore();
    }

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }
}
