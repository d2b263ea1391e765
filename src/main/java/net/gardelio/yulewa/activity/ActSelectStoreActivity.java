/*
 * Shows venues of one kind for the user to pick, and returns the chosen StoreModel to the caller.
 * onCreate reads the storeType extra, sets the title and prepares an empty list. It then posts an
 * API.ShopList request with that type and the user's coordinates, and the reply replaces storedata
 * and the adapter. The search button sends a separate request with a keyword and refills storedata
 * in place. A row tap stores that row's model in mStore, which the done button returns.
 */
package net.gardelio.yulewa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.YLWapplication;
import net.gardelio.yulewa.adapter.GeneralListAdapter;
import net.gardelio.yulewa.adapter.ViewHolder;
import net.gardelio.yulewa.base.BaseTitleActivity;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.model.PageModel;
import net.gardelio.yulewa.model.StoreModel;
import net.gardelio.yulewa.widget.CustomListView;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 选择Ktv
 */
@ContentView(R.layout.activity_list)
public class ActSelectStoreActivity extends BaseTitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.activity_list)
    private CustomListView listView;
    @ViewInject(R.id.rl_seek_list)
    private LinearLayout rl_seek_list;
    @ViewInject(R.id.tv_seek_list)
    private TextView tv_seek;
    @ViewInject(R.id.et_seek_list)
    private EditText et_seek_list;
    @ViewInject(R.id.img_nodata)
    private ImageView img_nodata;

    private int page;
    private ActSelectStoreAdapter adapter;
    /**
     * Last reply from the initial or paged request; load more reads its next page and limit.
     * Searches parse into a local model and leave this one as is.
     */
    private PageModel<StoreModel> pageModel;
    private ArrayList<StoreModel> storedata;
    private StoreModel mStore;
    /**
     * Kept so a later page request reuses the same type and coordinates.
     */
    private API.ShopList shopList;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry an int storeType extra; it sets both the title and the
        // type sent to the server.
        type = getIntent().getExtras().getInt("storeType");
        initTitlebar(type);
        initView();
        data(type);
        setListener();
    }

    private void initTitlebar(int type) {
        String title = "";
        // Only 1, 2 and 3 have a title; any other value leaves it empty.
        switch (type) {
            case 1:
                title = "量贩KTV";
                break;
            case 2:
                title = "商务KTV";
                break;
            case 3:
                title = "酒吧";
                break;
        }
        mTitleBar.setTitle(title);
        mTitleBar.setLeftTxt("返回");
        mTitleBar.setRightTxt("完成");
        mTitleBar.setLeftTxtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult gives the caller RESULT_CANCELED.
                finish();
            }
        });
        mTitleBar.setRightTxtListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // mStore stays null until a row is tapped; without a store the pick is cancelled.
                intent.putExtra("store", mStore);
                setResult(mStore != null ? RESULT_OK : RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    private void initView() {
        rl_seek_list.setVisibility(View.VISIBLE);
        // An empty list until the first page arrives, so a refresh or a search before it has rows.
        storedata = new ArrayList<StoreModel>();
        adapter = new ActSelectStoreAdapter(this, storedata, R.layout.item_actselectstore);
        listView.setAdapter(adapter);
        // Single choice keeps one highlighted row, matching the one store held in mStore.
        listView.setChoiceMode(CustomListView.CHOICE_MODE_SINGLE);
        listView.setCanRefresh(true);
        listView.setCanLoadMore(false);
        listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh only redraws the current rows and closes the header; no
                // request is sent.
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            }
        });
        listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A further page is requested only while the next page number does not exceed the
                // limit from the last reply. The page is set on shopList, so the type and
                // coordinates stay as first sent.
                if (pageModel.getNextPage() <= pageModel.getLimit()) {
                    page = pageModel.getNextPage();
                    shopList.page = page;
                    shopList.post(ActSelectStoreActivity.this, new IHttpSuccess() {
                        @Override
                        public void handleResult(int tag, String resultData) {
                            KLog.i("------" + resultData);
                            pageModel = JSON.parseObject(resultData, PageModel.class);
                            ArrayList<StoreModel> datas = (ArrayList<StoreModel>) JSON.parseArray(String.valueOf(pageModel.getList()), StoreModel.class);
                            // Rows are appended to storedata, which the current adapter holds, so
                            // the redraw shows them.
                            storedata.addAll(datas);
                            adapter.notifyDataSetChanged();
                            listView.onLoadMoreComplete();
                        }
                    });
                }
            }
        });
    }

    private void setListener() {
        listView.setOnItemClickListener(this);
        tv_seek.setOnClickListener(this);
    }

    private void data(int type) {
        shopList = new API.ShopList();
        shopList.type = type;
        // Both coordinates must be present to use the user's position; otherwise a fixed pair is
        // sent.
        if (YLWapplication.getInstance().getUser_2().getLatitude() != null && YLWapplication.getInstance().getUser_2().getLongitude() != null) {
            shopList.lat = YLWapplication.getInstance().getUser_2().getLatitude();
            shopList.lng = YLWapplication.getInstance().getUser_2().getLongitude();
        } else {
            shopList.lat = "34.749044";
            shopList.lng = "113.777391";
        }
        // The first page arrives through this callback; until then the list shows no rows.
        shopList.post(this, new IHttpSuccess() {
            @Override
            public void handleResult(int tag, String resultData) {
                KLog.i("------" + resultData);
                pageModel = JSON.parseObject(resultData, PageModel.class);
                // The reply gives a new list object, so a new adapter is built on it and set, and
                // the empty list from initView is dropped.
                storedata = (ArrayList<StoreModel>) JSON.parseArray(String.valueOf(pageModel.getList()), StoreModel.class);
                KLog.i("--------" + String.valueOf(storedata));
                adapter = new ActSelectStoreAdapter(ActSelectStoreActivity.this, storedata, R.layout.item_actselectstore);
                listView.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The text is trimmed only to test for emptiness; the keyword is sent as typed.
        String seek = et_seek_list.getText().toString();
        if (!TextUtils.isEmpty(seek.trim())) {
            // A request separate from shopList, so the paging request carries no keyword.
            API.ShopList kw = new API.ShopList();
            kw.kw = seek;
            kw.type = type;
            if (YLWapplication.getInstance().getUser_2().getLatitude() != null && YLWapplication.getInstance().getUser_2().getLongitude() != null) {
                kw.lat = YLWapplication.getInstance().getUser_2().getLatitude();
                kw.lng = YLWapplication.getInstance().getUser_2().getLongitude();
            } else {
                kw.lat = "34.749044";
                kw.lng = "113.777391";
            }
            kw.post(this, new IHttpSuccess() {
                @Override
                public void handleResult(int tag, String resultData) {
                    KLog.i("------" + resultData);
                    PageModel<StoreModel> model = JSON.parseObject(resultData, PageModel.class);
                    List<StoreModel> datas = (ArrayList<StoreModel>) JSON.parseArray(String.valueOf(model.getList()), StoreModel.class);
                    // Clearing and refilling keeps the adapter's list reference, so
                    // notifyDataSetChanged shows the search results. The check of the old rows
                    // goes with them.
                    storedata.clear();
                    storedata.addAll(datas);
                    listView.clearChoices();
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            // An empty or blank keyword sends nothing and shows a toast.
            showToast("请不要输入空");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are one position ahead of storedata, so position 1 is storedata.get(0). Tapping
        // another row replaces the choice.
        mStore = storedata.get(position - 1);
    }

    /**
     * Binds StoreModel rows of item_actselectstore; the base GeneralListAdapter supplies the view
     * holder.
     */
    private class ActSelectStoreAdapter extends GeneralListAdapter<StoreModel> {

        public ActSelectStoreAdapter(Context ct, List<StoreModel> data, int itemLayoutId) {
            super(ct, data, itemLayoutId);
        }

        @Override
        public void SetChildViewData(ViewHolder mViewHolder, StoreModel itemData, int position, ImageOptions imageOptions) {
            // Each row shows the store's image, loaded asynchronously, and its name.
            ImageView img_heard = mViewHolder.getChildView(R.id.img_heard_grouping);
            TextView tv_name = mViewHolder.getChildView(R.id.tv_name_grouping);
            x.image().bind(img_heard, itemData.getImgUrl());
            tv_name.setText(itemData.getStoreName());
        }
    }
}
