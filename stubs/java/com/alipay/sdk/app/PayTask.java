package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's PayTask: there is no Alipay here, so payV2 answers resultStatus "4000"
 * (not paid) unless test code has set {@link #paid}, then "9000" (paid).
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
        return result;
    }
}
