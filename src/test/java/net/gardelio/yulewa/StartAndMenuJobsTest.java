/*
 * Robolectric tests of start-up as guest or with a stored login, the main screen's page switching,
 * side menu and back-to-exit, the side menu's role-dependent labels and targets, the settings
 * actions, the web pages built from the user's token, sharing, and the region chooser. The helpers
 * work together: settings() reaches the settings screen through a freshly launched main screen;
 * tapSettingsRow and button drive its list and dialogs; next() clicks a view and returns the
 * Intent it started; shownPage, header and firstRow find the visible page, its title bar and its
 * first list row. loaded() waits for a web view's URL, and shareToWeChat() expects every share
 * attempt to end with the failure toast.
 */
package net.gardelio.yulewa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import net.gardelio.yulewa.activity.ChooseCityActivity;
import net.gardelio.yulewa.activity.ChooseRegionActivity;
import net.gardelio.yulewa.activity.FragActivity;
import net.gardelio.yulewa.activity.LoginActivity;
import net.gardelio.yulewa.activity.MainActivity;
import net.gardelio.yulewa.activity.MyCouponActivity;
import net.gardelio.yulewa.activity.MyFriendsActivity;
import net.gardelio.yulewa.activity.MyOrderActivity;
import net.gardelio.yulewa.activity.MyShowerProfileActivity;
import net.gardelio.yulewa.activity.MyShowerReceivingActivity;
import net.gardelio.yulewa.activity.SettingsActivity;
import net.gardelio.yulewa.activity.ShowerDetailActivity;
import net.gardelio.yulewa.activity.WebViewActivity;
import net.gardelio.yulewa.activity.WelcomeActivity;
import net.gardelio.yulewa.fragment.WebViewFragment;
import net.gardelio.yulewa.fragment.act.ActFragment;
import net.gardelio.yulewa.fragment.act.MyActFragment;
import net.gardelio.yulewa.fragment.shop.BarFragment;
import net.gardelio.yulewa.fragment.shop.KTVFragment;
import net.gardelio.yulewa.fragment.show.ShowFragment;
import net.gardelio.yulewa.fragment.showerjoin.ShowerContractFragment;
import net.gardelio.yulewa.fragment.square.SquareFragment;
import net.gardelio.yulewa.fragment.wine.MyWineFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.model.UserModel;
import net.gardelio.yulewa.widget.HeaderView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.concurrent.TimeUnit;

