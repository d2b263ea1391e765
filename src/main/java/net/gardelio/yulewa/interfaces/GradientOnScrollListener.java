package net.gardelio.yulewa.interfaces;

import android.view.View;

import java.util.ArrayList;

import net.gardelio.yulewa.widget.ListenedScrollView;

/**
 * ScrollView滑动事件监听器，用来实现当页面滑动的时候，指定的View慢慢淡出
 * 目前只支持 setAlpha 属性
 * @文件名 GradientOnScrollListener
 */
public class GradientOnScrollListener implements ListenedScrollView.OnScrollListener {

    private final float mStartPosition;
    private final float mEndPosition;
    private ArrayList<View> mViews;

    /**
     * 构造函数初始化状态栏消失位置
     * @param startPosition 开始消失Y坐标
     * @param endPosition 完全消失Y坐标
     */
    public GradientOnScrollListener(float startPosition, float endPosition) {

        mStartPosition = startPosition;
        mEndPosition = endPosition;
        mViews = new ArrayList<>();
    }

    /**
     * 滑动监听的核心方法，页面滑动的时候会调用该方法，根据页面滑动的Y轴位置去动态调整View的属性达到动画效果
     *        该方法目前只支持改 alpha 属性
     * @param scrollY 页面滑动的Y轴坐标
     */
    @Override
    public void onScroll(View scrollView, int scrollY) {
		
        // A position outside the range counts as its nearer end, so alpha reaches 1 or 0 there.
        scrollY = (int) Math.max(mStartPosition, Math.min(mEndPosition, scrollY));
        //超过状态栏消失起始位置
        if (scrollY >= mStartPosition && scrollY <= mEndPosition) {
            // Scaled across the range. With start 100 and end 400, scrollY 100 gives 1 and
            // scrollY 250 gives 0.5.
            float alpha = 1 - (scrollY - mStartPosition) / (mEndPosition - mStartPosition);

            //如果没有提供需要变换的view那就直接变换ScrollView
            if (mViews.isEmpty()) {
                scrollView.setAlpha(alpha);
            }
            for (View view : mViews) {
                if (null != view)
                    view.setAlpha(alpha);
            }
        }
    }

    /**
     * Null views may be added and are skipped when alpha is set.
     */
    public void add(View glassBg) {
        if (null != mViews) {
            mViews.add(glassBg);
        }
    }

}
