/*
 * Shows two KTV shop lists that share one frame under a header bar with two tabs. The left tab
 * shows a list of type 1 and the right tab a list of type 2. `initData` sets up the child fragment
 * manager, then the header and then the first list, which is the type 1 list. Each tab change goes
 * through `switchFragment`. On the first visit to a tab, it builds that tab's list and adds it,
 * hiding the previous one. Later visits only hide one list and show the other. `currentFragTag`
 * and `currentFrag` track which list is visible.
 */
package net.gardelio.yulewa.fragment.shop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.YLWapplication;
import net.gardelio.yulewa.activity.MainActivity;
import net.gardelio.yulewa.base.BaseFragment;
import net.gardelio.yulewa.base.BaseRecyclerViewFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.widget.HeaderView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 量贩KTV界面
 */
@ContentView(R.layout.fragment_show)
public class KTVFragment extends BaseFragment {

    @ViewInject(R.id.show_titlebar)
    private HeaderView titlebar;
    /**
     * The list currently on screen.
     */
    private BaseRecyclerViewFragment currentFrag;
    /**
     * Built on the first switch to the right tab, then reused through its tag.
     */
    private KTVListFragment businessKTVFragment;
    private KTVListFragment discountKTVFragment;
    /**
     * These tag strings must equal the `FragTags` constant names, because `switchFragment`
     * converts a tag with `FragTags.valueOf`.
     */
    private static final String TAG_businessKTVFragment = "businessKTVFragment";
    private static final String TAG_discountKTVFragment = "discountKTVFragment";
    /**
     * Set first in `initData`, because `initContentView` and the tab listeners commit their
     * transactions through it.
     */
    private FragmentManager childFm;

    @Override
    public void initData(Bundle savedInstanceState) {

        // Must run before `initContentView`, which would otherwise use a null manager.
        childFm = getChildFragmentManager();
        initTitleBar();
        initContentView();
    }

