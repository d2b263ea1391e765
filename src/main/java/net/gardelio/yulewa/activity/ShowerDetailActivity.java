/*
 * Shows one shower's profile page. On creation it reads the target id from the intent and decides
 * whether viewers are looking at their own page. It then sends two independent requests: a
 * follow-status check, skipped on one's own page, and a profile fetch. The profile reply, handled
 * in handleResult, fills the header through initView, mounts either ShowInfoFragment or
 * UserInfoFragment, and wires the share, dynamic, photo and booking buttons through initListener.
 * The follow label and listener are set by whichever reply arrives, so both paths read and write
 * the shared isFriend and swInfos fields. Leaving the page or opening another tab is held back by
 * a save prompt while the info fragment reports unsaved edits.
 */
package net.gardelio.yulewa.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;
import com.umeng.socialize.UMShareAPI;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.YLWapplication;
import net.gardelio.yulewa.base.BaseActivity;
import net.gardelio.yulewa.fragment.show.ShowInfoFragment;
import net.gardelio.yulewa.fragment.show.UserInfoFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.model.ShowerInfoModel;
import net.gardelio.yulewa.widget.ShareWidget;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 女神个人主页
 */
@ContentView(R.layout.activity_shower_detail)
public class ShowerDetailActivity extends BaseActivity implements IHttpSuccess {
    /**
     * Tag given to the info fragment when it is placed into shower_content_frame.
     */
    private static String FRAG_SHOWER_INFO = "ShowerInfoFragment";

    @ViewInject(R.id.sw_detail_name)
    private TextView swName;
    @ViewInject(R.id.sw_detail_ordernum)
    private TextView swOrderNum;
    @ViewInject(R.id.sw_detail_distance)
    private TextView swDistance;
    @ViewInject(R.id.sw_detail_shower_share)
    private TextView swShare;
    @ViewInject(R.id.sw_detail_shower_attention)
    private TextView swAttention;
    @ViewInject(R.id.sw_detail_head)
    private ImageView swHead;
    @ViewInject(R.id.sw_detail_back)
    private TextView swBack;
    @ViewInject(R.id.sw_detail_bg)
    private LinearLayout sw_detail_bg;

    @ViewInject(R.id.sw_detail_sex)
    private ImageView imgSex;
    @ViewInject(R.id.sw_detail_swfee)
    private TextView swFee;
    @ViewInject(R.id.rbtn_shower_infos)
    private RadioButton rbtnSwInfo;
    @ViewInject(R.id.rbtn_shower_dynamic)
    private RadioButton rbtnSwDynamic;
    @ViewInject(R.id.rbtn_shower_photos)
    private RadioButton rbtnSwPhotos;

    @ViewInject(R.id.sw_detail_swcall)
    private Button swCall;
    @ViewInject(R.id.view_bottom)
    private LinearLayout bottomView;
    /**
     * Both fields end up pointing at the same parsed profile. swInfos is the one read everywhere
     * else, and it stays null until the profile request returns.
     */
    private ShowerInfoModel showerInfo;
    private ShowerInfoModel swInfos;

