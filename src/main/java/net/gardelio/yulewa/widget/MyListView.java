/*
 * Makes a ListView as tall as all its rows together, so a surrounding scroll view scrolls it
 * instead of the list scrolling itself.
 */
package net.gardelio.yulewa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 显示全部条目的ListView，用于嵌套在ScrollView中
 */
public class MyListView extends ListView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is replaced by AT_MOST with a size far larger than any screen, so ListView
        // adds up every row's height instead of using the parent's limit. The size still fits in
        // MeasureSpec's size bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
