/*
 * Shows one shower's profile in a form and lets the owner edit and resubmit it. The fragment reads
 * the model and an isMe flag from its arguments, fills every field from the model, and turns
 * editing on or off based on isMe. Two pickers feed the form: a profession dialog whose choices
 * are fetched from the server, and a date picker. saveShowerInfos checks four fields, then posts
 * the form with the logged-in user's token. isInfoChanged is set by the profession dialog, cleared
 * by a successful save, and readable or settable from outside through the two accessors.
 */
package net.gardelio.yulewa.fragment.show;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.YLWapplication;
import net.gardelio.yulewa.adapter.GeneralListAdapter;
import net.gardelio.yulewa.adapter.ViewHolder;
import net.gardelio.yulewa.base.BaseFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.http.CommonRespInfo;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.model.ShowerInfoModel;
import net.gardelio.yulewa.widget.WLQQTimePicker;
import net.gardelio.yulewa.widget.WheelDatePicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_showinfo)
public class ShowInfoFragment extends BaseFragment {
    /**
     * Map keys for each profession entry: "key" holds the server's id, and "value" holds the name
     * shown in the grid.
     */
    private static final String TAG_professionKey = "key";
    private static final String TAG_professionValue = "value";

    /**
     * isMe is auto-unboxed by putBoolean, so passing null throws NullPointerException here rather
     * than later.
     */
    public static ShowInfoFragment newInstance(ShowerInfoModel swInfos, Boolean isMe) {
        ShowInfoFragment fragment = new ShowInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("swInfos", swInfos);
        bundle.putBoolean("isMe", isMe);
        fragment.setArguments(bundle);
        return fragment;
    }

