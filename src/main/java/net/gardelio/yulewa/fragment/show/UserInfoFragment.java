/*
 * Loads one user's profile by id and lets the user change the nickname and home city. On view
 * creation the profile is fetched and fills the form, with sex and age made read-only. The submit
 * button posts only the nickname and city. When the server echoes back both values non-empty, they
 * are written to the fields and to shared preferences.
 */
package net.gardelio.yulewa.fragment.show;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.YLWapplication;
import net.gardelio.yulewa.base.BaseFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.http.CommonRespInfo;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.model.UserModel;
import net.gardelio.yulewa.utils.UserSharedPreference;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 用户重新编辑信息界面
 */
@ContentView(R.layout.fragment_userinfo)
public class UserInfoFragment extends BaseFragment {
    @ViewInject(R.id.tv_userName_userinfo)
    private EditText tv_userName;                    //用户名
    @ViewInject(R.id.tv_usersex_userinfo)
    private TextView tv_userSex;                     //用户性别
    @ViewInject(R.id.tv_userage_userinfo)
    private TextView tv_userAge;                     //用户年龄
    @ViewInject(R.id.tv_usersite_userinfo)
    private EditText tv_userSite;                    //用户所在地
    @ViewInject(R.id.btn_userinfo_commit)
    private Button btn_userInfo;                    //用户提交按钮
    private String id;

    /**
     * The id travels as a string under "Id" and must be a decimal integer, because onViewCreated
     * parses it with Integer.parseInt.
     */
    public static UserInfoFragment newInstance(String id) {
        UserInfoFragment infoFragment = new UserInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Id", id);
        infoFragment.setArguments(bundle);
        return infoFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was created through newInstance; getArguments() is dereferenced
        // without a check.
        id = getArguments().getString("Id");
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //初始化数据
        API.UserInfo userInfo = new API.UserInfo();
        // A non-numeric id throws NumberFormatException before any request is made.
        userInfo.userId = Integer.parseInt(id);
        userInfo.post(getActivity(), new IHttpSuccess.SimpleHandle() {
            @Override
            public void handleResult(int tag, String resultData) {
                UserModel userModel = JSON.parseObject(resultData, UserModel.class);
                // A response that parses to null leaves the form blank.
                if (userModel != null)
                    initCollenView(userModel);
            }

            @Override
            public void handleFailure(int errorCode, CommonRespInfo respInfo) {
                super.handleFailure(errorCode, respInfo);
                showToast(respInfo.getRespMsg());
            }
        });

        btn_userInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提交用户信息
                API.SaveUserInfo user = new API.SaveUserInfo();
                // Only these two fields are sent; sex and age are not part of the save request.
                user.nickName = tv_userName.getText().toString().trim();
                user.homeCity = tv_userSite.getText().toString().trim();
                user.post(getActivity(), new IHttpSuccess.SimpleHandle() {
                    @Override
                    public void handleResult(int tag, String resultData) {
                        KLog.i(resultData);
                        // The echoed record is read back so the fields and stored values match
                        // what the server accepted.
                        JSONTokener toner = new JSONTokener(resultData);
                        try {
                            JSONObject jsonObject = (JSONObject) toner.nextValue();
                            String homeCity = jsonObject.optString("homeCity");
                            String nickName = jsonObject.optString("nickName");
                            // Fields and preferences are updated only when both values are
                            // non-empty; otherwise they keep what the user typed.
                            if (!TextUtils.isEmpty(homeCity)&&!TextUtils.isEmpty(nickName)){
                                tv_userName.setText(nickName);
                                tv_userSite.setText(homeCity);
                                // Persists the accepted values under "nickname" and "homeCity" for
                                // other screens that read UserSharedPreference.
                                UserSharedPreference.saveStringValue(getActivity(), "nickname", nickName);
                                UserSharedPreference.saveStringValue(getActivity(), "homeCity", homeCity);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Shown after any success response, even when parsing failed or the echoed
                        // values were empty.
                        showToast("保存成功");
                    }

                    @Override
                    public void handleFailure(int errorCode, CommonRespInfo respInfo) {
                        super.handleFailure(errorCode, respInfo);
                        showToast(respInfo.getRespMsg());
                    }
                });
            }
        });

    }

    private void initCollenView(UserModel userModel) {
        // Sex and age come from the server and cannot be edited here.
        tv_userSex.setEnabled(false);
        tv_userSex.setClickable(false);
        tv_userAge.setEnabled(false);
        tv_userAge.setEnabled(false);
        tv_userName.setText(userModel.getNickname());
        tv_userAge.setText(userModel.getAge());
        tv_userSite.setText(userModel.getHomeCity());
        int sex = userModel.getSex();
        // Any non-zero sex shows as male and only 0 shows as female; for example, 1 or 2 gives
        // "男", and 0 gives "女".
        if (sex != 0) {
            tv_userSex.setText("男");
        } else {
            tv_userSex.setText("女");
        }
    }
}
