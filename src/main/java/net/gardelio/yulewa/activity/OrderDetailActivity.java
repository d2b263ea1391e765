/*
 * Shows the details of one show order. The order number is read from the intent extras and posted
 * with a detail request. The JSON reply is parsed into a ShowOrder, which fills the text views and
 * loads a circular image. The contact phone from that reply is kept so the phone button can dial
 * it later.
 */
package net.gardelio.yulewa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.base.BaseTitleActivity;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.model.ShowOrder;
import net.gardelio.yulewa.utils.DeviceUtils;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 秀场订单详情界面
 */
@ContentView(R.layout.activity_order_detail)
public class OrderDetailActivity extends BaseTitleActivity {

    @ViewInject(R.id.order_image_iv)
    ImageView mOrderImageIv;
    @ViewInject(R.id.order_name_tv)
    TextView mOrderNameTv;
    @ViewInject(R.id.order_project_name_tv)
    TextView mOrderProjectNameTv;
    @ViewInject(R.id.order_mount_tv)
    TextView mOrderMountTv;
    @ViewInject(R.id.order_no_tv)
    TextView mOrderNoTv;
    @ViewInject(R.id.order_add_date_tv)
    TextView mOrderAddDateTv;

    @ViewInject(R.id.order_contact_name_tv)
    TextView mOrderContactNameTv;
    @ViewInject(R.id.order_contact_phone_tv)
    TextView mOrderContactPhoneTv;
    @ViewInject(R.id.order_meet_time_tv)
    TextView mOrderMeetTimeTv;
    @ViewInject(R.id.order_shop_name_tv)
    TextView mOrderShopNameTv;
    @ViewInject(R.id.order_store_address_tv)
    TextView mOrderStoreAddressTv;
    @ViewInject(R.id.leave_message_tv)
    TextView mLeaveMessageTv;
    /**
     * Stays null until the detail reply has arrived, so a phone click before then passes null to
     * DeviceUtils.callPhone.
     */
    private String phone;
    /**
     * Order id copied from the detail reply. It is set in the same callback as phone.
     */
    private int id;

    // 订单状态
    private final static int REFUSED = 5; //已拒绝
    private final static int CONSUMED = 3; //已消费
    private final static int REFUND = 4;//退款中
    private final static int REFUNDED = 7; //已退款
    private final static int CANCELED = 6; //已取消
    private final static int SURE = 2; //已确认
    private final static int USER_REFUSED = 8; //用户拒绝

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays null when the intent carries no extras, and is then sent in the request as is.
        String orderNo = null;

        Bundle b = getIntent().getExtras();

        if (b != null) {
            orderNo = b.getString("orderNo");
        }

        getTitleBar().setTitle("订单详情");
        getTitleBar().setLeftTxt("返回");

        // The request runs asynchronously, so every view below stays empty until handleResult is
        // called with the reply.
        API.ShowerOrderDetail mApi = new API.ShowerOrderDetail();
        mApi.orderNo = orderNo;
        mApi.post(this, new IHttpSuccess() {
            @Override
            public void handleResult(int tag, String resultData) {
                // fastjson maps the whole reply body onto ShowOrder fields by name.
                ShowOrder mOrder = JSON.parseObject(resultData, ShowOrder.class);
                // The image is cropped to a circle with centre crop, and one placeholder drawable
                // is used both while loading and when loading fails.
                ImageOptions options = new ImageOptions.Builder().setCircular(true).setCrop(true)
                        .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                        .setLoadingDrawableId(R.mipmap.img_head_nodata)
                        .setFailureDrawableId(R.mipmap.img_head_nodata)
                        .build();
                x.image().bind(mOrderImageIv, mOrder.getImgKey(),options);
                mOrderNameTv.setText(mOrder.getStoreName());
                mOrderProjectNameTv.setText("项目:" + mOrder.getProfession());
                mOrderMountTv.setText("金额:￥" + mOrder.getAppearanceFee());
                mOrderNoTv.setText("订单号:" + mOrder.getOrderNo());
                mOrderAddDateTv.setText(mOrder.getAddTime());
                mOrderContactNameTv.setText("联系人:" + mOrder.getCall());
                mOrderContactPhoneTv.setText("电  话:" + mOrder.getContactsPhone());
                // The meeting time and day are joined with a single space.
                mOrderMeetTimeTv.setText(mOrder.getMeetTime() + " " + mOrder.getMeetTimeDay());
                mOrderShopNameTv.setText(mOrder.getStoreName());
                mOrderStoreAddressTv.setText(mOrder.getAddress());
                mLeaveMessageTv.setText(mOrder.getRemark());
                // Kept for onButtonClick, so the number dialled is the one shown in
                // mOrderContactPhoneTv.
                phone = mOrder.getContactsPhone();
                id = mOrder.getId();
            }

        });
    }

    /**
     * Dispatches on the clicked view's id; only phone_ib is handled, and every other id is
     * ignored.
     */
    public void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.phone_ib:
                DeviceUtils.callPhone(this, phone);
                break;
        }
    }

}
