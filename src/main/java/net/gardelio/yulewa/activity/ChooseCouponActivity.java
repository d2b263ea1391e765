/*
 * Shows the coupons that can be used for the current store's cart and returns the one the user
 * tapped. onCreate reads the store id, prepares an empty adapter, then posts the store's cart and
 * total to the server. The response is parsed into CouponModel items and pushed into the adapter.
 * Tapping a row only records the selection in the coupon field; the back text in the title bar
 * sends it back.
 */
package net.gardelio.yulewa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.adapter.GeneralListAdapter;
import net.gardelio.yulewa.adapter.ViewHolder;
import net.gardelio.yulewa.base.BaseTitleActivity;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.interfaces.IntentTag;
import net.gardelio.yulewa.model.CouponModel;
import net.gardelio.yulewa.model.Product;
import net.gardelio.yulewa.utils.CartDao;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_choose_coupon)
public class ChooseCouponActivity extends BaseTitleActivity implements IntentTag {


    @ViewInject(R.id.coupon_lv)
    ListView mCouponLv;

    private GeneralListAdapter<CouponModel> mAdapter;
    private CouponModel coupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras();
        // Stays 0 when there are no extras; getInt also returns 0 when the key is missing.
        int storeId = 0;
        if (null != args) {
            storeId = args.getInt("storeId");
        }

        // Starts as an empty CouponModel so the back tap always puts a non-null coupon extra, even
        // if no row was tapped.
        coupon = new CouponModel();
        initTitleBar();
        initListView();
        callUseCouponAPI(storeId);
    }

    private void initTitleBar() {
        mTitleBar.setLeftTxt("返回");
        mTitleBar.setTitle("我的卡券");
        // Tapping the back text is the path here that sets RESULT_OK with the coupon.
        mTitleBar.setLeftTxtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("coupon", coupon);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void initListView() {
        // Built without data; rows appear only after update is called from the API callback.
        mAdapter = new GeneralListAdapter<CouponModel>(this, R.layout.coupon_item) {
            @Override
            public void SetChildViewData(ViewHolder itemView, CouponModel itemData, int position, ImageOptions imageOptions) {
                TextView couponNameTv = itemView.getChildView(R.id.coupon_name_tv);
                couponNameTv.setText(itemData.getCouponName());

                TextView couponDiscountTv = itemView.getChildView(R.id.coupon_discount_tv);
                KLog.i(itemData);
                double cash = itemData.getCash();
                // A nonzero cash shows as a price; otherwise the discount is divided by ten, so a
                // discount of 85 shows "8.5折".
                couponDiscountTv.setText(cash != 0 ? "￥" + cash : itemData.getDiscount() / 10.0d + "折");

                TextView couponTimeTv = itemView.getChildView(R.id.coupon_time_tv);
                couponTimeTv.setText(itemData.getStartTime() + " 至 " + itemData.getEndTime());
            }
        };
        mCouponLv.setAdapter(mAdapter);
        mCouponLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only remembers the choice; a later tap replaces it and the screen stays open.
                coupon = mAdapter.getItem(position);
            }
        });
    }

    private void callUseCouponAPI(int storeId) {
        // The cart is read for the same store id, serialised to JSON, and totalled with the same
        // list, so the server sees the items and the price together.
        CartDao cartDao = CartDao.getInstance(storeId);
        List<Product> carts = cartDao.queryCartAll();

        API.OrderUseCoupon useCoupon = new API.OrderUseCoupon();
        useCoupon.storeId = storeId;
        useCoupon.carts = JSON.toJSONString(carts);
        useCoupon.countPrice = cartDao.calculateTotalPrice(carts);
        useCoupon.post(this, new IHttpSuccess() {
            @Override
            public void handleResult(int tag, String resultData) {
                List<CouponModel> list = JSON.parseArray(resultData, CouponModel.class);
                mAdapter.update(list);
            }
        });
    }
}
