/*
 * Lets the user pick up to six friends as a hosting team and returns them as a list. onCreate sets
 * up the title bar, the letter side bar with its floating letter overlay, an empty adapter and the
 * click handlers, then requests the friend list; the reply replaces userModels and the adapter.
 * Each adapter build recomputes the static alphaIndexer and letter tables from the users' first
 * letters, and the side bar uses them to jump to a group. Chosen users collect in myfriendsdatas,
 * which survives searches, and the done button returns it under the key co.
 */
package net.gardelio.yulewa.activity;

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
import android.widget.EditText;
import android.widget.ImageView;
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
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.model.PageModel;
import net.gardelio.yulewa.model.UserModel;
import net.gardelio.yulewa.widget.CustomListView;
import net.gardelio.yulewa.widget.MyLetterListView;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 主办团队
 */
@ContentView(R.layout.flag_selectteam_actlist)
public class ActTeamActivity extends BaseTitleActivity {
    @ViewInject(R.id.activity_list_selectteam)
    private CustomListView listView;
    @ViewInject(R.id.tv_seek_selectteam)
    private TextView tv_seek;
    @ViewInject(R.id.myletter)
    private MyLetterListView myletter;
    @ViewInject(R.id.rl_seek_list_selectteam)
    private RelativeLayout rl_seek_list;
    @ViewInject(R.id.et_seek_selectteam)
    private EditText et_seek_list;

