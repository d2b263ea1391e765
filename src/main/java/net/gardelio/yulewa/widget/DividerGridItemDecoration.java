/*
 * Spaces and paints grid dividers in a RecyclerView, skipping the first headerCount adapter
 * positions. getItemOffsets reserves a gap to the right of each item except in the last column,
 * and a gap below every item. onDraw fills those reserved gaps with the paint colour.
 */
package net.gardelio.yulewa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格列表分割线，跳过列表头
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final int mHeaderCount;
    private final int mWidth;
    private final int mSpanCount;
    private final Paint mPaint = new Paint();

    /**
     * @param headerCount 列表头数量
     * @param width       分割线宽度(px)
     * @param spanCount   列数
     */
    public DividerGridItemDecoration(Context context, int headerCount, int width, int spanCount, int color) {
        mHeaderCount = headerCount;
        mWidth = width;
        mSpanCount = spanCount;
        mPaint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Headers give a negative index, and so does NO_POSITION (-1) for items no longer in the
        // adapter. Neither gets a gap.
        int index = parent.getChildAdapterPosition(view) - mHeaderCount;
        if (index < 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        // index % spanCount is taken as the column. For example, with 3 columns and 1 header,
        // position 4 → index 3 → column 0 with a right gap, and position 3 → index 2 → last column
        // with none.
        outRect.set(0, 0, index % mSpanCount < mSpanCount - 1 ? mWidth : 0, mWidth);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) < mHeaderCount) {
                continue;
            }
            // Decorated edges include the offsets, so the strips cover exactly the gaps. In the
            // last column, right equals child.getRight(), which gives a zero-width right strip.
            int right = lm.getDecoratedRight(child);
            int bottom = lm.getDecoratedBottom(child);
            c.drawRect(child.getRight(), child.getTop(), right, bottom, mPaint);
            c.drawRect(child.getLeft(), child.getBottom(), right, bottom, mPaint);
        }
    }
}
