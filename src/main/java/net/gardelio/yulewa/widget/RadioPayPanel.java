/*
 * Inflates three payment rows (Alipay, WeChat, member card), keeps one radio button checked and
 * records the choice in payPlatform. Tapping a row's container changes the choice, and every
 * constructor starts on Alipay. startPay dispatches on payPlatform: Alipay and WeChat go to their
 * helper classes, while the member card opens a bottom password popup. That popup posts the
 * transformed password with the order id and, on success, closes itself and reports the order to
 * the PayListener.
 */
package net.gardelio.yulewa.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.socks.library.KLog;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.alipay.AliPay;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.http.CommonRespInfo;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.interfaces.PayListener;
import net.gardelio.yulewa.model.OrderModel;
import net.gardelio.yulewa.utils.StringUtils;
import net.gardelio.yulewa.utils.ViewUtils;
import net.gardelio.yulewa.wxpay1.WebChatPay;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 自定义支付窗口
 */
public class RadioPayPanel extends LinearLayout implements View.OnClickListener {

    public static final int ALI_PAY = 0; //定义支付方式
    public static final int WEBCHAT_PAY = 1;
    public static final int MEMBER_PAY = 2;

    @ViewInject(R.id.rl_pay_ali)
    RelativeLayout alipayContainer;
    @ViewInject(R.id.rl_pay_wx)
    RelativeLayout webchatPayContainer;
    @ViewInject(R.id.rl_pay_member)
    public RelativeLayout memberContainer;

    @ViewInject(R.id.rd_pay_wx)
    RadioButton mWebChatPayBt;
    @ViewInject(R.id.rd_pay_ali)
    RadioButton mAlipayPayBt;

    @ViewInject(R.id.rd_pay_member)
    RadioButton mMemberBt;

    /**
     * The value -1 matches no payment case, but every constructor replaces it through init.
     */
    private int payPlatform = -1 ;
    private Context context;


    public RadioPayPanel(Context context) {
        super(context);
        // Stored before init because cardpay later builds its password view and sends its request
        // with this context.
        this.context = context;
        init(context);
    }

    public RadioPayPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);

    }

    public RadioPayPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        init(context);
    }

    private void init(Context context) {

        // Inflating with this as the root attaches the layout as children of the panel, and inject
        // then binds the fields from it.
        View layout = LayoutInflater.from(context).inflate(R.layout.radio_pay_panel, this);
        x.view().inject(this,layout);
        // Leaves Alipay checked, matching payPlatform on the next line.
        changeChecked(R.id.rd_pay_ali);
        payPlatform = ALI_PAY;
        // Taps are taken on the row containers; onClick maps each container id to a payment
        // method.
        alipayContainer.setOnClickListener(this);
        webchatPayContainer.setOnClickListener(this);
        memberContainer.setOnClickListener(this);
    }

    /**
     * 判断是否为微信支付
     */
    public boolean isWebChatPay(){
        return payPlatform == WEBCHAT_PAY;
    }

    /**
     * 判断是否是阿里支付
     */
    public boolean isAliPay(){
        return payPlatform == ALI_PAY;
    }

    /**
     * 判断是否是会员卡支付
     */
    public boolean isMemberPay(){
        return payPlatform == MEMBER_PAY;
    }

    /**
     * ALI_PAY, WEBCHAT_PAY and MEMBER_PAY each start their payment. Any other value only shows the
     * choose-a-method toast.
     */
    public void startPay(OrderModel order, PayListener payListener) {
        switch (payPlatform) {
            case ALI_PAY:
                AliPay.startPay(getContext(),order,payListener);
                break;
            case WEBCHAT_PAY:
                WebChatPay.startPay(getContext(),order,payListener);
                break;
            case MEMBER_PAY:
                cardpay(order, payListener);
                break;
            default:
                ViewUtils.showToast("请选择支付方式");
        }
    }

    /**
     * 会员卡支付
     */
    private void cardpay(final OrderModel orderModel, final PayListener payListener) {

        final PasswordView passwordView = new PasswordView(context);
        // Focusable is set here so the password view can receive keyboard input.
        final PopupWindow mPopupWindow = new PopupWindow(passwordView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.showAtLocation(passwordView, Gravity.BOTTOM, 0, 0);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        passwordView.setOnFinishInput(new PasswordView.OnPasswordInputFinish() {
            @Override
            public void inputFinish() {
                KLog.i(orderModel);
                API.CardPay cardPay = new API.CardPay();
                // The entered password is passed through md5Password before it is sent, and the
                // order id identifies which order to pay.
                cardPay.payPwd = StringUtils.md5Password(passwordView.getStrPassword());
                cardPay.orderId = orderModel.getId();

                cardPay.post(context, new IHttpSuccess.SimpleHandle() {
                    @Override
                    public void handleResult(int tag, String resultData) {
                        KLog.i(resultData);
                        // Success order: toast, close the popup, then hand the same order back to
                        // the caller's listener.
                        ViewUtils.showToast("支付成功");
                        mPopupWindow.dismiss();
                        payListener.onSuccess(orderModel);
                    }

                    @Override
                    public void handleFailure(int errorCode, CommonRespInfo respInfo) {
                        // On failure the popup stays open so the password can be entered again,
                        // and the server message is shown with a retry prompt.
                        super.handleFailure(errorCode, respInfo);
                        ViewUtils.showToast(respInfo.getRespMsg() + "，请重新输入");

                    }
                });

            }
        });

        passwordView.getCancelImageView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling only closes the popup; the PayListener is not called.
                mPopupWindow.dismiss();
            }
        });
    }


    @Override
    public void onClick(View view) {

        // Clicks from any other view leave the current choice unchanged.
        switch (view.getId()){
            case R.id.rl_pay_member:
                payPlatform = MEMBER_PAY;
                changeChecked(R.id.rd_pay_member);
            break;

            case R.id.rl_pay_wx:
                payPlatform = WEBCHAT_PAY;
                changeChecked(R.id.rd_pay_wx);
                break;

            case R.id.rl_pay_ali:
                payPlatform = ALI_PAY;
                changeChecked(R.id.rd_pay_ali);
                break;
        }
    }

    /**
     * Clears the other two buttons and checks the chosen one, so a second tap keeps it checked.
     */
    private void changeChecked(int redioId){

        // An id outside these three cases leaves all buttons as they were.
        switch (redioId){
            case R.id.rd_pay_member:
                mWebChatPayBt.setChecked(false);
                mAlipayPayBt.setChecked(false);
                mMemberBt.setChecked(true);
                break;

            case R.id.rd_pay_wx:
                mAlipayPayBt.setChecked(false);
                mMemberBt.setChecked(false);
                mWebChatPayBt.setChecked(true);
                break;

            case R.id.rd_pay_ali:
                mWebChatPayBt.setChecked(false);
                mMemberBt.setChecked(false);
                mAlipayPayBt.setChecked(true);
                break;
        }
    }
}