    /**
     * Static, and rewritten by every SelectActTeamAdapter constructor, so they follow the adapter
     * built last.
     */
    private static HashMap<String, Integer> alphaIndexer;
    /**
     * Holds each group's first letter at the index where the group starts, and null elsewhere.
     */
    private static String[] letter;
    /**
     * Floating letter shown in its own window while the side bar is touched.
     */
    private TextView tv_show_letter;
    private Handler handler;
    /**
     * Posted on handler to hide the overlay after a delay.
     */
    private OverlayThread overlayThread;
    private SelectActTeamAdapter adapter;
    private List<UserModel> userModels;
    private API.ActTeam actTeam;
    private int page;
    /**
     * Starts empty; getdatas parses into a local, so this field changes only after a search or a
     * loaded page.
     */
    private PageModel<UserModel> pageModel = new PageModel<UserModel>();
    /**
     * Users chosen so far, kept across searches; equals on UserModel decides contains and remove.
     */
    private ArrayList<UserModel> myfriendsdatas = new ArrayList<UserModel>();
    @ViewInject(R.id.tv_nodata_friends)
    private TextView tv_nodata_friends;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        initView();
        setListener();
        getdatas();
    }

    private void initTitleBar() {
        mTitleBar.setTitle("我的好友");
        mTitleBar.setLeftTxt("返回");
        mTitleBar.setRightTxt("完成");
        mTitleBar.setRightTxtListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result goes back only with fewer than seven chosen; otherwise the tap does
                // nothing.
                if (myfriendsdatas.size() < 7) {
                    Intent intent = new Intent();
                    // The ArrayList goes in as a Serializable extra.
                    intent.putExtra("co", myfriendsdatas);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        mTitleBar.setLeftTxtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        myletter.setVisibility(View.VISIBLE);
        // Side bar touches go to LetterListViewListener, which reads alphaIndexer and letter.
        myletter.setOnTouchingLetterChangedListener(new LetterListViewListener());
        // Replaced as soon as an adapter is built.
        alphaIndexer = new HashMap<String, Integer>();
        handler = new Handler();
        overlayThread = new OverlayThread();
        // The overlay window is added here and removed in onDestroy.
        initOverlay();
        listView.setCanRefresh(true);
        listView.setCanLoadMore(false);
        listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh only redraws the current rows and closes the header; nothing is fetched.
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            }
        });
        listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (pageModel.getNextPage() <= pageModel.getLimit()) {
                    page = pageModel.getNextPage();
                    // Each page uses a fresh request with only the page set, so no keyword goes
                    // with it; its rows are appended to userModels.
                    actTeam = new API.ActTeam();
                    actTeam.page = page;
                    actTeam.post(ActTeamActivity.this, new IHttpSuccess() {
                        @Override
                        public void handleResult(int tag, String resultData) {
                            KLog.i("------" + resultData);
                            pageModel = JSON.parseObject(resultData, PageModel.class);
                            ArrayList<UserModel> datas = (ArrayList<UserModel>) JSON.parseArray(String.valueOf(pageModel.getList()), UserModel.class);
                            userModels.addAll(datas);
                            adapter.notifyDataSetChanged();
                            listView.onLoadMoreComplete();
                        }
                    });
                }
            }
        });
    }

    private void setListener() {
        // Empty until getdatas replaces it with the server list, which the adapter then shares.
        // Until then an adapter over the empty list serves a refresh.
        userModels = new ArrayList<UserModel>();
        adapter = new SelectActTeamAdapter(this, userModels, R.layout.item_actselectstore);
        listView.setAdapter(adapter);
        // Multiple choice lets each tap toggle a row's check, which the click handler mirrors into
        // myfriendsdatas.
        listView.setChoiceMode(CustomListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions run one ahead of userModels because of the list's header.
                UserModel user = userModels.get(position - 1);
                // In a standard ListView the row's check state is toggled before onItemClick runs.
                // A user not yet chosen while six are would make the seventh. The row is unchecked
                // again and myfriendsdatas is left unchanged.
                if (!myfriendsdatas.contains(user) && myfriendsdatas.size() > 5) {
                    listView.setItemChecked(position, false);
                    showToast("主办团队最多6人");
                } else {
                    // A tap on a chosen user removes them and a tap on another adds them; for
                    // example, with three chosen, tapping a new friend makes four.
                    if (!myfriendsdatas.contains(user)) {
                        myfriendsdatas.add(user);
                    } else {
                        myfriendsdatas.remove(user);
                    }
                }
            }
        });
        tv_seek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is both tested and sent as the keyword; blank input only shows
                // a toast.
                String strseek = et_seek_list.getText().toString().trim();
                if (!TextUtils.isEmpty(strseek)) {
                    API.ActTeam seek = new API.ActTeam();
                    seek.kw = strseek;
                    seek.post(ActTeamActivity.this, new IHttpSuccess() {
                        @Override
                        public void handleResult(int tag, String resultData) {
                            KLog.i("-----" + resultData);
                            pageModel = JSON.parseObject(resultData, PageModel.class);
                            List<UserModel> datas = JSON.parseArray(String.valueOf(pageModel.getList()), UserModel.class);
                            // Results replace the contents of the shared list in place. pageModel
                            // now describes the search result for later paging. A new adapter
                            // rebuilds the letter index and clears the checks; the rows of friends
                            // already chosen take the chosen objects and show checked again.
                            userModels.clear();
                            userModels.addAll(datas);
                            adapter = new SelectActTeamAdapter(ActTeamActivity.this, userModels, R.layout.item_actselectstore);
                            listView.setAdapter(adapter);
                            // Matching is by id because the search reply holds new objects.
                            // Putting the chosen object in their place lets contains and remove
                            // find it on the next tap. i + 1 skips the header row.
                            for (UserModel chosen : myfriendsdatas) {
                                for (int i = 0; i < userModels.size(); i++) {
                                    if (userModels.get(i).getUserId() == chosen.getUserId()) {
                                        userModels.set(i, chosen);
                                        listView.setItemChecked(i + 1, true);
                                    }
                                }
                            }
                        }
                    });
                } else {
                    showToast("请不要输入空");
                }
            }
        });
    }

    private void getdatas() {
        API.ActTeam team = new API.ActTeam();
        team.post(this, new IHttpSuccess() {
            @Override
            public void handleResult(int tag, String resultData) {
                KLog.i("----------" + resultData);
                PageModel<UserModel> pageModels = JSON.parseObject(resultData, new TypeReference<PageModel<UserModel>>() {
                });
                // The list from the reply becomes userModels, so later searches and loaded pages
                // change the list this adapter holds.
                userModels = pageModels.getList();
                adapter = new SelectActTeamAdapter(ActTeamActivity.this, userModels, R.layout.item_actselectstore);
                KLog.i("-----" + String.valueOf(adapter));
                // An empty friend list shows a hint text instead.
                if (adapter.data.isEmpty()) {
                    tv_nodata_friends.setVisibility(View.VISIBLE);
                    tv_nodata_friends.setText("听说你是新来的，快去加好友吧");
                }
                listView.setAdapter(adapter);
            }
        });
    }

    private void initOverlay() {
        // Inflated with no parent, since it gets its own window below.
        tv_show_letter = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
        tv_show_letter.setVisibility(View.INVISIBLE);

        // Sized to its text, not touchable and not focusable, so the letter floats over the screen
        // without taking touches or key input.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(tv_show_letter, lp);
    }

    @Override
    protected void onDestroy() {
        // The overlay window goes with the screen.
        ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(tv_show_letter);
        super.onDestroy();
    }

    /**
     * Runs on the main thread through handler and hides the overlay.
     */
    private class OverlayThread implements Runnable {

        @Override
        public void run() {
            tv_show_letter.setVisibility(View.GONE);
        }
    }

    /**
     * Static, so it cannot reach the activity's instance fields; it reads its own listdata and
     * writes the static index tables.
     */
    private static class SelectActTeamAdapter extends GeneralListAdapter<UserModel> {
        private List<UserModel> listdata;

        /**
         * Builds the index from the users' first letters in list order. For example A, A, B gives
         * alphaIndexer {A=0, B=2} and letter [A, null, B].
         */
        public SelectActTeamAdapter(Context ct, List<UserModel> data, int itemLayoutId) {
            super(ct, data, itemLayoutId);
            listdata = data;
            alphaIndexer = new HashMap<String, Integer>();
            // Sized to the list so it can be indexed by row.
            letter = new String[data.size()];
            for (int i = 0; i < data.size(); i++) {
                // 当前汉语拼音首字母
                String currentStr = data.get(i).getFirst();
                // 上一个汉语拼音首字母 如果不存在为" "
                String previewStr = (i - 1) >= 0 ? data.get(i - 1).getFirst() : " ";
                if (!previewStr.equals(currentStr)) {

                    String name = data.get(i).getFirst();

                    // 相同的首字母 只存第一个
                    alphaIndexer.put(name, i);

                    letter[i] = name;
                }
            }
        }

        /**
         * A row shows the letter header when its first letter differs from the row above; with A,
         * A, B only rows 0 and 2 show one.
         */
        @Override
        public void SetChildViewData(ViewHolder mViewHolder, UserModel itemData, int position, ImageOptions imageOptions) {
            TextView first_letter = mViewHolder.getChildView(R.id.tv_first_letter_act);
            ImageView img_user = mViewHolder.getChildView(R.id.img_heard_grouping);
            TextView tv_name = mViewHolder.getChildView(R.id.tv_name_grouping);

            String currentStr = itemData.getFirst();
            KLog.i("-------------------------" + currentStr);
            // 上一个首字母，如果不存在为" "
            String previewStr = (position - 1) >= 0 ? listdata.get(position - 1).getFirst() : " ";
            // 不同则显示，相同则不显示
            if (!previewStr.equals(currentStr)) {
                first_letter.setVisibility(View.VISIBLE);
                first_letter.setText(currentStr);

            } else {

                first_letter.setVisibility(View.GONE);
            }
            // The avatar from getHeardShort loads asynchronously.
            x.image().bind(img_user, itemData.getHeardShort());
            tv_name.setText(itemData.getUsername());
        }
    }

    private class LetterListViewListener implements
            MyLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            // Letters with no user are ignored.
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                // Jumps to the row of the data index stored for the letter, one past it for the
                // list's header. letter[position] is non-null there because both arrays were
                // filled together.
                listView.setSelection(position + 1);
                tv_show_letter.setText(letter[position]);
                tv_show_letter.setVisibility(View.VISIBLE);
                // Cancelling the pending hide makes each new letter restart the delay, so an
                // earlier touch cannot hide the overlay early.
                handler.removeCallbacks(overlayThread);
                // 延迟1.5秒后执行，让overlay为不可见
                handler.postDelayed(overlayThread, 1500);
            }
        }
    }
}
