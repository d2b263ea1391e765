/*
 * Lets a user fill in and publish an act. Taps on form rows open pickers, dialogs and other
 * screens, and their results come back through onActivityResult into mActModel, mStore and
 * teamdatas. Pressing release runs a chain of validators; each one toasts on failure, and several
 * copy accepted input into mActModel. Only after all of them pass does it fetch an upload token,
 * load the chosen poster into a file, upload its bytes, and post the act with the key the upload
 * returns. On success it opens the user's own-acts list and closes itself.
 */
package net.gardelio.yulewa.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.socks.library.KLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.adapter.GeneralListAdapter;
import net.gardelio.yulewa.adapter.ViewHolder;
import net.gardelio.yulewa.base.BaseTitleActivity;
import net.gardelio.yulewa.fragment.act.MyActFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.http.CommonRespInfo;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.interfaces.IntentTag;
import net.gardelio.yulewa.model.ActModel;
import net.gardelio.yulewa.model.StoreModel;
import net.gardelio.yulewa.model.UserModel;
import net.gardelio.yulewa.utils.ImageUploadUtil;
import net.gardelio.yulewa.utils.ImageUtils;
import net.gardelio.yulewa.utils.PhotoUtils;
import net.gardelio.yulewa.widget.WLQQTimePicker;
import net.gardelio.yulewa.widget.WheelDatePicker;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.flag_release_act)
public class ReleaseActActivity extends BaseTitleActivity implements View.OnClickListener, IntentTag {

    /**
     * Request codes for the screens opened for a result. onActivityResult switches on them to tell
     * which screen answered, so each must stay distinct from the others and from the literal 1
     * that is also handled there.
     */
    final private int SELECT_TEAM = 6;
    final private int SELECT_STORE = 2;
    final private int TAKE_PHOTO = 3;
    final private int PICK_PHOTO = 4;
    final private int SET_PRICE = 5;
    final private int SELECT_POSTER = 7;
    @ViewInject(R.id.gridview_actteam_release)
    private GridView gridView_team;
    @ViewInject(R.id.tv_act_add_release)
    private ImageView tv_act_add;
    @ViewInject(R.id.tv_act_subtract_release)
    private ImageView tv_act_subract;
    @ViewInject(R.id.et_act_joinNumber_release)
    private TextView et_act_joinNumber;
    @ViewInject(R.id.tv_poster_release)
    private TextView tv_poster;
    @ViewInject(R.id.tv_address_release_act)
    private TextView tv_address_release;
    @ViewInject(R.id.tv_startTime_release_act)
    private TextView tv_startTime_release;
    @ViewInject(R.id.tv_stopTime_release_act)
    private TextView tv_stopTime_release;
    @ViewInject(R.id.et_act_text)
    private EditText et_act_text;
    @ViewInject(R.id.btn_release_act)
    private Button btn_release_act;
    @ViewInject(R.id.rl_group_release_act)
    private RelativeLayout rl_group_release;
    @ViewInject(R.id.rl_address_release_act)
    private RelativeLayout rl_address_release;
    @ViewInject(R.id.rl_startTime_release_act)
    private RelativeLayout rl_startTime_release;
    @ViewInject(R.id.rl_stopTime_release_act)
    private RelativeLayout rl_stopTime_release;
    @ViewInject(R.id.img_act_poster)
    private ImageView img_act_poster;
    @ViewInject(R.id.et_actName_release_act)
    private EditText et_actName_release;
    /**
     * Last member count parsed from et_act_joinNumber. It starts at 3, the minimum that subract()
     * and joinNumber() enforce.
     */
    private int joinNumber = 3;

