/*
 * Hosts the app's main screen: a left sliding menu, a satellite menu of five buttons and a content
 * frame whose page those buttons choose. onCreate builds the sliding menu, then the satellite menu
 * and its touch overlay, then puts the show page in the content frame under the tag that
 * currentFragTag starts with. Page changes go through switchFragment. It finds pages by tag
 * string, adds each page on first use and afterwards only hides and shows them, and records the
 * new tag in currentFragTag. Back handling reads that tag, so a popup on the show page is closed
 * before the activity is left or exited.
 */
package net.gardelio.yulewa.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

import net.pelsatra.satellitemenus.SatelliteMenu;
import net.pelsatra.satellitemenus.SatelliteMenuItem;
import net.gardelio.yulewa.R;
import net.gardelio.yulewa.base.BaseActivity;
import net.gardelio.yulewa.fragment.SlidingMenuFragment;
import net.gardelio.yulewa.fragment.act.ActFragment;
import net.gardelio.yulewa.fragment.shop.BarFragment;
import net.gardelio.yulewa.fragment.shop.KTVFragment;
import net.gardelio.yulewa.fragment.show.ShowFragment;
import net.gardelio.yulewa.fragment.square.SquareFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    /**
     * Tag under which the sliding menu's fragment is added; unlike the five page tags below, it
     * has no FragTags constant.
     */
    private static String FragTag_SlidingMenuFragment = "SlidingMenuFragment";
    /**
     * Each page tag string must equal the name of a FragTags constant, because switchFragment and
     * onBackPressed turn it into one with valueOf, which throws IllegalArgumentException on any
     * other string.
     */
    private static String FragTag_ShowFragment = "showFragment";
    private static String FragTag_KTVFragment = "ktvFragment";
    private static String FragTag_BarFragment = "barFragment";
    private static String FragTag_PartyFragment = "partyFragment";
    private static String FragTag_SquareFragment = "squareFragment";

    private SlidingMenu slidingMenu;

    /**
     * Starts at the show page's tag because initContentView puts that page in the frame first;
     * every switchFragment call overwrites it.
     */
    private String currentFragTag = FragTag_ShowFragment;

    @ViewInject(R.id.main_menus)
    private SatelliteMenu mainMenus;

    /**
     * Overlay in front of the content; the satellite menu's callbacks show and hide it, and a
     * touch on it closes a rotated menu.
     */
    @ViewInject(R.id.main_front_frame)
    private FrameLayout frontFrame;

    private FragmentManager fm;

    //content fragment
    private ShowFragment mShowFragment;
    /**
     * Each is set when switchFragment first creates that page and stays null until then;
     * mShowFragment is instead set in initContentView.
     */
    private BarFragment mBarFragment;
    private KTVFragment mKTVFragment;
    private ActFragment mActFragment;
    private SquareFragment mSquareFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fm is taken first because initSlidingMenu and initContentView both commit transactions
        // through it.
        fm = getSupportFragmentManager();

        initSlidingMenu();
        initMainMenus();
        initContentView();
    }


    private void initSlidingMenu() {
        // The behind offset below is one sixth of the screen width, so on a 1080 px wide screen
        // 180 px of the content stays in view while the menu is open.
        slidingMenu = new SlidingMenu(ct);
        // 设置触摸屏幕的模式
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        // 设置滑动菜单视图的宽度
        slidingMenu.setBehindOffset(application.getScreenWidth() / 6);
        /**
         * SLIDING_WINDOW will include the Title/ActionBar in the content
         * section of the SlidingMenu, while SLIDING_CONTENT does not.
         */
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT, true);
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setShadowWidthRes(R.dimen.margin_5);
        slidingMenu.setFadeEnabled(false);
        slidingMenu.setFadeDegree(0.35f);

        // 为侧滑菜单设置布局
        slidingMenu.setMenu(R.layout.view_framelayout);
        // Fills R.id.menu_frame with the menu's fragment once the menu layout is set; the tag lets
        // the fragment be found again through fm.
        fm.beginTransaction().replace(R.id.menu_frame, new SlidingMenuFragment(), FragTag_SlidingMenuFragment).commit();
    }

    private void initMainMenus() {
        // While the satellite menu is rotated, a touch on the overlay closes the menu, hides the
        // overlay and is consumed; otherwise onTouch returns false and the touch is not consumed.
        frontFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isTouch = false;
                if (mainMenus.getIsRotated()) {
                    mainMenus.close();
                    frontFrame.setVisibility(View.GONE);
                    isTouch = true;
                }
                return isTouch;
            }
        });
        // Item ids 0 to 4 are the values the item listener below switches on; an id outside that
        // range matches no case and only hides the overlay.
        List<SatelliteMenuItem> menus = new ArrayList<SatelliteMenuItem>();
        menus.add(new SatelliteMenuItem(0, R.mipmap.icon_satellitemenu_square));
        menus.add(new SatelliteMenuItem(1, R.mipmap.icon_satellitemenu_party));
        menus.add(new SatelliteMenuItem(2, R.mipmap.icon_satellitemenu_show));
        menus.add(new SatelliteMenuItem(3, R.mipmap.icon_satellitemenu_bar));

        menus.add(new SatelliteMenuItem(4, R.mipmap.icon_satellitemenu_ktv));
        mainMenus.addItems(menus);

        mainMenus.setMainItemClick(new SatelliteMenu.IMainItemClickListener() {
            @Override
            public void onClick(boolean isOpen) {
                if (isOpen) {
                    frontFrame.setVisibility(View.GONE);
                } else {
                    frontFrame.setVisibility(View.VISIBLE);
                }
            }
        });

        mainMenus.setItemsOnTouchListener(new SatelliteMenu.SateliteClickedListener() {
            @Override
            public void eventOccured(int ItemId) {
                // Any item click first hides the overlay, then switches from the current page to
                // the page the id names; for example, id 3 goes to the bar page.
                if (frontFrame.getVisibility() == View.VISIBLE) {
                    frontFrame.setVisibility(View.GONE);
                }
                switch (ItemId) {
                    case 0:
                        switchFragment(getCurrentFragTag(), FragTag_SquareFragment);
                        break;
                    case 1:
                        switchFragment(getCurrentFragTag(), FragTag_PartyFragment);
                        break;
                    case 2:
                        switchFragment(getCurrentFragTag(), FragTag_ShowFragment);
                        break;
                    case 3:
                        switchFragment(getCurrentFragTag(), FragTag_BarFragment);
                        break;
                    case 4:
                        switchFragment(getCurrentFragTag(), FragTag_KTVFragment);
                        break;
                }
            }
        });
    }

    private void initContentView() {
        mShowFragment = new ShowFragment();
        // replace puts the first page into the empty frame; later pages are added beside it by
        // switchFragment, and this one is then hidden, not removed.
        fm.beginTransaction().replace(R.id.main_frame, mShowFragment, FragTag_ShowFragment).commit();
    }

    /**
     * 打开SlidingMenu
     */
    public void openSlidingMenu() {
        slidingMenu.showMenu();
    }

    /**
     * 关闭SlidingMenu
     */
    public void closeSlidingMenu() {
        slidingMenu.showContent();
    }

    /**
     * 切换菜单开关状态
     */
    public void toggleSlidingMenu() {
        // Closes the show page's popup, if one is showing, before the menu moves; this uses the
        // ShowFragment that initContentView creates in onCreate.
        boolean isPopShowing = mShowFragment.isPopupWindowShowing();
        if (isPopShowing) {
            mShowFragment.closeCurShowingPopupWindow();
        }
        slidingMenu.toggle();
    }

    /**
     * Both arguments must be page tags. Equal tags change nothing but currentFragTag. A page not
     * yet added is created, added under its tag, and the previous page is hidden; a page already
     * added is only shown again, so each keeps its state. Example: going from show to KTV the
     * first time adds a KTVFragment, and going back to show then hides it and shows the existing
     * ShowFragment.
     */
    public void switchFragment(String prefragtag, String fragtag) {
        if (!prefragtag.equals(fragtag)) {
            Fragment tempFragment = fm.findFragmentByTag(fragtag);
            Fragment preFragment = fm.findFragmentByTag(prefragtag);
            if (tempFragment == null) {
                FragTags tag = FragTags.valueOf(fragtag);
                switch (tag) {
                    case showFragment:
                        mShowFragment = new ShowFragment();
                        fm.beginTransaction().hide(preFragment).add(R.id.main_frame, mShowFragment, FragTag_ShowFragment).commit();
                        break;
                    case ktvFragment:
                        mKTVFragment = new KTVFragment();
                        fm.beginTransaction().hide(preFragment).add(R.id.main_frame, mKTVFragment, FragTag_KTVFragment).commit();
                        break;
                    case barFragment:
                        mBarFragment = new BarFragment();
                        fm.beginTransaction().hide(preFragment).add(R.id.main_frame, mBarFragment, FragTag_BarFragment).commit();
                        break;
                    case partyFragment:
                        mActFragment = new ActFragment();
                        fm.beginTransaction().hide(preFragment).add(R.id.main_frame, mActFragment, FragTag_PartyFragment).commit();
                        break;
                    case squareFragment:
                        mSquareFragment = new SquareFragment();
                        fm.beginTransaction().hide(preFragment).add(R.id.main_frame, mSquareFragment, FragTag_SquareFragment).commit();
                        break;
                }
            } else {
                fm.beginTransaction().hide(preFragment).show(tempFragment).commit();
            }
        }

        // Recorded even when the tags are equal, so getCurrentFragTag returns the tag of the last
        // request.
        currentFragTag = fragtag;
    }

    public String getCurrentFragTag() {
        return currentFragTag;
    }

    @Override
    public void onBackPressed() {
        // On the show page, a back press closes an open popup and leaves the activity only when no
        // popup is showing; every other page goes straight to the default handling.
        FragTags tag = FragTags.valueOf(getCurrentFragTag());
        switch (tag) {
            case showFragment:
                if (mShowFragment.isPopupWindowShowing()) {
                    mShowFragment.closeCurShowingPopupWindow();
                } else {
                    super.onBackPressed();
                }
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    /**
     * Constant names match the page tag strings exactly, which is what lets valueOf turn a tag
     * into a constant.
     */
    enum FragTags {
        showFragment,
        ktvFragment,
        barFragment,
        partyFragment,
        squareFragment
    }

    /**
     * Time of the last back press that showed the exit hint; it stays 0 until that first press.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandle = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A showing popup of the show page takes the press first: onBackPressed closes it.
            // A first press, or one more than 2000 ms after the last, only shows the hint and
            // restarts the window; a second press within 2000 ms exits. Since exitTime starts at
            // 0, the first press always shows the hint.
            if (FragTag_ShowFragment.equals(getCurrentFragTag()) && mShowFragment.isPopupWindowShowing()) {
                onBackPressed();
            } else if ((System.currentTimeMillis() - exitTime) > 2000) {
                showToast("请再次点击返回键");
                exitTime = System.currentTimeMillis();
            } else {
                application.clearBackStack();
                finish();
                System.exit(0);
            }
            isHandle = true;
        } else {
            // Other keys, and back events that are not ACTION_DOWN, get the default handling.
            isHandle = super.onKeyDown(keyCode, event);
        }
        return isHandle;
    }
}
