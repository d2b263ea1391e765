/*
 * Shows the user's friends, loaded page by page through API.ActTeam, with pull-to-refresh,
 * load-more, keyword search and a letter sidebar that jumps to the first row for a letter. The
 * "friendType" extra picks the mode. 0 opens a friend's detail page. 1 multi-selects up to six
 * team members and returns them under "co". 2 picks a friend and posts API.GiveWine with the
 * "wineId" extra. 3 returns the picked friend's phone under "Phone". initView must run before
 * setListener and the first load, since it creates the adapter and mFriendsModel that the
 * callbacks use. Every notifyDataSetChanged on the adapter rebuilds the static alphaIndexer and
 * letter arrays that the sidebar listener reads. A floating letter TextView is added to the
 * WindowManager in initOverlay and removed in onDestroy.
 */
package net.gardelio.yulewa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.adapter.GeneralListAdapter;
import net.gardelio.yulewa.adapter.ViewHolder;
import net.gardelio.yulewa.base.BaseTitleActivity;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.http.CommonRespInfo;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.model.FriendsModel;
import net.gardelio.yulewa.model.PageModel;
import net.gardelio.yulewa.model.UserModel;
import net.gardelio.yulewa.widget.CustomListView;
import net.gardelio.yulewa.widget.MyLetterListView;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.flag_selectteam_actlist)
public class MyFriendsActivity extends BaseTitleActivity {

    /**
     * flag 选择类型，用于区别设置ListView的适配器，和监听器
     */
    private static int type;
    /**
     * Key is a row's getFirst() value, value is the index of the row that starts a run of it; a
     * later run of the same value overwrites, so values A,A,B,A map A to 3.
     */
    private static HashMap<String, Integer> alphaIndexer = new HashMap<>();//存放存在的汉语拼音首字母和与之对应的列表位置
    @ViewInject(R.id.activity_list_selectteam)
    private CustomListView listView;
    @ViewInject(R.id.et_seek_selectteam)
    private EditText et_seek_list;
    @ViewInject(R.id.rl_seek_list_selectteam)
    private RelativeLayout rl_seek_list;
    @ViewInject(R.id.myletter)
    private MyLetterListView myletter;
    @ViewInject(R.id.tv_nodata_friends)
    private TextView tv_nodata_friends;
    /**
     * Created in initOverlay and attached straight to the window, not to the layout.
     */
    private TextView tv_show_letter;
    private Handler handler;
    /**
     * Despite the name, a Runnable posted on handler that hides the letter overlay.
     */
    private OverlayThread overlayThread;
    @ViewInject(R.id.tv_seek_selectteam)
    private TextView tv_seek;