    private String id;
    /**
     * Raw "isShow" extra. Only the exact value "0" switches the content area to UserInfoFragment;
     * any other value, or none, shows ShowInfoFragment.
     */
    private String isShow;
    // "-1" 未知, "0" 未关注, "1" 已关注
    private String isFriend;
    private Context ct;
    /**
     * True when the page belongs to the logged-in user. It hides the booking bar, skips the
     * follow-status request and turns the follow label into a fan count.
     */
    private Boolean isMe = false;
    private FragmentManager fm;
    /**
     * Stays null when UserInfoFragment is shown, which is why every unsaved-changes check tests it
     * for null first.
     */
    private ShowInfoFragment fragSwInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts as unknown so initView can tell whether the follow-status reply has arrived yet.
        isFriend = "-1";
        ct = this;
        fm = this.getSupportFragmentManager();
        //获取id
        id = getIntent().getExtras().getString("showerId");
        // The logged-in user id is turned into a string so it can be compared with the string
        // extra; for example, user 42 and showerId "42" give isMe true.
        isMe = String.valueOf(application.getUser_2().getUserId()).equals(id);
        isShow = getIntent().getExtras().getString("isShow");
        initTop();
        if (isMe) {
            bottomView.setVisibility(View.GONE);
        } else {
            bottomView.setVisibility(View.VISIBLE);
            API.ShowIsFriend post = new API.ShowIsFriend();
            post.userId = String.valueOf(application.getUser_2().getUserId());
            post.friendId = id;
            // Runs alongside the profile request below and may finish first. If it finishes first,
            // swInfos is still null, so the label shows a placeholder until initView rewrites it.
            // If it finishes second, it overwrites the label that initView set.
            post.post(ct, 952, true, new IHttpSuccess() {
                @Override
                public void handleResult(int tag, String resultData) {
                    try {
                        // A reply without isFriend counts as not followed. A parse failure leaves
                        // isFriend at its previous value, normally "-1", which the check below
                        // treats as not followed.
                        isFriend = new JSONObject(resultData).optString("isFriend", "0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (isFriend.equals("1"))
                        swAttention.setText("已关注");
                    else {
                        if (swInfos == null)
                            swAttention.setText("关注...");
                        else
                            swAttention.setText("关注" + swInfos.getCountFriend());
                    }
                    // This listener and the one installed in handleResult perform the same follow
                    // toggle; whichever reply is handled later replaces the other.
                    swAttention.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (YLWapplication.getInstance().getUser_2().getToken() == null) {
                                showToast("用户未登录，请重新登陆");
                                return;
                            }
                            // Status "1" follows and status "0" unfollows. isFriend and the label
                            // change only in the success callback, after the server replies.
                            if (!isFriend.equals("1")) {
                                API.ShowAddFriend post = new API.ShowAddFriend();
                                post.friendId = id;
                                post.status = "1";
                                post.showProgress();
                                post.post(ct, 123, false, new IHttpSuccess() {
                                    @Override
                                    public void handleResult(int tag, String resultData) {
                                        swAttention.setText("已关注");
                                        isFriend = "1";
                                    }
                                });
                            } else {
                                API.ShowAddFriend post = new API.ShowAddFriend();
                                post.friendId = id;
                                post.status = "0";
                                post.showProgress();
                                post.post(ct, 234, false, new IHttpSuccess() {
                                    @Override
                                    public void handleResult(int tag, String resultData) {
                                        // Shows the follower count from the profile as it was
                                        // loaded, not adjusted for this change.
                                        swAttention.setText("关注" + swInfos.getCountFriend());
                                        isFriend = "0";
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }
        // Profile request. Its reply comes back through this activity's handleResult under tag
        // 294.
        API.ShowUserInfos post = new API.ShowUserInfos();
        post.userId = id;
        post.showProgress();
        post.post(ct, 294, true, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the Umeng share API so share flows started from ShareWidget
        // receive their outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void initTop() {
        swBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With unsaved edits in the info fragment, back opens the save prompt instead of
                // closing. The page stays open whichever choice is made, so a second tap is needed
                // to leave.
                if (fragSwInfo != null && fragSwInfo.getIsInfoChangedState()) {
                    ShowSaveInfoDialog();
                } else
                    ShowerDetailActivity.this.finish();
            }
        });
    }

    /**
     * Called only after swInfos has been parsed. It fills the header, then picks the content
     * fragment.
     */
    private void initView() {
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setCircular(true).setCrop(true).setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.mipmap.img_head_nodata).setFailureDrawableId(R.mipmap.img_head_nodata).build();
        // Round, centre-cropped head image, with the same placeholder shown while loading and on
        // failure.
        x.image().bind(swHead, swInfos.getImgKey(), imageOptions);
        swOrderNum.setText("单量：" + swInfos.getShowOrderCount());
        swDistance.setText(swInfos.getDistance());
        swName.setText(swInfos.getNickname());
        // On one's own page the label shows the fan count. Otherwise "1" shows followed, while
        // both "0" and the still-unknown "-1" show the follow count, so the label is sensible
        // before the follow-status reply arrives.
        if (!isMe) {
            if (!isFriend.equals("-1")) {
                if (isFriend.equals("1"))
                    swAttention.setText("已关注");
                else
                    swAttention.setText("关注" + swInfos.getCountFriend());
            } else {
                swAttention.setText("关注" + swInfos.getCountFriend());
            }
        } else {
            swAttention.setText("粉丝数" + swInfos.getCountFriend());
        }
        // Any sex value other than "1" gets the female icon.
        if (swInfos.getSex().equals("1")) {
            imgSex.setImageResource(R.mipmap.img_shower_male);
        } else {
            imgSex.setImageResource(R.mipmap.img_shower_female);
        }
        swShare.setText("推荐好友");
        swFee.setText(swInfos.getAppearanceFee() + "元");
        // Checks the info tab to match the fragment mounted below; the dynamic and photo tabs open
        // separate activities rather than swapping fragments.
        rbtnSwInfo.setChecked(true);
        KLog.i(isShow);
        //获取女神或好友资料
        if (TextUtils.isEmpty(isShow) || !(isShow.equals("0"))) {
            fragSwInfo = ShowInfoFragment.newInstance(swInfos, isMe);
            // replace discards any fragment already in the frame, so fragments do not stack in it.
            fm.beginTransaction().replace(R.id.shower_content_frame, fragSwInfo, FRAG_SHOWER_INFO)
                    .commit();
        } else {//isShow为"0"时显示用户资料
            UserInfoFragment userInfoFragment = UserInfoFragment.newInstance(id);
            fm.beginTransaction().replace(R.id.shower_content_frame, userInfoFragment)
                    .commit();
        }
    }

    /**
     * Installed only once the profile is loaded, because the share and booking handlers read
     * swInfos.
     */
    private void initListener() {
        //推荐好友
        swShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KLog.i(swInfos);
                // Sharing requires a token. The share link carries the shower id, and the head
                // image key is used as the share picture.
                if (YLWapplication.getInstance().getUser_2().getToken() != null) {
                    new ShareWidget(ShowerDetailActivity.this).share("娱乐蛙", "我已入驻娱乐蛙#秀场#，速来围观撩起来。",
                            "http://share.example/WeiXin/wap/share-shower?sid=" + id,
                            swInfos.getImgKey());
                } else {
                    showToast("用户未登录，请重新登录");
                }
            }
        });

        //女神动态
        rbtnSwDynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same unsaved-changes guard as the back button. The dynamic page receives the
                // shower id and isMe.
                if (fragSwInfo != null && fragSwInfo.getIsInfoChangedState()) {
                    ShowSaveInfoDialog();
                } else {
                    Intent toDynamic = new Intent(ct, ShowerDynamicActivity.class);
                    toDynamic.putExtra("showerId", id);
                    toDynamic.putExtra("isMe", isMe);
                    startActivity(toDynamic);
                }
            }
        });
        //女神相册
        rbtnSwPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same guard again before the photo wall opens with the shower id and isMe.
                if (fragSwInfo != null && fragSwInfo.getIsInfoChangedState()) {
                    ShowSaveInfoDialog();
                } else {
                    Intent toPhotoWall = new Intent(ct, ShowerPhotowallActivity.class);
                    toPhotoWall.putExtra("showerId", id);
                    toPhotoWall.putExtra("isMe", isMe);
                    startActivity(toPhotoWall);
                }
            }
        });
        //立即约Ta
        swCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Booking requires a token and passes the whole loaded profile along with the id.
                if (YLWapplication.getInstance().getUser_2().getToken() != null) {
                    Intent toReserve = new Intent(ShowerDetailActivity.this, ShowerCovenanteeActivity.class);
                    toReserve.putExtra("showerId", id);
                    toReserve.putExtra("showerInfos", swInfos);
                    startActivity(toReserve);
                } else
                    showToast("用户未登录，请重新登录");
            }
        });
    }


    @Override
    public void handleResult(int tag, String resultData) {
        // Only the profile reply (tag 294) is handled here; the follow requests use their own
        // callbacks.
        if (tag == 294) {
            showerInfo = JSON.parseObject(resultData, ShowerInfoModel.class);
            swInfos = showerInfo;
            initView();
            initListener();
            // Skipped on one's own page, where the label is a plain fan count.
            if (!isMe)
                swAttention.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same toggle as the listener set in the follow-status callback, with the
                        // login check wrapping the whole body instead of returning early.
                        if (YLWapplication.getInstance().getUser_2().getToken() != null) {
                            if (!isFriend.equals("1")) {
                                API.ShowAddFriend post = new API.ShowAddFriend();
                                post.friendId = id;
                                post.status = "1";
                                post.showProgress();
                                post.post(ct, 123, false, new IHttpSuccess() {
                                    @Override
                                    public void handleResult(int tag, String resultData) {
                                        swAttention.setText("已关注");
                                        isFriend = "1";
                                    }
                                });
                            } else {
                                API.ShowAddFriend post = new API.ShowAddFriend();
                                post.friendId = id;
                                post.status = "0";
                                post.showProgress();
                                post.post(ct, 234, false, new IHttpSuccess() {
                                    @Override
                                    public void handleResult(int tag, String resultData) {
                                        swAttention.setText("关注" + swInfos.getCountFriend());
                                        isFriend = "0";
                                    }
                                });
                            }
                        } else
                            showToast("用户未登录，请重新登陆");
                    }
                });
        }
    }

    /**
     * Reached only when fragSwInfo is non-null, since every caller checks. "No" clears the
     * fragment's changed flag so the next tap goes through; "Yes" asks the fragment to save.
     * Neither choice navigates.
     */
    private void ShowSaveInfoDialog() {
        new AlertDialog.Builder(ct)
                .setTitle("提示").setMessage("是否保存修改？")
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fragSwInfo.setIsInfoChangedState(false);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fragSwInfo.saveShowerInfos();
                        dialog.dismiss();
                    }
                }).show();
    }
}
