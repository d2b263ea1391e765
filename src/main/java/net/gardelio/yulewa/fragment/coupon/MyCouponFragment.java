/*
 * Shows the signed-in user's coupons in a list run by BaseRecyclerViewFragment. The base class
 * owns the list request and paging. This class reads the coupon kind from that request in
 * onCreate, parses each page's list into CouponModel objects, fills each row, and chooses the
 * empty-list message. The type field links these steps: row binding and the empty message both
 * branch on the value read at creation.
 */
package net.gardelio.yulewa.fragment.coupon;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.adapter.GeneralRecyclerViewHolder;
import net.gardelio.yulewa.base.BaseRecyclerViewFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.model.CouponModel;
import net.gardelio.yulewa.model.PageModel;

import org.xutils.image.ImageOptions;

public class MyCouponFragment extends BaseRecyclerViewFragment<CouponModel> {
    /**
     * These values mirror API.MyCoupon.type, which onCreate copies into type.
     */
    public static final int UNABLE_COUPON = 0;//不可用优惠券
    public static final int HISTORY_COUPON = 1;//历史优惠券
    /**
     * Stays 0, which is UNABLE_COUPON, when the list request is not an API.MyCoupon.
     */
    public int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only an API.MyCoupon request carries a kind, so any other request leaves type at its
        // default.
        API.ListPost mListPost = getHttpPost();
        if (mListPost instanceof API.MyCoupon){
            this.type = ((API.MyCoupon) mListPost).type;
            KLog.i("-----" + type);
        }
    }

    @Override
    public void bindChildViewsData(GeneralRecyclerViewHolder mViewHolder, CouponModel itemData, int position, ImageOptions imageOptions) {
        TextView tv_coupon_discount = mViewHolder.getChildView(R.id.tv_coupon_discount_my);
        TextView tv_coupon_name = mViewHolder.getChildView(R.id.tv_coupon_name_my);
        TextView tv_coupon_time_my = mViewHolder.getChildView(R.id.tv_coupon_time_my);
        TextView tv_coupontype_my = mViewHolder.getChildView(R.id.tv_coupontype_my);

        RelativeLayout rl_type = mViewHolder.getChildView(R.id.rl_mycoupon);
        KLog.i("---------" + itemData);
        // Type 1 is a discount shown as a tenth of the price, so 85 shows "8.5折". Type 2 shows the
        // price as money. Any other type leaves the discount text untouched.
        if (itemData.getCouponType() == 1){
            // The cast comes before the division so the fraction survives when the price is whole:
            // 85 / 10 gives 8.5 rather than 8.
            double money = (double) itemData.getPrice() / 10;
            tv_coupon_discount.setText(String.valueOf(money + "折"));
        }else if (itemData.getCouponType() == 2){
            tv_coupon_discount.setText(String.valueOf("¥ " + itemData.getPrice()));
        }
        tv_coupon_name.setText(itemData.getCouponName());
        tv_coupon_time_my.setText(itemData.getStartTime() + "至" + itemData.getEndTime());
        // Only the history list gets the used background and the visible "已使用" label. Other lists
        // keep the layout's defaults for both.
        if (type == HISTORY_COUPON){
            //已使用
            rl_type.setBackgroundResource(R.mipmap.img_history);
            tv_coupontype_my.setVisibility(View.VISIBLE);
            tv_coupontype_my.setText("已使用");
        }
    }

    @Override
    public void OnItemClicked(CouponModel mCouponModel, int position) {

    }

    @Override
    public List<CouponModel> handleData(PageModel<String> mPageModel) {
        // The page's list is turned back into its string form and parsed as a JSON array, so that
        // string must be valid JSON for CouponModel.
        return JSON.parseArray(String.valueOf(mPageModel.getList()),CouponModel.class);
    }

    @Override
    public void showNoData(TextView textView) {
        // With items present, only a visible message is hidden. When the list is empty, this
        // branch sets only the text and leaves the message's visibility alone.
        if (getItemDatas().size() != 0) {
            if (textView.getVisibility() == View.VISIBLE) {
                textView.setVisibility(View.GONE);
            }
        } else {
            // A type outside the two constants keeps no_msg null, and setText(null) shows blank
            // text.
            String no_msg = null;
            switch (type) {
                case UNABLE_COUPON:
                    no_msg = "人家向你保证这里空白，\n不是你的人品问题，纳尼~~";
                    break;
                case HISTORY_COUPON:
                    no_msg = "暂无历史订单";
                    break;
            }
            textView.setText(no_msg);
        }
    }
}