    private void initTitleBar() {
        titlebar.setLeftImg(R.mipmap.menu);
        titlebar.setLeftTab("量贩");
        titlebar.setRightTab("商务");

        // The cast needs a `MainActivity` host. Any other host throws `ClassCastException` on tap.
        titlebar.setLeftClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).toggleSlidingMenu();
            }
        });

        titlebar.setOnTabsCheckedListener(new HeaderView.OnTabsCheckedListener() {

            @Override
            public void onLeftTabChecked() {
                // The current tag is read at click time, so tapping the already visible tab
                // changes nothing.
                switchFragment(getCurrentFragTag(),
                        TAG_discountKTVFragment);
            }

            @Override
            public void onRightTabChecked() {
                switchFragment(getCurrentFragTag(),
                        TAG_businessKTVFragment);
            }
        });
    }

    /**
     * Matches the list that `initContentView` attaches first. `switchFragment` uses it as the tag
     * to hide on the first tab change.
     */
    private String currentFragTag = TAG_discountKTVFragment;//默认当前页面是量贩

    /**
     * 初始化默认ContentView
     */
    private void initContentView() {

        discountKTVFragment = new KTVListFragment();
        API.ShopList shoplist = new API.ShopList();
        shoplist.type = 1;
        // The user's coordinates are used only when both latitude and longitude are non-null.
        // Otherwise a fixed pair of coordinates is sent.
        if(YLWapplication.getInstance().getUser_2().getLatitude()!=null&&YLWapplication.getInstance().getUser_2().getLongitude()!=null){
            shoplist.lat = YLWapplication.getInstance().getUser_2().getLatitude();
            shoplist.lng = YLWapplication.getInstance().getUser_2().getLongitude();
        }else {
            shoplist.lat = "34.749044";
            shoplist.lng = "113.777391";
        }
        discountKTVFragment.init(937, shoplist, R.layout.item_ktv_fragment);
        // Using `replace` with the tag lets `findFragmentByTag` find this list later. Switching
        // back to the left tab then shows it again instead of building a second copy.
        childFm.beginTransaction()
                .replace(R.id.show_frame, discountKTVFragment, TAG_discountKTVFragment).commit();
        currentFrag = discountKTVFragment;
    }

    /**
     * 动态切换视图
     */
    public void switchFragment(String prefragtag, String fragtag) {
        // When the two tags are equal, no transaction runs and only `currentFragTag` is
        // reassigned.
        if (!prefragtag.equals(fragtag)) {
            Fragment tempFragment = childFm.findFragmentByTag(fragtag);
            Fragment preFragment = childFm.findFragmentByTag(prefragtag);
            // A null result means no list with this tag is attached yet, so one is built and
            // added. Otherwise the existing list is reshown and keeps whatever it had already
            // loaded.
            if (tempFragment == null) {
                // `valueOf` throws `IllegalArgumentException` for any string that is not a
                // constant name. Only the two TAG constants are passed here.
                switch (FragTags.valueOf(fragtag)) {
                    case discountKTVFragment:
                        // Reached only if the type 1 list is not found by its tag. It is built
                        // with the same settings as in `initContentView`.
                        discountKTVFragment = new KTVListFragment();
                        API.ShopList shoplist = new API.ShopList();
                        shoplist.type = 1;
                        if(YLWapplication.getInstance().getUser_2().getLatitude()!=null&&YLWapplication.getInstance().getUser_2().getLongitude()!=null){
                            shoplist.lat = YLWapplication.getInstance().getUser_2().getLatitude();
                            shoplist.lng = YLWapplication.getInstance().getUser_2().getLongitude();
                        }else {
                            shoplist.lat = "34.749044";
                            shoplist.lng = "113.777391";
                        }
                        discountKTVFragment.init(937, shoplist, R.layout.item_ktv_fragment);
                        // The previous list is hidden rather than removed, so it stays attached
                        // and can be found by its tag on the next switch.
                        childFm
                                .beginTransaction()
                                .hide(preFragment)
                                .add(R.id.show_frame, discountKTVFragment,
                                        TAG_discountKTVFragment).commit();

                        currentFrag = discountKTVFragment;
                        break;
                    case businessKTVFragment:
                        businessKTVFragment = new KTVListFragment();
                        API.ShopList businessShoplist = new API.ShopList();
                        // Type 2 and the numeric argument 932 are the only ways this list's
                        // request differs from the type 1 list's. The location rule is the same.
                        businessShoplist.type = 2;
                        if(YLWapplication.getInstance().getUser_2().getLatitude()!=null&&YLWapplication.getInstance().getUser_2().getLongitude()!=null){
                            businessShoplist.lat = YLWapplication.getInstance().getUser_2().getLatitude();
                            businessShoplist.lng = YLWapplication.getInstance().getUser_2().getLongitude();
                        }else {
                            businessShoplist.lat = "34.749044";
                            businessShoplist.lng = "113.777391";
                        }
                        businessKTVFragment.init(932, businessShoplist, R.layout.item_ktv_fragment);
                        childFm
                                .beginTransaction()
                                .hide(preFragment)
                                .add(R.id.show_frame, businessKTVFragment,
                                        TAG_businessKTVFragment).commit();

                        currentFrag = businessKTVFragment;
                        break;
                    default:
                        break;
                }
            } else {
                childFm.beginTransaction().hide(preFragment).show(tempFragment)
                        .commit();
                // The cast holds because only `KTVListFragment` instances are added under these
                // tags.
                currentFrag = (BaseRecyclerViewFragment) tempFragment;
            }
        }
        // Updated even when no transaction ran, so the next tab click hides the list that is now
        // visible.
        currentFragTag = fragtag;
    }

    public String getCurrentFragTag() {
        return currentFragTag;
    }

    /**
     * Its constant names must match the TAG strings above.
     */
    enum FragTags {
        discountKTVFragment, businessKTVFragment
    }
}
