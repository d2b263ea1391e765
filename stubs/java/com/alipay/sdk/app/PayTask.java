package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's PayTask: there is no Alipay here, so payV2 answers resultStatus "4000"
 * (not paid) unless test code has set {@link #paid}, then "9000" (paid), after telling the order's
 * notify_url, as the payment service tells the merchant's server.
 */
public class PayTask {

    /** Only test code sets this. */
    public static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "4000");
        result.put("memo", paid ? "" : "订单支付失败");
        if (paid) {
            notifyMerchant(Uri.parse("alipay://pay?" + orderInfo));
        }
        return result;
    }

    private static void notifyMerchant(Uri order) {
        String url = order.getQueryParameter("notify_url");
        if (url == null || "null".equals(url)) {
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("out_trade_no=" + Uri.encode(order.getQueryParameter("out_trade_no"))
                        + "&resultStatus=9000").getBytes("UTF-8"));
            }
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            throw new IllegalStateException("payment notice not delivered", e);
        }
    }
}
