/*
 * Builds a horizontally scrolling strip with one equal-width, single-line title tab per ViewPager
 * page, and tapping a tab makes that page current. setViewPager needs a pager that already has its
 * adapter, because it reads the page count and titles once; later adapter changes need another
 * call. The strip adds its own page listener to the pager and passes every callback on to the
 * listener set with setOnPageChangeListener. updateTabs applies the shared text size, typeface and
 * colours, and highlights only the current page's tab.
 */
package net.gardelio.yulewa.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 与ViewPager联动的选项卡条:每页一个标题,点击切换页面,当前页高亮
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int SELECTED_COLOR = 0xFFFF5A5F;
    private static final int NORMAL_COLOR = 0xFF666666;

    private LinearLayout tabsContainer;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private Typeface typeface;
    private int typefaceStyle;
    private int textSizePx;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to at least the strip's width, so the weight-1 tabs fill the whole
        // strip.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Default text size is 14sp converted to pixels; updateTabs applies it as COMPLEX_UNIT_PX,
        // so it is not scaled again.
        textSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Recolours the tabs before forwarding, so the delegate sees the tabs already
                // showing the new page.
                updateTabs();
                if (delegatePageListener != null) {
                    delegatePageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Clears old tabs first, so calling setViewPager again does not leave duplicate tabs.
        tabsContainer.removeAllViews();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // A final copy per iteration, so each click handler keeps its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 splits the strip evenly; for example, four pages each get a
            // quarter of its width.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Colours the new tabs now, because no page-selected event fires for the page shown at the
        // start.
        updateTabs();
    }

    /**
     * 页面切换的监听(由本控件转发)
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Only one delegate is held, and a new one replaces the previous one.
        delegatePageListener = listener;
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        typefaceStyle = style;
        updateTabs();
    }

    public void setTextSize(int textSizePx) {
        this.textSizePx = textSizePx;
        updateTabs();
    }

    private void updateTabs() {
        // Before setViewPager there are no tabs, and -1 matches no index, so nothing is
        // highlighted.
        int current = pager == null ? -1 : pager.getCurrentItem();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // Size, typeface and colour are reapplied to every tab on each call, so setters take
            // effect on tabs that already exist.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            tab.setTypeface(typeface, typefaceStyle);
            tab.setTextColor(i == current ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }
}
