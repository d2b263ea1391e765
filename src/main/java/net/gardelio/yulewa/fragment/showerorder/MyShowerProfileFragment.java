/*
 * Shows the user's show orders as a recycler list in one of two modes, which is fixed in onCreate
 * from the tag on the list request. In the ongoing mode, each row has two buttons that post a new
 * status for that order. Once the server answers, the row is dropped from the list. In the history
 * mode, the row shows a status label instead of buttons. Page data arrives as JSON and is parsed
 * into ShowOrder items, and tapping a row opens the order detail screen.
 */
package net.gardelio.yulewa.fragment.showerorder;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.activity.OrderDetailActivity;
import net.gardelio.yulewa.adapter.GeneralRecyclerViewHolder;
import net.gardelio.yulewa.base.BaseRecyclerViewFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.model.PageModel;
import net.gardelio.yulewa.model.ShowOrder;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MyShowerProfileFragment extends BaseRecyclerViewFragment<ShowOrder> {

    /**
     * Stays 0 when the request is not an API.ShowOrder. In that case bindChildViewsData matches
     * neither case and leaves the row's visibility as it was, and showNoData sets a null message.
     */
    private int type;

    public static final int GOING_ORDER = 1;
    public static final int HISTORY_ORDER = 2;

    /**
     * Indexed directly by the order's status code, so a status must be 0 to 8. For example, status
     * 3 shows the fourth label, while 9 or a negative value throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] ORDER_STATUS = new String[]{
            "未付款", "已付款", "已确认", "已消费", "退款中", "拒绝", "取消演出", "已退款", "订单取消"
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The mode comes from the request the base class supplies, so getHttpPost must already
        // return a configured request when onCreate runs.
        API.ListPost post = getHttpPost();
        post.showProgress();
        if (post instanceof API.ShowOrder) {
            type = ((API.ShowOrder) post).tag;
            KLog.i("-----" + type);
        }


    }

    @Override
    public void bindChildViewsData(GeneralRecyclerViewHolder mViewHolder, final ShowOrder itemData, final int position, ImageOptions imageOptions) {

        //orderNo
        TextView orderNoTv = mViewHolder.getChildView(R.id.order_no_tv);
        orderNoTv.setText("订单号: " + itemData.getOrderNo());

        //addTime
        TextView orderAddDateTv = mViewHolder.getChildView(R.id.order_add_date_tv);
        orderAddDateTv.setText(itemData.getAddTime());

        //orderImage
        ImageView orderImage = mViewHolder.getChildView(R.id.order_image_iv);
        x.image().bind(orderImage, itemData.getImgKey(), imageOptions);

        //MeetStoreName
        TextView orderNameTv = mViewHolder.getChildView(R.id.order_name_tv);
        orderNameTv.setText(itemData.getMeetStoreName());

        //tel
        TextView orderTelTv = mViewHolder.getChildView(R.id.order_tel_tv);
        orderTelTv.setText("电话: " + itemData.getContactsPhone());

        //MeetTime
        TextView orderMeetTimeTv = mViewHolder.getChildView(R.id.meet_time_tv);
        orderMeetTimeTv.setText("时间: " + itemData.getMeetTime());

        //status
        TextView orderStatus = mViewHolder.getChildView(R.id.order_status_tv);

        //button
        LinearLayout buttonPanel = mViewHolder.getChildView(R.id.button_Panel);
        final Button cancel_bt = mViewHolder.getChildView(R.id.cancel_bt);
        final Button sure_bt = mViewHolder.getChildView(R.id.sure_bt);


        // The listeners capture this row's itemData rather than position, because position can go
        // stale once other rows are removed.
        switch (type) {
            case GOING_ORDER:
                buttonPanel.setVisibility(View.VISIBLE);
                orderStatus.setVisibility(View.GONE);

                cancel_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showToast("取消");

                        API.ShowerOrderStatus orderStatus = new API.ShowerOrderStatus();
                        orderStatus.id = itemData.getId();
                        // Status 8 selects the last entry of ORDER_STATUS when the order later
                        // appears in history.
                        orderStatus.status = 8;
                        orderStatus.post(ct, new IHttpSuccess() {
                            @Override
                            public void handleResult(int tag, String resultData) {

                                showToast("取消订单");
                                // The row leaves the ongoing list only after the server accepts
                                // the change. A failed request leaves it in place. The row is
                                // looked up again, since an earlier removal may have moved it.
                                int index = getItemDatas().indexOf(itemData);
                                if (index < 0) return;
                                // The adapter is notified with the same index that is then
                                // removed, so both refer to the same row.
                                notifyItemRemoved(index);
                                getItemDatas().remove(index);
                                // Every remaining row is rebound so that each holder's stored
                                // position matches the shortened list.
                                getAdapter().notifyItemRangeChanged(0, getItemDatasCount());

                            }
                        });
                    }
                });

                sure_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showToast("确认");

                        API.ShowerOrderStatus orderStatus = new API.ShowerOrderStatus();
                        orderStatus.id = itemData.getId();
                        // Status 3 is the fourth ORDER_STATUS entry. On success the row is removed
                        // the same way as on cancel.
                        orderStatus.status = 3;
                        orderStatus.post(ct, new IHttpSuccess() {
                            @Override
                            public void handleResult(int tag, String resultData) {

                                showToast("到场确定");
                                int index = getItemDatas().indexOf(itemData);
                                if (index < 0) return;
                                notifyItemRemoved(index);
                                getItemDatas().remove(index);
                                getAdapter().notifyItemRangeChanged(0, getItemDatasCount());

                            }
                        });
                    }
                });

                break;

            case HISTORY_ORDER:
                buttonPanel.setVisibility(View.GONE);
                orderStatus.setVisibility(View.VISIBLE);


                // Only the history mode shows the label, so status codes outside 0 to 8 fail only
                // here.
                orderStatus.setText(ORDER_STATUS[itemData.getStatus()]);

                break;
        }
    }

    @Override
    public void OnItemClicked(ShowOrder itemData, int position) {
        Bundle bundle = new Bundle();
        bundle.putString("orderNo", itemData.getOrderNo());
        // Every status except 2 adds orderStatus 1. A status-2 order passes only its order number.
        if (itemData.getStatus() != 2){
            bundle.putInt("orderStatus", 1);
        }
        toActivity(getActivity(), OrderDetailActivity.class, bundle);
    }

    @Override
    public List<ShowOrder> handleData(PageModel<String> mPageModel) {
        // The page list is turned into a string and re-parsed by fastjson, so its toString must
        // produce a JSON array whose objects have fields matching ShowOrder.
        return JSON.parseArray(mPageModel.getList().toString(), ShowOrder.class);
    }

    /**
     * 显示没有数据时显示的信息
     */
    @Override
    public void showNoData(TextView textview) {
        // When data is present the hint is hidden. When there is none, the message follows the
        // mode, and an unknown mode leaves message null.
        if (getItemDatas().isEmpty()) {
            String message = null;
            if (type == GOING_ORDER) {
                message = "为什么不去秀场约一个,\n才貌双全的才艺师一起玩耍呢~";
            } else if (type == HISTORY_ORDER) { //历史订单
                message = "暂无历史订单";
            }
            textview.setText(message);
        } else {
            if (textview.getVisibility() == View.VISIBLE) {
                // This branch only hides the hint. The empty branch sets the text but does not
                // make the view visible.
                textview.setVisibility(View.GONE);
            }
        }
    }
}