    @ViewInject(R.id.lvn_show_my_message)
    private LinearLayout lvn_my_message;                                 //我的服务
    @ViewInject(R.id.btn_showinfo_commit)
    private Button btn_showinfo_commit;                                 //提交
    @ViewInject(R.id.lvn_click_profession)
    private LinearLayout lvn_profession;                                //职业
    @ViewInject(R.id.tv_profession)
    private TextView tv_profession;                                     //选择职业tv
    @ViewInject(R.id.tv_serve_offer)
    private EditText tv_serve_offer;                                    //服务报价
    @ViewInject(R.id.tv_serve_introduce)
    private EditText tv_serve_introduce;                                //服务介绍
    @ViewInject(R.id.tv_my_merit)
    private EditText tv_my_merit;                                       //我的优点
    @ViewInject(R.id.tv_my_stature)
    private EditText tv_my_stature;                                     //身高
    @ViewInject(R.id.tv_my_weight)
    private EditText tv_my_weight;                                     //体重
    @ViewInject(R.id.tv_my_sanwei)
    private EditText tv_my_sanwei;                                      //三维
    @ViewInject(R.id.lvn_my_time)
    private LinearLayout lvn_my_time;                                   //生日
    @ViewInject(R.id.tv_my_birthday)
    private TextView tv_my_birthday;                                    //选择生日
    @ViewInject(R.id.tv_my_signature)
    private EditText tv_my_signature;                                   //个性签名
    @ViewInject(R.id.tv_unit_message)
    private EditText tv_unit_message;                                   //工作单位
    private String professionId;                                        //职业
    private String professionValue;                                     //职业
    private String time;                                                //时间
    private ShowerInfoModel showerInfos;
    private boolean isInfoChanged = false;                              // 表单信息是否更改
    private String isShower = "0";
    private boolean isMe;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields must be set before onViewCreated, because initCollerView reads showerInfos
        // and isMe.
        if (getArguments() != null) {
            showerInfos = (ShowerInfoModel) getArguments().getSerializable("swInfos");
            // The stored value is a Boolean, so the cast unboxes it back to a primitive.
            isMe = (boolean) getArguments().get("isMe");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the form and sets editability before the click listeners are attached.
        initCollerView(showerInfos);
        lvn_profession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProfessionsDialog();
            }
        });
        lvn_my_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog();
            }
        });
        btn_showinfo_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveShowerInfos();
            }
        });

    }

    /**
     * 初始化数据
     *
     * @param showerInfos
     */
    private void initCollerView(ShowerInfoModel showerInfos) {
        KLog.i(showerInfos);
        // A profile that is not the user's own is read-only: the service row is shown, the commit
        // button is hidden, and every input and picker row is disabled.
        if (!isMe) {
            lvn_my_message.setVisibility(View.VISIBLE);
            btn_showinfo_commit.setVisibility(View.GONE);
            //全部不可编辑
            lvn_profession.setEnabled(false);
            lvn_profession.setClickable(false);
            tv_serve_offer.setEnabled(false);
            tv_serve_offer.setClickable(false);
            tv_serve_introduce.setEnabled(false);
            tv_serve_introduce.setClickable(false);
            tv_my_merit.setEnabled(false);
            tv_my_merit.setClickable(false);
            tv_my_stature.setEnabled(false);
            tv_my_stature.setClickable(false);
            tv_my_weight.setEnabled(false);
            tv_my_weight.setClickable(false);
            tv_my_sanwei.setEnabled(false);
            tv_my_sanwei.setClickable(false);
            lvn_my_time.setEnabled(false);
            lvn_my_time.setClickable(false);
            tv_my_signature.setEnabled(false);
            tv_my_signature.setClickable(false);
            tv_unit_message.setEnabled(false);
            tv_unit_message.setClickable(false);
        } else {
            //自己的资料可编辑
            lvn_profession.setEnabled(true);
            lvn_profession.setClickable(true);
            tv_serve_offer.setEnabled(true);
            tv_serve_offer.setClickable(true);
            tv_serve_introduce.setEnabled(true);
            tv_serve_introduce.setClickable(true);
            tv_my_merit.setEnabled(true);
            tv_my_merit.setClickable(true);
            btn_showinfo_commit.setVisibility(View.VISIBLE);

        }
        // The profession is stored as a JSON array string, and only the first element's
        // "profession" field is used; for example, [{"profession":"Singer"}] yields "Singer".
        JSONTokener jsonTokener = new JSONTokener(showerInfos.getProfession());
        try {
            JSONArray jsonArray = (JSONArray) jsonTokener.nextValue();
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            professionValue = jsonObject.optString("profession");
            KLog.i(professionValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tv_profession.setText(professionValue);                                         //职业
        tv_serve_offer.setText(showerInfos.getAppearanceFee());                         //报价
        tv_serve_introduce.setText(showerInfos.getSpecialVersion());                    //服务介绍
        tv_my_merit.setText(showerInfos.getServiceContent());                           //优点
        tv_my_stature.setText(showerInfos.getHeight());                                 //身高
        tv_my_weight.setText(showerInfos.getWeight());                                  //体重
        tv_my_sanwei.setText(showerInfos.getBWH());
        tv_my_birthday.setText(showerInfos.getAge());                                   //生日
        tv_my_signature.setText(showerInfos.getSignature());
        tv_unit_message.setText(showerInfos.getCompany());
    }

    /**
     * 获取职业选择的单选数据
     */
    class GridviewAdapter extends GeneralListAdapter<HashMap<String, String>> {

        /**
         * Binds the shared professions list to the single-choice grid in the dialog.
         */
        public GridviewAdapter(Context ct, List<HashMap<String, String>> data, int itemLayoutId) {
            super(ct, data, itemLayoutId);
        }

        @Override
        public void SetChildViewData(ViewHolder mViewHolder, HashMap<String, String> itemData, int position, ImageOptions imageOptions) {
            // Each cell is a RadioButton labelled with the entry's display name; the id stays in
            // the map and is read back by position on confirm.
            RadioButton txt = mViewHolder.getChildView(R.id.single_checkable_text);
            txt.setText(itemData.get(TAG_professionValue));
        }
    }

    /**
     * 显示职业列表对话框
     */
    private void showProfessionsDialog() {
        // A fresh list is built on every dialog open; it is final so the async callback and the
        // confirm handler can share it.
        final List<HashMap<String, String>> professions = new ArrayList<HashMap<String, String>>();

        API.ShowProfession professionPost = new API.ShowProfession();
        professionPost.showProgress();
        // The request runs asynchronously, and the whole dialog is built inside the success
        // callback.
        professionPost.post(ct, 327, false, new IHttpSuccess() {
            @Override
            public void handleResult(int tag, String resultData) {
                try {
                    // The response is expected to be a flat object of id to name pairs; for
                    // example, {"3":"Model"} becomes one map {key:"3", value:"Model"}.
                    JSONObject jsonObject = new JSONObject(resultData);
                    Iterator<String> it = jsonObject.keys();
                    while (it.hasNext()) {
                        HashMap<String, String> profession = new HashMap<>();
                        String key = it.next();
                        // Each value is cast to String, so a non-string value in the response
                        // fails here.
                        String value = (String) jsonObject.get(key);
                        profession.put(TAG_professionKey, key);
                        profession.put(TAG_professionValue, value);
                        professions.add(profession);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // With no parsed entries, no dialog appears and the request ends silently.
                if (professions.size() > 0) {
                    View contentView = LayoutInflater.from(ct).inflate(R.layout.view_pop_bg, null);
                    final GridView grid = (GridView) contentView.findViewById(R.id.pop_grid);
                    grid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

                    final GridviewAdapter gridviewAdapter = new ShowInfoFragment.GridviewAdapter(ct, professions, R.layout.view_checkable_text);
                    grid.setAdapter(gridviewAdapter);
                    // Pre-checking item 0 makes getCheckedItemPosition return a valid index even
                    // if the user confirms without tapping.
                    grid.setItemChecked(0, true);

                    new AlertDialog.Builder(ct)
                            .setTitle("选择职业")
                            .setView(contentView)
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Position maps straight into professions, because the adapter
                                    // was built from the same list in the same order.
                                    int pos = grid.getCheckedItemPosition();
                                    professionValue = professions.get(pos).get(TAG_professionValue);
                                    // This is the only place professionId is assigned, so
                                    // saveShowerInfos sends a non-null id only after a choice is
                                    // confirmed here.
                                    professionId = professions.get(pos).get(TAG_professionKey);
                                    tv_profession.setText(professionValue);
                                    // Stored in the JSON array form that initCollerView parses.
                                    showerInfos.setProfession(new JSONArray().put(new JSONObject(Collections.singletonMap("profession", professionValue))).toString());
                                    // Marks the form dirty for callers that check
                                    // getIsInfoChangedState.
                                    isInfoChanged = true;
                                    dialog.dismiss();
                                }
                            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The owner always keeps the button; anyone else sees it only while a
                            // change is pending.
                            if (isInfoChanged || isMe) {
                                btn_showinfo_commit.setVisibility(View.VISIBLE);
                            } else {
                                btn_showinfo_commit.setVisibility(View.GONE);
                            }
                        }
                    }).show();

                }
            }
        });

    }

    /**
     * 选择生日
     */
    private void showTimeDialog() {
        // The picker is anchored to the bottom of the screen, and the listener closes it once a
        // value is chosen.
        final WheelDatePicker datePicker = new WheelDatePicker(getActivity(),Gravity.BOTTOM);
        datePicker.show(new WLQQTimePicker.DateTimeListener() {
            @Override
            public void onDateTimeChanged(int y, int m, int d, int h, int mi) {
                // The parts are joined without zero padding; for example, y=1995, m=3, d=7, h=8,
                // mi=5 gives "1995-3-7 8:5". This does not set isInfoChanged.
                time = y + "-" + m + "-" + d + " " + h+":"+mi;
                tv_my_birthday.setText(time);
                datePicker.dismiss();
            }

        });
    }

    /**
     * 保存表单数据
     */
    public void saveShowerInfos() {
        // All fields are read trimmed, so whitespace-only input counts as empty in the checks
        // below.
        String price = tv_serve_offer.getText().toString().trim();                                                //服务报价
        String introduce = tv_serve_introduce.getText().toString().trim();                                        //服务介绍
        String merit = tv_my_merit.getText().toString().trim();                                                     //优点
        String stature = tv_my_stature.getText().toString().trim();                                              //身高
        String weight = tv_my_weight.getText().toString().trim();                                                //体重
        String sanWei = tv_my_sanwei.getText().toString().trim();                                                //三围
        String signature = tv_my_signature.getText().toString().trim();                                         //个性签名
        String message = tv_unit_message.getText().toString().trim();                                           //工作单位
        // Checks run in order and stop at the first failure with its own toast; stature, weight,
        // measurements, signature and company are not checked.
        if (TextUtils.isEmpty(professionValue)) {
            showToast("请选择职业");
        } else if (TextUtils.isEmpty(price)) {
            showToast("服务报价不能为0");
        } else if (TextUtils.isEmpty(introduce)) {
            showToast("服务介绍不能为空");
        } else if (TextUtils.isEmpty(merit)) {
            showToast("我的优点不能为空");
        } else {
            KLog.i(showerInfos);
            // Without a token no request is sent, and the user is told to log in again.
            if (YLWapplication.getInstance().getUser_2().getToken() != null) {
                API.ShowEditProfile showEditProfile = new API.ShowEditProfile();
                showEditProfile.token = YLWapplication.getInstance().getUser_2().getToken();
                showEditProfile.serviceContent = merit;
                showEditProfile.introduce = introduce;
                showEditProfile.BWH = sanWei;
                // Sends the id, not the display name; this stays null unless the profession dialog
                // was confirmed in this fragment instance.
                showEditProfile.profession = professionId;
                showEditProfile.price = price;
                showEditProfile.height = stature;
                showEditProfile.weight = weight;
                showEditProfile.company = message;
                // Holds the date-picker string only if the picker was used; otherwise it is null.
                showEditProfile.birthday = time;
                showEditProfile.signature = signature;
                // The progress indicator is started before the async post.
                showEditProfile.showProgress();
                KLog.i(showEditProfile);
                showEditProfile.post(ct, 842, false, new IHttpSuccess.SimpleHandle() {
                    @Override
                    public void handleResult(int tag, String resultData) {
                        // A successful save clears the dirty flag, so the profession-dialog
                        // dismiss logic hides the commit button again for non-owners.
                        isInfoChanged = false;
                        showToast("保存成功");
                    }

                    @Override
                    public void handleFailure(int errorCode, CommonRespInfo respInfo) {
                        // The base handling runs first, then the server's message is shown.
                        super.handleFailure(errorCode, respInfo);
                        showToast(respInfo.getRespMsg());
                    }
                });

            } else {
                showToast("登录超时，请重新登录");
            }
        }
    }

    /**
     * Lets the hosting screen ask whether unsaved profession changes exist.
     */
    public boolean getIsInfoChangedState() {
        return isInfoChanged;
    }

    /**
     * Lets the hosting screen reset or force the dirty flag.
     */
    public void setIsInfoChangedState(boolean mIsInfoChanged) {
        isInfoChanged = mIsInfoChanged;
    }
}
