/*
 * Books an appointment with the person described by the ShowerInfoModel extra: it shows the
 * avatar, nickname, profession and fee. A wheel picker fills time, and a store-type dialog
 * followed by ActSelectStoreActivity fills site with a store id. The call button reads the
 * optional remark, and only when both time and site are set does it send a bundle to
 * ShowerPayActivity. time and site are plain fields filled by the pickers and read at pay time, so
 * a new pick overwrites the previous one.
 */
package net.gardelio.yulewa.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.socks.library.KLog;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.base.BaseActivity;
import net.gardelio.yulewa.model.ShowerInfoModel;
import net.gardelio.yulewa.model.StoreModel;
import net.gardelio.yulewa.widget.WLQQTimePicker;
import net.gardelio.yulewa.widget.WheelDatePicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_shower_covenantee)
public class ShowerCovenanteeActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.lvn_selector_site)
    private RelativeLayout lvn_selector_site;

    @ViewInject(R.id.lvn_selector_time)
    private RelativeLayout lvn_selector_time;

    @ViewInject(R.id.et_introuce_covenantee)
    private EditText et_introuce_covenantee;

    @ViewInject(R.id.tv_time_covenantee)
    private TextView tv_time_covenantee;

    @ViewInject(R.id.tv_site_covenantee)
    private TextView tv_site_covenantee;

    @ViewInject(R.id.sw_reserve_back)
    private TextView sw_reserve_back;

    @ViewInject(R.id.sw_reserve_head)
    private ImageView sw_reserve_head;

    @ViewInject(R.id.sw_reserve_name)
    private TextView sw_reserve_name;

    @ViewInject(R.id.sw_reserve_info_profession)
    private TextView sw_reserve_info_profession;

    @ViewInject(R.id.sw_reserve_info_about)
    private TextView sw_reserve_info_about;

    @ViewInject(R.id.sw_reserve_info_price)
    private TextView sw_reserve_info_price;

    @ViewInject(R.id.sw_detail_swcall)
    private Button sw_detail_swcall;

    @ViewInject(R.id.sw_detail_swfee)
    private TextView sw_detail_swfee;

    private ShowerInfoModel showerInfos;
    /**
     * Request code used for ActSelectStoreActivity and matched in onActivityResult.
     */
    private final static int Tag_selectStore = 3;
    private String time,site;
    private String introuce;
    private String showerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // The extras are required: showerInfos and showerId are both read from them.
        showerInfos = (ShowerInfoModel) bundle.getSerializable("showerInfos");
        showerId = getIntent().getExtras().getString("showerId");
        initView();
        lvn_selector_time.setOnClickListener(this);
        lvn_selector_site.setOnClickListener(this);
        sw_detail_swcall.setOnClickListener(this);


    }

    /**
     * 初始化信息
     */
    private void initView() {
        sw_reserve_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setCircular(true)
                .setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();
        // Loads the avatar image into a circular, centre-cropped view, showing the launcher icon
        // while loading and on failure.
        x.image().bind(sw_reserve_head, showerInfos.getImgKey(), imageOptions);
        sw_reserve_name.setText(showerInfos.getNickname());

        String profession = "";
        // The profession field holds JSON array text; the first element's "profession" value is
        // used. On a JSONException the label reads "职业：" alone.
        JSONTokener jsonTokener = new JSONTokener(showerInfos.getProfession());
        try {
            JSONArray jsonArray = (JSONArray) jsonTokener.nextValue();
            profession = jsonArray.getJSONObject(0).optString("profession");
            KLog.i(profession);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sw_reserve_info_profession.setText("职业：" + profession);

        // The same fee string appears in the info line and beside the call button.
        sw_reserve_info_price.setText("价格：" + showerInfos.getAppearanceFee() + "元");
        sw_detail_swfee.setText(showerInfos.getAppearanceFee() + "元");

        sw_reserve_info_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toAbout = new Intent(ct, WebViewActivity.class);
                toAbout.putExtra("url", "http://agreement.example/agreement/agreement4.html");
                toAbout.putExtra("title", "预约须知");
                startActivity(toAbout);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lvn_selector_time:
                selectTime();
                break;
            case R.id.lvn_selector_site:
                selectSite();
                break;
            case R.id.sw_detail_swcall:
                about();
                break;
        }
    }

    /**
     * 跳转支付界面
     */
    private void about() {
        // A remark is stored only if it is non-blank after trimming, but it is stored untrimmed. A
        // blank field sends none (null).
        introuce = null;
        if (!TextUtils.isEmpty(et_introuce_covenantee.getText().toString().trim())){
            introuce = et_introuce_covenantee.getText().toString();
        }if (timeEmpty() && siteEmpty()){
            Bundle bundle = new Bundle();
            // The token is read at pay time from the application's current user; all values travel
            // as strings inside one nested bundle under "orderInfo".
            bundle.putString("tocken",application.getUser_2().getToken());
            bundle.putString("objectId",showerId);
            bundle.putString("payTerminal","1");
            bundle.putString("meetTime",time);
            bundle.putString("meetStoreId",site);
            bundle.putString("remark",introuce);
            // Money is the fee string from showerInfos, sent exactly as shown on screen.
            bundle.putString("money",showerInfos.getAppearanceFee());
            bundle.putString("nickname",showerInfos.getNickname());
            Intent toPay = new Intent(this, ShowerPayActivity.class);
            toPay.putExtra("orderInfo",bundle);
            startActivity(toPay);
        }
    }

    /**
     *  选择时间
     */
    private void selectTime() {
        final WheelDatePicker datePicker = new WheelDatePicker(this, Gravity.BOTTOM);
        datePicker.show(new WLQQTimePicker.DateTimeListener() {
            @Override
            public void onDateTimeChanged(int year, int month, int day, int hour, int min) {
                // Fields are joined without zero padding, so hour 9 and minute 5 give "9:5".
                time = year + "-" + month + "-" + day + " " + hour + ":" + min;
                tv_time_covenantee.setText(time);
                datePicker.dismiss();
            }
        });


    }
    /**
     * 选择地点
     */
    private void selectSite() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(ct);
        dialog.setItems(new String[]{"酒吧", "量贩KTV", "商务KTV"},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        int type = 0;
                        // Maps the dialog rows to storeType: row 0 sends 3, row 1 sends 1, row 2
                        // sends 2; any other index would send 0.
                        switch (which) {
                            case 0:
                                type = 3;
                                break;
                            case 1:
                                type = 1;
                                break;
                            case 2:
                                type = 2;
                                break;
                        }
                        bundle.putInt("storeType", type);
                        toActivityForResult(ShowerCovenanteeActivity.this, ActSelectStoreActivity.class, Tag_selectStore, bundle);
                    }
                });
        dialog.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks return here before the intent data is read, leaving any earlier site
        // unchanged.
        if (Activity.RESULT_OK != resultCode) return; // 避免程序崩溃
        switch (requestCode) {
            case Tag_selectStore:
                StoreModel mStore = (StoreModel) data.getSerializableExtra("store");
                // site keeps the store id as a string for the pay bundle, while the label shows
                // the store name.
                site = String.valueOf(mStore.getId());
                tv_site_covenantee.setText(mStore.getStoreName());
                break;
        }
    }

    /**
     * 判断是否已选择时间，未选择时提示
     */
    private boolean timeEmpty() {
        // Returns true when a time has been picked and shows a toast otherwise.
        if (!TextUtils.isEmpty(time)) {
            return true;
        } else {
            showToast("请选择时间");
            return false;
        }
    }

    /**
     * 判断是否已选择地点，未选择时提示
     */
    private boolean siteEmpty() {
        // Returns true when a store has been picked and shows a toast otherwise.
        if (!TextUtils.isEmpty(site)) {
            return true;
        } else {
            showToast("请选择地点");
            return false;
        }
    }




}
