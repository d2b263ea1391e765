/*
 * Confirms and pays for a shower booking. The order details arrive as a Bundle under the
 * "orderInfo" extra, and the name and amount are displayed. The pay button sends the
 * order-creation request. Its reply is reshaped into the OrderModel that RadioPayPanel takes, and
 * the panel's success callback closes the page.
 */
package net.gardelio.yulewa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.base.BaseTitleActivity;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.interfaces.PayListener;
import net.gardelio.yulewa.model.OrderModel;
import net.gardelio.yulewa.widget.RadioPayPanel;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_shower_pay)
public class ShowerPayActivity extends BaseTitleActivity {

    @ViewInject(R.id.pay_panel)
    private RadioPayPanel payPanel;

    @ViewInject(R.id.shower_order_name)
    private TextView tv_showerName;
    @ViewInject(R.id.shower_order_totalprice)
    private TextView tv_totalPrice;
    @ViewInject(R.id.btn_pay)
    private Button btnPay;

    private Bundle orderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every later step reads this Bundle, so the extra must be present. The nickname and money
        // entries must be present too, since toString is called on them.
        orderInfo = (Bundle) getIntent().getExtras().get("orderInfo");
        KLog.i(orderInfo);

        mTitleBar.setLeftTxt("返回");
        mTitleBar.setLeftTxtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_showerName.setText(orderInfo.get("nickname").toString());
        tv_totalPrice.setText(orderInfo.get("money").toString() + "元");

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPay();
            }
        });
    }

    /**
     * Each request field is read from the Bundle under the same key name it has on the request,
     * cast to String.
     */
    public void onPay() {
        API.ShowGeneratedOrder pay = new API.ShowGeneratedOrder();
        pay.tocken = (String) orderInfo.get("tocken");
        pay.orderType = (String) orderInfo.get("orderType");
        pay.objectId = (String) orderInfo.get("objectId");
        pay.payTerminal = (String) orderInfo.get("payTerminal");
        pay.meetTime = (String) orderInfo.get("meetTime");
        pay.meetStoreId = (String) orderInfo.get("meetStoreId");
        pay.remark = (String) orderInfo.get("remark");
        pay.post(ct, new IHttpSuccess() {
            @Override
            public void handleResult(int tag, String resultData) {
                OrderModel orderModel = JSON.parseObject(resultData, OrderModel.class);
                // A fresh OrderModel is filled from the reply: the order number, the object price
                // as the amount, the Alipay and WeChat notify URLs, and the nickname as the order
                // description.
                OrderModel order = new OrderModel();
                order.setOrderNo(orderModel.getOrderNo());
                order.setAmount(orderModel.getObjectPrice());
                order.setNoticeUrlForAli(orderModel.getAlipayNotifyUrl());
                order.setNoticeUrlForWx(orderModel.getWxNotifyUrl());
                order.setOrderInfo(orderModel.getNickName());
                KLog.i(order);
                // Only the success callback is implemented here; it closes the payment page.
                payPanel.startPay(order, new PayListener() {
                    @Override
                    public void onSuccess(OrderModel mOrder) {
                        ShowerPayActivity.this.finish();
                    }
                });
            }
        });
    }
}
