/*
 * Settings screen where the men's and women's amounts for an event are entered and returned to the
 * caller. Tapping "完成" turns each field into an int and puts both into a Bundle stored under the
 * "money" extra. It then finishes with RESULT_OK. "返回" finishes without setting a result, so the
 * caller gets the default cancel.
 */
package net.gardelio.yulewa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.base.BaseTitleActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 趴局金额设置页
 */
@ContentView(R.layout.activity_act_mon)
public class ActPayActivity extends BaseTitleActivity {
    @ViewInject(R.id.rl_act_pay_release)
    private RelativeLayout rl_act_pay;
    @ViewInject(R.id.et_man_money_act)
    private EditText et_man;
    @ViewInject(R.id.et_woman_money_act)
    private EditText et_woman;
    /**
     * Hold the last parsed amounts and are used only to build the result.
     */
    private int man;
    private int woman;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        initView();
    }

    private void initTitle() {
        mTitleBar.setTitle("众筹");
        mTitleBar.setLeftTxt("返回");
        mTitleBar.setLeftTxtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setRightTxt("完成");
        mTitleBar.setRightTxtListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strman;
                String strwoman;
                //获取输入框文字
                if (!TextUtils.isEmpty(et_man.getText().toString().trim())) {
                    strman = et_man.getText().toString().trim();
                } else {
                    strman = "0";
                }
                if (!TextUtils.isEmpty(et_woman.getText().toString().trim())) {
                    strwoman = et_woman.getText().toString().trim();
                } else {
                    strwoman = "0";
                }
                //转为整数
                man = Integer.valueOf(strman);
                woman = Integer.valueOf(strwoman);
                //返回intent
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putInt("man", man);
                b.putInt("woman", woman);
                // The caller has to read the amounts with getBundleExtra("money") and then the
                // "man" and "woman" keys.
                intent.putExtra("money", b);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initView() {
        // Makes the amount block visible every time the screen opens.
        rl_act_pay.setVisibility(View.VISIBLE);
    }
}
