/*
 * Hosts the square screen: a title bar with left and right tabs above a frame that holds one of
 * two list fragments, managed through this fragment's child fragment manager. initData must set up
 * that manager before it builds the title bar and puts the nearby list into the frame. Each tab
 * check calls switchFragment with the stored current tag and the target tag. switchFragment hides
 * the current child and either shows the target, if it was already added under its tag, or
 * creates, configures and adds it. As a result each list is built at most once per manager and is
 * then only hidden or shown. currentFragTag is the shared state that tells the next switch which
 * child to hide, so it must always equal a tag that was given to the manager.
 */
package net.gardelio.yulewa.fragment.square;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.activity.MainActivity;
import net.gardelio.yulewa.base.BaseFragment;
import net.gardelio.yulewa.base.BaseRecyclerViewFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.widget.HeaderView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 酒秀界面
 */
@ContentView(R.layout.fragment_show)
public class SquareFragment extends BaseFragment {

    @ViewInject(R.id.show_titlebar)
    private HeaderView titlebar;

    /**
     * Constant names equal the tag strings so that FragTags.valueOf(fragtag) maps a tag to a
     * switch case; a string matching no constant makes valueOf throw IllegalArgumentException.
     */
    enum FragTags {
        nearbyDynamicFrag, recommendedDynamicFrag
    }

    private static final String TAG_nearbyDynamicFrag = "nearbyDynamicFrag";
    private static final String TAG_recommendedDynamicFrag = "recommendedDynamicFrag";

    // 附近酒秀列表
    private SquareListFragment nearbyDynamicFrag;
    // 关注列表
    private SquareListFragment recommendedDynamicFrag;

    private FragmentManager childFm;

    /**
     * Starts as the nearby tag because initContentView adds the nearby list under that tag;
     * switchFragment then reads it to find the child to hide.
     */
    private String currentFragTag = TAG_nearbyDynamicFrag;
    private BaseRecyclerViewFragment currentFrag;


    @Override
    public void initData(Bundle savedInstanceState) {
        // Must be assigned before initContentView, which commits its transaction on this manager.
        childFm = getChildFragmentManager();
        initTitleBar();
        initContentView();
    }


    private void initContentView() {
        nearbyDynamicFrag = new SquareListFragment();
        API.ShowAllDynamic post = new API.ShowAllDynamic();
        nearbyDynamicFrag.init(997, post, R.layout.item_square_list);

        // Replace clears the frame so that only this list sits in it at start, and the tag lets
        // switchFragment find it again by findFragmentByTag.
        childFm.beginTransaction().replace(R.id.show_frame, nearbyDynamicFrag, TAG_nearbyDynamicFrag).commit();
        currentFrag = nearbyDynamicFrag;
    }

    private void initTitleBar() {
        titlebar.setLeftImg(R.mipmap.menu);
        titlebar.setLeftTab("附近");
        titlebar.setRightTab("关注");
        titlebar.setLeftClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) (getActivity())).toggleSlidingMenu();
            }
        });
        // Both tabs pass the stored current tag as the fragment to hide, so the stored tag must
        // stay in step with what is actually shown.
        titlebar.setOnTabsCheckedListener(new HeaderView.OnTabsCheckedListener() {
            @Override
            public void onRightTabChecked() {
                switchFragment(getCurrentFragTag(), TAG_recommendedDynamicFrag);
            }

            @Override
            public void onLeftTabChecked() {
                switchFragment(getCurrentFragTag(), TAG_nearbyDynamicFrag);
            }
        });
    }

    /**
     * 切换Fragment
     *
     * @param prefragtag 现在要隐藏的Fragment的Tag
     * @param fragtag    需要显示的Fragment的Tag
     */
    public void switchFragment(String prefragtag, String fragtag) {
        // Checking the tab that is already shown skips every transaction; only the tag assignment
        // at the end runs.
        if (!prefragtag.equals(fragtag)) {
            Fragment tempFragment = childFm.findFragmentByTag(fragtag);
            Fragment preFragment = childFm.findFragmentByTag(prefragtag);
            // Null means the target was never added to this manager. For example, on the first
            // right-tab check the current tag is "nearbyDynamicFrag", and "recommendedDynamicFrag"
            // is not found, so a new list with tag "attention" is added and the nearby list is
            // hidden.
            if (tempFragment == null) {
                switch (FragTags.valueOf(fragtag)) {
                    case nearbyDynamicFrag:// 附近酒秀列表
                        nearbyDynamicFrag = new SquareListFragment();
                        API.ShowAllDynamic post1 = new API.ShowAllDynamic();
                        post1.tag = "near";
                        nearbyDynamicFrag.init(852, post1, R.layout.item_square_list);

                        // The previous list is hidden, not removed, so it keeps its views and
                        // loaded data for when it is shown again.
                        childFm.beginTransaction().hide(preFragment)
                                .add(R.id.show_frame, nearbyDynamicFrag, TAG_nearbyDynamicFrag)
                                .commit();
                        currentFrag = nearbyDynamicFrag;
                        break;
                    case recommendedDynamicFrag:// 关注列表
                        recommendedDynamicFrag = new SquareListFragment();
                        API.ShowAllDynamic post2 = new API.ShowAllDynamic();
                        post2.tag = "attention";
                        recommendedDynamicFrag.init(653, post2, R.layout.item_square_list);

                        childFm.beginTransaction().hide(preFragment)
                                .add(R.id.show_frame, recommendedDynamicFrag, TAG_recommendedDynamicFrag)
                                .commit();
                        currentFrag = recommendedDynamicFrag;
                        break;
                }
            } else {
                // Switching back to a list already added: for example, from recommended to nearby,
                // nearby is found by its tag and shown, and recommended is hidden.
                childFm.beginTransaction().hide(preFragment).show(tempFragment).commit();
                currentFrag = (BaseRecyclerViewFragment) tempFragment;
            }
        }

        // Assigned on every call, including the no-op case, so the next switch hides the right
        // child.
        currentFragTag = fragtag;
    }

    public String getCurrentFragTag() {
        return currentFragTag;
    }
}
