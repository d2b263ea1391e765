/*
 * Hosts two shower-list child fragments, recommended and latest, switched by the title bar's tabs,
 * each with its own profession filter popup. initData takes the child fragment manager, sets up
 * the title bar, starts the profession request and places the recommended list. The profession
 * reply fills the shared professions list behind a leading "全部" entry. The filter button is only
 * wired once that list holds more than that entry. Choosing a profession reloads the list on the
 * current tab. Flags track which popup is open, and isPopupWindowShowing and
 * closeCurShowingPopupWindow expose that state and closing to callers outside.
 */
package net.gardelio.yulewa.fragment.show;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.activity.MainActivity;
import net.gardelio.yulewa.adapter.GeneralListAdapter;
import net.gardelio.yulewa.adapter.ViewHolder;
import net.gardelio.yulewa.base.BaseFragment;
import net.gardelio.yulewa.base.BaseRecyclerViewFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.utils.UserSharedPreference;
import net.gardelio.yulewa.widget.HeaderView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_show)
public class ShowFragment extends BaseFragment {

    /**
     * The two fragment tags must equal the FragTags constant names, because switchFragment and the
     * filter button call FragTags.valueOf on them.
     */
    private static final String TAG_recommendedShowersFrag = "RecommendedShowersFrag";
    private static final String TAG_latestShowersFrag = "LatestShowersFrag";
    /**
     * Keys inside each profession map: the id sent to the server and the label shown in the grid.
     */
    private static final String TAG_professionKey = "key";
    private static final String TAG_professionValue = "value";

    @ViewInject(R.id.show_titlebar)
    private HeaderView titlebar;

    private BaseRecyclerViewFragment currentFrag;
    /**
     * Starts as the recommended tag, matching the fragment initContentView places first.
     */
    private String currentFragTag = TAG_recommendedShowersFrag;
    private ShowerListFragment recommendedShowersFrag;
    private ShowerListFragment latestShowersFrag;
    private FragmentManager childFm;

    private PopupWindow mRecommentedPopupWindow;
    private PopupWindow mLatestPopupWindow;

    /**
     * Index 0 is always the "全部" entry with an empty key; both popups' grids share this list, so a
     * clicked grid position indexes it directly.
     */
    private List<HashMap<String, String>> professions = new ArrayList<>();
    /**
     * Recomputed from the two per-popup flags each time isPopupWindowShowing is called.
     */
    private boolean isPopShowing =false;
    private boolean isRecommentedPopShowing = false;
    private boolean isLatestPopShowing = false;
    /**
     * 当前显示的弹出式窗口
     */
    private PopupWindow currentPopupWindow;

    @Override
    public void initData(Bundle savedInstanceState) {
        // Must be assigned before initContentView, which commits the first child transaction
        // through it.
        childFm=getChildFragmentManager();

        initTitleBar();

        initContentView();

    }

