/*
 * Shows one stored-wine record. The wineId extra is sent as a detail request, and the parsed
 * WineModel fills in the store name, the expiry, a spaced-out pickup code and its QR image.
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
import net.gardelio.yulewa.model.WineModel;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_wine_detail)
public class WineDetailActivity extends BaseTitleActivity {

    @ViewInject(R.id.img_two_code_detail_wine)
    private ImageView img_code;

    @ViewInject(R.id.tv_password_detail_mywine)
    private TextView tv_password;

    @ViewInject(R.id.tv_detail_wine_storeName)
    private TextView tv_storeName;

    @ViewInject(R.id.tv_detail_wine_time)
    private TextView tv_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getInt returns 0 when the key is missing, so a request for id 0 would be sent.
        int wineId = getIntent().getExtras().getInt("wineId");
        initTitleBar();
        API.WineDetail detail = new API.WineDetail();
        detail.id = wineId;
        // The reply is parsed straight into WineModel and rendered; nothing is shown before it
        // arrives.
        detail.post(ct, 1619, true, new IHttpSuccess() {
            @Override
            public void handleResult(int tag, String resultData) {
                WineModel wineModel = JSON.parseObject(resultData, WineModel.class);
                initContentView(wineModel);
            }
        });
    }

    private void initTitleBar() {
        getTitleBar().setLeftTxt("返回");
        getTitleBar().setLeftTxtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getTitleBar().setTitle("酒单详情");
    }

    private void initContentView(WineModel wineModel) {
        tv_storeName.setText(wineModel.getStoreName());
        tv_time.setText("有效期至: " + wineModel.getDepositTime());
        // Splits the pickup number into groups with two-space gaps. The second index counts the
        // first inserted gap: "123456789012" becomes "1234  56789012", then "1234  5678  9012".
        // The number needs at least 8 characters, or the second insert throws
        // StringIndexOutOfBoundsException.
        StringBuilder builder = new StringBuilder(wineModel.getGetNo());
        builder.insert(4, "  ");
        builder.insert(10, "  ");
        tv_password.setText(builder.toString());
        // The QR code is loaded by xUtils as an image from the value held in the model.
        x.image().bind(img_code, wineModel.getQrCode());
    }

}
