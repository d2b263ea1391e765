/*
 * Shows and pays the order for a paid sign-up. onCreate reads actId and orderType from the extras
 * that ActDetailActivity.pay sends and posts API.ActOrder. It parses the response into mOrder and
 * shows its name and total price. The pay button hands mOrder to RadioPayPanel.startPay and
 * finishes when payment succeeds. The detail screen is not reloaded on return.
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

/**
 * 趴局付费报名
 */
@ContentView(R.layout.activity_actpay)
public class ActPayMoneyActivity extends BaseTitleActivity implements View.OnClickListener {
    @ViewInject(R.id.tv_applyname_pay)
    private TextView tv_applyname;
    @ViewInject(R.id.tv_applymoney_pay)
    private TextView tv_applymoney;
    @ViewInject(R.id.pay_panel)
    private RadioPayPanel payPanel;
    @ViewInject(R.id.btn_pay)
    private Button btn_pay;

    //接收值
    private String actId;
    private int orderType;

    private OrderModel mOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        // getData reads from this bundle directly, so the screen must be started with extras.
        Bundle b = getIntent().getExtras();
        getData(b);
        payPanel.setSelected(true);
        btn_pay.setOnClickListener(this);
    }

    private void initTitleBar() {
        mTitleBar.setTitle("趴局报名");
        mTitleBar.setLeftTxt("返回");
        mTitleBar.setLeftTxtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView(OrderModel data) {
        // A null order is replaced by an empty OrderModel so the labels still receive a value.
        if (data == null) {
            data = new OrderModel();
        }
        tv_applyname.setText(data.getObjectName());
        // Prefixes the yen sign, so a total price of 50 reads "¥50".
        tv_applymoney.setText("\u00a5" + String.valueOf(data.getTotalPrice()));
    }

    private void getData(Bundle bundle) {
        actId = bundle.getString("actId");
        orderType = bundle.getInt("orderType");

        API.ActOrder mparm = new API.ActOrder();
        mparm.orderType = orderType;
        mparm.actId = actId;
        // mOrder stays null until this callback runs, and the pay button passes whatever value it
        // holds at tap time.
        mparm.post(this, new IHttpSuccess() {
            @Override
            public void handleResult(int tag, String resultData) {
                KLog.i("-----" + resultData);
                mOrder = JSON.parseObject(resultData, OrderModel.class);
                initView(mOrder);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Payment itself is delegated to RadioPayPanel. Only success is handled here, and it
        // closes the screen.
        payPanel.startPay(mOrder, new PayListener() {
            @Override
            public void onSuccess(OrderModel mOrder) {
                finish();

            }
        });
    }
}
