/*
 * Checkout screen for one store's cart. The storeId and memberCard extras choose the CartDao,
 * whose products are listed and summed into totalPrice. A seller request may prefill the referrer
 * phone, and friend or coupon pickers return through onActivityResult. A coupon turns into a
 * discount amount coup, and the payable shown is totalPrice minus coup. onPay posts the cart as
 * JSON with the coupon code and referrer phone, then clears the cart and hands the returned order
 * to payPanel. The screen finishes when payment succeeds, and the CartDao is closed in onDestroy.
 */
package net.gardelio.yulewa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.YLWapplication;
import net.gardelio.yulewa.adapter.NestListAdapter;
import net.gardelio.yulewa.adapter.ViewHolder;
import net.gardelio.yulewa.base.BaseTitleActivity;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.http.CommonRespInfo;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.interfaces.IntentTag;
import net.gardelio.yulewa.interfaces.PayListener;
import net.gardelio.yulewa.model.CouponModel;
import net.gardelio.yulewa.model.OrderModel;
import net.gardelio.yulewa.model.Product;
import net.gardelio.yulewa.utils.CartDao;
import net.gardelio.yulewa.widget.NestListViewGroup;
import net.gardelio.yulewa.widget.RadioPayPanel;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 支付界面
 */
@ContentView(R.layout.activity_pay)
public class PayActivity extends BaseTitleActivity implements IntentTag {
    /**
     * Request codes that onActivityResult uses to tell the coupon picker's result from the friend
     * picker's.
     */
    private static final int CHOOSE_COUPON = 1;
    private static final int CHOOSE_FRIEND = 2;
    @ViewInject(R.id.pay_panel)
    RadioPayPanel payPanel;
    @ViewInject(R.id.tv_fee_pay)
    TextView fee_pay;
    @ViewInject(R.id.tv_coup_pay)
    TextView coup_pay;
    @ViewInject(R.id.friend_tv)
    EditText mFriendTv;
    @ViewInject(R.id.red_packet_tv)
    TextView mRedPacketTv;
    @ViewInject(R.id.cart_goods_list_container)
    NestListViewGroup mCartGoodsListContainer;
    private NestListAdapter<Product> goodsAdapter;
    private NestListAdapter<FeeModel> feeAdapter;
    private List<Product> listData;
    private ArrayList<FeeModel> feeData;
    private int storeId;
    /**
     * Defaults to 0 when the extra is absent; any non-zero value hides the member payment option.
     */
    private int memberCard;
    private CartDao cartDao;
    /**
     * Becomes true only after the seller request returns a non-empty phone.
     */
    private boolean isHttpOk;
    private String mFriendPhone;
    /**
     * Sum computed by CartDao from listData. It is the base for whole-order percentage coupons and
     * for the payable amount.
     */
    private double totalPrice;
    /**
     * Discount amount, 0.0 until a coupon is applied, and always rounded to one decimal place
     * before display.
     */
    private double coup;
    /**
     * Last coupon returned by the picker; only its code is sent with the payment.
     */
    private CouponModel mCoupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setLeftTxt("返回");

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // If the intent has no extras, storeId stays 0 and the cart of store 0 is loaded.
            storeId = b.getInt("storeId");
            memberCard = b.getInt("memberCard", 0);
        }
        KLog.i(memberCard);
        // The cart must be loaded before showCartProduct and initView, because both work on
        // listData.
        cartDao = CartDao.getInstance(storeId);
        listData = cartDao.queryCartAll();
        showCartProduct(listData);
        initView(listData);

        if (memberCard != 0) {
            payPanel.memberContainer.setVisibility(View.GONE);
        }

        // Asks for the seller phone used to prefill the referrer field.
        if (!isHttpOk) {
            API.GetSeller sellerApi = new API.GetSeller();
            sellerApi.post(this, new IHttpSuccess.SimpleHandle() {
                @Override
                public void handleResult(int tag, String resultData) {
                    KLog.i(resultData);
                    JSONTokener jsonParser = new JSONTokener(resultData);
                    try {
                        JSONObject mJsonObject = (JSONObject) jsonParser.nextValue();
                        // optString returns an empty string when "phone" is missing, which leads
                        // to the hint branch below.
                        mFriendPhone = mJsonObject.optString("phone");

                        if (!TextUtils.isEmpty(mFriendPhone)) {
                            mFriendTv.setText(mFriendPhone);
                            isHttpOk = true;
                        } else {
                            mFriendTv.setHint("暂无推荐人");
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void handleFailure(int errorCode, CommonRespInfo respInfo) {
                    super.handleFailure(errorCode, respInfo);

                    // Shows the server's message on failure; the referrer field is then left as it
                    // was.
                    showToast(respInfo.getRespMsg());
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        // Closed before super.onDestroy so the DAO is released while the activity still exists.
        cartDao.close();
        super.onDestroy();
    }

    /**
     * Binds each cart product's name, count and discount price into the nested list container.
     */
    private void showCartProduct(List<Product> listData) {
        goodsAdapter = new NestListAdapter<Product>(this, listData, R.layout.pay_goods_item) {
            @Override
            public void SetChildViewData(ViewHolder mViewHolder, Product itemData, int position, ImageOptions options) {
                TextView productNameTv = mViewHolder.getChildView(R.id.product_name_tv);
                productNameTv.setText(itemData.getProductName());
                TextView productNumTv = mViewHolder.getChildView(R.id.product_num_tv);
                productNumTv.setText(itemData.getCount() + "");
                TextView productPriceTv = mViewHolder.getChildView(R.id.product_price_tv);
                productPriceTv.setText("￥" + itemData.getDiscount());
            }
        };
        mCartGoodsListContainer.setAdapter(goodsAdapter);
    }

    /**
     * Does nothing for a null list, leaving the fee and coupon labels unchanged. At this point
     * coup is still 0.0, so the coupon label starts at ￥0.0.
     */
    private void initView(List<Product> listData) {
        if (listData != null) {

            CartDao cartDao = CartDao.getInstance(storeId);

            coup_pay.setText("￥" + coup);
            totalPrice = cartDao.calculateTotalPrice(listData);
            fee_pay.setText("￥" + totalPrice);

        }

    }

    /**
     * 选择好友
     */
    public void onChooseFriend(View v) {
        // friendType 3 is passed to the friend list; its answer comes back under CHOOSE_FRIEND.
        Bundle b = new Bundle();
        b.putInt("friendType", 3);
        toActivityForResult(this, MyFriendsActivity.class, CHOOSE_FRIEND, b);
    }

    /**
     * 选择红包
     */
    public void onChooseRedPacket(View v) {
        // The store id goes to the coupon picker; its answer comes back under CHOOSE_COUPON.
        Bundle b = new Bundle();
        b.putInt("storeId", storeId);
        toActivityForResult(this, ChooseCouponActivity.class, CHOOSE_COUPON, b);
    }

    /**
     * 点击 确认支付
     */
    public void onPay(View v) {
        // Pays only when the current user has a non-null token; otherwise a login toast is shown.
        if ((YLWapplication.getInstance().getUser_2().getToken()) != null) {
            // Reads the editable field, so text typed by hand overrides any phone chosen or
            // prefilled earlier.
            mFriendPhone = mFriendTv.getText().toString();
            API.OrderPay payApi = new API.OrderPay();
            // The coupon is sent only if one was chosen and its code is non-empty.
            if (mCoupon != null && !TextUtils.isEmpty(mCoupon.getCouponCode())) {
                payApi.coupon = mCoupon.getCouponCode();
            }

            if (!TextUtils.isEmpty(mFriendPhone)) {
                payApi.seller = mFriendPhone;
            }
            KLog.i(listData);
            // The whole cart list is serialized with fastjson as the order contents.
            payApi.carts = JSON.toJSONString(listData);
            KLog.i(payApi.carts);
            payApi.storeId = storeId;
            KLog.i(payApi);
            payApi.post(this, new IHttpSuccess.SimpleHandle() {
                @Override
                public void handleResult(int tag, String resultData) {
                    KLog.i(resultData);
                    // The local cart is emptied as soon as the server accepts the order, before
                    // payment starts.
                    cartDao.clear();
                    final OrderModel mOrderModel = JSON.parseObject(resultData, OrderModel.class);

                    // The panel runs the chosen payment for the returned order; only its success
                    // callback closes this screen.
                    payPanel.startPay(mOrderModel, new PayListener() {
                        @Override
                        public void onSuccess(OrderModel mOrder) {
                            KLog.i(mOrder);
                            finish();
                        }
                    });

                }

                @Override
                public void handleFailure(int errorCode, CommonRespInfo respInfo) {
                    super.handleFailure(errorCode, respInfo);

                    showToast(respInfo.getRespMsg());
                }
            });
        } else showToast("用户未登录，请重新登录");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK answers that carry extras are applied; cancelled pickers change nothing.
        if (resultCode == RESULT_OK) {

            Bundle b = data.getExtras();
            if (b != null) {
                switch (requestCode) {
                    case CHOOSE_FRIEND:
                        mFriendPhone = b.getString("Phone");
                        if (!TextUtils.isEmpty(mFriendPhone)) {
                            mFriendTv.setText(mFriendPhone);
                        }
                        break;
                    case CHOOSE_COUPON:
                        // The cases below are tried in order: a product percentage coupon, a
                        // whole-order percentage coupon, then a cash coupon. A coupon matching
                        // none of them only updates the displayed name.
                        mCoupon = (CouponModel) b.getSerializable("coupon");
                        KLog.i(mCoupon);
                        if (mCoupon != null) {

                            mRedPacketTv.setText(mCoupon.getCouponName());
                            // Product coupon: the saving is that product's discount price minus
                            // price × discount/100, times its count. If several cart items share
                            // the id, the last one wins; if none match, coup keeps its previous
                            // value.
                            if (mCoupon.getProductId() != 0 && mCoupon.getDiscount() != 0) {
                                KLog.i(mCoupon);
                                for (Product product : listData) {
                                    KLog.i(product.toString());
                                    if (product.getId() == mCoupon.getProductId()) {
                                        coup = ((product.getDiscount() -product.getDiscount() * (mCoupon.getDiscount() / 100))) * product.getCount();
                                        // Rounds to one decimal with US symbols so the "."
                                        // separator always parses back, e.g. 12.34 → "12.3" →
                                        // 12.3.
                                        DecimalFormat df = new DecimalFormat("#0.0", DecimalFormatSymbols.getInstance(Locale.US));
                                        String s = df.format(coup);
                                        coup = Double.parseDouble(s);
                                        KLog.i(coup);
                                    }
                                }
                                updateUI(coup);

                            } else if (mCoupon.getDiscount() != 0 && mCoupon.getProductId() == 0) {
                                KLog.i(mCoupon);
                                // Whole-order coupon: the same percentage formula applied to
                                // totalPrice instead of one product.
                                coup = totalPrice - totalPrice * (mCoupon.getDiscount() / 100);
                                DecimalFormat df = new DecimalFormat("#0.0", DecimalFormatSymbols.getInstance(Locale.US));
                                String s = df.format(coup);
                                coup = Double.parseDouble(s);
                                KLog.i(coup);
                                updateUI(coup);
                            } else if (mCoupon.getCash() != 0) {
                                KLog.i(mCoupon);
                                // Cash coupon: the saving is the coupon's fixed cash amount,
                                // rounded like the others.
                                coup = mCoupon.getCash();
                                DecimalFormat df = new DecimalFormat("#0.0", DecimalFormatSymbols.getInstance(Locale.US));
                                String s = df.format(coup);
                                coup = Double.parseDouble(s);
                                KLog.i(mCoupon);
                                updateUI(coup);
                            }
                        }

                        break;
                }
            }
        }
    }

    /**
     * Shows the saving and the payable totalPrice − coup, which is not rounded here; for example,
     * a total of 30.0 and a saving of 20.0 show ￥10.0.
     */
    private void updateUI(double coup) {

        coup_pay.setText("￥" + coup);
        fee_pay.setText("￥" + (totalPrice - coup));
    }

    /**
     * Serializable pair of a fee name and an amount; it is the item type of feeAdapter and
     * feeData.
     */
    private static class FeeModel implements Serializable {
        private static final long serialVersionUID = -3245800974593060662L;
        public String feeName;
        public double fee;

        public String getFeeName() {
            return feeName;
        }

        @Override
        public String toString() {
            return "FeeModel{" +
                    "feeName='" + feeName + '\'' +
                    ", fee=" + fee +
                    '}';
        }

        public void setFeeName(String feeName) {
            this.feeName = feeName;
        }

        public double getFee() {
            return fee;
        }

        public void setFee(double fee) {
            this.fee = fee;
        }

        public FeeModel(String feeName, double fee) {
            this.feeName = feeName;
            this.fee = fee;
        }
    }
}
