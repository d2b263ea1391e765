/*
 * Shows one event's details and lets the user sign up for it. onCreate reads the event id,
 * applyType and status from the intent extras and posts an API.ActDetail request. fastjson parses
 * the response into ActResponse, which fills mAct, teamlist and userlist, and then initView fills
 * the views and the two image rows. initView also sets up the sign-up button from status, the
 * event's isJoin flag and applyType. Signing up either goes through free(), which posts ActApply
 * and appends the current user's headshot to the applicant row, or through pay(), which opens
 * ActPayMoneyActivity.
 */
package net.gardelio.yulewa.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;
import com.umeng.socialize.UMShareAPI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.YLWapplication;
import net.gardelio.yulewa.adapter.GeneralListAdapter;
import net.gardelio.yulewa.adapter.ViewHolder;
import net.gardelio.yulewa.base.BaseTitleActivity;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.interfaces.GradientOnScrollListener;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.model.ActModel;
import net.gardelio.yulewa.model.UserModel;
import net.gardelio.yulewa.utils.DensityUtil;
import net.gardelio.yulewa.utils.DeviceUtils;
import net.gardelio.yulewa.widget.HorizontalListView;
import net.gardelio.yulewa.widget.ListenedScrollView;
import net.gardelio.yulewa.widget.ShareWidget;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 趴局详情
 */
