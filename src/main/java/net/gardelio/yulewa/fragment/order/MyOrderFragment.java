/*
 * Lists the user's orders through BaseRecyclerViewFragment, either unconsumed (0) or history (1).
 * The kind is taken from the API.MyOrder request in onCreate. Each row shows the store image,
 * store name, total and item count. In the unconsumed list, a status label replaces the refund
 * link. Clicking a row opens MyOrderDetailFragment, and clicking the refund text opens
 * RefoundFragment. Both receive the same "oid" and "storeName" extras. Status codes come from the
 * IntentTag constants.
 */
package net.gardelio.yulewa.fragment.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.activity.FragActivity;
import net.gardelio.yulewa.adapter.GeneralRecyclerViewHolder;
import net.gardelio.yulewa.base.BaseRecyclerViewFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.interfaces.IntentTag;
import net.gardelio.yulewa.model.OrderModel;
import net.gardelio.yulewa.model.PageModel;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MyOrderFragment extends BaseRecyclerViewFragment<OrderModel> implements IntentTag {
    public static final int UN_CONSUMPTION = 0;//未消费
    public static final int HISTORY = 1;//历史订单
    /**
     * Stays 0, which is UN_CONSUMPTION, when the list request is not an API.MyOrder.
     */
    public int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        API.ListPost mListPost = getHttpPost();
        // The progress indicator is requested for every list request, before the type check.
        mListPost.showProgress();
        if (mListPost instanceof API.MyOrder) {
            this.type = ((API.MyOrder) mListPost).type;
            KLog.i("-----" + type);
        }
    }

    @Override
    public void bindChildViewsData(GeneralRecyclerViewHolder mViewHolder, OrderModel itomData, int position, ImageOptions imageOptions) {

        ImageView img_storeimg = mViewHolder.getChildView(R.id.img_storeimg_myorder);
        TextView tv_storename = mViewHolder.getChildView(R.id.tv_storename_myorder);
        TextView tv_total = mViewHolder.getChildView(R.id.tv_total_myorder);
        TextView tv_number = mViewHolder.getChildView(R.id.tv_number_myorder);
        TextView tv_refund = mViewHolder.getChildView(R.id.tv_refund_myorder);
        KLog.i(itomData);
        int orderstatus = itomData.getStatus();
        x.image().bind(img_storeimg, itomData.getStoreImg());
        tv_storename.setText(itomData.getStoreName());
        // An amount of 30 shows "¥30元", and a subCount of 2 shows "2份".
        tv_total.setText("¥" + itomData.getAmount() + "元");
        tv_number.setText(itomData.getSubCount() + "份");
        // The listener is attached on every bind. setOnClickListener makes the view clickable
        // again, so the setClickable(false) in the unconsumed branch must come after it to take
        // effect.
        tv_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the refund screen and closes this one. After a refund is submitted,
                // RefoundFragment opens MyOrderActivity again.
                Intent intent_refunf = FragActivity.getFragmentContainerActivityIntent(getActivity(), RefoundFragment.class);
                intent_refunf.putExtra("oid", String.valueOf(itomData.getId()));
                intent_refunf.putExtra("storeName", itomData.getStoreName());
                startActivity(intent_refunf);
                getActivity().finish();
            }
        });
        // History rows never set the refund text or visibility, so they keep the layout's
        // defaults.
        if (type == UN_CONSUMPTION) {
            //未消费
            String status = "";
            KLog.i(orderstatus);
            // A status not matched below leaves the label as an empty string.
            switch (orderstatus){
                case ORDER_STATUS_STAY:
                    status = "未支付";
                    break;
                case ORDER_STATUS_SETTLE:
                    status = "已消费";
                    break;
                case ORDER_STATUS_REFUND_I:
                    status = "正在退款中";
                    break;
                case ORDER_STATUS_REFUND_D:
                    status = "已退款";
                    break;
                case ORDER_STATUS_REFUND_REJECT:
                    status = "已拒绝退款";
                    break;
                case ORDER_STATUS_CANCELED:
                    status = "订单已取消";
                    break;
                case ORDER_STATUS_DELETED:
                    status = "订单已被删除";
                    break;
            }
            tv_refund.setText(status);
            tv_refund.setClickable(false);
            tv_refund.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void OnItemClicked(OrderModel itemData, int position) {
        // These are the extras MyOrderDetailFragment reads from its intent. The id is passed as a
        // string.
        Intent intent_orderdetail = FragActivity.getFragmentContainerActivityIntent(getActivity(), MyOrderDetailFragment.class);
        intent_orderdetail.putExtra("oid", String.valueOf(itemData.getId()));
        intent_orderdetail.putExtra("storeName", itemData.getStoreName());
        startActivity(intent_orderdetail);
    }

    @Override
    public List<OrderModel> handleData(PageModel<String> mPageModel) {
        // The page's list is re-serialized and parsed as a JSON array of OrderModel.
        return JSON.parseArray(String.valueOf(mPageModel.getList()), OrderModel.class);
    }

    @Override
    public void showNoData(TextView textView) {
        // When the list is empty, the message depends on type, and an unknown type shows blank
        // text. When items are present, a visible message is hidden.
        if (getItemDatas().isEmpty()) {
            String no_msg = null;
            if (type == HISTORY) {
                no_msg = "宝宝快去下单，给我机会向你表白哦~";
            } else if (type == UN_CONSUMPTION) {
                no_msg = "暂无历史订单";
            }
            textView.setText(no_msg);
        } else if (textView.getVisibility() == View.VISIBLE) {

            textView.setVisibility(View.GONE);
        }

    }
}
