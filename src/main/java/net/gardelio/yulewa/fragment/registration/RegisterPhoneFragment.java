/*
 * Drives a phone-number form used in three modes, chosen by the factory method. Registration shows
 * the agreement link and sends Tag as the SMS type. Password reset hides the agreement. SMS login
 * sets a nonzero SMS value and hides the password field. Fetching a code posts the phone to the
 * SMS endpoint, keeps the returned id and starts a 180-second countdown on the fetch button.
 * Submitting validates the inputs, builds a UserModel and passes it with the sms value to the
 * host's ButtonListener.
 */
package net.gardelio.yulewa.fragment.registration;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.activity.WebViewActivity;
import net.gardelio.yulewa.base.BaseFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.http.CommonRespInfo;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.model.UserModel;
import net.gardelio.yulewa.utils.StringUtils;
import net.gardelio.yulewa.utils.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_register_phone)
public class RegisterPhoneFragment extends BaseFragment implements View.OnClickListener {
    @ViewInject(R.id.phone_tv)
    EditText mPhoneTv;
    @ViewInject(R.id.auth_code_et)
    EditText mAuthCodeEt;
    @ViewInject(R.id.password_et)
    EditText mPasswordEt;
    @ViewInject(R.id.register_bt)
    Button mRegisterBt;
    @ViewInject(R.id.fetch_auth_code_bt)
    Button mFetchAuthCodeBt;
    @ViewInject(R.id.user_agreement_container)
    RelativeLayout mAgreementContainer;
    @ViewInject(R.id.user_agreement_tv)
    TextView mAgreementTv;
    @ViewInject(R.id.back)
    ImageButton mBack;
    /**
     * Argument keys. A key missing from the bundle reads back as 0 or null, so the reset mode ends
     * up with sms and tag both 0.
     */
    private static final int SEND_SMS = 0;
    private static final String SMS = "SMS";
    private static final String BUTTON_TEXT = "buttonText";
    private static final String SHOW_AGREEMENT = "showAgreement";
    /**
     * Recreated by checkPhone and checkInput before each validation and read later by
     * phoneRegister. They are only meaningful after those checks have run.
     */
    private StringBuilder mAuthCode;
    private StringBuilder mPhone;
    private StringBuilder mPassword;
    /**
     * Server id of the most recently sent code. It stays null until a send succeeds and is
     * attached to the submitted user.
     */
    private String mServerAuthCodeId;
    private ButtonListener mListener;
    private int sms;
    private int tag;
    private TimeCount timeCount;

