/*
 * Binds each WineModel into a card showing store name and address, a nested list of wine name and
 * count, an expiry line, and two click targets. Tapping the card opens the wine detail screen, and
 * the button opens the friends list to give the wine away. The nested list uses the private
 * WineNumberModel and WineNumberAdapter, rebuilt on every bind with a single entry taken from the
 * item. handleData parses each page response into WineModel items. showNoData either fills in the
 * empty-list message or hides the text view once items exist.
 */
package net.gardelio.yulewa.fragment.wine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.activity.MyFriendsActivity;
import net.gardelio.yulewa.activity.WineDetailActivity;
import net.gardelio.yulewa.adapter.GeneralListAdapter;
import net.gardelio.yulewa.adapter.GeneralRecyclerViewHolder;
import net.gardelio.yulewa.adapter.ViewHolder;
import net.gardelio.yulewa.base.BaseRecyclerViewFragment;
import net.gardelio.yulewa.model.PageModel;
import net.gardelio.yulewa.model.WineModel;
import net.gardelio.yulewa.utils.ViewUtils;
import net.gardelio.yulewa.widget.MyListView;

import org.xutils.image.ImageOptions;

/**
 * 我的酒缸列表
 */
public class MyWineListFragment extends BaseRecyclerViewFragment<WineModel> {

    /**
     * Reassigned on every bind, so it only ever refers to the adapter of the most recently bound
     * row.
     */
    private WineNumberAdapter adapter;

    @Override
    public void bindChildViewsData(GeneralRecyclerViewHolder mViewHolder, final WineModel itemData, int position, ImageOptions imageOptions) {
        RelativeLayout rl_2_mywine = mViewHolder.getChildView(R.id.rl_2_mywine);
        TextView tv_wine_storeName = mViewHolder.getChildView(R.id.tv_wine_storeName);
        TextView tv_wine_storeAddress = mViewHolder.getChildView(R.id.tv_wine_storeAddress);
        MyListView listview_mywine = mViewHolder.getChildView(R.id.listview_mywine);
        TextView tv_period_of_validity = mViewHolder.getChildView(R.id.tv_period_of_validity);
        Button btn_give_friend = mViewHolder.getChildView(R.id.btn_give_friend);

        // Listener is set again on each bind so a recycled row opens the detail for its current
        // item, passing the id as "wineId" in a Bundle.
        rl_2_mywine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("wineId", itemData.getId());
                ViewUtils.toActivity(getActivity(), WineDetailActivity.class, bundle);
            }
        });

        tv_wine_storeName.setText(itemData.getStoreName());

        tv_wine_storeAddress.setText(itemData.getAddress());

        // A WineModel carries one object name and count, so the nested list always has exactly one
        // entry. A fresh adapter replaces whatever a recycled row held before.
        List<WineNumberModel> list = new ArrayList<WineNumberModel>();
        list.add(new WineNumberModel(itemData.getObjectName(), itemData.getObjectCount()));
        adapter = new WineNumberAdapter(getActivity(), list, R.layout.item_winenumber_wine);
        listview_mywine.setAdapter(adapter);

        // Shows the deposit time after a validity label and two spaces.
        tv_period_of_validity.setText("有效期至:" + "  " + itemData.getDepositTime());

        // Opens the friends activity with friendType 2 and the wine's id, so the chosen friend is
        // tied to this wine.
        btn_give_friend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ct, MyFriendsActivity.class);
                intent.putExtra("friendType", 2);
                intent.putExtra("wineId", itemData.getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void OnItemClicked(WineModel itemData, int position) {

    }

    @Override
    public List<WineModel> handleData(PageModel<String> mPageModel) {
        // The page's list is converted to text with toString and parsed by fastjson as a JSON
        // array of WineModel.
        return JSON.parseArray(mPageModel.getList().toString(), WineModel.class);
    }

    @Override
    public void showNoData(TextView textview) {
        // With no items, only the message text is set. With items, a visible text view is set to
        // GONE, and a view that is not visible is left as it is.
        if (getItemDatas().isEmpty()) {
            textview.setText("酒神我好崇拜你哦，竟然没有存过酒");
        } else if (textview.getVisibility() == View.VISIBLE) {
            textview.setVisibility(View.GONE);
        }

    }

    /**
     * 数量集合类实体
     *
     */
    private class WineNumberModel implements Serializable {

        private static final long serialVersionUID = -472737597675317478L;
        private String objectName;
        private String objectCount;

        public WineNumberModel(String objectName, String objectCount) {
            super();
            this.objectName = objectName;
            this.objectCount = objectCount;
        }

        public void setObjectName(String objectName) {
            this.objectName = objectName;
        }

        public String getObjectCount() {

            return objectCount;

        }


        public String getObjectName() {
            return objectName;
        }

        public void setObjectCount(String objectCount) {
            this.objectCount = objectCount;
        }

    }

    /**
     * 数量集合类listview适配器
     *
     */
    private class WineNumberAdapter extends GeneralListAdapter<WineNumberModel> {

        public WineNumberAdapter(Context ct, List<WineNumberModel> data, int itemLayoutId) {
            super(ct, data, itemLayoutId);
        }

        @Override
        public void SetChildViewData(ViewHolder mViewHolder, WineNumberModel itemData, int position, ImageOptions imageOptions) {

            TextView item_wineName_wine = mViewHolder.getChildView(R.id.item_wineName_wine);
            TextView item_wineNumber_wine = mViewHolder.getChildView(R.id.item_wineNumber_wine);

            item_wineName_wine.setText(itemData.getObjectName());
            // The count gets the "瓶" suffix appended, for example "3" becomes "3瓶".
            item_wineNumber_wine.setText(itemData.getObjectCount() + "瓶");
        }
    }

}
