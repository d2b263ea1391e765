/*
 * Starts a WeChat payment for an order through the WeChat open SDK, and reports success through a
 * receiver that is used once. When WeChat is not installed, it only shows a toast and returns
 * without calling the listener. Otherwise it registers the app ID, listens for the pay-success
 * broadcast, builds a signed PayReq from the order number, and sends it to WeChat.
 */
package net.gardelio.yulewa.wxpay1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.gardelio.yulewa.interfaces.IntentTag;
import net.gardelio.yulewa.interfaces.PayListener;
import net.gardelio.yulewa.model.OrderModel;
import net.gardelio.yulewa.utils.StringUtils;
import net.gardelio.yulewa.utils.ViewUtils;

/**
 * 微信支付. The paid answer comes back as the WX_PAY_SUCCESS_BROADCAST.
 */
public class WebChatPay {

    public static void startPay(Context ctx, final OrderModel order, final PayListener listener) {
        IWXAPI api = WXAPIFactory.createWXAPI(ctx, IntentTag.WX_SHARE_APPID);
        if (!api.isWXAppInstalled()) {
            ViewUtils.showToast("未安装微信，支付未完成");
            return;
        }
        api.registerApp(IntentTag.WX_SHARE_APPID);
        // The receiver is tied to the application context, so it can be unregistered from the same
        // context later, whatever becomes of ctx.
        final Context app = ctx.getApplicationContext();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver removes itself on the first broadcast, so it reports success at
                // most once.
                app.unregisterReceiver(this);
                listener.onSuccess(order);
            }
        }, new IntentFilter(IntentTag.WX_PAY_SUCCESS_BROADCAST), Context.RECEIVER_NOT_EXPORTED);
        PayReq req = new PayReq();
        req.appId = IntentTag.WX_SHARE_APPID;
        req.partnerId = IntentTag.MCH_ID;
        req.prepayId = order.getOrderNo();
        req.packageValue = "Sign=WXPay";
        req.nonceStr = StringUtils.md5Password(String.valueOf(System.nanoTime()));
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The string to sign lists the fields with their keys in alphabetical order, followed by
        // the key parameter, and the digest is upper-cased.
        req.sign = StringUtils.md5Password("appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
                + "&key=" + IntentTag.WX_PAY_API_KEY).toUpperCase();
        api.sendReq(req);
    }
}
