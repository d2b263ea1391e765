/*
 * Runs a sign-up flow as a series of fragments swapped inside one container: phone, then name,
 * birthday, avatar and home city, then gender, then a guide page. Each step calls back into this
 * activity through its ButtonListener interface. Outside debug mode the activity copies each
 * step's fields into mUser, makes the matching API call, and moves to the next fragment from that
 * call's callback. In debug mode the callbacks move straight to the next step without any request.
 * An "sms_login" extra chooses the SMS variant, which can log an existing user straight in or
 * gives a new account a generated password.
 */
package net.gardelio.yulewa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.socks.library.KLog;

import java.io.File;
import java.util.UUID;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.YLWapplication;
import net.gardelio.yulewa.base.BaseFragment;
import net.gardelio.yulewa.base.BaseTitleActivity;
import net.gardelio.yulewa.fragment.registration.RegisterGenderFragment;
import net.gardelio.yulewa.fragment.registration.RegisterGuideFragment;
import net.gardelio.yulewa.fragment.registration.RegisterNameFragment;
import net.gardelio.yulewa.fragment.registration.RegisterPhoneFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.http.CommonRespInfo;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.model.UserModel;
import net.gardelio.yulewa.utils.ImageUploadUtil;
import net.gardelio.yulewa.utils.ImageUtils;
import net.gardelio.yulewa.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;

/**
 * The layout is set through the xUtils ContentView annotation rather than a setContentView call in
 * onCreate.
 */
