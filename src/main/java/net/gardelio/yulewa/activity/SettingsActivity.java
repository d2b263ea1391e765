/*
 * Builds a settings screen as a list whose first row is an on/off switch and whose other rows open
 * actions: clear cache, feedback, rate the app and log out. The switch state lives in the
 * shared-preferences file "YLW" under "status", is mirrored in showstatus, and changes only after
 * two server calls succeed in turn. The first call fetches the user role and the second posts the
 * new status. Feedback is a nested fragment placed over the list and kept in a field so the
 * title-bar back button can remove it. Log-out and cache clearing each go through a confirmation
 * dialog first.
 */
package net.gardelio.yulewa.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.YLWapplication;
import net.gardelio.yulewa.adapter.GeneralListAdapter;
import net.gardelio.yulewa.adapter.ViewHolder;
import net.gardelio.yulewa.base.BaseFragment;
import net.gardelio.yulewa.base.BaseTitleActivity;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.http.CommonRespInfo;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.utils.CartDao;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_setting)

public class SettingsActivity extends BaseTitleActivity {

    /**
     * Opened in onCreate and read again after a failed status change to restore the last confirmed
     * value.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * 1 means the switch is on and 0 means off; it holds the stored "status" except while a change
     * is being sent.
     */
    private int showstatus;
    @ViewInject(R.id.preference_listview)
    ListView mPreferenceListView;
    /**
     * Set only when feedback is opened; the back-button listener checks it so back closes the
     * fragment before it closes the activity.
     */
    private FeedbackFragment feedbackFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle("设置");
        getTitleBar().setLeftTxt("返回");
        getTitleBar().setLeftTxtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedbackFragment != null && feedbackFragment.isVisible()) {
                    getSupportFragmentManager().beginTransaction().remove(feedbackFragment).commit();
                } else {
                    finish();
                }
            }
        });
        sp = getSharedPreferences("YLW", MODE_PRIVATE);
        // Defaults to 0, so a user who has never saved a status starts with the switch off.
        showstatus = sp.getInt("status", 0);
        // The insertion order fixes each row's position, and both the adapter (row 0 gets the
        // switch) and the item-click switch depend on those positions. The serialVersionUID is
        // there because this anonymous ArrayList subclass is Serializable.
        final List<PreferenceModel> preData = new ArrayList<PreferenceModel>() {
            private static final long serialVersionUID = 1582058380325949148L;

            {
                add(new PreferenceModel("接单/休息", R.mipmap.show_switter));
                add(new PreferenceModel("清除缓存", R.mipmap.clear_cache));
                add(new PreferenceModel("意见反馈", R.mipmap.feedback));
                add(new PreferenceModel("给个好评", R.mipmap.rate));
                add(new PreferenceModel("退出登录", R.mipmap.logout));
            }
        };
        GeneralListAdapter<PreferenceModel> preferenceAdapter = new GeneralListAdapter<PreferenceModel>(SettingsActivity.this, preData, R.layout.preference_item) {
            @SuppressWarnings("deprecation")
            @Override
            public void SetChildViewData(final ViewHolder mViewHolder, PreferenceModel itemData, int position, ImageOptions imageOptions) {
                ImageView icon = mViewHolder.getChildView(R.id.setting_icon);
                icon.setImageDrawable(getResources().getDrawable(itemData.getIcon()));
                TextView setting = mViewHolder.getChildView(R.id.pre_name_tv);
                final Switch switcher = mViewHolder.getChildView(R.id.pre_switch);
                // Each bind resets the switch from showstatus, so a recycled row never shows a
                // stale toggled state. The switch is visible only on row 0.
                switcher.setChecked(showstatus == 1);
                switcher.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A Switch has already flipped its checked state when onClick runs, so
                        // every branch below either keeps that new state or sets it back.
                        if (application.getUser_2().getToken() != null) {
                            API.UserRole userRole = new API.UserRole();
                            // The role is checked before the status is sent. Only an isShow of
                            // exactly "0" blocks the change; a missing or empty isShow lets it go
                            // ahead.
                            userRole.post(ct, new IHttpSuccess() {
                                @Override
                                public void handleResult(int tag, String resultData) {
                                    JSONTokener jsont = new JSONTokener(resultData);
                                    try {
                                        JSONObject t = (JSONObject) jsont.nextValue();
                                        String show = t.optString("isShow");
                                        if (!TextUtils.isEmpty(show) && show.equals("0")) {
                                            showToast("还未注册秀场，请重新注册");
                                            // Puts the switch back to the last confirmed state,
                                            // because the click has already toggled it.
                                            switcher.setChecked(showstatus == 1);
                                        } else {
                                            // The requested state is read from the already-toggled
                                            // switch. For example, with 0 stored, a tap turns the
                                            // switch on, showstatus becomes 1, and 1 is posted.
                                            showstatus = switcher.isChecked() ? 1 : 0;
                                            API.ShowStatus status = new API.ShowStatus();
                                            status.status = showstatus;
                                            KLog.i(status);
                                            status.post(SettingsActivity.this, new IHttpSuccess.SimpleHandle() {
                                                @Override
                                                public void handleResult(int tag, String resultData) {
                                                    showToast("修改成功");
                                                    // The value is written only after the server accepts
                                                    // it, so the stored "status" always holds the last
                                                    // confirmed value, which the failure branch falls
                                                    // back on.
                                                    editor = getSharedPreferences("YLW", MODE_PRIVATE).edit();
                                                    editor.putInt("status", showstatus);
                                                    editor.commit();
                                                    KLog.i(showstatus);
                                                }

                                                @Override
                                                public void handleFailure(int errorCode, CommonRespInfo respInfo) {
                                                    super.handleFailure(errorCode, respInfo);
                                                    showToast(respInfo.getRespMsg());
                                                    // Rolls both the field and the switch back to the
                                                    // stored value. For example, after a failed attempt
                                                    // to turn it on, showstatus returns to 0 and the
                                                    // switch goes off.
                                                    showstatus = sp.getInt("status", 0);
                                                    switcher.setChecked(showstatus == 1);
                                                }
                                            });
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            showToast("用户未登录,请重新登录");
                            // With no token, the switch is forced off whatever the user tapped.
                            switcher.setChecked(false);
                        }
                    }
                });
                ImageView arrow = mViewHolder.getChildView(R.id.arrow);
                setting.setText(itemData.getName());
                // Row 0 shows the switch and hides the arrow, and every other row does the
                // opposite.
                switcher.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                arrow.setVisibility(position != 0 ? View.VISIBLE : View.GONE);
            }
        };
        mPreferenceListView.setAdapter(preferenceAdapter);
        mPreferenceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every tap shows the row name, including a tap on row 0. Row 0 has no case below
                // because its switch handles its own clicks.
                showToast(preData.get(position).getName());
                switch (position) {
                    case 1:
                        clearCacheDialog();
                        break;
                    case 2:
                        showFeedbackFragment();
                        break;
                    case 3:
                        rateApp();
                        break;
                    case 4:
                        logoutDialog();
                        break;

                }
            }
        });
    }

    private void rateApp() {
        // The market: URI is tried first. If no activity resolves it, the same intent is retried
        // with the Play Store web URL, and a toast appears only when neither resolves.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            //Google Market not installed
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                Toast.makeText(ct, "天啊，您没安装应用市场，连浏览器也没有，您买个手机干啥？", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showFeedbackFragment() {
        feedbackFragment = new FeedbackFragment();
        // The fragment is added over R.id.fragment_container and pushed to the back stack, so the
        // system back key also pops it.
        getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.fragment_container, feedbackFragment).commit();
    }

    private void logoutDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("是否退出登录?");
        dialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }

                });

        dialog.setPositiveButton("退出",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Log-out is sent only with a token. Without one the user is told they are
                        // already in guest mode, and nothing is cleared.
                        if (application.getUser_2().getToken() != null) {
                            API.UserLogout logout = new API.UserLogout();
                            logout.post(SettingsActivity.this, new IHttpSuccess() {
                                @Override
                                public void handleResult(int tag, String resultData) {
                                    // On success the cart, the user and the activity back stack
                                    // are cleared before MainActivity opens, and then this screen
                                    // finishes.
                                    CartDao.getInstance().clearAll();
                                    application.setUser(null);
                                    application.clearBackStack();
                                    toActivity(SettingsActivity.this, MainActivity.class);
                                    finish();
                                }
                            });

                        } else {
                            showToast("您已处于游客模式");
                        }
                    }
                });
        dialog.create().show();
    }

    public void clearCacheDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("清除缓存?");
        dialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }

                });

        dialog.setPositiveButton("清除",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Clears the xUtils image caches on disk and in memory, and also sets the
                        // application's user to null.
                        x.image().clearCacheFiles();
                        x.image().clearMemCache();
                        YLWapplication.getInstance().setUser(null);
                        showToast("缓存已经清除");

                    }
                });
        dialog.create().show();
    }

    /**
     * The data for one row: its label and the drawable resource id of its icon.
     */
    private static class PreferenceModel {
        String name;
        int icon;

        public PreferenceModel(String name, int icon) {
            this.name = name;
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }
    }
    /**
     * A public static nested class, so the fragment manager can re-instantiate it. Its layout and
     * views come from the xUtils annotations.
     */
    @ContentView(R.layout.feedback_fragment)
    public static class FeedbackFragment extends BaseFragment implements View.OnClickListener {

        @ViewInject(R.id.feedback)
        EditText mFeedbackEt;
        @ViewInject(R.id.submit_feedback)
        Button mFeedbackBt;

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mFeedbackBt.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            API.Feedback feedback = new API.Feedback();
            // The text is sent as typed. There is no check here, so an empty box is posted as an
            // empty string.
            feedback.content = mFeedbackEt.getText().toString();
            feedback.post(ct, new IHttpSuccess.SimpleHandle() {
                @Override
                public void handleResult(int tag, String resultData) {
                    showToast("提交成功");
                    // The fragment removes itself only after a successful submit. On failure it
                    // stays open with the text intact so the user can retry.
                    getFragmentManager().beginTransaction().remove(FeedbackFragment.this).commit();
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