    /**
     * Chosen team members shown in gridView_team. The list is given to the adapter at creation,
     * and each change to it is followed by notifyDataSetChanged.
     */
    private ArrayList<UserModel> teamdatas;
    private ActReleaseAdapter adapter;
    /**
     * Selected store, replaced by the one returned from ActSelectStoreActivity. addressisEmtry
     * treats an id of 0 as no store chosen, and the id is posted as storeId.
     */
    private StoreModel mStore = new StoreModel();
    /**
     * Collects every field of the act to be posted. Validators write the name, maximum count and
     * description, pickers write the times, and result handlers write the poster and pricing.
     */
    private ActModel mActModel = new ActModel();
    /**
     * User ids of teamdatas joined with commas, built in update() just before posting.
     */
    private String actTeam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initGridView();
        setListener();
    }

    private void initView() {
        mTitleBar.setTitle("发布趴局");
        mTitleBar.setLeftTxt("返回");
        mTitleBar.setLeftTxtClickListner(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Defaults to free entry ("0"), so an act released without touching the pricing radios is
        // posted as free.
        mActModel.setApplyType("0");
    }

    private void initGridView() {
        teamdatas = new ArrayList<UserModel>();
        adapter = new ActReleaseAdapter(this, teamdatas, R.layout.item_team_release);
        gridView_team.setAdapter(adapter);
        gridView_team.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Removing a member here also frees a slot under the six-member limit checked in
                // toActTeam.
                teamdatas.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void setListener() {
        rl_group_release.setOnClickListener(this);
        rl_address_release.setOnClickListener(this);
        rl_startTime_release.setOnClickListener(this);
        rl_stopTime_release.setOnClickListener(this);
        img_act_poster.setOnClickListener(this);
        tv_act_subract.setOnClickListener(this);
        tv_act_add.setOnClickListener(this);
        btn_release_act.setOnClickListener(this);
        findViewById(R.id.rb_free_of_charge).setOnClickListener(this);
        findViewById(R.id.rb_admission_ticket).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_group_release_act:
                toActTeam();
                break;
            case R.id.rl_address_release_act:
                toStoreList();
                break;
            case R.id.rl_startTime_release_act:
                selectStartTime();
                break;
            case R.id.rl_stopTime_release_act:
                selectStopTime();
                break;
            case R.id.img_act_poster:
                selectPosterType();
                break;
            case R.id.tv_act_subtract_release:
                subract();
                break;
            case R.id.tv_act_add_release:
                add();
                break;
            case R.id.rb_free_of_charge:
                // Choosing free only resets the type. Any man/woman prices stored by an earlier
                // SET_PRICE result stay in mActModel and are still sent in update().
                mActModel.setApplyType("0");
                break;
            case R.id.rb_admission_ticket:
                // The type switches to paid ("1") only when ActPayActivity returns RESULT_OK with
                // prices. Cancelling there keeps the previous type.
                toActivityForResult(this, ActPayActivity.class, SET_PRICE);
                break;
            case R.id.btn_release_act:
                // Validators run left to right and && stops at the first failure, so only one
                // toast shows. The validators that store input, such as joinNumber and
                // actTextisEmtry, run only when every earlier one passed, and the token request
                // starts only after all of them accept.
                if (actTeamLength() && actNameLength() && addressisEmtry() && startTimeandstopTime() && posterisEmtry() && joinNumber() && actTextisEmtry()) {
                    API.QiNiuToken qiNiuToken = new API.QiNiuToken();
                    qiNiuToken.post(this, new IHttpSuccess() {
                        @Override
                        public void handleResult(int tag, String resultData) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultData);
                                // A response without a token field gives an empty string rather
                                // than an exception.
                                final String qnToken = jsonObject.optString("token", "");
                                // posterisEmtry already required a non-empty image path, so this
                                // branch is normally taken. When the path is empty nothing further
                                // happens.
                                if (!TextUtils.isEmpty(mActModel.getImgUrl())) {
                                    KLog.i("qnToken:" + qnToken + ",mActModel.getImgUrl():" + mActModel.getImgUrl());
                                    // The poster path is either a gallery path or a system poster
                                    // URL. xUtils resolves it to a local File before it is read.
                                    x.image().loadFile(mActModel.getImgUrl(), null, new Callback.CommonCallback<File>() {

                                        @Override
                                        public void onSuccess(File file) {
                                            KLog.i("onCache" + file.getAbsolutePath());
                                            // Reads the file into bytes through
                                            // ImageUtils.getimage, passing 480 and 800 as its size
                                            // arguments, then hands the bytes and the token to
                                            // update().
                                            byte[] imgdata = ImageUtils.getimage(file.getAbsolutePath(), 480f, 800f);
                                            KLog.i("onCache" + imgdata);
                                            update(imgdata, qnToken);
                                        }

                                        @Override
                                        public void onError(Throwable throwable, boolean b) {
                                            showToast("海报加载失败，请重试");
                                        }

                                        @Override
                                        public void onCancelled(Callback.CancelledException e) {

                                        }

                                        @Override
                                        public void onFinished() {

                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                // A token response that is not valid JSON is only printed, and the
                                // release stops here with no message.
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns false with a toast only for an empty team. A null list passes, although initGridView
     * always creates the list.
     */
    private boolean actTeamLength() {
        if (teamdatas != null) {
            if (teamdatas.size() < 1) {
                showToast("组局团队请至少选择一人");
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Uploads the poster bytes with the token. Only when the upload reports OK does it build and
     * post the CreateAct request; otherwise it only logs the key and info.
     */
    private void update(byte[] imgdata, String qnToken) {
        ImageUploadUtil util = new ImageUploadUtil();
        util.upLoadImage(imgdata, qnToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                KLog.i("key:" + key + ",info:" + info);
                if (info.isOK()) {
                    StringBuilder buffer = new StringBuilder();

                    // Each id is followed by a comma, including the last. For example, members
                    // with ids 12 and 34 give "12,34,".
                    for (UserModel member : teamdatas) {
                        buffer.append(member.getUserId()).append(",");
                    }
                    actTeam = buffer.toString();
                    KLog.i("---------" + actTeam);
                    API.CreateAct createAct = new API.CreateAct();
                    createAct.showProgress();
                    createAct.team = actTeam;
                    createAct.actName = mActModel.getActName();
                    createAct.storeId = String.valueOf(mStore.getId());
                    createAct.startTime = mActModel.getStartTime();
                    createAct.endTime = mActModel.getEndTime();
                    createAct.actDes = mActModel.getActDetails();
                    createAct.maxRegNumber = mActModel.getMaxApply();
                    // The key reported by this upload, not mActModel's imgKey, identifies the
                    // poster in the request.
                    createAct.imgKey = key;
                    createAct.payType = mActModel.getApplyType();
                    createAct.man = String.valueOf(mActModel.getMan());
                    createAct.woman = String.valueOf(mActModel.getWoman());
                    KLog.i("resultData>>>>" + createAct);
                    createAct.post(ReleaseActActivity.this, new IHttpSuccess.SimpleHandle() {
                        @Override
                        public void handleResult(int tag, String resultData) {
                            KLog.i("resultData>>>>" + resultData);
                            showToast("趴局已成功发布，系统审核中");
                            // After success the own-acts list opens in FragActivity's fragment
                            // container and this screen finishes, so pressing back does not return
                            // to the filled form.
                            Intent intent=FragActivity.getFragmentContainerActivityIntent(ReleaseActActivity.this, MyActFragment.class);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void handleFailure(int errorCode, CommonRespInfo respInfo) {
                            // The superclass failure handling runs first, then the server's
                            // message is shown as a toast.
                            super.handleFailure(errorCode, respInfo);
                            showToast(respInfo.getRespMsg());
                        }
                    });

                }
            }
        }, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are ignored for every request code, so earlier selections
        // stay.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECT_TEAM:
                    // The friend picker returns the full chosen list under "co". That list
                    // replaces the current team instead of adding to it.
                    ArrayList<UserModel> co = (ArrayList<UserModel>) data.getSerializableExtra("co");
                    KLog.i("------", co);
                    if (!teamdatas.isEmpty()) {
                        teamdatas.clear();
                    }
                    teamdatas.addAll(co);
                    KLog.i("ID", ".........onActivityResult：" + teamdatas.toString());
                    adapter.notifyDataSetChanged();

                    break;
                case SELECT_STORE:
                    // Replaces the whole StoreModel, so its id becomes the value that
                    // addressisEmtry checks and update() posts.
                    mStore = (StoreModel) data.getSerializableExtra("store");
                    tv_address_release.setText(mStore.getStoreName());
                    break;
                case SET_PRICE:
                    // Prices arrive as ints under "man" and "woman" inside the "money" bundle.
                    // Receiving them is what marks the act as paid.
                    Bundle money = data.getBundleExtra("money");
                    mActModel.setApplyType("1");
                    mActModel.setMan(money.getInt("man"));
                    mActModel.setWoman(money.getInt("woman"));
                    break;
                case PICK_PHOTO:
                    // A gallery pick stores only the local path. The image key is left as it was,
                    // and the key actually posted comes from the upload in update().
                    String pickUri = PhotoUtils.getPhotoPathBy(this, data);
                    ImageOptions imageOptions = new ImageOptions.Builder().build();
                    x.image().bind(img_act_poster, pickUri, imageOptions);
                    mActModel.setImgUrl(pickUri);
                    tv_poster.setVisibility(View.GONE);
                    break;
                // Results from ActPosterActivity arrive with SELECT_POSTER, and results with code 1
                // are handled the same way. Both copy the poster URL and key.
                case SELECT_POSTER:
                case 1:
                    ActModel actModel = (ActModel) data.getSerializableExtra("actModel");
                    mActModel.setImgUrl(actModel.getImgUrl());
                    mActModel.setImgKey(actModel.getImgKey());
                    x.image().bind(img_act_poster, mActModel.getImgUrl());
                    tv_poster.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private void selectStartTime() {
        final WheelDatePicker datePicker = new WheelDatePicker(this, Gravity.BOTTOM);
        datePicker.show(new WLQQTimePicker.DateTimeListener() {
            @Override
            public void onDateTimeChanged(int year, int month, int day, int hour, int minute) {
                // Builds unpadded text: year 2030, month 7, day 4, 9:05 gives "2030-7-4 9:5".
                // startTimeandstopTime later parses this back with the pattern yyyy-MM-dd HH:mm.
                String startTime = year + "-" + month + "-" + day + " " + hour + ":" + minute;
                mActModel.setStartTime(startTime);
                tv_startTime_release.setText(mActModel.getStartTime());
                datePicker.dismiss();
            }
        });
    }

    private void selectStopTime() {
        final WheelDatePicker datePicker = new WheelDatePicker(this, Gravity.BOTTOM);
        datePicker.show(new WLQQTimePicker.DateTimeListener() {
            @Override
            public void onDateTimeChanged(int year, int month, int day, int hour, int minute) {
                // Same text format as the start time, written to the end time instead.
                String endTime = year + "-" + month + "-" + day + " " + hour + ":" + minute;
                mActModel.setEndTime(endTime);
                tv_stopTime_release.setText(mActModel.getEndTime());
                datePicker.dismiss();
            }
        });
    }

    /**
     * Opens the friend picker with friendType 1 only while fewer than six members are chosen. The
     * picker's result replaces the whole list.
     */
    private void toActTeam() {
        if (teamdatas.size() < 6) {
            Intent inSelect = new Intent(this, MyFriendsActivity.class);
            inSelect.putExtra("friendType", 1);
            startActivityForResult(inSelect, SELECT_TEAM);
        } else {
            showToast("人数已满6位，如要再选，请删除一人！");
        }
    }

    /**
     * Asks for a venue category, then opens the store list with the matching storeType. The chosen
     * store comes back under SELECT_STORE.
     */
    private void toStoreList() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setItems(new String[]{"酒吧", "量贩KTV", "商务KTV"}, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                // map the chosen list entry to the store type id
                int type = 0;
                // The list order differs from the id order: entry 0 sends 3, entry 1 sends 1 and
                // entry 2 sends 2. Any other index would send 0.
                switch (which) {
                    case 0:
                        type = 3;
                        break;
                    case 1:
                        type = 1;
                        break;
                    case 2:
                        type = 2;
                        break;
                    default:
                        break;
                }
                bundle.putInt("storeType", type);
                toActivityForResult(ReleaseActActivity.this, ActSelectStoreActivity.class, SELECT_STORE, bundle);

            }
        });
        dialog.create().show();
    }

    /**
     * Offers a system poster, which returns under SELECT_POSTER, or a gallery pick, which returns
     * under PICK_PHOTO.
     */
    private void selectPosterType() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("选择头像");
        dialog.setItems(new String[]{"系统海报", "相册"}, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        toActPoster();
                        break;
                    case 1:
                        PhotoUtils.doPickPhotoFromGallery(ReleaseActActivity.this, PICK_PHOTO);
                        break;
                }
            }
        });
        dialog.create().show();
    }

    private void toActPoster() {
        toActivityForResult(this, ActPosterActivity.class, SELECT_POSTER);
    }

    /**
     * Reads the count from the text and lowers it by one only while it is above 3. At 3 it
     * disables the minus button and toasts instead. The text is rewritten either way, so 4 becomes
     * 3 and a further press leaves 3.
     */
    private void subract() {
        if (!TextUtils.isEmpty(et_act_joinNumber.getText().toString())) {
            joinNumber = Integer.parseInt(et_act_joinNumber.getText().toString());

            if (joinNumber > 3) {
                joinNumber = joinNumber - 1;

            } else {
                tv_act_subract.setClickable(false);
                showToast("人数不能小于3个");
            }
            et_act_joinNumber.setText(String.valueOf(joinNumber));
        }
    }

    /**
     * Always writes the current value plus one, and re-enables the minus button when the current
     * value is from 3 to 499. The increment is not capped here; the 500 limit is checked only by
     * joinNumber() at release.
     */
    private void add() {
        if (!TextUtils.isEmpty(et_act_joinNumber.getText().toString())) {
            joinNumber = Integer.parseInt(et_act_joinNumber.getText().toString());

            if (joinNumber >= 3 && joinNumber < 500) {
                tv_act_subract.setClickable(true);
            }
            et_act_joinNumber.setText(String.valueOf(joinNumber + 1));
        }
    }

    /**
     * Grid adapter that shows each selected member's username in the item_team_release layout.
     */
    private class ActReleaseAdapter extends GeneralListAdapter<UserModel> {

        public ActReleaseAdapter(Context ct, ArrayList<UserModel> data, int itemLayoutId) {
            super(ct, data, itemLayoutId);
        }

        @Override
        public void SetChildViewData(ViewHolder mViewHolder, UserModel itemData, int position, ImageOptions imageOptions) {
            TextView tv_username = mViewHolder.getChildView(R.id.tv_team_release_item);

            tv_username.setText(itemData.getUsername());

        }
    }

    /**
     * Trims the name and accepts 1 to 9 characters. An empty name, or a length of 10 or more,
     * toasts and returns false; an accepted name is stored in mActModel.
     */
    private boolean actNameLength() {
        String actName = et_actName_release.getText().toString().trim();
        if (actName != null && actName.length() > 0) {
            if (actName.length() >= 10) {
                showToast("请输入1~10个字以内的活动名称");
                return false;
            }
            mActModel.setActName(actName);
            return true;
        }
        showToast("请输入1~10个字以内的活动名称");
        return false;
    }

    private boolean addressisEmtry() {
        if (mStore.getId() != 0) {
            return true;
        }
        showToast("请选择店铺");
        return false;
    }

    /**
     * Both times must be set, the start must not be earlier than the current time, and the end
     * must be strictly later than the start. For example, equal start and end fail the second
     * check. If either text fails to parse, the exception is printed and the method falls through
     * to return false with no toast.
     */
    private boolean startTimeandstopTime() {

        if ((!TextUtils.isEmpty(mActModel.getStartTime())) && (!TextUtils.isEmpty(mActModel.getEndTime()))) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date startTime = null;
            Date endTime = null;
            try {
                startTime = formatter.parse(mActModel.getStartTime());
                endTime = formatter.parse(mActModel.getEndTime());

                if (System.currentTimeMillis() > startTime.getTime()) {
                    showToast("开始时间不能等于或小于当前时间");
                    return false;
                }
                if (startTime.getTime() >= endTime.getTime()) {
                    showToast("结束时间不能大于或等于开始时间");
                    return false;
                } else {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showToast("请选择开始时间或结束时间");
            return false;

        }
        return false;
    }

    private boolean posterisEmtry() {
        if (!TextUtils.isEmpty(mActModel.getImgUrl())) {
            return true;
        } else {
            showToast("请选择海报");
            return false;
        }
    }

    /**
     * Accepts counts from 3 to 499 and saves the value into joinNumber and into mActModel's
     * maxApply. An empty field returns false without a toast.
     */
    private boolean joinNumber() {
        String strJoin = et_act_joinNumber.getText().toString().trim();
        if (!TextUtils.isEmpty(strJoin)) {
            int number = Integer.valueOf(strJoin);
            if (number < 3 || number >= 500) {
                showToast("请把人数控制在3~500人");
                return false;
            }
            joinNumber = number;
            mActModel.setMaxApply(String.valueOf(joinNumber));
            return true;
        }
        return false;
    }

    /**
     * Requires non-blank description text and stores the trimmed text in mActModel.
     */
    private boolean actTextisEmtry() {
        String actText = et_act_text.getText().toString().trim();
        if (TextUtils.isEmpty(actText)) {
            showToast("请输入活动介绍");
            return false;
        } else {
            mActModel.setActDetails(actText);
            return true;
        }
    }
}
