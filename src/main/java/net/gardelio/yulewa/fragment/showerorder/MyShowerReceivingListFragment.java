/*
 * Shows orders received by the user as a recycler list, in an ongoing or a history mode taken in
 * onCreate from the tag on the list request. In the ongoing mode, a row with status 2 gets inert
 * buttons. Any other row gets a reject button, which posts status 5 and removes the row, and an
 * accept button, which posts status 2 and redraws the row in place. In the history mode, the row
 * shows a status label. Tapping a row opens the order detail screen.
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

public class MyShowerReceivingListFragment extends BaseRecyclerViewFragment<ShowOrder> {

    /**
     * Stays 0 when the request is not an API.ReceivingOrder. Then no case in bindChildViewsData
     * applies, and showNoData sets a null message.
     */
    private int type;

    public static final int GOING_ORDER = 1;
    public static final int HISTORY_ORDER = 2;

    /**
     * Indexed directly by status, so only codes 0 to 8 are valid. Status 5, set by reject, shows
     * the sixth label.
     */
    private static final String[] ORDER_STATUS = new String[]{
            "未付款", "已付款", "已确认", "已消费", "退款中", "拒绝", "取消演出", "已退款", "订单取消"
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getHttpPost must already return a configured request here, because the mode is read from
        // its tag.
        API.ListPost post = getHttpPost();
        post.showProgress();
        if (post instanceof API.ReceivingOrder) {
            type = ((API.ReceivingOrder) post).tag;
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

        //orderStatus
        TextView orderStatus = mViewHolder.getChildView(R.id.order_status_tv);

        //button
        LinearLayout buttonPanel = mViewHolder.getChildView(R.id.button_Panel);
        // Both buttons are read before the switch because the ongoing branch relabels them on
        // every bind.
        final Button cancel_bt = mViewHolder.getChildView(R.id.cancel_bt);
        final Button sure_bt = mViewHolder.getChildView(R.id.sure_bt);


        switch (type) {
            case GOING_ORDER:
                buttonPanel.setVisibility(View.VISIBLE);
                orderStatus.setVisibility(View.GONE);

                cancel_bt.setText("拒绝");
                // Status 2 is the value the accept callback below sets. Such rows get fixed
                // labels, a grey reject button, non-clickable buttons and no new listeners.
                if (getItemDatas().get(position).getStatus() == 2){
                    sure_bt.setText("进行中");
                    sure_bt.setClickable(false);
                    cancel_bt.setBackgroundColor(getResources().getColor(R.color.little_gray));
                    cancel_bt.setClickable(false);
                } else {
                    sure_bt.setText("同意");
                    cancel_bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            API.ShowerOrderStatus orderStatus = new API.ShowerOrderStatus();
                            orderStatus.id = itemData.getId();
                            // Status 5 is a rejection. On success the row leaves the ongoing list.
                            orderStatus.status = 5;
                            orderStatus.post(ct, new IHttpSuccess() {
                                @Override
                                public void handleResult(int tag, String resultData) {
                                    // Looked up again, since an earlier removal may have moved
                                    // the row.
                                    int index = getItemDatas().indexOf(itemData);
                                    if (index < 0) return;
                                    // The notify call and the removal use the same index, so they
                                    // refer to the same row. The range refresh afterwards updates
                                    // the stored positions of the later rows.
                                    notifyItemRemoved(index);
                                    getItemDatas().remove(index);
                                    getAdapter().notifyItemRangeChanged(0, getItemDatasCount());
                                }
                            });

                        }
                    });

                    sure_bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            API.ShowerOrderStatus orderStatus = new API.ShowerOrderStatus();
                            orderStatus.id = itemData.getId();
                            // Accepting sets status 2, which sends the row through the inert
                            // branch above on its next bind.
                            orderStatus.status = 2;
                            orderStatus.post(ct, new IHttpSuccess() {
                                @Override
                                public void handleResult(int tag, String resultData) {
                                    // On success the row stays in the list and is redrawn with
                                    // the accepted look of the status-2 branch, without a reload.
                                    itemData.setStatus(2);
                                    getAdapter().notifyItemChanged(getItemDatas().indexOf(itemData));
                                }
                            });

                        }
                    });
                }
                break;

            case HISTORY_ORDER:
                buttonPanel.setVisibility(View.GONE);
                orderStatus.setVisibility(View.VISIBLE);

                // Only the history mode reads this array, so status codes outside 0 to 8 fail only
                // here.
                orderStatus.setText(ORDER_STATUS[itemData.getStatus()]);

                break;
        }
    }

    @Override
    public void OnItemClicked(ShowOrder itemData, int position) {
        Bundle bundle = new Bundle();
        bundle.putString("orderNo", itemData.getOrderNo());
        // Every status except 1 adds orderStatus 5. A status-1 order passes only its order number.
        if (itemData.getStatus() != 1){
            bundle.putInt("orderStatus", 5);
        }
        toActivity(getActivity(), OrderDetailActivity.class, bundle);
    }

    @Override
    public List<ShowOrder> handleData(PageModel<String> mPageModel) {
        // Relies on the list's toString producing a JSON array of ShowOrder objects.
        return JSON.parseArray(mPageModel.getList().toString(), ShowOrder.class);
    }

    /**
     * 显示没有数据时显示的信息
     */
    @Override
    public void showNoData(TextView textview) {
        // When data is present the hint is hidden. When there is none, the message depends on the
        // mode, and an unknown mode leaves message null.
        if (getItemDatas().isEmpty()) {
            String message = null;
            if (type == GOING_ORDER) {
                message = "活好人靓，竟然没人约我，宝宝不开心~";
            } else if (type == HISTORY_ORDER) { //历史订单
                message = "暂无历史订单";
            }
            textview.setText(message);
        } else {
            if (textview.getVisibility() == View.VISIBLE) {
                // The hint is hidden only when data exists. The empty branch sets the text without
                // changing the view's visibility.
                textview.setVisibility(View.GONE);
            }
        }
    }
}