import stubhost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class StartAndMenuJobsTest extends JobTest {

    /**
     * Covers both starts: the first has no stored user and goes straight to the main screen as
     * guest, the second waits for the auto-login answer.
     */
    @Test
    public void startsAsGuestThenWithStoredLogin() throws Exception {
        Activity welcome = Host.launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals("您现在是游客身份登陆", ShadowToast.getTextOfLatestToast());
        MainActivity main = (MainActivity) Host.follow(welcome);
        assertEquals("点击登录", text(main, R.id.user_name));

        login("13800000006");
        welcome = Host.launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        // isLogined is a private static field, which is why getBoolean takes null.
        final Field logined = WelcomeActivity.class.getDeclaredField("isLogined");
        logined.setAccessible(true);
        Host.idleUntil("the auto-login answer", () -> logined.getBoolean(null));
        // Right after the answer nothing has been started yet; the switch to the main screen only
        // happens after time passes.
        assertNull(Shadows.shadowOf(welcome).peekNextStartedActivity());
        // Advancing the clock 3 seconds lets the welcome screen finish and start the main screen.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(welcome.isFinishing());
        main = (MainActivity) Host.follow(welcome);
        assertEquals(Host.SERVER.user("13800000006").getString("nickname"), text(main, R.id.user_name));
    }

    /**
     * Checks all five pages, the side menu opened by button and by swipe, and that back pressed
     * twice quickly exits.
     */
    @Test
    public void mainScreen_satelliteMenuSwitchesPagesSideMenuOpensDoubleBackExits() {
        MainActivity main = Host.launch(MainActivity.class, new Intent());
        View menu = main.findViewById(R.id.menu_frame);
        Class<?>[] pages = {SquareFragment.class, ActFragment.class, ShowFragment.class, BarFragment.class, KTVFragment.class};
        // Visits the pages in the order 0, 1, 3, 4, 2; each id also indexes pages, so item 3 must
        // show BarFragment.
        for (int id : new int[]{0, 1, 3, 4, 2}) {
            satelliteMenu(main, id);
            Fragment shown = shownPage(main);
            assertEquals(pages[id], shown.getClass());
            // The first child of the page's title bar toggles the side menu: one click opens it,
            // the next closes it.
            View left = header(shown.getView()).getChildAt(0);
            left.performClick();
            assertTrue(menu.isShown());
            left.performClick();
            assertFalse(menu.isShown());
        }
        // A left-to-right drag at y=300 opens the menu and the reverse drag closes it.
        swipe(main, 10, 300);
        assertTrue(menu.isShown());
        swipe(main, 300, 10);
        assertFalse(menu.isShown());

        // the clock starts near 0 here, where a device's starts at the epoch: move it past the 2 s window
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything else, while checkExit turns System.exit into an
        // exception carrying the status, so the exit can be asserted without ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertEquals("请再次点击返回键", ShadowToast.getTextOfLatestToast());
            // Waiting 2.1 s lets the first press expire, so the next press only shows the toast
            // again rather than exiting.
            ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
            ShadowToast.reset();
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertEquals("请再次点击返回键", ShadowToast.getTextOfLatestToast());
            assertFalse(main.isFinishing());
            // A third press within the window must call System.exit(0); reaching the fail means no
            // exit happened.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("a second back within 2 s must exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored even when an assertion fails, so later tests run without the throwing
            // manager.
            System.setSecurityManager(before);
        }
        // The activity is also finishing once the exit has been requested.
        assertTrue(main.isFinishing());
    }

    @Test
    public void sideMenuAsGuestAsksForLogin() {
        MainActivity main = Host.launch(MainActivity.class, new Intent());
        for (int id : new int[]{R.id.lvn_friends_menu, R.id.tv_myorder_menu, R.id.tv_mycoupon_menu, R.id.tv_mywine_menu,
                R.id.tv_myact_menu, R.id.tv_myabout_menu, R.id.tv_myjoin_menu, R.id.tv_night_menu, R.id.tv_mymoney_menu}) {
            // Reset each time so a toast left from the previous entry cannot satisfy the check.
            ShadowToast.reset();
            main.findViewById(id).performClick();
            assertEquals("用户未登录，请重新登录", ShadowToast.getTextOfLatestToast());
            // Taking the next started activity also confirms nothing was launched for this entry.
            assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        }
        assertEquals(LoginActivity.class.getName(), next(main, R.id.rl_user_menu).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), next(main, R.id.lvn_set_menu).getComponent().getClassName());
    }

    @Test
    public void sideMenuRelabelsByRoleAndOpensEntries() {
        login("13800000005");
        final MainActivity main = Host.launch(MainActivity.class, new Intent());
        // The labels depend on the role fetched after launch, so the wallet label is waited for
        // before anything else is read.
        Host.idleUntil("the role", () -> "我的钱包".equals(text(main, R.id.tv_mymoney_menu)));
        assertEquals(Host.SERVER.user("13800000005").getString("nickname"), text(main, R.id.user_name));
        assertEquals("商家入驻(已申请)", text(main, R.id.tv_night_menu));
        assertEquals("我要接单", text(main, R.id.tv_myjoin_menu));
        assertEquals(View.GONE, main.findViewById(R.id.tv_mychange_menu).getVisibility());

        Intent me = next(main, R.id.rl_user_menu);
        assertEquals(ShowerDetailActivity.class.getName(), me.getComponent().getClassName());
        // The header opens the user's own profile with showerId set to the userId as a string and
        // isShow "0".
        assertEquals(String.valueOf(Host.SERVER.user("13800000005").getIntValue("userId")), me.getStringExtra("showerId"));
        assertEquals("0", me.getStringExtra("isShow"));
        Intent friends = next(main, R.id.lvn_friends_menu);
        assertEquals(MyFriendsActivity.class.getName(), friends.getComponent().getClassName());
        assertEquals(0, friends.getIntExtra("friendType", -1));
        assertEquals(MyOrderActivity.class.getName(), next(main, R.id.tv_myorder_menu).getComponent().getClassName());
        assertEquals(MyCouponActivity.class.getName(), next(main, R.id.tv_mycoupon_menu).getComponent().getClassName());
        assertEquals(MyShowerProfileActivity.class.getName(), next(main, R.id.tv_myabout_menu).getComponent().getClassName());
        // These entries open a fragment host, so the fragment's class name travels in the
        // "fragment" extra.
        assertEquals(MyWineFragment.class.getName(), next(main, R.id.tv_mywine_menu).getStringExtra("fragment"));
        assertEquals(MyActFragment.class.getName(), next(main, R.id.tv_myact_menu).getStringExtra("fragment"));
        assertEquals(ShowerContractFragment.class.getName(), next(main, R.id.tv_myjoin_menu).getStringExtra("fragment"));
        Intent wallet = next(main, R.id.tv_mymoney_menu);
        assertEquals(WebViewFragment.class.getName(), wallet.getStringExtra("fragment"));
        assertEquals(2, wallet.getIntExtra("type", 0));

        // A second login is launched on a fresh main screen whose labels follow the new role.
        login("13800000002");
        final MainActivity shower = Host.launch(MainActivity.class, new Intent());
        Host.idleUntil("the role", () -> "我的接单".equals(text(shower, R.id.tv_myjoin_menu)));
        assertEquals(View.VISIBLE, shower.findViewById(R.id.tv_mychange_menu).getVisibility());
        assertEquals("商家入驻", text(shower, R.id.tv_night_menu));
        assertEquals(MyShowerReceivingActivity.class.getName(), next(shower, R.id.tv_myjoin_menu).getComponent().getClassName());
        // Both entries open pages chosen by "type": 2 for the change entry and 1 for the merchant
        // entry; the assertion default 0 fails if the extra is missing.
        assertEquals(2, next(shower, R.id.tv_mychange_menu).getIntExtra("type", 0));
        assertEquals(1, next(shower, R.id.tv_night_menu).getIntExtra("type", 0));
    }

    @Test
    public void logsOutToGuestMainScreen() {
        UserModel user = login("13800000006");
        SettingsActivity settings = settings();
        tapSettingsRow(settings, 4);
        button(AlertDialog.BUTTON_POSITIVE);
        Host.idleUntil("the logout", settings::isFinishing);
        assertNull(YLWapplication.getInstance().getUser_2().getToken());
        MainActivity main = (MainActivity) Host.follow(settings);
        assertEquals("点击登录", text(main, R.id.user_name));
        API.UserRole role = new API.UserRole();
        // API.Post.token is shared static state; setting it back to the old token makes the next
        // request carry the logged-out token.
        API.Post.token = user.getToken();
        // The success callback must not run; the refusal shows up only as the toast checked next.
        role.post(main, (tag, response) -> fail("the server still takes the old token"));
        Host.idleUntil("the old token refused", () -> "Token失效".equals(ShadowToast.getTextOfLatestToast()));

        settings = settings();
        tapSettingsRow(settings, 4);
        button(AlertDialog.BUTTON_POSITIVE);
        // No wait needed here: button() already idled the main looper after the click.
        assertEquals("您已处于游客模式", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearCacheAlsoDropsTheStoredUser() {
        login("13800000006");
        SettingsActivity settings = settings();
        tapSettingsRow(settings, 1);
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals("缓存已经清除", ShadowToast.getTextOfLatestToast());
        assertNull(YLWapplication.getInstance().getUser_2().getToken());
    }

    @Test
    public void switchesPerformerAvailability() {
        login("13800000004");
        SettingsActivity settings = settings();
        Switch switcher = (Switch) settings.findViewById(R.id.pre_switch);
        for (int status : new int[]{1, 0, 1}) {
            ShadowToast.reset();
            switcher.performClick();
            Host.idleUntil("修改成功", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(status, Host.SERVER.user("13800000004").getIntValue("showStatus"));
            // The default of -1 makes the check fail when the preference was never written.
            assertEquals(status, settings.getSharedPreferences("YLW", 0).getInt("status", -1));
        }

        // A user who never registered as a performer is refused when flipping the switch.
        login("13800000006");
        settings = settings();
        ((Switch) settings.findViewById(R.id.pre_switch)).performClick();
        Host.idleUntil("the refusal", () -> "还未注册秀场，请重新注册".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rateAppOpensTheMarket() {
        SettingsActivity settings = settings();
        // The market intent needs an activity that resolves it, so a fake store entry is
        // registered for exactly that URI before row 3 is tapped.
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "market.example";
        market.activityInfo.name = "Store";
        Shadows.shadowOf(settings.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + settings.getPackageName())), market);
        tapSettingsRow(settings, 3);
        assertEquals("market://details?id=" + settings.getPackageName(),
                Shadows.shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedbackReachesTheServer() {
        UserModel user = login("13800000006");
        SettingsActivity settings = settings();
        tapSettingsRow(settings, 2);
        ShadowLooper.idleMainLooper();
        // The count before submitting; the new entry is then read at this index, e.g. with 2
        // entries kept it is entry 2.
        int kept = Host.SERVER.feedback().size();
        tap(settings, "提交");
        Host.idleUntil("the refusal", () -> "请填写反馈内容".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(kept, Host.SERVER.feedback().size());
        ((TextView) settings.findViewById(R.id.feedback)).setText("包厢的麦克风有杂音");
        tap(settings, "提交");
        Host.idleUntil("the thanks", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        ShadowLooper.idleMainLooper();
        JSONObject last = Host.SERVER.feedback().get(kept);
        assertEquals("包厢的麦克风有杂音", last.getString("content"));
        assertEquals(user.getUserId(), last.getIntValue("userId"));
        // A successful submit removes the feedback fragment from the container.
        assertFalse(settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container).isAdded());
    }

    @Test
    public void merchantSignUpPage() {
        UserModel user = login("13800000006");
        MainActivity main = Host.launch(MainActivity.class, new Intent());
        main.findViewById(R.id.tv_night_menu).performClick();
        Activity page = Host.follow(main);
        assertTrue(texts(page).contains("商家入驻"));
        String url = loaded(page, R.id.webview);
        // Only the prefix up to "&lat=" is checked, since the location that follows is not fixed.
        assertTrue(url, url.startsWith("http://webapp.example/page-h5/ye-dian-tong?token=" + user.getToken() + "&lat="));
    }

    @Test
    public void walletQrCodeAndShare() {
        UserModel user = login("13800000005");
        MainActivity main = Host.launch(MainActivity.class, new Intent());
        Host.idleUntil("the role", () -> "我的钱包".equals(text(main, R.id.tv_mymoney_menu)));
        main.findViewById(R.id.tv_mymoney_menu).performClick();
        FragActivity page = (FragActivity) Host.follow(main);
        String token = user.getToken();
        // The wallet URL uses standard Base64 without line breaks, then Uri.encode so characters
        // such as '+', '/' and '=' survive in the query.
        assertEquals("http://webapp.example/page-h5/red-pack?token="
                + android.net.Uri.encode(android.util.Base64.encodeToString(token.getBytes(), android.util.Base64.NO_WRAP)), loaded(page, R.id.webview));
        HeaderView title = (HeaderView) page.findViewById(R.id.title_webview);
        assertTrue(Host.texts(title).contains("我的钱包"));
        title.getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        // The title bar is looked up again because the page switch may have replaced it.
        title = (HeaderView) page.findViewById(R.id.title_webview);
        assertTrue(Host.texts(title).contains("二维码"));
        // The QR page uses URL-safe Base64 instead, so no further encoding is applied.
        assertEquals("http://webapp.example/page-h5/generalize?token="
                + android.util.Base64.encodeToString(token.getBytes(), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP), loaded(page, R.id.webview));
        title.getChildAt(3).performClick();
        shareToWeChat();
        title.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Host.texts(page.findViewById(R.id.title_webview)).contains("我的钱包"));
    }

    @Test
    public void joinsTheSellerProgramme() {
        String phone = register("新蛙", "123456");
        login(phone);
        MainActivity main = Host.launch(MainActivity.class, new Intent());
        Host.idleUntil("the role", () -> {
            main.findViewById(R.id.tv_mymoney_menu).performClick();
            return Shadows.shadowOf(main).peekNextStartedActivity() != null;
        });
        final Activity page = Host.follow(main);
        assertTrue(texts(page).contains("蛙族注册"));
        assertEquals("http://app.example/agreement/agreement5.html", loaded(page, R.id.wb_shower_contract));
        TextView done = (TextView) page.findViewById(R.id.btn_next_web);
        assertEquals("完成注册", done.getText().toString());
        done.performClick();
        Host.idleUntil("the application", page::isFinishing);
        // Completing registration finishes the page, starts the main screen again and marks the
        // user as a seller on the server.
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", Host.SERVER.user(phone).getString("isSeller"));
    }

    @Test
    public void agreementOpensInWebViewActivity() {
        Activity login = Host.launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.register_tv).performClick();
        Activity registration = Host.follow(login);
        registration.findViewById(R.id.user_agreement_tv).performClick();
        WebViewActivity web = (WebViewActivity) Host.follow(registration);
        assertTrue(texts(web).contains("会员注册协议"));
        assertEquals("http://agreement.example/agreement/agreement.html", loaded(web, R.id.webview));
    }

    @Test
    public void sharesAPerformerAStoreAndAnAct() {
        login("13800000001");
        MainActivity main = Host.launch(MainActivity.class, new Intent());
        Activity shower = Host.follow(firstRow(main));
        // The share needs the loaded performer, so the name view must be filled first.
        Host.idleUntil("the performer", () -> text(shower, R.id.sw_detail_name).length() > 0);
        shower.findViewById(R.id.sw_detail_shower_share).performClick();
        shareToWeChat();

        satelliteMenu(main, 3);
        Activity store = Host.follow(firstRow(main));
        rightOfTitle(store);
        shareToWeChat();

        satelliteMenu(main, 1);
        Activity act = Host.follow(firstRow(main));
        Host.idleUntil("the act", () -> text(act, R.id.tv_actName_actDetail).length() > 0);
        rightOfTitle(act);
        shareToWeChat();
    }

    @Test
    public void chooseRegionReturnsADistrict() {
        ChooseRegionActivity region = Host.launch(ChooseRegionActivity.class, new Intent());
        GridView grid = (GridView) region.findViewById(R.id.cities_gv);
        // Grid position 2 is the district the result must carry back.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        // The title's right button confirms the choice, finishing with RESULT_OK and the district
        // in "chooseRegion".
        rightOfTitle(region);
        assertTrue(region.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(region).getResultCode());
        assertEquals("高新区", Shadows.shadowOf(region).getResultIntent().getStringExtra("chooseRegion"));
        // The city row opens the city chooser.
        assertEquals(ChooseCityActivity.class.getName(), next(region, R.id.choose_city_ll).getComponent().getClassName());
    }

    /**
     * Each call launches a new main screen and follows its settings entry.
     */
    private static SettingsActivity settings() {
        MainActivity main = Host.launch(MainActivity.class, new Intent());
        main.findViewById(R.id.lvn_set_menu).performClick();
        return (SettingsActivity) Host.follow(main);
    }

    /**
     * Passes the child at the same index as the position, which matches the row only while the
     * list is scrolled to the top.
     */
    private static void tapSettingsRow(SettingsActivity settings, int position) {
        ListView list = (ListView) settings.findViewById(R.id.preference_listview);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * Idles the main looper after the click so work the dialog posted has run before the caller
     * checks toasts or state.
     */
    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Fails when the click started nothing, so callers can read the returned Intent directly.
     */
    private static Intent next(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertTrue("nothing opened", intent != null);
        return intent;
    }

    /**
     * Only a visible fragment in the main frame counts, so pages that are merely hidden do not
     * match; with none visible the test fails.
     */
    private static Fragment shownPage(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.main_frame && f.isVisible()) {
                return f;
            }
        }
        throw new AssertionError("no page shown");
    }

    /**
     * Returns the first HeaderView found under the view; rightOfTitle waits until this is not
     * null.
     */
    private static HeaderView header(View view) {
        return (HeaderView) find(view, v -> v instanceof HeaderView);
    }

    /**
     * Sends a down, two moves (midpoint, then target) and an up 50 ms apart at y=300; a drag from
     * 10 to 300 passes through 155.
     */
    private static void swipe(Activity activity, float fromX, float toX) {
        View root = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        for (MotionEvent e : new MotionEvent[]{MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0),
                MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0),
                MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, 300, 0),
                MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, 300, 0)}) {
            root.dispatchTouchEvent(e);
        }
    }

    /** Taps the first row of the shown page's list, once its rows have loaded (a bar list shows its banner before). */
    private static Activity firstRow(final MainActivity main) {
        // One-element array so the lambda can hand the found row out of the wait.
        final View[] row = new View[1];
        Host.idleUntil("a list row", () -> (row[0] = find(shownPage(main).getView(),
                v -> v.getParent() instanceof RecyclerView && v.hasOnClickListeners())) != null);
        row[0].performClick();
        return main;
    }

    private static void rightOfTitle(final Activity activity) {
        Host.idleUntil("the title", () -> header(activity.getWindow().getDecorView()) != null);
        HeaderView title = header(activity.getWindow().getDecorView());
        // Child 3 of the title bar is the button the share and confirm steps use.
        title.getChildAt(3).performClick();
    }

    private static void shareToWeChat() {
        // The share sheet is the application's latest popup; tapping its WeChat entry must close
        // it.
        PopupWindow sheet = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        // Reset so a toast from before this share cannot satisfy the wait for the failure message.
        ShadowToast.reset();
        sheet.getContentView().findViewById(R.id.lvn_wxchat).performClick();
        assertFalse(sheet.isShowing());
        Host.idleUntil("the share answer", () -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String loaded(Activity activity, int id) {
        final WebView web = (WebView) activity.findViewById(id);
        // Waits until the web view has been given a URL, then returns the last one loaded.
        Host.idleUntil("the page", () -> Shadows.shadowOf(web).getLastLoadedUrl() != null);
        return Shadows.shadowOf(web).getLastLoadedUrl();
    }
}
