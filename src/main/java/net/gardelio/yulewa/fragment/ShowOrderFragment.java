/*
 * Lists orders in a recycler view supplied by BaseRecyclerViewFragment: handleData turns each JSON
 * string of a page into a ShowOrder, and bindChildViewsData fills one row per order. The base
 * class's asyncNum chooses the row mode: 0x105 shows a status label, and 0x106 shows a two-button
 * panel whose actions depend on type, which onCreate reads from the extra map. The buttons post
 * API.ShowerOrderStatus requests carrying the order id and a new status, and an accept reloads the
 * list through updateData.
 */
package net.gardelio.yulewa.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.adapter.GeneralRecyclerViewHolder;
import net.gardelio.yulewa.base.BaseRecyclerViewFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.model.PageModel;
import net.gardelio.yulewa.model.ShowOrder;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 订单界面
 *
 */
@SuppressWarnings("AccessStaticViaInstance")
public class ShowOrderFragment extends BaseRecyclerViewFragment<ShowOrder> {
    /**
     * Labels indexed directly by the order's status number in the 0x105 mode, so a status must lie
     * between 0 and 8.
     */
    private static final String[] ORDER_STATUS = new String[]{
            "未付款",
            "已付款",
            "已确认",
            "已消费",
            "退款中",
            "拒绝",
            "取消演出",
            "已退款",
            "订单取消"};
    /**
     * The button mode's list: 0 orders to confirm, 1 accepted orders. It comes as "type" in the
     * extra map given to init, so it is restored with the other arguments.
     */
    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instanceof check leaves type at 0 when the key is missing or holds a non-Integer, so
        // such lists get the type 0 button behaviour.
        if (extra.get("type") instanceof Integer) {
            type = (Integer) extra.get("type");
        }
    }

    @Override
    public void bindChildViewsData(GeneralRecyclerViewHolder mViewHolder, final ShowOrder itemData, int position, ImageOptions imageOptions) {
        TextView orderNoTv = mViewHolder.getChildView(R.id.order_no_tv);
        // Order number, add time, image, store name, phone and meeting time are filled the same
        // way in every mode; only the status label and the button area differ.
        orderNoTv.setText("订单号: " + itemData.getOrderNo());
        TextView orderAddDateTv = mViewHolder.getChildView(R.id.order_add_date_tv);
        orderAddDateTv.setText(itemData.getAddTime());
        ImageView orderImage = mViewHolder.getChildView(R.id.order_image_iv);
        x.image().bind(orderImage, itemData.getImgKey(), imageOptions);
        TextView orderNameTv = mViewHolder.getChildView(R.id.order_name_tv);
        orderNameTv.setText(itemData.getMeetStoreName());
        TextView orderTelTv = mViewHolder.getChildView(R.id.order_tel_tv);
        orderTelTv.setText("电话: " + itemData.getContactsPhone());
        TextView orderMeetTimeTv = mViewHolder.getChildView(R.id.meet_time_tv);
        orderMeetTimeTv.setText("时间: " + itemData.getMeetTime());
        final TextView orderStatus = mViewHolder.getChildView(R.id.order_status_tv);
         final LinearLayout buttonPanel = mViewHolder.getChildView(R.id.button_Panel);
        Button cancel_bt = mViewHolder.getChildView(R.id.cancel_bt);
        Button sure_bt = mViewHolder.getChildView(R.id.sure_bt);
        // Rows are recycled, so each mode sets the visibility of both the status label and the
        // button panel. Any other asyncNum value leaves both, and any earlier listeners, as the
        // recycled row had them.
        switch (asyncNum) {
            case 0x105://我的订单
                if (orderStatus.getVisibility() != View.VISIBLE) {
                    orderStatus.setVisibility(View.VISIBLE);
                }
                // For example, a status of 3 shows 已消费.
                orderStatus.setText(ORDER_STATUS[itemData.getStatus()]);
                buttonPanel.setVisibility(View.GONE);//隐藏
                break;
            case 0x106:
                if (buttonPanel.getVisibility() != View.VISIBLE) {
                    buttonPanel.setVisibility(View.VISIBLE);
                }
                orderStatus.setVisibility(View.GONE);//隐藏
                switch (type) {
                    case 0://待确认订单
                        cancel_bt.setText("拒绝");
                        sure_bt.setText("同意");
                        // Both buttons of a bound row share one request object. Each click writes
                        // id and status into it just before posting, so the last click decides
                        // what is sent.
                        final API.ShowerOrderStatus statusRequest = new API.ShowerOrderStatus();
                        cancel_bt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                statusRequest.showProgress();
                                statusRequest.id = itemData.getId();
                                statusRequest.status = 5;
                                // A successful reject only shows a toast and does not reload the
                                // list, so the row keeps its old content until the next refresh.
                                statusRequest.post(ct, new IHttpSuccess() {
                                    @Override
                                    public void handleResult(int tag, String resultData) {
                                        showToast("已拒绝");
                                    }
                                });
                            }
                        });
                        sure_bt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                statusRequest.showProgress();
                                statusRequest.id = itemData.getId();
                                statusRequest.status = 2;
                                statusRequest.post(ct, new IHttpSuccess() {
                                    @Override
                                    public void handleResult(int tag, String resultData) {
                                        // Reloading after an accept rebinds the rows with the
                                        // server's new data.
                                        updateData();
                                    }
                                });
                            }
                        });
                        break;
                    // Uses the same buttons as type 0, but the texts are not set here, so they
                    // come from the layout or from a recycled row's earlier binding.
                    case 1://我的接单
                        final API.ShowerOrderStatus statusRequest1 = new API.ShowerOrderStatus();
                        cancel_bt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                statusRequest1.showProgress();
                                statusRequest1.id = itemData.getId();
                                statusRequest1.status = 8;
                                // The success callback for status 8 is empty, so the row is not
                                // refreshed.
                                statusRequest1.post(ct, new IHttpSuccess() {
                                    @Override
                                    public void handleResult(int tag, String resultData) {
                                    }
                                });
                            }
                        });
                        sure_bt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                statusRequest1.showProgress();
                                statusRequest1.id = itemData.getId();
                                statusRequest1.status = 2;
                                statusRequest1.post(ct, new IHttpSuccess() {
                                    @Override
                                    public void handleResult(int tag, String resultData) {
                                        updateData();
                                    }
                                });
                            }
                        });
                        break;
                }
                break;
        }

    }

    /**
     * Row taps and the empty state get no handling in this list.
     */
    @Override
    public void OnItemClicked(ShowOrder itemData, int position) {

    }

    @Override
    public void showNoData(TextView textview) {

    }

    /**
     * 处理json数据解析
     */
    @Override
    public List<ShowOrder> handleData(PageModel<String> mPageModel) {
        // Returns null, not an empty list, when the page has no list. Otherwise it returns one
        // ShowOrder per string, in page order, parsed with fastjson.
        ArrayList<String> PageList = mPageModel.getList();
        List<ShowOrder> Orders = null;
        if (PageList != null) {
            Orders = new ArrayList<>();
            for (String order : PageList) {
                Orders.add(JSON.parseObject(order, ShowOrder.class));
            }
        }
        return Orders;
    }
}