    /**
     * Created empty in initView; a row click fills friendId (type 2) or phone (type 3), and the
     * Done button reads it.
     */
    private FriendsModel mFriendsModel;//要赠送的好友
    /**
     * Stays 0 when the extra is missing, and the type 2 Done button then does nothing.
     */
    private int mWineModelId;//要赠送的酒
    private List<UserModel> userModels = new ArrayList<>();
    /**
     * Team members toggled by row clicks in type 1 and returned by the Done button.
     */
    private ArrayList<UserModel> myfriendsdatas = new ArrayList<>();
    private SelectActTeamAdapter adapter;
    /**
     * Next page to request: reset to 1 on refresh, advanced in handleSuccess after each page.
     */
    private int page = 1;
    /**
     * 每次加载是否清空数据源
     */
    private boolean isClear = false;
    private API.ActTeam actTeam;
    /**
     * Last parsed response, read by handleSuccess for the paging decision.
     */
    private PageModel<UserModel> pageModel = new PageModel<>();
    /**
     * 存放存在的汉语拼音首字母
     */
    private static String[] letter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("friendType", 0);//选择类型 0--展示 1--主办团队 2--赠送单瓶酒的好友 3--返回所选好友手机号
        if (type == 2)//赠送类型需要带上被提送的酒的id
            mWineModelId = getIntent().getIntExtra("wineId", 0);
        // Must come before getdatas, because handleSuccess uses the adapter and list that initView
        // sets up.
        initType(type);
        getdatas();
    }

    private void initType(int type) {
        initTitleBar(type);
        initView();
        setListener(type);
    }

    private void initTitleBar(int type) {
        mTitleBar.setTitle("我的好友");
        mTitleBar.setLeftTxt("返回");
        // Types 1 to 3 set "完成" below; type 0 shows no right-hand action.
        if (type == 0)
            mTitleBar.setRightTxt("");
        mTitleBar.setLeftTxtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (type == 1) {
            mTitleBar.setRightTxt("完成");
            mTitleBar.setRightTxtListner(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only hands back the selection while it holds at most six members; otherwise
                    // the tap is ignored.
                    if (myfriendsdatas.size() < 7) {
                        Intent intent = new Intent();
                        intent.putExtra("co", myfriendsdatas);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            });
        } else if (type == 2) {
            mTitleBar.setRightTxt("完成");
            mTitleBar.setRightTxtListner(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts only when a wine id came with the intent and mFriendsModel exists; the
                    // friend id sent is whatever the last row click stored.
                    if (mFriendsModel != null && mWineModelId != 0) {
                        API.GiveWine giveWine = new API.GiveWine();
                        giveWine.ids = mWineModelId;
                        giveWine.friendId = mFriendsModel.getFriendId();
                        giveWine.post(ct, 1, true, new IHttpSuccess() {
                            @Override
                            public void handleResult(int tag, String resultData) {
                                KLog.i("-------------" + resultData);
                                // On success the user sees a toast and the screen closes.
                                showToast("转送成功");
                                finish();
                            }
                        });
                    }
                }
            });
        } else if (type == 3) {
            mTitleBar.setRightTxt("完成");
            mTitleBar.setRightTxtListner(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Returns the phone stored by the last row click that had a non-empty phone.
                    intent.putExtra("Phone", mFriendsModel.getPhone());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    private void initView() {
        myletter.setVisibility(View.VISIBLE);
        myletter.setOnTouchingLetterChangedListener(new LetterListViewListener());
        // Each new instance replaces the shared static map before the adapter fills it.
        alphaIndexer = new HashMap<String, Integer>();
        // Created on the main thread, so the delayed overlay hide runs there.
        handler = new Handler();
        overlayThread = new OverlayThread();
        // Pairs with the removeView in onDestroy.
        initOverlay();
        mFriendsModel = new FriendsModel();
        // The adapter keeps userModels itself, so handleSuccess can change that list and call
        // notifyDataSetChanged. The letter index is rebuilt on every notifyDataSetChanged, from
        // the rows as they are then.
        adapter = new SelectActTeamAdapter(this, userModels, R.layout.item_actselectstore);
        KLog.i("-----" + adapter);
        listView.setAdapter(adapter);
        listView.setCanRefresh(true);
        listView.setCanLoadMore(true);
        listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 and marks the rows for replacement. Load-more is
                // switched back on, since handleSuccess turns it off after the last page.
                page = 1;
                isClear = true;
                listView.setCanLoadMore(true);
                loadMore(false);
            }
        });
        listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the current page, which handleSuccess has already advanced past the
                // rows shown.
                loadMore(false);
            }
        });

    }

    /**
     * Builds a fresh ActTeam request for the current page under tag 245. Both callbacks end the
     * list's load-more and refresh states, so the list's loading state ends on success and on
     * failure.
     */
    private void loadMore(boolean canCancel) {
        actTeam = new API.ActTeam();
        actTeam.page = page;
        actTeam.post(ct, 245, canCancel, new IHttpSuccess.SimpleHandle() {
            @Override
            public void handleResult(int tag, String resultData) {
                handleSuccess(tag, resultData);
                listView.onLoadMoreComplete();
                listView.onRefreshComplete();
            }

            @Override
            public void handleFailure(int errorCode, CommonRespInfo respInfo) {
                // Default failure handling runs before the list states are reset.
                super.handleFailure(errorCode, respInfo);
                listView.onLoadMoreComplete();
                listView.onRefreshComplete();
            }
        });
    }

    private void setListener(int type) {
        if (type == 1) {//主办团队多选
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions are offset by one: the code reads position 3 as userModels index
                    // 2.
                    UserModel user = userModels.get(position - 1);
                    // The count includes the row just tapped, so a seventh pick is unchecked again
                    // and not added.
                    if (listView.getCheckedItemCount() > 6) {
                        listView.setItemChecked(position, false);
                        showToast("主办团队最多6人");
                    } else {
                        // Tapping a picked member again removes it; contains and remove rely on
                        // UserModel's equals.
                        if (!myfriendsdatas.contains(user)) {
                            myfriendsdatas.add(user);
                        } else {
                            myfriendsdatas.remove(user);
                        }
                    }

                }
            });
        } else {
            // Types 0, 2 and 3 allow one checked row at a time.
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (type == 0) {//查看好友列表
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle bundle = new Bundle();
                        // The friend's user id is passed as a string under "showerId".
                        bundle.putString("showerId", String.valueOf(userModels.get(position - 1).getUserId()));
                        toActivity(MyFriendsActivity.this, ShowerDetailActivity.class, bundle);
                    }
                });
            } else if (type == 2) {//选择赠送好友
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only the id is stored; the Done button sends it with the wine id.
                        mFriendsModel.setFriendId(userModels.get(position - 1).getUserId());
                    }
                });
            } else if (type == 3) {//选择好友手机号
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A row with an empty phone leaves any earlier picked phone in place.
                        if (!TextUtils.isEmpty(userModels.get(position - 1).getPhone())) {
                            mFriendsModel.setPhone(userModels.get(position - 1).getPhone());
                        }
                    }
                });
            }
        }
        tv_seek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a query of only spaces counts as empty and shows the toast.
                String strseek = et_seek_list.getText().toString().trim();
                if (!TextUtils.isEmpty(strseek)) {
                    API.ActTeam seek = new API.ActTeam();
                    seek.kw = strseek;
                    seek.post(ct, new IHttpSuccess() {
                        @Override
                        public void handleResult(int tag, String resultData) {
                            KLog.i("-----" + resultData);
                            // Search results replace all rows.
                            pageModel = JSON.parseObject(resultData, new TypeReference<PageModel<UserModel>>() {
                            });
                            userModels.clear();
                            userModels.addAll(pageModel.getList());
                            adapter.update(userModels);
                        }
                    });
                } else {
                    showToast("请不要输入空");
                }
            }
        });
    }

    private void getdatas() {
        // First load, with page still 1 and isClear false, so rows are appended to the empty list.
        loadMore(false);
    }

    private void initOverlay() {
        // Inflated without a parent because WindowManager.addView attaches it directly.
        tv_show_letter = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
        tv_show_letter.setVisibility(View.INVISIBLE);
        // Not touchable and not focusable, so touches pass through to the list and sidebar below;
        // it starts invisible until a letter is touched.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(tv_show_letter, lp);
    }

    @Override
    protected void onDestroy() {
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(tv_show_letter);
        super.onDestroy();
    }

    public void handleSuccess(int tag, String resultData) {
        pageModel = JSON.parseObject(resultData, new TypeReference<PageModel<UserModel>>() {
        });
        List<UserModel> itemPage = pageModel.getList();
        // Only the first response after a refresh clears the rows; every other page is appended.
        if (isClear) {
            userModels.clear();
            isClear = false;
        }
        userModels.addAll(itemPage);
        // Rebuilds the letter index from the merged rows before they are drawn.
        adapter.notifyDataSetChanged();
        // An empty result shows the invitation text; any rows hide it again.
        if (adapter.data.isEmpty()) {
            tv_nodata_friends.setVisibility(View.VISIBLE);
            tv_nodata_friends.setText("听说你是新来的，快去加好友吧");
        } else {
            if (tv_nodata_friends.getVisibility() == View.VISIBLE) {
                tv_nodata_friends.setVisibility(View.GONE);
            }
        }
        // The page advances only while nextPage <= limit. For example, nextPage 2 with limit 10
        // moves on, while nextPage 11 with limit 10 turns load-more off until a refresh.
        if (pageModel.getNextPage() <= pageModel.getLimit()) {
            page++;
        } else listView.setCanLoadMore(false);
    }

    private class OverlayThread implements Runnable {

        @Override
        public void run() {
            // GONE rather than INVISIBLE; the letter listener makes it VISIBLE again.
            tv_show_letter.setVisibility(View.GONE);
        }

    }

    /**
     * Binds friend rows and, through its notifyDataSetChanged, keeps the sidebar index in step
     * with the rows.
     */
    private class SelectActTeamAdapter extends GeneralListAdapter<UserModel> {

        /**
         * Points at the same list passed to the constructor, used to look at the previous row
         * while binding.
         */
        private List<UserModel> listdata = new ArrayList<>();

        public SelectActTeamAdapter(Context ct, List<UserModel> data, int itemLayoutId) {
            super(ct, data, itemLayoutId);
            listdata = data;
            // Builds the letter index once at construction, before the first fetch arrives.
            notifyDataSetChanged();
        }

        /** Rebuilds the letter index from the rows, whenever they change. */
        @Override
        public void notifyDataSetChanged() {
            // Example: rows with first values A,A,B,C,C give alphaIndexer A to 0, B to 2, C to 3,
            // and letter [A, null, B, C, null].
            alphaIndexer.clear();
            letter = new String[data.size()];
            for (int i = 0; i < data.size(); i++) {
                String currentStr = data.get(i).getFirst();
                // A space stands in for the row before index 0, so the first row starts a run
                // unless its own value is a space.
                String previewStr = (i - 1) >= 0 ? data.get(i - 1).getFirst() : " ";
                if (!previewStr.equals(currentStr)) {
                    String name = data.get(i).getFirst();
                    alphaIndexer.put(name, i);
                    letter[i] = name;
                }
            }
            super.notifyDataSetChanged();
        }

        @Override
        public void SetChildViewData(ViewHolder mViewHolder, UserModel itemData, int position, ImageOptions imageOptions) {
            TextView first_letter = mViewHolder.getChildView(R.id.tv_first_letter_act);
            ImageView img_user = mViewHolder.getChildView(R.id.img_heard_grouping);
            TextView tv_name = mViewHolder.getChildView(R.id.tv_name_grouping);
            CheckBox cb = mViewHolder.getChildView(R.id.cb_select_grouping);
            String currentStr = itemData.getFirst();
            KLog.i("-------------------------" + currentStr);
            String previewStr = (position - 1) >= 0 ? listdata.get(position - 1).getFirst()
                    : " ";
            // Same run rule as the index: the letter header shows only on the first row of each
            // run.
            if (!previewStr.equals(currentStr)) {
                first_letter.setVisibility(View.VISIBLE);
                first_letter.setText(currentStr);
            } else {
                first_letter.setVisibility(View.GONE);
            }
            // The avatar is loaded through xUtils' image binder.
            x.image().bind(img_user, itemData.getHeardShort());
            tv_name.setText(itemData.getUsername());
            // The checkbox is hidden only in type 0; other types keep the layout's own visibility.
            if (type == 0) {
                cb.setVisibility(View.GONE);
            }

        }
    }

    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            // Letters that no row starts with are ignored.
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                listView.setSelection(position);
                // letter[position] is non-null here because alphaIndexer only holds run-start
                // positions.
                tv_show_letter.setText(letter[position]);
                tv_show_letter.setVisibility(View.VISIBLE);
                // Dropping the pending hide before reposting restarts the 1500 ms timer, so while
                // letters keep changing the overlay stays up until 1.5 s after the last one.
                handler.removeCallbacks(overlayThread);
                handler.postDelayed(overlayThread, 1500);
            }
        }

    }

}