    /**
     * Registration mode. tag is later sent as the SMS request type.
     */
    public static RegisterPhoneFragment getRegisterPhoneFragment(int tag) {
        RegisterPhoneFragment fragment = new RegisterPhoneFragment();
        Bundle args = new Bundle();
        args.putString(BUTTON_TEXT, "注 册");
        args.putBoolean(SHOW_AGREEMENT, true);
        args.putInt("Tag", tag);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reset mode. It sets neither Tag nor SMS, so both read as 0.
     */
    public static RegisterPhoneFragment getResetPasswordFragment() {
        RegisterPhoneFragment fragment = new RegisterPhoneFragment();
        Bundle args = new Bundle();
        args.putString(BUTTON_TEXT, "重 置");
        args.putBoolean(SHOW_AGREEMENT, false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * SMS-login mode. A nonzero sms hides the password field and skips password validation.
     */
    public static RegisterPhoneFragment getRegisterSmsFragment(int sms) {
        RegisterPhoneFragment fragment = new RegisterPhoneFragment();
        Bundle args = new Bundle();
        args.putString(BUTTON_TEXT, "登录");
        args.putBoolean(SHOW_AGREEMENT, false);
        args.putInt(SMS, sms);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewAndListener();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof ButtonListener)) {
            throw new RuntimeException(context.toString() + " must implement ButtonListener");
        } else {
            mListener = (ButtonListener) context;
        }
    }


    /**
     * The && chain stops at the first failing check: phone, then auth code, then password.
     */
    private boolean checkInput() {
        mAuthCode = new StringBuilder();
        mPassword = new StringBuilder();
        return checkPhone() && ViewUtils.inputIsEmpty(mAuthCodeEt, mAuthCode, getString(R.string.please_input_auth_code))
                && ViewUtils.inputIsEmpty(mPasswordEt, mPassword, getString(R.string.please_input_password));
    }

    /**
     * The tag parameter becomes the request's type field.
     */
    private void fetchAuthCode(int tag) {
        API.UserSendSMS userSendSMS = new API.UserSendSMS();
        userSendSMS.phone = mPhone.toString();
        userSendSMS.type = tag;
        userSendSMS.post(getActivity(), new IHttpSuccess.SimpleHandle() {
            @Override
            public void handleResult(int tag, String resultData) {
                // Cancels any running countdown before starting a new one, so two timers never
                // write to the button.
                if (timeCount != null) timeCount.cancel();
                timeCount = new TimeCount(180, 1);
                timeCount.start();
                try {
                    JSONObject result = new JSONObject(resultData);
                    // optString yields an empty string rather than throwing if the response has no
                    // id.
                    mServerAuthCodeId = result.optString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleFailure(int errorCode, CommonRespInfo respInfo) {
                super.handleFailure(errorCode, respInfo);
                showToast(respInfo.getRespMsg());
            }
        });
    }

    /**
     * Takes seconds and converts them to milliseconds. TimeCount(180, 1) runs 180000 ms with a
     * tick every 1000 ms.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture * 1000, countDownInterval * 1000);
        }

        @Override
        public void onFinish() {
            mFetchAuthCodeBt.setText("重新验证");
            mFetchAuthCodeBt.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mFetchAuthCodeBt.setClickable(false);
            // Shows the whole seconds left. With 179400 ms remaining it shows 179 followed by the
            // seconds unit. The button stays unclickable until onFinish re-enables it.
            mFetchAuthCodeBt.setText((millisUntilFinished / 1000) + "秒");
        }
    }

    /**
     * Both phone checks receive the same fresh builder and run in order: emptiness first, then
     * format.
     */
    private boolean checkPhone() {
        mPhone = new StringBuilder();
        return ViewUtils.inputIsEmpty(mPhoneTv, mPhone, getString(R.string.please_input_phone))
                && ViewUtils.inputPhoneIsCorrect(mPhoneTv, mPhone, getString(R.string.error_invalid_phone));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so ticks no longer update the button after the fragment is
        // destroyed.
        if (timeCount != null) timeCount.cancel();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void initViewAndListener() {
        mFetchAuthCodeBt.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mRegisterBt.setOnClickListener(this);
        mAgreementTv.setOnClickListener(this);
        // Without arguments, sms and tag keep their default of 0, and the button text and
        // agreement visibility stay as the layout defines them.
        if (getArguments() != null) {
            sms = getArguments().getInt(SMS);
            tag = getArguments().getInt("Tag");
            // Only the SMS-login mode hides the password input.
            if (sms != 0) {
                mPasswordEt.setVisibility(View.GONE);
            }
            String buttonText = getArguments().getString(BUTTON_TEXT);
            boolean isShowAgreement = getArguments().getBoolean(SHOW_AGREEMENT);
            mRegisterBt.setText(buttonText);
            mAgreementContainer.setVisibility(isShowAgreement ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
            case R.id.fetch_auth_code_bt:
                if (checkPhone()) {
                    fetchAuthCode(tag);
                }
                break;
            case R.id.register_bt:
                // In SMS mode only the phone is validated here. phoneRegister then requires the
                // auth code field itself.
                if (sms != 0) {
                    if (checkPhone()) {
                        phoneRegister(sms);
                    }

                } else {
                    if (checkInput()) {
                        phoneRegister(sms);
                    }
                }

                break;
            case R.id.user_agreement_tv:
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://agreement.example/agreement/agreement.html");
                bundle.putString("title", "会员注册协议");
                toActivity((Activity) ct, WebViewActivity.class, bundle);
                break;
        }
    }

    /**
     * The code is read from the field at submit time. An empty trimmed value shows a prompt and
     * returns before the listener is called.
     */
    private void phoneRegister(int sms) {
        UserModel user = new UserModel();
        user.setPhone(mPhone.toString());
        // Only the password modes set a password, stored as its md5 form with StringUtils. The
        // code set here is then overwritten by the trimmed field value.
        if (sms == 0) {
            user.setPassword(StringUtils.md5Password(mPassword.toString()));
            user.setCode(mAuthCode.toString());
        }
        if (!TextUtils.isEmpty(mAuthCodeEt.getText().toString().trim())) {
            user.setCode(mAuthCodeEt.getText().toString().trim());
        } else {
            showToast("请填写验证码");
            return;
        }
        user.setServerAuthCodeId(mServerAuthCodeId);
        // Both branches pass the current sms value, which is 0 in the else branch.
        if (sms != 0) {
            mListener.onPhoneRegisterFinish(user, sms);
        } else {
            mListener.onPhoneRegisterFinish(user, 0);
        }
        ViewUtils.hideKeyboard(mPasswordEt);
        ViewUtils.hideKeyboard(mPhoneTv);
        ViewUtils.hideKeyboard(mAuthCodeEt);
    }


    public interface ButtonListener {
        void onPhoneRegisterFinish(UserModel user, int sms);
    }
}