    private void initTitleBar() {
        titlebar.setLeftImg(R.mipmap.menu);
        titlebar.setLeftTab("推荐");
        titlebar.setRightTab("最新");
        titlebar.setRightTxt("筛选");

        titlebar.setLeftClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).toggleSlidingMenu();
            }
        });
        titlebar.setOnTabsCheckedListener(new HeaderView.OnTabsCheckedListener() {
            @Override
            public void onLeftTabChecked() {
                // Leaving the latest tab closes its popup so it does not stay over the recommended
                // list.
                if(mLatestPopupWindow !=null &&mLatestPopupWindow.isShowing()){
                    mLatestPopupWindow.dismiss();
                    isLatestPopShowing = false;
                }
                // The current tag is read before switching; switchFragment then records the new
                // one.
                switchFragment(getCurrentFragTag(), TAG_recommendedShowersFrag);
            }

            @Override
            public void onRightTabChecked() {
                if(mRecommentedPopupWindow !=null && mRecommentedPopupWindow.isShowing()){
                    mRecommentedPopupWindow.dismiss();
                    isRecommentedPopShowing = false;
                }
                switchFragment(getCurrentFragTag(), TAG_latestShowersFrag);
            }
        });

    }

    /**
     * Runs only after professions hold real entries; until then the filter text has no click
     * listener.
     */
    private void initListeners() {

        titlebar.setRightTxtListner(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works because the tag strings equal the enum names, e.g. "LatestShowersFrag"
                // maps to LatestShowersFrag.
                FragTags fragTag = FragTags.valueOf(getCurrentFragTag());
                switch (fragTag) {
                    case RecommendedShowersFrag:
                        // A second tap on the filter text closes the open popup instead of showing
                        // it again.
                        if (mRecommentedPopupWindow != null && mRecommentedPopupWindow.isShowing()) {
                            mRecommentedPopupWindow.dismiss();
                            isRecommentedPopShowing = false;
                        } else {
                            // Each popup is built once and then reused, so its grid keeps the last
                            // checked item.
                            if (mRecommentedPopupWindow == null) {
                                mRecommentedPopupWindow = initPopupWindow(new PopWindowOnItemClickListener() {
                                    @Override
                                    public void onGridItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        mRecommentedPopupWindow.dismiss();
                                        isRecommentedPopShowing = false;
                                        API.ShowData showPost = new API.ShowData();
                                        // The recommended reload keeps the "recommend" tag
                                        // alongside the profession; the latest reload below leaves
                                        // tag unset, as the first latest request does.
                                        showPost.tag = "recommend";
                                        // Position 0 yields the empty key of the "全部" entry.
                                        showPost.profession = professions.get(position).get(TAG_professionKey);
                                        recommendedShowersFrag.reLoadData(showPost);
                                    }

                                });
                            }
                            mRecommentedPopupWindow.showAsDropDown(titlebar);
                            // Recorded so closeCurShowingPopupWindow knows which window to
                            // dismiss.
                            currentPopupWindow = mRecommentedPopupWindow;
                            isRecommentedPopShowing = true;
                        }
                        break;
                    case LatestShowersFrag:
                        if (mLatestPopupWindow != null && mLatestPopupWindow.isShowing()) {
                            mLatestPopupWindow.dismiss();
                            isLatestPopShowing = false;
                        } else {
                            if (mLatestPopupWindow == null) {
                                mLatestPopupWindow = initPopupWindow(new PopWindowOnItemClickListener() {

                                    @Override
                                    public void onGridItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        mLatestPopupWindow.dismiss();
                                        isLatestPopShowing = false;
                                        API.ShowData showPost = new API.ShowData();
                                        showPost.profession = professions.get(position).get(TAG_professionKey);
                                        latestShowersFrag.reLoadData(showPost);
                                    }

                                });
                            }
                            mLatestPopupWindow.showAsDropDown(titlebar);
                            currentPopupWindow = mLatestPopupWindow;
                            isLatestPopShowing = true;
                        }
                        break;

                }
            }
        });
    }

    private void initContentView() {
        //请求职业列表
        API.ShowProfession professionPost=new API.ShowProfession();
        // The raw reply is saved to shared preferences under "profession" before parsing, so it is
        // stored even if parsing fails.
        professionPost.post(ct, 347, false, new IHttpSuccess() {
            @Override
            public void handleResult(int tag, String resultData) {
                UserSharedPreference.saveStringValue(ct, "profession", resultData);
                try {
                    JSONObject jsonObject = new JSONObject(resultData);
                    Iterator<String> iterator = jsonObject.keys();
                    // Added before the parsed entries so grid position 0 stands for no filter.
                    HashMap<String, String> profession0=new HashMap<String, String>();
                    profession0.put(TAG_professionKey, "");
                    profession0.put(TAG_professionValue, "全部");
                    professions.add(profession0);
                    while (iterator.hasNext()) {
                        HashMap<String, String> profession=new HashMap<String, String>();
                        String key = iterator.next();
                        // Each value is cast to String; a non-string value throws
                        // ClassCastException, which the JSONException handler does not catch.
                        String value = (String) jsonObject.get(key);
                        profession.put(TAG_professionKey,key);
                        profession.put(TAG_professionValue,value);
                        professions.add(profession);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // More than one entry means at least one real profession beyond "全部"; otherwise
                // the filter stays unwired.
                if(professions.size()>1)
                    initListeners();
            }
        });


        // The recommended list is placed at once, without waiting for the profession request.
        recommendedShowersFrag=new ShowerListFragment();
        API.ShowData showPost=new API.ShowData();
        showPost.tag="recommend";
        recommendedShowersFrag.init(997, showPost, R.layout.item_shower_list);

        // Added under its tag so switchFragment's findFragmentByTag can find it later.
        childFm.beginTransaction().replace(R.id.show_frame, recommendedShowersFrag, TAG_recommendedShowersFrag).commit();

        currentFrag=recommendedShowersFrag;
    }

    public PopupWindow getCurrentPopupWindow() {
        return currentPopupWindow;
    }
    public boolean isPopupWindowShowing(){
        isPopShowing = isRecommentedPopShowing || isLatestPopShowing;
        return isPopShowing;
    }
    /**
     * Expects currentPopupWindow to be set by a filter tap first, and clears both flags whichever
     * popup was open.
     */
    public void closeCurShowingPopupWindow() {
        getCurrentPopupWindow().dismiss();
        isRecommentedPopShowing = false;
        isLatestPopShowing = false;
    }
    @SuppressLint("NewApi")
    private PopupWindow initPopupWindow(final PopWindowOnItemClickListener mPopWinOnItemClickListener) {
        View contentView = LayoutInflater.from(ct).inflate(R.layout.view_pop_bg, null);
        final GridView grid=(GridView) contentView.findViewById(R.id.pop_grid);
        FrameLayout frame=(FrameLayout) contentView.findViewById(R.id.pop_frame);
        // Single choice with item 0 checked, so "全部" starts out selected.
        grid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        GridviewAdapter adapter=new GridviewAdapter(ct, professions, R.layout.view_checkable_text);
        grid.setAdapter(adapter);
        grid.setItemChecked(0, true);

        // The window fills the screen; taps on the frame around the grid close it through the
        // listener set below.
        final PopupWindow mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.showAsDropDown(titlebar);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid clicks go to the callback passed in, so each popup can reload its own list.
                mPopWinOnItemClickListener.onGridItemClick(parent, view, position, id);
            }
        });
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurShowingPopupWindow();
            }
        });
        return mPopupWindow;
    }

    /**
     * Does nothing but record the tag when both tags match. A target missing from the manager is
     * created and added while the previous one is hidden; an existing one is just shown. E.g. the
     * first tap on "最新" finds no LatestShowersFrag, builds one with request tag 994 and an empty
     * ShowData, and hides the recommended list.
     */
    public void switchFragment(String prefragtag, String fragtag) {

        if(!prefragtag.equals(fragtag)){
            Fragment tempFragment=childFm.findFragmentByTag(fragtag);
            Fragment preFragment=childFm.findFragmentByTag(prefragtag);

            if(tempFragment==null){
                FragTags fragTag=FragTags.valueOf(fragtag);
                switch(fragTag){

                    case RecommendedShowersFrag:
                        // The other tab's popup is closed before its list is hidden.
                        if(isLatestPopShowing){
                            mLatestPopupWindow.dismiss();
                            isLatestPopShowing = false;
                        }
                        recommendedShowersFrag=new ShowerListFragment();
                        API.ShowData showPost = new API.ShowData();
                        showPost.tag="recommend";
                        recommendedShowersFrag.init(997, showPost, R.layout.item_shower_list);

                        childFm.beginTransaction().hide(preFragment).add(R.id.show_frame, recommendedShowersFrag, TAG_recommendedShowersFrag).commit();

                        currentFrag=recommendedShowersFrag;
                        break;
                    case LatestShowersFrag:
                        if(isRecommentedPopShowing){
                            mRecommentedPopupWindow.dismiss();
                            isRecommentedPopShowing = false;
                        }
                        latestShowersFrag=new ShowerListFragment();
                        API.ShowData showPost1 = new API.ShowData();
                        latestShowersFrag.init(994, showPost1, R.layout.item_shower_list);

                        childFm.beginTransaction().hide(preFragment).add(R.id.show_frame, latestShowersFrag, TAG_latestShowersFrag).commit();

                        currentFrag=latestShowersFrag;
                        break;
                    default:
                        break;
                }
            }else{
                childFm.beginTransaction().hide(preFragment).show(tempFragment).commit();
                // The cast relies on every tagged child being a BaseRecyclerViewFragment.
                currentFrag=(BaseRecyclerViewFragment)tempFragment;
            }
        }

        // Updated even when the tags match, so getCurrentFragTag always returns the last requested
        // tab.
        currentFragTag=fragtag;
    }

    public String getCurrentFragTag(){

        return currentFragTag;
    }

    /**
     * Lets each popup supply its own reaction to a grid selection.
     */
    public interface PopWindowOnItemClickListener {
        void onGridItemClick(AdapterView<?> parent, View view, int position, long id);
    }
    /**
     * Binds each profession map to a radio button showing its label.
     */
    class GridviewAdapter extends GeneralListAdapter<HashMap<String, String>> {


        public GridviewAdapter(Context ct, List<HashMap<String, String>> data, int itemLayoutId) {
            super(ct, data, itemLayoutId);
        }

        @Override
        public void SetChildViewData(ViewHolder mViewHolder,
                                     HashMap<String, String> itemData, int position, ImageOptions imageOptions) {

            RadioButton txt = mViewHolder.getChildView(R.id.single_checkable_text);
            txt.setText(itemData.get(TAG_professionValue));
        }
    }

    /**
     * Constant names must match TAG_recommendedShowersFrag and TAG_latestShowersFrag exactly for
     * valueOf to succeed.
     */
    enum FragTags {RecommendedShowersFrag, LatestShowersFrag}

}