@ContentView(R.layout.activity_act_detail)
public class ActDetailActivity extends BaseTitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.rl_type_actDetail)
    private RelativeLayout rl_type;
    @ViewInject(R.id.img_poster_actDetail)
    private ImageView img_poster;
    @ViewInject(R.id.tv_actName_actDetail)
    private TextView tv_actName;
    @ViewInject(R.id.tv_storeName_actDetail)
    private TextView tv_stortName;
    @ViewInject(R.id.tv_address_actDetail)
    private TextView tv_address;
    @ViewInject(R.id.tv_startDate_actDetail)
    private TextView tv_startDate;
    @ViewInject(R.id.tv_startTime_actDetail)
    private TextView tv_startTime;
    @ViewInject(R.id.tv_actDetail_actDetail)
    private TextView tv_actDetail;
    @ViewInject(R.id.btn_commit_actDetail)
    private Button btn_commit;
    @ViewInject(R.id.rl_apply_actDetail)
    private RelativeLayout rl_apply;
    @ViewInject(R.id.img_phone_actDetail)
    private ImageView img_phone;
    @ViewInject(R.id.lv_group_actDetail)
    private HorizontalListView groupListView;
    @ViewInject(R.id.lv_apply_actDetail)
    private HorizontalListView applyListView;
    @ViewInject(R.id.rl_group_actDetail)
    private RelativeLayout rl_group;
    @ViewInject(R.id.img_alreadyapply)
    private ImageView img_already;
    @ViewInject(R.id.scrollView_actdetail)
    private ListenedScrollView scrollview;
    @ViewInject(R.id.tv_man_actDetail)
    private TextView tv_man;
    @ViewInject(R.id.tv_woman_actDetail)
    private TextView tv_woman;
    /**
     * Set only from the detail response. initView takes the texts, the prices and the isJoin flag
     * from it, and the phone, applicant and share handlers read its id and store phone.
     */
    private ActModel mAct;
    //趴局团队
    private List<ActModel.Team> teamlist;
    //趴局参与人员
    private List<UserModel> userlist;
    /**
     * Built only when the response carried a team list, so it can stay null.
     */
    private ActTeamAdapter teamAdapter;
    private ActJoinAdapter joinAdapter;
    //付费类型:0免费报名、1付费报名
    private int applyType;
    //状态(4：已过期)
    private int status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar and listeners are wired before the request is sent, so taps made before
        // the response arrives are caught by the mAct null checks.
        initTitbar();
        setListener();
        // Empty placeholders until the response arrives. The response can replace them with null,
        // which is why initView checks both lists before building adapters; mAct stays null until
        // then, and the share and phone taps do nothing.
        teamlist = new ArrayList<>();
        userlist = new ArrayList<>();

        String actid = getIntent().getStringExtra("actId");
        // Missing extras default to 0, which means free sign-up and no expired styling.
        applyType = getIntent().getIntExtra("applyType", 0);
        status = getIntent().getIntExtra("status", 0);
        API.ActDetail mParm = new API.ActDetail();
        mParm.actId = actid;
        // handleResult receives the raw JSON body, and all view setup happens inside this
        // callback.
        mParm.post(this, new IHttpSuccess() {
            @Override
            public void handleResult(int tag, String resultData) {
                KLog.i("------------" + resultData);
                // fastjson maps the keys act, co and applyList onto the matching public fields of
                // ActResponse, and any key that is absent leaves its field null.
                ActResponse actResponse = JSON.parseObject(resultData, ActResponse.class);
                mAct = actResponse.getAct();
                teamlist = actResponse.getCo();
                userlist = actResponse.getApplyList();

                // initView dereferences act straight away, so the response must contain an act
                // object.
                initView(mAct);
            }
        });

    }

    private void initTitbar() {
        mTitleBar.setTitle("趴局详情");
        mTitleBar.setLeftTxt("返回");
        mTitleBar.setLeftTxtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setRightTxt("分享");
        mTitleBar.setRightTxtListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAct == null) return;
                // A user counts as logged in when the stored user has a non-null token. The
                // sign-up button applies the same check.
                if (YLWapplication.getInstance().getUser_2().getToken()!= null){
                    // Shares the event name as the title, a message that embeds the name, a link
                    // built from the event id, and the event image key.
                    new ShareWidget(ActDetailActivity.this).share(mAct.getActName(),"我参加了#"+mAct.getActName()+"#快快一起来，互相套路求伤害。","http://share.example/WeiXin/wap/share-act?aid="+mAct.getId(),mAct.getImgKey());
                }else {
                    showToast("用户未登录，请重新登录");
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the Umeng share SDK so that shares started through ShareWidget
        // can finish their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * This activity is the click listener for the views and the item listener for both horizontal
     * rows. The switches in onClick and onItemClick tell them apart by view id.
     */
    private void setListener() {
        tv_address.setOnClickListener(this);
        img_phone.setOnClickListener(this);
        rl_group.setOnClickListener(this);
        rl_apply.setOnClickListener(this);
        groupListView.setOnItemClickListener(this);
        applyListView.setOnItemClickListener(this);

        // The poster is registered with a GradientOnScrollListener that covers the 0 to 150 range,
        // and the scroll view reports its scrolling to that listener.
        GradientOnScrollListener scrollListener = new GradientOnScrollListener(0.0F, 150.0F);
        scrollListener.add(img_poster);
        scrollview.setOnScrollListener(scrollListener);
    }

    private void initView(final ActModel act) {
        KLog.i("ActModel---------" + act.toString());
        x.image().bind(img_poster, act.getImgKey());

        tv_actName.setText(act.getActName());
        tv_stortName.setText(act.getStoreName());
        tv_address.setText(act.getStoreAddress());
        tv_startDate.setText(act.getDate());
        // Joins start and end time with a hyphen, so a start of 20:00 and an end of 23:00 shows
        // "20:00-23:00".
        tv_startTime.setText(act.getStime() + "-" + act.getEtime());
        tv_actDetail.setText(act.getActDetails());

        KLog.i("-------" + act.getApplyType());

        // The price block appears only when the intent's applyType is 1. The response's own
        // applyType is only logged.
        switch (applyType) {
            case 0:
                break;
            case 1://付费
                money(act);
                break;
        }
        // The team and applicant rows use the same item layout. The applicant row is made visible
        // only when the server returned a list; without one its adapter starts empty, for free().
        if (teamlist != null) {
            teamAdapter = new ActTeamAdapter(ActDetailActivity.this, teamlist, R.layout.item_join_actdetail);
            groupListView.setAdapter(teamAdapter);
        }
        if (userlist != null) {
            rl_apply.setVisibility(View.VISIBLE);
        } else {
            userlist = new ArrayList<>();
        }
        joinAdapter = new ActJoinAdapter(ActDetailActivity.this, userlist, R.layout.item_join_actdetail);
        applyListView.setAdapter(joinAdapter);
        // Only status 4 changes the button, and disabling it also stops the sign-up listener below
        // from ever firing.
        switch (status) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 4://已过期
                btn_commit.setText("趴局已过期");
                btn_commit.setBackgroundColor(getResources().getColor(R.color.little_gray));
                btn_commit.setClickable(false);
                btn_commit.setEnabled(false);
                break;
        }
        // isJoin comes as a string and is parsed here. A value of 0 attaches the sign-up handler
        // and 1 marks the event as joined. Any other value leaves the button with no listener.
        final int isjoin = Integer.parseInt(act.getIsJoin());
        KLog.i("---------" + isjoin);
        //判断是否参加
        switch (isjoin) {
            case 0://未参加
                btn_commit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//判断是否登录
                        if (YLWapplication.getInstance().getUser_2().getToken() != null) {
                            switch (applyType) {
                                case 0://免费
                                    free(act);
                                    break;
                                case 1://付费
                                    // Sex 0 is charged the women's price and sex 1 the men's
                                    // price, and a price of 0 takes the free path. For example,
                                    // with man 50 and woman 0, a female user is signed up directly
                                    // and a male user is sent to payment. Any other sex value does
                                    // nothing.
                                    int sex = 0;
                                    if (YLWapplication.getInstance().getUser_2() != null) {
                                        sex = YLWapplication.getInstance().getUser_2().getSex();
                                    }
                                    if (sex == 0) {//女性
                                        if (act.getWoman() == 0) {
                                            free(act);
                                        } else {
                                            pay(act);
                                        }
                                    } else if (sex == 1) {//男性
                                        if (act.getMan() == 0) {
                                            free(act);//男性免费
                                        } else {
                                            pay(act);
                                        }
                                    }
                                    break;
                            }
                        } else {
                            showToast("用户未登录，请重新登录");
                        }
                    }
                });
                break;
            case 1://已参加
                img_already.setVisibility(View.VISIBLE);
                btn_commit.setBackgroundColor(getResources().getColor(R.color.little_gray));
                btn_commit.setText("已报名");
                btn_commit.setClickable(false);
                break;
        }
    }

    /**
     * pay is called only from the applyType 1 branch, so the bundle always carries the event id
     * and orderType 1. ActPayMoneyActivity reads those two keys to create the order.
     */
    private void pay(ActModel mAct) {
        Bundle bundle = new Bundle();
        switch (applyType) {
            case 0:
                break;
            case 1:
                bundle.putString("actId", String.valueOf(mAct.getId()));
                bundle.putInt("orderType", 1);
                break;
        }
        toActivity(this, ActPayMoneyActivity.class, bundle);
    }

    /**
     * Posts the sign-up and, on success, updates the screen locally instead of reloading the
     * detail. The applicant row and joined badge are shown, the button is greyed, and one entry is
     * appended to the applicant row.
     */
    private void free(final ActModel mAct) {
        API.ActApply mParm = new API.ActApply();
        mParm.showProgress();
        mParm.actId = mAct.getId();
        mParm.post(this, new IHttpSuccess() {
            @Override
            public void handleResult(int tag, String resultData) {
                showToast("报名成功");
                KLog.i("-------" + resultData);
                rl_apply.setVisibility(View.VISIBLE);
                img_already.setVisibility(View.VISIBLE);
                // The appended entry has only the current user's headshot URL set, which is enough
                // for ActJoinAdapter to draw it.
                List<UserModel> userdats = new ArrayList<>();
                UserModel uData = new UserModel();
                uData.setImgUrl(YLWapplication.getInstance().getUser_2().getHeadShot());
                userdats.add(uData);
                // Relies on joinAdapter, which initView creates, empty when the server returned no
                // applicant list.
                joinAdapter.addAndUpdate(userdats);
                btn_commit.setBackgroundColor(getResources().getColor(R.color.little_gray));
                btn_commit.setText("已报名");
                btn_commit.setClickable(false);
            }
        });
    }

    /**
     * Fills the price labels, so a men's price of 50 reads "男:50元".
     */
    private void money(ActModel mAct) {
        rl_type.setVisibility(View.VISIBLE);
        tv_man.setText("男:" + mAct.getMan() + "元");
        tv_woman.setText("女:" + mAct.getWoman() + "元");
    }

    @Override
    public void onClick(View v) {
        // Both cases need the event's phone or id, so taps before the response arrives are
        // ignored.
        if (mAct == null) return;
        switch (v.getId()) {
            case R.id.img_phone_actDetail://联系电话
                // Confirms before dialling. DeviceUtils.callPhone runs only on the positive
                // button, and the negative button just dismisses the dialog.
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("确定拨打电话");
                dialog.setMessage("店铺电话:" + mAct.getStoreTel());
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeviceUtils.callPhone(ActDetailActivity.this, mAct.getStoreTel());
                    }
                });
                dialog.create().show();
                break;
            case R.id.rl_apply_actDetail:
                Bundle bundle1 = new Bundle();
                // Note that this key is lowercase "actid", unlike the "actId" extra this screen
                // reads and pay() sends.
                bundle1.putString("actid", mAct.getId());
                toActivity(this, ActApplyActivity.class, bundle1);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lv_group_actDetail:
                // Team members carry a string user id, checked for null. Applicants carry a
                // numeric id, where 0 counts as missing. Both open ShowerDetailActivity with the
                // id as a string extra.
                if (teamlist.get(position).getUserId() != null) {
                    Bundle b1 = new Bundle();
                    b1.putString("showerId", teamlist.get(position).getUserId());
                    toActivity(ActDetailActivity.this, ShowerDetailActivity.class, b1);
                } else {
                    showToast("此人不存在");
                }
                break;
            case R.id.lv_apply_actDetail:
                if (userlist.get(position).getUserId() != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("showerId", String.valueOf(userlist.get(position).getUserId()));
                    toActivity(ActDetailActivity.this, ShowerDetailActivity.class, bundle);
                } else {
                    showToast("此人不存在");
                }
                break;
        }
    }

    /**
     * Draws each team member as a circular 120dp avatar in the shared item layout. It ignores the
     * imageOptions it is passed and builds its own.
     */
    private class ActTeamAdapter extends GeneralListAdapter<ActModel.Team> {

        public ActTeamAdapter(Context ct, List<ActModel.Team> data, int itemLayoutId) {
            super(ct, data, itemLayoutId);
        }

        @Override
        public void SetChildViewData(ViewHolder mViewHolder, ActModel.Team itemData, int position, ImageOptions imageOptions) {
            ImageView img_heard = mViewHolder.getChildView(R.id.img_join_actdetail);
            ImageOptions options = new ImageOptions.Builder().setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                    .setRadius(DensityUtil.dip2px(5))
                    .setCircular(true)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
            x.image().bind(img_heard, itemData.getImgUrl(), options);

        }

    }

    /**
     * Applicant row with the same avatar style as the team row. addAndUpdate lets free() append
     * the new applicant without rebuilding the adapter.
     */
    private class ActJoinAdapter extends GeneralListAdapter<UserModel> {

        public ActJoinAdapter(Context ct, List<UserModel> data, int itemLayoutId) {
            super(ct, data, itemLayoutId);
        }

        public void addAndUpdate(List<UserModel> userdatas) {
            // data is the list held by GeneralListAdapter, and notifyDataSetChanged makes the row
            // redraw with the new entries.
            data.addAll(userdatas);
            notifyDataSetChanged();
        }

        @Override
        public void SetChildViewData(ViewHolder mViewHolder, UserModel itemData, int position, ImageOptions imageOptions) {
            ImageView circleimg = mViewHolder.getChildView(R.id.img_join_actdetail);
            ImageOptions options = new ImageOptions.Builder().setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                    .setRadius(DensityUtil.dip2px(5))
                    .setCircular(true)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
            x.image().bind(circleimg, itemData.getImgUrl(), options);

        }

    }

    /**
     * Wrapper matching the top-level keys of the detail response. The event goes in act, its team
     * in co and its applicants in applyList.
     */
    private static class ActResponse implements Serializable {
        private static final long serialVersionUID = -507788165083308668L;
        public ActModel act;
        public List<ActModel.Team> co;
        public List<UserModel> applyList;

        @Override
        public String toString() {
            return "ActResponse{" +
                    "act=" + act +
                    ", co=" + co +
                    ", applyList=" + applyList +
                    '}';
        }

        public ActModel getAct() {
            return act;
        }

        public void setAct(ActModel act) {
            this.act = act;
        }

        public List<ActModel.Team> getCo() {
            return co;
        }

        public void setCo(List<ActModel.Team> co) {
            this.co = co;
        }

        public List<UserModel> getApplyList() {
            return applyList;
        }

        public void setApplyList(List<UserModel> applyList) {
            this.applyList = applyList;
        }
    }
}
