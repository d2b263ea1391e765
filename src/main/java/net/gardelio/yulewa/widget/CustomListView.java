/*
 * Extends ListView with a pull-to-refresh header and a load-more footer. Both are plain text rows
 * whose height is changed to show or hide them. dispatchTouchEvent measures the pull while still
 * passing every event to the list. onScroll or a footer tap starts loading when the end is
 * reached. mRefreshing and mLoading stop a refresh from starting during another refresh, and stop
 * loading from starting during either; the owner ends them with onRefreshComplete and
 * onLoadMoreComplete.
 */
package net.gardelio.yulewa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带下拉刷新头和加载更多尾的ListView。自带一个列表头，条目位置比数据下标大1
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

    private final int mRowHeight;
    private final TextView mHeader;
    private final TextView mFooter;
    private boolean mCanRefresh;
    private boolean mCanLoadMore;
    private boolean mAutoLoadMore = true;
    private boolean mRefreshing;
    private boolean mLoading;
    private float mDownY;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadListener;

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One row is 50dp, for example 100px at density 2. It is both the open header height and
        // the pull needed to trigger a refresh.
        mRowHeight = (int) (50 * getResources().getDisplayMetrics().density);
        mHeader = newRow(context, "下拉刷新");
        addHeaderView(mHeader, null, false);
        mFooter = newRow(context, "加载更多");
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoad();
            }
        });
        addFooterView(mFooter, null, false);
        // The list is its own scroll listener. Another setOnScrollListener call would replace it
        // and stop automatic loading.
        setOnScrollListener(this);
    }

    private static TextView newRow(Context context, String text) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        row.setText(text);
        // Rows start at zero height, so both stay invisible until resized.
        row.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        return row;
    }

    private static void setRowHeight(View row, int height) {
        row.getLayoutParams().height = height;
        row.requestLayout();
    }

    public void setCanRefresh(boolean canRefresh) {
        mCanRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        mCanLoadMore = canLoadMore;
        // The footer is shown only while more can be loaded.
        setRowHeight(mFooter, canLoadMore ? mRowHeight : 0);
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        mLoadListener = listener;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setText("下拉刷新");
        setRowHeight(mHeader, 0);
    }

    public void onLoadMoreComplete() {
        mLoading = false;
        // The footer keeps its height; only setCanLoadMore(false) hides it.
        mFooter.setText("加载更多");
    }

    private void startLoad() {
        // Skips when loading is off, when a load or refresh is running, or when no listener is
        // set. Repeated triggers during a load therefore do nothing.
        if (mCanLoadMore && !mLoading && !mRefreshing && mLoadListener != null) {
            mLoading = true;
            mFooter.setText("正在加载...");
            mLoadListener.onLoadMore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Tracking runs only when refresh is enabled, no refresh is running and a listener is set.
        // Events always reach the list afterwards.
        if (mCanRefresh && !mRefreshing && mRefreshListener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (getFirstVisiblePosition() != 0) {
                        // While the list is not at the top, the start point follows the finger.
                        // The pull is then measured from where the top was reached.
                        mDownY = ev.getY();
                    } else {
                        // The pull is half the finger's travel and never negative. For example,
                        // with mRowHeight 100, dragging 260px down gives 130, which is enough to
                        // refresh on release.
                        int pull = (int) Math.max(0, (ev.getY() - mDownY) / 2);
                        mHeader.setText(pull >= mRowHeight ? "松开刷新" : "下拉刷新");
                        setRowHeight(mHeader, pull);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The decision uses the header's current height, which is the last pull
                    // measured.
                    if (mHeader.getLayoutParams().height >= mRowHeight) {
                        mRefreshing = true;
                        mHeader.setText("正在刷新...");
                        // The header stays open at one row's height until onRefreshComplete.
                        setRowHeight(mHeader, mRowHeight);
                        mRefreshListener.onRefresh();
                    } else {
                        setRowHeight(mHeader, 0);
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 滑到最后一条时自动加载更多
        if (mAutoLoadMore && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Fires only when there is at least one data row besides the header and footer and the
            // last row is visible. onScroll repeats often, so startLoad's guards prevent duplicate
            // loads.
            startLoad();
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
