package net.gardelio.yulewa;

import android.net.Uri;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * Test code alone: once a test has paid ({@link #paid}), Alipay's answer is "9000" (paid), after
 * the order's notify_url is told, as the payment service tells the merchant's server. Until then
 * the billing stand-in answers (not paid).
 */
@Implements(PayTask.class)
public class PaidPayTask {

    static volatile boolean paid;

    @RealObject
    private PayTask real;

    @Implementation
    protected Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) throws Exception {
        if (!paid)
            return Shadow.directlyOn(real, PayTask.class, "payV2",
                    ClassParameter.from(String.class, orderInfo), ClassParameter.from(boolean.class, isShowPayLoading));
        Uri order = Uri.parse("alipay://pay?" + orderInfo);
        HttpURLConnection connection = (HttpURLConnection) new URL(order.getQueryParameter("notify_url")).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("out_trade_no=" + Uri.encode(order.getQueryParameter("out_trade_no"))
                    + "&resultStatus=9000").getBytes("UTF-8"));
        }
        connection.getResponseCode();
        connection.disconnect();
        return Collections.singletonMap("resultStatus", "9000");
    }
}
