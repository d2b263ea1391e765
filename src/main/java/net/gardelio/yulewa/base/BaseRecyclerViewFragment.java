/*
 * Shows a paged list with pull-to-refresh: init packs the request model, request tag and item
 * layout into the arguments, and onCreate reads them back. initData builds the adapter (a
 * subclass's own or the built-in one with an optional header and a text footer) and requests the
 * first page. A scroll listener requests the next page when scrolling stops on the last row. Every
 * response goes through handleSuccessResult, which parses a PageModel, hands it to handleData and
 * appends or replaces rows. page, isClear and hasNextPage are shared by the request code, its
 * callbacks and the scroll listener, so they must be reset together.
 */
package net.gardelio.yulewa.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.adapter.GeneralRecyclerAdapter;
import net.gardelio.yulewa.adapter.GeneralRecyclerViewHolder;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.http.CommonRespInfo;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.model.PageModel;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 列表基类
 *
 * @param <T>
 */
@ContentView(R.layout.frag_com_recyclerview)
public abstract class BaseRecyclerViewFragment<T> extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG_TASK_URL = "taskUrl";
    /**
     * Keys that data2Bundle writes and onCreate reads; both sides must use the same constants.
     */
    private static final String TAG_ASYNC_NUM = "asyncNum";
    private static final String TAG_ITEMLAYOUT_ID = "itemLayoutId";
    private static final String TAG_EXTRA_DATA = "extra";
    private static final String TAG_REQUEST_PARAMS = "requestParams";
    private static final String TAG_HTTP_POST = "post";
    /**
     * Null until initData runs. setItemDatas checks for null, but the updateData overloads and
     * notifyItemRemoved do not, so those need initData to have run first.
     */
    private GeneralRecyclerAdapter<T> adapter;
    /**
     * The same list object is given to the adapter, so handleSuccessResult can append in place.
     * Code that swaps the reference must also pass the new list to the adapter.
     */
    private List<T> itemDatas = new ArrayList<T>();
    @ViewInject(R.id.com_recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.com_refreshLayout)
    private SwipeRefreshLayout refreshView;
    @ViewInject(R.id.tv_nodata)
    public TextView tv_nodata;
    /**
     * Shared with the built-in adapter by reference; the scroll listener changes the footer text
     * here and then asks the adapter to rebind the footer.
     */
    private HashMap<String, Object> footerData = new HashMap<>();
    private List<T> oldCurItems = new ArrayList<>();
    /**
     * Number of the last page requested; 0 means no page has been requested since the last reset.
     */
    private int page = 0;
    /**
     * -1 means no header row.
     */
    private int headViewLayoutId = -1;
    private HashMap<String, Object> headerData = new HashMap<>();
    /**
     * Set by every reload path so the next successful response replaces the rows instead of
     * appending; it is cleared after one use.
     */
    private boolean isClear = false, isCurPageClear = false;
    private HashMap<String, String> params;
    private List<T> items = new ArrayList<>();
    private int itemLayoutId;
    private static String Tag_footer_text = "footertext";
    private String url;
    private API.ListPost httpPost;
    private PageModel<String> mPageModel;

    /**
     * Tag sent with each request and compared in handleSuccessResult; a response carrying another
     * tag is not added to the list.
     */
    protected int asyncNum;
    private int loadOffset = 2;

    /**
     * Starts true so scrolling can ask for more before any response. Afterwards each response sets
     * it from page versus total pages.
     */
    private boolean hasNextPage = true;
    private IHeaderViewSetting iHeaderViewSetting = null;

    protected HashMap<String, Object> extra = new HashMap<>();


    protected API.ListPost getHttpPost() {
        return httpPost;
    }


    /**
     * 初始化列表
     *
     * @param asyncNum         异步加载id
     * @param httpPost         加载内容的网络和参数模型
     * @param itemLayoutId     子item的布局
     */
    public void init(int asyncNum, API.ListPost httpPost, int itemLayoutId) {
        // Passes an empty map so that onCreate never reads back a null extra after this overload.
        Bundle mBundle = data2Bundle(asyncNum, httpPost, itemLayoutId, new HashMap<String, Object>(0));
        // onCreate reads these arguments, so init must be called before the fragment is created.
        setArguments(mBundle);
    }

    /**
     * 初始化列表
     *
     * @param asyncNum         异步加载id
     * @param httpPost         加载内容的网络和参数模型
     * @param itemLayoutId     子item的布局
     * @param extra            Map附加参数
     */
    public void init(int asyncNum, API.ListPost httpPost, int itemLayoutId, HashMap<String, Object> extra) {
        Bundle mBundle = data2Bundle(asyncNum, httpPost, itemLayoutId, extra);
        setArguments(mBundle);
    }

    /**
     * 将要显示的工作和布局信息打包入Bundle中
     *
     * @param asyncNum
     * @param itemLayoutId
     * @param extra
     * @return
     */
    protected static Bundle data2Bundle(int asyncNum, API.ListPost httpPost, int itemLayoutId, HashMap<String, Object> extra) {
        Bundle mBundle = new Bundle();
        mBundle.putInt(TAG_ASYNC_NUM, asyncNum);
        // httpPost and extra are stored as Serializable, and onCreate casts them back to
        // API.ListPost and HashMap.
        mBundle.putSerializable(TAG_HTTP_POST, httpPost);
        KLog.i("2-------------" + httpPost);
        mBundle.putInt(TAG_ITEMLAYOUT_ID, itemLayoutId);
        mBundle.putSerializable(TAG_EXTRA_DATA, extra);
        return mBundle;
    }

    /**
     * 初始化参数
     *
     * @param savedInstanceState
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取传入的参数
        Bundle mBundle = getArguments();
        // Without arguments, httpPost stays null, so loadMore only logs and no page is ever
        // requested.
        if (mBundle != null) {
            KLog.i(mBundle);
            url = mBundle.getString(TAG_TASK_URL);
            asyncNum = mBundle.getInt(TAG_ASYNC_NUM);
            itemLayoutId = mBundle.getInt(TAG_ITEMLAYOUT_ID);
            httpPost = (API.ListPost) mBundle.getSerializable(TAG_HTTP_POST);
            extra = (HashMap<String, Object>) mBundle.getSerializable(TAG_EXTRA_DATA);
        }

    }

    @Override
    public void initView() {
        // A vertical linear manager is set first so that initRecyclerView can replace it, for
        // example with a grid. The scroll listener and the span lookup use whichever manager is in
        // place when initData runs.
        recyclerView.setLayoutManager(new LinearLayoutManager(ct, LinearLayoutManager.VERTICAL, false));
        initRecyclerView(recyclerView);

        refreshView.setOnRefreshListener(this);
    }

    public IHeaderViewSetting initHeadViewSetting() {
        return null;
    }


    @Override
    public void initData(Bundle savedInstanceState) {

        // Hook for a custom adapter; the built-in adapter is used only when it returns null.
        adapter = initAdapter(ct, itemDatas, itemLayoutId);
        //判读是否是自定义的适配器,不是使用通用的适配器RecyclerViewAdapter
        if (adapter == null) {
            // Header settings are consulted only for the built-in adapter.
            iHeaderViewSetting = initHeadViewSetting();
            if (iHeaderViewSetting != null) {
                headViewLayoutId = iHeaderViewSetting.getHeadViewLayoutId();
                headerData = iHeaderViewSetting.getHeadViewData();
            } else {
                headViewLayoutId = -1;
                headerData = null;
            }
            footerData.put(Tag_footer_text, "更多");

            // Both itemDatas and footerData are passed by reference, so later changes to them
            // reach this adapter.
            adapter = new RecyclerViewAdapter(ct, itemLayoutId, itemDatas,
                    headViewLayoutId, headerData,
                    R.layout.item_recycler_bottom_view, footerData);
        }
        // The adapter is attached before the first request so that the response's updateData has
        // something to notify.
        recyclerView.setAdapter(adapter);

        //首次加载第一页
        loadMore(false, true);
        // Captured once here; a layout manager set later is not seen by the listener.
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // A one-element array lets the anonymous listener write the value from onScrolled and read
        // it in onScrollStateChanged.
        final int[] lastVisibleItemPos = new int[1];
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Counts every row the adapter reports. With 11 rows counted, the trigger fires
                // when the last visible position is 10 and scrolling has stopped.
                int totalCount = layoutManager.getItemCount();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //判断是否滚动到底部
                    if (lastVisibleItemPos[0] == (totalCount - 1)) {
                        // Next pages are requested with a progress dialog and with canCancel
                        // false, unlike the first page.
                        if (hasNextPage) {
                            footerData.put(Tag_footer_text, "更多");
                            adapter.notifyFooterDataChanged();
                            //执行表格滑动到底部操作,加载更多一页数据
                            loadMore(true, false);
                        } else {
                            footerData.put(Tag_footer_text, "您已滚动到最底部了");
                            adapter.notifyFooterDataChanged();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A staggered grid answers one last position per span; the greatest is kept.
                if (!(layoutManager instanceof StaggeredGridLayoutManager)) {
                    //记录最后一个可见项的位置
                    lastVisibleItemPos[0] = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                } else {
                    // The value starts at 0 before taking the maximum. For example, spans that
                    // report [7, 9] give 9.
                    lastVisibleItemPos[0] = 0;
                    for (int pos : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                        lastVisibleItemPos[0] = Math.max(lastVisibleItemPos[0], pos);
                    }
                }
            }
        });
    }

    private void loadMore(boolean isDialog, boolean canCancel) {
        // The page is increased before the request and taken back if it fails. A reset to 0
        // therefore makes the next request ask for page 1.
        page++;
        // When httpPost is null, page has already been incremented and is not taken back.
        if (httpPost != null) {
            httpPost.page = page;
            // The page size is fixed at 10; onBindFootViewData also reads it to decide whether
            // footer text appears.
            httpPost.perPage = 10;
            if (isDialog) {
                httpPost.showProgress();
            }
            httpPost.post(ct, asyncNum, canCancel, new IHttpSuccess.SimpleHandle() {
                @Override
                public void handleResult(int tag, String resultData) {
                    // Every successful reply is forwarded; the tag check happens inside
                    // handleSuccessResult.
                    handleSuccessResult(tag, resultData);
                }

                @Override
                public void handleFailure(int errorCode, CommonRespInfo errorMsg) {
                    super.handleFailure(errorCode, errorMsg);
                    // Rolls back the increment while isClear stays set. After onRefresh, page goes
                    // 0→1; on failure it returns to 0, so a retry asks for page 1 again and still
                    // replaces the rows.
                    page--;
                    refreshView.setRefreshing(false);
                    // Called on every failure, whether or not rows are already shown.
                    showNoData(tv_nodata);
                }
            });
        } else {
            KLog.i(this);
        }
    }

    /**
     * 使用新的API model模型加载新的数据
     *
     * @param newhttpPost 新的http模型
     */
    public void reLoadData(API.ListPost newhttpPost) {
        // Later pages, not just the first one, use the new model.
        httpPost = newhttpPost;
        // With page at 0 and isClear set, the next request asks for page 1 and its response
        // replaces the current rows. Until then, the old rows stay visible.
        page = 0;
        isClear = true;
        loadMore(true, true);

    }


    /**
     * 重新加载当前列表的第一页数据
     */
    public void reLoadData() {
        page = 0;
        isClear = true;
        loadMore(true, true);
    }

    @Override
    public void onRefresh() {
        // Same reset as reLoadData(), triggered by the pull gesture.
        page = 0;
        isClear = true;
        loadMore(true, true);
    }


    /**
     * A non-static inner class, so it reads the fragment's itemDatas, httpPost and
     * iHeaderViewSetting directly.
     */
    private class RecyclerViewAdapter extends GeneralRecyclerAdapter<T> {
        private ImageOptions imageOptions;

        /**
         * 初始化适配器
         *
         * @param context          上下文
         * @param itemLayoutId     列表项的布局
         * @param itemDatas        列表项的数据
         * @param headerLayoutId   列表头的布局
         * @param headerData       列表头的数据
         * @param footerLayoutId   列表脚的布局
         * @param footerData       列表脚的数据
         */
        public RecyclerViewAdapter(Context context, int itemLayoutId,
                                   List<T> itemDatas, int headerLayoutId,
                                   HashMap<String, Object> headerData, int footerLayoutId,
                                   HashMap<String, Object> footerData) {
            super(context, itemLayoutId, itemDatas, headerLayoutId, headerData, footerLayoutId, footerData);
            // Built once per adapter and handed to every bindChildViewsData call.
            imageOptions = initImageOptions();
        }

        /**
         * 初始化当前列表适配器使用的图片加载选项
         *
         * @return
         */
        public ImageOptions initImageOptions() {

            // Center-crops images and shows the same placeholder while loading and on failure.
            return new ImageOptions.Builder()
                    .setCrop(true)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setLoadingDrawableId(R.mipmap.img_userheard_nodata)
                    .setFailureDrawableId(R.mipmap.img_userheard_nodata)
                    .build();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            // Span sizes are adjusted only for grid managers; other managers keep their own
            // layout.
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = ((GridLayoutManager) manager);
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The header always fills a whole row. The footer fills a row only when
                        // the content rows end exactly on a row boundary. With 3 spans, 9 items
                        // give 9 % 3 = 0, so the footer spans 3; with 7 items the footer takes one
                        // cell beside the last item.
                        return (getItemViewType(position) == ITEM_TYPE.ITEM_TYPE_HEADER.ordinal() || (getItemViewType(position) == ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal() && (getContentItemCount() % gridManager.getSpanCount() == 0))) ? gridManager.getSpanCount() : 1;
                    }
                });
            }
        }

        @Override
        public void onBindChildViewData(GeneralRecyclerViewHolder holder, final T itemData, final int position) {

            // The listener is set again on each bind so that it captures this bind's item and
            // position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnItemClicked(itemData, position);
                }
            });
            bindChildViewsData(holder, itemData, position, imageOptions);
        }

        @Override
        public void onBindHeadViewData(GeneralRecyclerViewHolder headViewHolder, HashMap<String, Object> headerData) {
            if (iHeaderViewSetting != null) {
                iHeaderViewSetting.onBindHeadViewData(headViewHolder, headerData);
            }
        }

        @Override
        public void onBindFootViewData(GeneralRecyclerViewHolder footViewHolder, HashMap<String, Object> footerData) {
            TextView textview = footViewHolder.getChildView(R.id.item_bottom_text);
            // Footer text appears only when the list holds more than one page. With perPage 10, 10
            // rows show empty text and 11 rows show the text. This reads httpPost, so it needs a
            // non-null model.
            if (itemDatas.size() > httpPost.perPage) {
                String text = (String) footerData.get(Tag_footer_text);
                textview.setText(text);
            } else {
                textview.setText("");
            }
        }
    }

    /**
     * 无数据时回调
     *
     * @param tv_nodata 提示无数据的控件
     */

    public abstract void showNoData(TextView tv_nodata);


    /**
     * 返回列表项的数量
     *
     * @return
     */
    public int getItemDatasCount() {
        return itemDatas.size();
    }

    /**
     * 返回列表当前的所有列表项数据
     *
     * @return
     */

    public List<T> getItemDatas() {
        // Returns the live list, so changes made through it reach the adapter only after
        // updateData() is called.
        return itemDatas;
    }


    /**
     * 重新设置RecyclerView的所有数据
     *
     * @param allItemDatas
     */
    public void setItemDatas(List<T> allItemDatas) {
        // Before initData only the field changes; initData later hands the new list to the
        // adapter.
        itemDatas = allItemDatas;
        if (adapter != null) {
            adapter.setItemDatas(itemDatas);
        }
    }


    /**
     * 配置RecyclerView
     *
     * @param mRecyclerView
     */
    public void initRecyclerView(RecyclerView mRecyclerView) {

    }

    /**
     * 当列表项被点击时触发的事件
     *
     * @param itemData
     * @param position
     */
    public abstract void OnItemClicked(T itemData, int position);


    /**
     * 绑定自定的子项的控件数据
     *
     * @param holder         子项的实例
     * @param position       子项在列表中的位置坐标
     * @param itemData       子项的支持数据
     * @param imageOptions   加载图片的参数设置
     */
    public abstract void bindChildViewsData(GeneralRecyclerViewHolder holder, T itemData,
                                            int position, ImageOptions imageOptions
    );


    /**
     * 获取当前的适配器
     *
     * @return
     */
    public GeneralRecyclerAdapter<T> getAdapter() {
        return adapter;
    }

    /**
     * 初始化当前的适配器<br/>
     * 使用者自定义适配器时重写此方法<br/>
     * 可调用getAdapter()获取自定义的适配器<br/>
     *
     * @param ct           上下文信息
     * @param data         页面数据源
     * @param itemLayoutId 列表项布局ID
     * @return
     */
    public GeneralRecyclerAdapter<T> initAdapter(Context ct, List<T> data, int itemLayoutId) {

        // The default null selects the built-in RecyclerViewAdapter with its header and footer
        // handling.
        return null;
    }

    /**
     * 刷新列表,当数据源发现变化时可调用此方法刷新列表<br>
     * 用于添加删除等不需要刷新单个item的情况
     */
    public void updateData() {
        // showNoData runs on every call, even when rows exist, so implementations must decide
        // visibility themselves.
        adapter.notifyDataSetChanged();
        showNoData(tv_nodata);
    }


    public void notifyItemRemoved(int position) {
        adapter.notifyItemRemoved(position);
    }

    /**
     * 刷新列表,当数据源发现变化时可调用此方法刷新列表
     */

    public void updateData(List<T> datas) {
        // Unlike updateData(), this does not call showNoData.
        itemDatas = datas;
        adapter.setItemDatas(itemDatas);
        adapter.notifyDataSetChanged();
    }


    /**
     * 刷新列表中某个item
     *
     * @param position
     */
    public void updateData(int position) {
        adapter.notifyItemChanged(position);
    }

    // 请求返回处理
    protected void handleSuccessResult(int tag, String resultData) {
        // Responses with another tag skip parsing but still stop the refresh spinner below.
        if (tag == asyncNum) {

            // The anonymous TypeReference subclass keeps the generic type so that fastjson can
            // build a PageModel<String>.
            mPageModel = JSON.parseObject(resultData, new TypeReference<PageModel<String>>() {
            });
            // For example, page 2 of 3 gives true; page 3 of 3 gives false, so the next scroll to
            // the bottom shows the end text instead of requesting more.
            hasNextPage = page < mPageModel.getTotalPage();

            // 解析数据
            items.clear();
            items = handleData(mPageModel);
            // Old rows are cleared only when a response arrives, so a failed reload leaves them on
            // screen.
            if (isClear) {
                itemDatas.clear();
                isClear = false;
            }
            itemDatas.addAll(items);
            // updateData already calls showNoData once, so an empty list calls it a second time
            // here.
            updateData();
            if(itemDatas.isEmpty()){

                showNoData(tv_nodata);
            }

        }

        // Runs for every tag, ending a pull-to-refresh gesture.
        refreshView.setRefreshing(false);
    }

    /**
     * 请求返回的数据处理，并返回Item对象集合
     *
     * @param model
     * @return
     */
    public abstract List<T> handleData(PageModel<String> model);

    /**
     * 需要自定义HeaderView的页面需重写此方法<br/>
     * 用户定制HeaderView操作<br/>
     *
     */
    public interface IHeaderViewSetting {
        /**
         * 获取列表头的布局
         *
         * @return
         */
        int getHeadViewLayoutId();

        /**
         * 获取列表头的数据
         *
         * @return
         */
        HashMap<String, Object> getHeadViewData();

        /**
         * 绑定列表头的数据,使用者可据此自定义HeaderView<br/>
         *
         * @param headViewHolder 列表头View实例
         * @param headerData     列表头数据
         */

        void onBindHeadViewData(GeneralRecyclerViewHolder headViewHolder, HashMap<String, Object> headerData);
    }
}