@ContentView(R.layout.activity_registration)
public class RegistrationActivity extends BaseTitleActivity implements RegisterPhoneFragment.ButtonListener,
        RegisterNameFragment.ButtonListener, RegisterGenderFragment.ButtonListener {


    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTrans;
    /**
     * These four strings are only used as fragment tags in the add and replace transactions.
     */
    private String Name = "nameRegistration";
    private String Gender = "genderRegistration";
    private String Phone = "phoneRegistration";
    private String guide = "guideRegistration";
    private RegisterNameFragment nameFragment;
    private RegisterGenderFragment genderFragment;
    private RegisterGuideFragment guideFragment;
    /**
     * Set only by onPhoneRegisterFinish outside debug mode; the later non-debug steps write into
     * it, so they rely on that step having run first.
     */
    private UserModel mUser; //注册的用户信息 逐级添加
    private ImageUploadUtil imgUpdate;
    private String imgkey = "";
    /**
     * Read from the "sms_login" extra and 0 when it is absent; any non-zero value selects the SMS
     * phone fragment and the random-password registration.
     */
    private int smsCode; //功能绑定标识

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        smsCode = getIntent().getIntExtra("sms_login", 0);
        mTitleBar.hide();
        fragmentManager = getSupportFragmentManager();
        nameFragment = RegisterNameFragment.newInstance();
        genderFragment = RegisterGenderFragment.newInstance();
        RegisterPhoneFragment phoneFragment;
        //绑定
        if (smsCode != 0) {//跳转过来的sms
            // The SMS code is passed into the fragment, which hands a non-zero sms value back to
            // onPhoneRegisterFinish.
            phoneFragment = RegisterPhoneFragment.getRegisterSmsFragment(smsCode);
        } else {
            phoneFragment = RegisterPhoneFragment.getRegisterPhoneFragment(1);
        }
        guideFragment = RegisterGuideFragment.newInstance();
        // The first step is added without addToBackStack, so pressing back on the phone step
        // leaves the activity.
        fragmentTrans = fragmentManager.beginTransaction();
        fragmentTrans.add(R.id.fragment_container, phoneFragment, Phone);
        fragmentTrans.commit();
    }


    /**
     * 注册手机号完成事件
     *
     * @param user
     * @param sms
     */
    @Override
    public void onPhoneRegisterFinish(UserModel user, int sms) {
        if (application.isDebug()) {
            switchFragment(nameFragment, Name);
        } else {
            // Stored before any request so that the name, avatar and gender steps can fill in the
            // same object.
            mUser = user;
            // A non-zero sms means SMS login: an existing account goes straight to MainActivity.
            if (sms != 0) { //用户sms登录
                API.SMSLogin smsLogin = new API.SMSLogin();
                smsLogin.phone = user.getPhone();
                smsLogin.lat = YLWapplication.getInstance().getUser_2().getLatitude();
                smsLogin.lng = YLWapplication.getInstance().getUser_2().getLongitude();
                smsLogin.codeId = user.getServerAuthCodeId();
                smsLogin.verifyCode = user.getCode();
                smsLogin.post(this, new IHttpSuccess.SimpleHandle() {
                    @Override
                    public void handleResult(int tag, String resultData) {
                        KLog.i(resultData);
                        UserModel userModel = JSON.parseObject(resultData, UserModel.class);
                        // A userId of 0 means the login did not resolve to an account; the user
                        // then stays on the phone step with no change.
                        if (userModel.getUserId() != 0) {
                            application.setUser(userModel);
                            toActivity(RegistrationActivity.this, MainActivity.class);
                            finish();
                        }
                    }

                    @Override
                    public void handleFailure(int errorCode, CommonRespInfo respInfo) {
                        super.handleFailure(errorCode, respInfo);
                        // A failed SMS login continues into the normal registration steps,
                        // starting with the name fragment.
                        switchFragment(nameFragment, Name);
                    }
                });
            } else {//用户注册 获取短信
                // Ordinary registration: the phone number, the entered code and the server code id
                // are checked before the name step opens.
                API.UserVerifySMS verifySMS = new API.UserVerifySMS();
                verifySMS.phone = user.getPhone();
                verifySMS.code = user.getCode();
                verifySMS.id = user.getServerAuthCodeId();
                verifySMS.post(this, new IHttpSuccess.SimpleHandle() {
                    @Override
                    public void handleResult(int tag, String resultData) {
                        switchFragment(nameFragment, Name);
                    }

                    @Override
                    public void handleFailure(int errorCode, CommonRespInfo respInfo) {
                        super.handleFailure(errorCode, respInfo);
                        showToast(respInfo.getRespMsg());
                    }
                });
            }
        }
    }


    /**
     * 注册名字完成事件
     *
     * @param nickName
     * @param birthday
     * @param imageFilePath
     * @param homeCity
     */
    @Override
    public void OnRegisterNameFinish(String nickName, String birthday, final String imageFilePath, String homeCity) {
        // Outside debug mode the next step opens only after an upload token is fetched and the
        // image upload succeeds. If the image file does not exist, no upload happens and the flow
        // does not advance.
        if (!application.isDebug()) {
            mUser.setNickname(nickName);
            mUser.setBirthday(birthday);
            mUser.setHomeCity(homeCity);
            final API.QiNiuToken post = new API.QiNiuToken();
            // Request tag 294 identifies this call to the callback, which ignores it.
            post.post(ct, 294, false, new IHttpSuccess() {
                @Override
                public void handleResult(int tag, String resultData) {
                    String qnToken = "";
                    try {
                        JSONObject js = new JSONObject(resultData);
                        // Stays an empty string if the response is not valid JSON or has no
                        // "token" field; the upload is still attempted with that value.
                        qnToken = js.optString("token", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (new File(imageFilePath).exists()) {
                        // The file is read into bytes by ImageUtils.getimage with the bounds 480f
                        // and 800f before upload.
                        byte[] data = ImageUtils.getimage(imageFilePath, 480f, 800f);
                        update(data, qnToken);
                    }
                }
            });
        } else {
            switchFragment(genderFragment, Gender);
        }
    }


    //更新头像
    private void update(byte[] data, String token) {
        // The uploader is created on first use and reused if the user goes back and resubmits the
        // name step.
        if (imgUpdate == null) {
            imgUpdate = new ImageUploadUtil();
        }
        imgUpdate.upLoadImage(data, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    // The storage key returned by the upload is saved as the user's image value
                    // and later sent as imgKey at registration.
                    imgkey = response.optString("key", "");
                    mUser.setImgUrl(imgkey);
                    switchFragment(genderFragment, Gender);
                }
            }
        }, null);
    }

    /**
     * 注册性别完成事件
     *
     * @param sex
     */
    @Override
    public void onFinishRegistration(int sex) {
        if (application.isDebug()) {
            switchFragment(guideFragment, guide);
            showToast("注册完成");
        } else {
            mUser.setSex(sex);
            mUser.setLatitude(YLWapplication.getInstance().getUser_2().getLatitude());
            mUser.setLongitude(YLWapplication.getInstance().getUser_2().getLongitude());
            // In the SMS flow the user never types a password, so one is derived as an md5 of a
            // random UUID. The same value is sent to register and login and stored on the saved
            // user.
            if (smsCode != 0) {
                mUser.setPassword(StringUtils.md5Password(UUID.randomUUID().toString()));
            }
            API.UserRegister register = new API.UserRegister();
            register.regKey = mUser.getPhone();
            register.nickname = mUser.getNickname();
            register.birthday = mUser.getBirthday();
            register.homeCity = mUser.getHomeCity();
            register.imgKey = mUser.getImgUrl();
            register.lat = mUser.getLatitude();
            register.lng = mUser.getLongitude();
            register.password = mUser.getPassword();
            register.sex = mUser.getSex();
            // On success, a login with the same phone and password follows immediately; the guide
            // appears only after that login returns.
            register.post(this, new IHttpSuccess.SimpleHandle() {
                @Override
                public void handleResult(int tag, String resultData) {
                    KLog.i("resultData:" + resultData);
                    API.UserLogin login = new API.UserLogin();
                    login.loginKey = mUser.getPhone();
                    login.password = mUser.getPassword();
                    login.post(ct, new IHttpSuccess() {
                        @Override
                        public void handleResult(int tag, String resultData) {
                            UserModel user = JSON.parseObject(resultData, UserModel.class);
                            // The password from mUser is copied onto the parsed user before it is
                            // stored on the application.
                            user.setPassword(mUser.getPassword());
                            YLWapplication.getInstance().setUser(user);
                            switchFragment(guideFragment, guide);
                        }
                    });
                }

                @Override
                public void handleFailure(int errorCode, CommonRespInfo respInfo) {
                    super.handleFailure(errorCode, respInfo);
                    // Only codes 0, 7 and 2 show a message here; any other code gets just the
                    // superclass failure handling, and the user stays on the gender step.
                    switch (respInfo.getRespCode()) {
                        case 0: //正常
                            showToast("成功");
                            break;
                        case 7:
                            showToast("手机号已经存在");
                            break;
                        case 2:
                            showToast("发送ID不能为空");
                    }
                }
            });
        }
    }

    /**
     * Uses replace plus addToBackStack, so back returns to the previous step with its fragment
     * instance.
     */
    public void switchFragment(BaseFragment fragment, String tag) {
        fragmentTrans = fragmentManager.beginTransaction();
        fragmentTrans.replace(R.id.fragment_container, fragment, tag);
        fragmentTrans.addToBackStack(null);
        fragmentTrans.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Leaving from the guide page opens MainActivity and finishes; super.onBackPressed still
        // runs after that.
        if (guideFragment != null && guideFragment.isVisible()) {
            toActivity(RegistrationActivity.this, MainActivity.class);
            finish();
        }
        super.onBackPressed();
    }
}
