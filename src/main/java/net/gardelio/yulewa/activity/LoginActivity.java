/*
 * Login screen: checks the phone and password, then sends the login through API.UserLogin. One
 * click listener handles every button by view id: sign in, register, SMS register, reset password,
 * and back. The registration paths close this screen, while reset password leaves it on the stack.
 * inputIsCorrect must run before doPostLogin, because it fills the phone and password builders
 * that doPostLogin reads.
 */
package net.gardelio.yulewa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.base.BaseTitleActivity;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.interfaces.IntentTag;
import net.gardelio.yulewa.utils.StringUtils;
import net.gardelio.yulewa.utils.ViewUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseTitleActivity implements View.OnClickListener {

    @ViewInject(R.id.phone)
    private AutoCompleteTextView mPhoneEt;
    @ViewInject(R.id.password)
    private EditText mPasswordEt;
    @ViewInject(R.id.sign_in_button)
    private Button sign;
    @ViewInject(R.id.register_tv)
    private TextView register;
    @ViewInject(R.id.register_sms_tv)
    private TextView register_sms;
    @ViewInject(R.id.reset_password_tv)
    private TextView reset_password;
    @ViewInject(R.id.back)
    private ImageButton back;

    /**
     * Recreated on each sign-in attempt and filled by ViewUtils with the typed text.
     */
    private StringBuilder mPhone, mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared title bar is hidden; the layout's own back button closes the screen.
        mTitleBar.hide();
        back.setOnClickListener(this);
        sign.setOnClickListener(this);
        register.setOnClickListener(this);
        reset_password.setOnClickListener(this);
        register_sms.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sign_in_button: {
                // Nothing is sent when validation fails; the ViewUtils checks get the message for
                // each failure.
                if (inputIsCorrect()) {
                    doPostLogin();
                }
            }
            break;
            case R.id.register_tv: {
                toActivity(LoginActivity.this, RegistrationActivity.class);
                // Registration replaces the login screen rather than stacking on it.
                LoginActivity.this.finish();
            }
            break;
            case R.id.register_sms_tv: {
                Intent intent = new Intent(LoginActivity.this, RegistrationActivity.class);
                // Opens the same registration screen, marked with IntentTag.SMS under "sms_login".
                intent.putExtra("sms_login", IntentTag.SMS);
                startActivity(intent);
                LoginActivity.this.finish();
            }
            break;
            case R.id.reset_password_tv: {
                toActivity(LoginActivity.this, ResetPasswordActivity.class);
            }
            break;
            case R.id.back: {
                finish();
            }
            break;
            default:
                break;
        }
    }

    private boolean inputIsCorrect() {
        mPhone = new StringBuilder();
        mPassword = new StringBuilder();
        // The && chain stops at the first failed check: empty phone, then phone format, then empty
        // password.
        return ViewUtils.inputIsEmpty(mPhoneEt, mPhone, getString(R.string.please_input_phone))
                && ViewUtils.inputPhoneIsCorrect(mPhoneEt, mPhone, getString(R.string.error_invalid_phone))
                && ViewUtils.inputIsEmpty(mPasswordEt, mPassword, getString(R.string.please_input_password));
    }

    private void doPostLogin() {
        // The password is hashed with StringUtils.md5Password before the call, so the raw text is
        // not passed to the API.
        API.UserLogin.startLogin(LoginActivity.this, mPhone.toString(), StringUtils.md5Password(mPassword.toString()));
    }

}
