/*
 * Shows one order's details. The order id and store name are read from the host activity's intent
 * when the view is created. MyOrderFragment puts both extras when an order row is clicked. Once
 * the view exists, an API.OrderDetail request is posted with that id. The response is parsed into
 * OrderModel, which fills the store name, the spaced settlement number and an image. The order's
 * child items are listed through DetailAdapter.
 */
package net.gardelio.yulewa.fragment.order;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.adapter.GeneralListAdapter;
import net.gardelio.yulewa.adapter.ViewHolder;
import net.gardelio.yulewa.base.BaseFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.model.OrderModel;
import net.gardelio.yulewa.widget.HeaderView;
import net.gardelio.yulewa.widget.MyListView;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 订单详情
 */
@ContentView(R.layout.fragment_orderdetail)
public class MyOrderDetailFragment extends BaseFragment {
    @ViewInject(R.id.title_order_detail)
    private HeaderView title;

    @ViewInject(R.id.img_second_orderdetail)
    private ImageView img_second;

    @ViewInject(R.id.tv_storeName_detail)
    private TextView tv_storeName;

    @ViewInject(R.id.tv_password_orderdetail)
    private TextView tv_password;

    @ViewInject(R.id.listview_myorder)
    private MyListView listView;

    /**
     * Comes from the intent rather than the detail response, so it shows whatever the opening
     * screen passed.
     */
    private String storeName;
    private String oid;
    private OrderModel orderModel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read before the view is built, so both values are set by the time onViewCreated posts
        // the request.
        oid = getActivity().getIntent().getStringExtra("oid");
        storeName = getActivity().getIntent().getStringExtra("storeName");
        KLog.i("-----" + oid);
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initTitleBar();
        KLog.i("-----" + oid);
        API.OrderDetail orderDetail = new API.OrderDetail();
        orderDetail.oid = oid;
        // On success, the parsed order is stored, the header fields are filled, and then the item
        // list gets its adapter. Nothing here handles a failed request.
        orderDetail.post(ct, new IHttpSuccess() {
            @Override
            public void handleResult(int tag, String resultData) {
                orderModel = JSON.parseObject(resultData,OrderModel.class);
                initView(orderModel);
                // Each ChileOrderModel is one item line of the order, shown as one row of the
                // list.
                List<OrderModel.ChileOrderModel> list = orderModel.getList();
                DetailAdapter detailAdapter = new DetailAdapter(getActivity(),list,R.layout.item_ordernumber_order);
                

                listView.setAdapter(detailAdapter);

            }
        });

    }
    private void initTitleBar() {
        title.setLeftTxtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        title.setLeftTxt("返回");
        title.setTitle("订单详情");
    }

    public void initView(OrderModel orderModel) {
        KLog.i("-----"+orderModel);


        tv_storeName.setText(storeName);
        // The settlement number must be non-null and at least 4 characters long, or the builder or
        // the insert throws. For example, "12345678" becomes "1234  5678".
        StringBuilder sb = new StringBuilder(orderModel.getSettleNo());
        sb.insert(4,"  ");
        tv_password.setText(sb.toString());
        // xUtils loads the image at getWwei() asynchronously into img_second.
        x.image().bind(img_second, orderModel.getWwei());
    }
    /**
     * Binds one item line per row: the product name, the count, and the unit price prefixed with
     * "¥ ".
     */
    private class DetailAdapter extends GeneralListAdapter<OrderModel.ChileOrderModel> {

        public DetailAdapter(Context ct, List<OrderModel.ChileOrderModel> data, int itemLayoutId) {
            super(ct, data, itemLayoutId);
        }

        @Override
        public void SetChildViewData(ViewHolder mViewHolder, OrderModel.ChileOrderModel modelData, int position, ImageOptions mImageOptions) {
            TextView item_orderName_order = mViewHolder.getChildView(R.id.item_orderName_order);
            TextView item_orderNumber_order = mViewHolder.getChildView(R.id.item_orderNumber_order);
            TextView tv_orderMoney_order = mViewHolder.getChildView(R.id.tv_orderMoney_order);

            item_orderName_order.setText(modelData.getProductName());
            item_orderNumber_order.setText(modelData.getCount());
            tv_orderMoney_order.setText("¥ " + modelData.getPrice());
        }
    }


}
