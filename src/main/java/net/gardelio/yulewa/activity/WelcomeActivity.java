/*
 * Splash screen that chooses the startup route. With a stored token it starts a background
 * auto-login, then WelcomeHandler opens MainActivity and finishes this screen after three seconds.
 * Without a token it announces guest mode and opens MainActivity straight away. The delay does not
 * wait for the login reply, so MainActivity can start before isLogined is set.
 */
package net.gardelio.yulewa.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.FrameLayout;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.YLWapplication;
import net.gardelio.yulewa.base.BaseTitleActivity;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.http.CommonRespInfo;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.model.UserModel;
import net.gardelio.yulewa.utils.ViewUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_welcome)
public class WelcomeActivity extends BaseTitleActivity {

    /**
     * The only message code WelcomeHandler acts on; any other code is ignored.
     */
    private static final int DISMISS_WELCOME_PAGER = 0x01;

    @ViewInject(R.id.welcome_pager)
    FrameLayout mWelcomePager;

    private WelcomeHandler mHandler;

    /**
     * Static, so the flag is shared across instances and outlives this activity. It is set true on
     * a successful auto-login and false for guests.
     */
    private static boolean isLogined = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.hide();

        if (YLWapplication.getInstance().getUser_2().getToken() != null) {
            autoLogin(YLWapplication.getInstance().getUser_2());
            mHandler = new WelcomeHandler(ct, mWelcomePager, YLWapplication.getInstance().getUser_2());
            // Fixed 3000 ms delay, independent of the login request.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(DISMISS_WELCOME_PAGER);
                }
            }, 3000);
        }else
        {
            isLogined = false;
            showToast("您现在是游客身份登陆");
            toActivity(WelcomeActivity.this, MainActivity.class);
        }

    }

    private void autoLogin(final UserModel localUser) {
        // Login is attempted only when both the phone and the password are stored. Otherwise
        // nothing is sent, and the splash still moves on after the delay.
        if (localUser != null && !TextUtils.isEmpty(localUser.getPhone()) &&
                !TextUtils.isEmpty(localUser.getPassword())) {
            API.UserLogin login = new API.UserLogin();
            // The stored phone number is sent as the login key.
            login.loginKey = localUser.getPhone();
            login.password = localUser.getPassword();
            login.isMerchantLogin = "0";
            login.post(ct, new IHttpSuccess.SimpleHandle() {
                @Override
                public void handleResult(int tag, String resultData) {
                    isLogined = true;
                }

                @Override
                public void handleFailure(int errorCode, CommonRespInfo respInfo) {
                    // Failure is left to the default handling, and isLogined keeps its previous
                    // value.
                    super.handleFailure(errorCode, respInfo);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing with a null token clears every pending callback and message, so a queued
        // dismiss cannot start MainActivity after this screen is destroyed.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Static nested class, so it holds no implicit reference to the activity. It keeps the context
     * explicitly and casts it back to Activity to navigate and finish.
     */
    private static class WelcomeHandler extends Handler {
        private final Context context;
        private final UserModel user;
        private final FrameLayout pager;

        WelcomeHandler(Context context, FrameLayout pager, UserModel user) {
            this.context = context;
            this.user = user;
            this.pager = pager;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DISMISS_WELCOME_PAGER:
                    ViewUtils.toActivity((Activity) context, MainActivity.class);
                    ((Activity) context).finish();
                    break;
            }
        }
    }
}
