/*
 * Starts an Alipay payment for an order and hands the outcome back on the main thread. startPay
 * builds a request string from the order and runs PayTask.payV2 on a new background thread. It
 * then posts the status check back through a main-looper Handler, so the listener and the toast
 * both run on the UI thread.
 */
package net.gardelio.yulewa.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import net.gardelio.yulewa.interfaces.PayListener;
import net.gardelio.yulewa.model.OrderModel;
import net.gardelio.yulewa.utils.ViewUtils;

/**
 * 支付宝支付. resultStatus 9000 means paid.
 */
public class AliPay {

    /**
     * ctx must be an Activity instance, since it is cast for PayTask; the listener is called only
     * on success, and any other status shows a toast instead.
     */
    public static void startPay(final Context ctx, final OrderModel order, final PayListener listener) {
        // Order values are joined as they stand; order number A1 and amount 9.9 give
        // out_trade_no=A1&total_fee=9.9&subject=... followed by the notify url.
        final String orderInfo = "out_trade_no=" + order.getOrderNo() + "&total_fee=" + order.getAmount()
                + "&subject=" + order.getOrderInfo() + "&notify_url=" + order.getAlipayNotifyUrl();
        // Built here, before the thread starts, so the background thread can post its result onto
        // the main looper.
        final Handler handler = new Handler(Looper.getMainLooper());
        // PayTask blocks, so it runs off the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask((Activity) ctx).payV2(orderInfo, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if ("9000".equals(result.get("resultStatus"))) {
                            listener.onSuccess(order);
                        } else {
                            ViewUtils.showToast("支付未完成");
                        }
                    }
                });
            }
        }).start();
    }
}
