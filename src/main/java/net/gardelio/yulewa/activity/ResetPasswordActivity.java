/*
 * Shows the password-reset screen without its title bar. When RegisterPhoneFragment reports the
 * phone step finished, it posts the phone, code id, code and new password to UserForgetPassword
 * and closes on success.
 */
package net.gardelio.yulewa.activity;

import android.os.Bundle;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.base.BaseTitleActivity;
import net.gardelio.yulewa.fragment.registration.RegisterPhoneFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.model.UserModel;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_reset_password)
public class ResetPasswordActivity extends BaseTitleActivity implements RegisterPhoneFragment.ButtonListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTitleBar.hide();
    }


    @Override
    public void onPhoneRegisterFinish(UserModel user, int sms) {
        // Every request field is read from the UserModel that the fragment passes in.
        API.UserForgetPassword forgetPassword = new API.UserForgetPassword();
        forgetPassword.phone = user.getPhone();
        forgetPassword.codeid = user.getServerAuthCodeId();
        forgetPassword.password = user.getPassword();
        forgetPassword.code = user.getCode();
        forgetPassword.post(this, new IHttpSuccess() {
            @Override
            public void handleResult(int tag, String resultData) {
                // The screen closes only after the server accepts the reset request.
                finish();
            }
        });
    }

}
