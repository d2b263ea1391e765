/*
 * Drives the performer screens against the stub server: the lists and their filter, profiles,
 * following, applying to perform, editing one's own profile, booking and paying, bookings made and
 * received, the friends list and the host-team picker. Tests wait with Host.idleUntil for screen
 * state, or with untilServer for server state without running the main thread, so the server's
 * answer stays queued until the next tap idles it. Results are read back from Host.SERVER users
 * and orders. Data that a test needs but does not click through (accounts, follows, paid bookings)
 * is set up with the app's own requests through call().
 */
package net.gardelio.yulewa;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import net.gardelio.yulewa.activity.ActTeamActivity;
import net.gardelio.yulewa.activity.FragActivity;
import net.gardelio.yulewa.activity.MainActivity;
import net.gardelio.yulewa.activity.MyFriendsActivity;
import net.gardelio.yulewa.activity.MyShowerProfileActivity;
import net.gardelio.yulewa.activity.MyShowerReceivingActivity;
import net.gardelio.yulewa.activity.ShowerDetailActivity;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.model.UserModel;
import net.gardelio.yulewa.widget.MyLetterListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubhost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Performer jobs (lists, detail, follows, friends, bookings, applying to perform, profile) and the host-team picker ActTeamActivity. */
public class ShowJobsTest extends JobTest {

    @Test
    public void performerListsRecommendedLatestAndFiltered() {
        // Launched without login, so the lists are the guest view.
        Activity main = Host.launch(MainActivity.class, new Intent());
        // grid() waits until some visible RecyclerView shows the name, and the first such list is
        // the recommended tab.
        RecyclerView recommended = grid(main, "苏菲");
        assertTrue(texts(recommended).containsAll(Arrays.asList("安娜", "舞者", "500", "Leo", "DJ")));
        tap(main, "最新");
        RecyclerView latest = grid(main, "安娜");
        // The latest tab has its own RecyclerView, distinct from the recommended one.
        assertTrue(latest != recommended);
        tap(main, "筛选");
        // The filter popup is kept and reused, since the same object is reopened below.
        PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // back closes the open filter, and neither hints at leaving nor leaves
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(pop.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        tap(main, "筛选");
        GridView kinds = pop.getContentView().findViewById(R.id.pop_grid);
        // The choice applies to the latest list, which is then checked without touching the grid
        // again.
        pick(kinds, "舞者");
        Host.idleUntil("only dancers", () -> !texts(latest).contains("苏菲") && texts(latest).contains("安娜"));
        assertFalse(texts(latest).contains("DJ"));
    }

    @Test
    public void profileFromListAndOwnPageFromMenu() {
        Activity main = Host.launch(MainActivity.class, new Intent());
        tap(grid(main, "安娜"), "安娜");
        Activity detail = Host.follow(main);
        // The price text marks the profile answer as arrived, since the name may show earlier.
        Host.idleUntil("profile", () -> texts(detail).contains("500元"));
        assertTrue(texts(detail).contains("安娜"));
        assertTrue(texts(detail).contains("立即约Ta"));

        // Logs in before building a new main screen, so the side menu's user entry opens this
        // account's own page.
        login("13800000006");
        Activity mine = Host.launch(MainActivity.class, new Intent());
        Activity own = open(mine, R.id.rl_user_menu, ShowerDetailActivity.class);
        Host.idleUntil("own page", () -> texts(own).contains("陈静"));
        assertTrue(texts(own).toString().contains("粉丝数"));
        // The own page offers no booking button.
        assertFalse(texts(own).contains("立即约Ta"));
    }

    @Test
    public void followAndUnfollow() {
        login("13800000005");
        // Each detail() launch builds a new screen, so the later launches read the follow state
        // back from the server.
        Activity detail = detail("1003");
        TextView label = detail.findViewById(R.id.sw_detail_shower_attention);
        // Waits both for a count in the label and for the follow state, so that the tap follows
        // rather than acting on an unknown state.
        Host.idleUntil("count", () -> label.getText().toString().matches("关注\\d+") && followStateKnown(detail));
        String before = label.getText().toString();
        tap(label);
        Host.idleUntil("followed", () -> label.getText().toString().equals("已关注"));
        // A fresh screen must show 已关注 from the server, not from the first screen.
        Activity again = detail("1003");
        TextView label2 = again.findViewById(R.id.sw_detail_shower_attention);
        Host.idleUntil("server keeps it", () -> label2.getText().toString().equals("已关注") && texts(again).contains("安娜"));
        tap(label2);
        Host.idleUntil("unfollowed", () -> label2.getText().toString().matches("关注\\d+"));
        TextView label3 = detail("1003").findViewById(R.id.sw_detail_shower_attention);
        // After unfollowing, the count returns exactly to the text taken before the follow.
        Host.idleUntil("count back", () -> label3.getText().toString().equals(before));
    }

    @Test
    public void applyToPerformThenMenuShowsMyOrders() {
        // A newly registered account has not yet applied to perform, so the menu entry opens the
        // registration form.
        String phone = register("新秀", "123456");
        login(phone);
        Activity main = Host.launch(MainActivity.class, new Intent());
        Activity form = open(main, R.id.tv_myjoin_menu, FragActivity.class);
        assertTrue(texts(form).contains("秀场注册"));
        form.findViewById(R.id.btn_next_web).performClick();
        tap(form.findViewById(R.id.btn_next_web));
        // The professions grid is filled from the server; five kinds are expected before picking.
        Host.idleUntil("professions", () -> form.findViewById(R.id.fg_gv_shower_apply) != null
                && ((GridView) form.findViewById(R.id.fg_gv_shower_apply)).getCount() == 5);
        pick((GridView) form.findViewById(R.id.fg_gv_shower_apply), "模特");
        EditText introduce = form.findViewById(R.id.fg_shower_apply_edit);
        Host.idleUntil("hints", () -> String.valueOf(introduce.getHint()).contains("经历"));
        // Both the introduction and the price are invalid here; the price toast shows first, so
        // the price is checked before the introduction length.
        introduce.setText("太短");
        ((EditText) form.findViewById(R.id.fg_shower_apply_Etmoney)).setText(".");
        ((EditText) form.findViewById(R.id.fg_shower_apply_editPar)).setText("平面拍摄");
        tap(form.findViewById(R.id.btn_shower_apply_commit));
        assertEquals("报价必须大于0", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.fg_shower_apply_Etmoney)).setText("350");
        tap(form.findViewById(R.id.btn_shower_apply_commit));
        assertEquals("服务介绍最少20字", ShadowToast.getTextOfLatestToast());
        introduce.setText("五年平面模特经历，可参加派对、品牌活动和各类拍摄服务。");
        tap(form.findViewById(R.id.btn_shower_apply_commit));
        // A successful submit starts a new main screen, which is awaited before following it.
        Host.idleUntil("new main", () -> Shadows.shadowOf(form).peekNextStartedActivity() != null);
        Activity main2 = Host.follow(form);
        assertEquals("1", Host.SERVER.user(phone).getString("isShow"));
        // The menu entry is relabelled once the server's role answer says this user now performs.
        Host.idleUntil("relabelled", () -> "我的接单".equals(text(main2, R.id.tv_myjoin_menu)));
        // The new main screen then starts the user's own profile, which shows the chosen
        // profession and price.
        Activity own = Host.follow(main2);
        Host.idleUntil("own profile", () -> texts(own).contains("模特"));
        assertTrue(texts(own).contains("350"));
    }

    @Test
    public void editMyProfileAskedOnLeaving() {
        login("13800000004");
        Activity main = Host.launch(MainActivity.class, new Intent());
        Activity own = open(main, R.id.rl_user_menu, ShowerDetailActivity.class);
        // The editable fields only exist once the profile has loaded with its stored profession.
        Host.idleUntil("editable profile", () -> own.findViewById(R.id.tv_my_signature) != null
                && "DJ".equals(text(own, R.id.tv_profession)));
        ((EditText) own.findViewById(R.id.tv_my_signature)).setText("周五夜场见");
        tap(own.findViewById(R.id.lvn_click_profession));
        Host.idleUntil("profession dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Cancelling the profession dialog leaves the earlier signature edit unsaved, so the
        // commit button stays visible.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(View.VISIBLE, own.findViewById(R.id.btn_showinfo_commit).getVisibility());
        // Reset, so that the wait below sees only the dialog opened next and not the cancelled
        // one.
        ShadowDialog.reset();
        tap(own.findViewById(R.id.lvn_click_profession));
        Host.idleUntil("profession dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog kinds = (AlertDialog) ShadowDialog.getLatestDialog();
        pick((GridView) kinds.findViewById(R.id.pop_grid), "DJ");
        tap(kinds.getButton(DialogInterface.BUTTON_POSITIVE));
        // Back with unsaved edits asks whether to save instead of leaving.
        tap(own.findViewById(R.id.sw_detail_back));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("是否保存修改？"));
        tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        Host.idleUntil("saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("周五夜场见", Host.SERVER.user("13800000004").getString("signature"));
        // Saving from the leave prompt keeps the screen open.
        assertFalse(own.isFinishing());
        // The controller is read from the shadow so the screen can be recreated, as on a rotation.
        ActivityController<?> screen = ReflectionHelpers.getField(Shadows.shadowOf(own), "controller");
        screen.recreate();
        Activity turned = (Activity) screen.get();
        assertEquals("DJ", text(turned, R.id.tv_profession));
        // After the save and recreation nothing is unsaved, so back leaves without asking.
        tap(turned.findViewById(R.id.sw_detail_back));
        assertTrue(turned.isFinishing());
    }

    @Test
    public void bookPerformerAndPay() {
        login("13800000006");
        Activity detail = detail("1003");
        Host.idleUntil("profile", () -> texts(detail).contains("500元"));
        tap(detail.findViewById(R.id.sw_detail_swcall));
        Activity book = Host.follow(detail);
        // Booking without a chosen time is refused with the 请选择时间 toast.
        tap(book.findViewById(R.id.sw_detail_swcall));
        assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());
        tap(book.findViewById(R.id.lvn_selector_time));
        ViewGroup wheel = (ViewGroup) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        NumberPicker year = (NumberPicker) ((ViewGroup) wheel.getChildAt(1)).getChildAt(0);
        // Moving the year one ahead keeps the meeting time in the future.
        year.setValue(year.getValue() + 1);
        tap(wheel, "确定");
        tap(book.findViewById(R.id.lvn_selector_site));
        // The site dialog's first item leads to the store list.
        ListView kinds = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        kinds.performItemClick(kinds.getChildAt(0), 0, 0);
        // Peeked, not taken, so that follow() can still launch it while the intent is kept for
        // receiveResult.
        Intent ask = Shadows.shadowOf(book).peekNextStartedActivity();
        Activity stores = Host.follow(book);
        ListView list = stores.findViewById(R.id.activity_list);
        Host.idleUntil("bars", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        list.performItemClick(list.getChildAt(1), 1, 1);
        tap(stores, "完成");
        Shadows.shadowOf(book).receiveResult(ask, Shadows.shadowOf(stores).getResultCode(), Shadows.shadowOf(stores).getResultIntent());
        String store = text(book, R.id.tv_site_covenantee);
        assertFalse(store.isEmpty());
        tap(book.findViewById(R.id.sw_detail_swcall));
        Activity pay = Host.follow(book);
        assertTrue(texts(pay).contains("500元"));
        // Counted before paying, because each pay tap is expected to add an order for this user.
        int before = Host.SERVER.orders("13800000006").size();
        tap(pay.findViewById(R.id.btn_pay));
        Host.idleUntil("unpaid", () -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        PaidPayTask.paid = true;
        tap(pay.findViewById(R.id.btn_pay));
        Host.idleUntil("paid, screen closed", pay::isFinishing);
        List<com.alibaba.fastjson.JSONObject> orders = Host.SERVER.orders("13800000006");
        // Two new orders: the unpaid attempt leaves one with status 0, and the paid one ends last
        // with status 1 for the booked performer.
        assertEquals(before + 2, orders.size());
        assertEquals(1003, orders.get(orders.size() - 1).getIntValue("showUserId"));
        assertEquals(0, orders.get(orders.size() - 2).getIntValue("status"));
        assertEquals(1, orders.get(orders.size() - 1).getIntValue("status"));
    }

    @Test
    public void bookingsIMadeCancelConfirmDetail() throws Exception {
        login("13800000001");
        Activity main = Host.launch(MainActivity.class, new Intent());
        Activity mine = open(main, R.id.tv_myabout_menu, MyShowerProfileActivity.class);
        // The list of ongoing bookings, found once its first order shows.
        RecyclerView going = grid(mine, "订单号: S6001");
        tap(row(going, "订单号: S6002"));
        Activity order = Host.follow(mine);
        Host.idleUntil("order detail", () -> texts(order).contains("订单号:S6002"));
        assertTrue(texts(order).contains("联系人:安娜"));
        // The confirm button is held before the cancel changes the list, so the tap below hits the
        // right row.
        View confirm = row(going, "订单号: S6002").findViewById(R.id.sure_bt);
        // performClick does not idle the main looper, so the cancel's answer stays queued while
        // untilServer polls the server for status 8.
        row(going, "订单号: S6001").findViewById(R.id.cancel_bt).performClick();
        untilServer(() -> showOrder("13800000001", "S6001") == 8);
        // tap() idles the looper, so both queued answers run and both rows leave the list.
        tap(confirm);
        Host.idleUntil("cancelled and confirmed", () -> !texts(going).contains("订单号: S6001") && !texts(going).contains("订单号: S6002"));
        assertEquals(8, showOrder("13800000001", "S6001"));
        assertEquals(3, showOrder("13800000001", "S6002"));
    }

    /**
     * Two fresh paid bookings are added to the seeded orders, so the performer's list holds orders
     * whose numbers the test does not know ahead.
     */
    @Test
    public void bookingsIReceivedRefuseAgree() throws Exception {
        String first = paidBooking("13800000005", 1002), second = paidBooking("13800000005", 1002);
        login("13800000002");
        Activity main = Host.launch(MainActivity.class, new Intent());
        Activity mine = open(main, R.id.tv_myjoin_menu, MyShowerReceivingActivity.class);
        RecyclerView going = grid(mine, "订单号: " + first);
        // The second row's refuse button is held before the first refuse removes a row.
        View lower = going.getChildAt(1).findViewById(R.id.cancel_bt);
        going.getChildAt(0).findViewById(R.id.cancel_bt).performClick();
        // Which new order sits on top is not fixed, so either of them may be the one refused
        // first.
        untilServer(() -> showOrder("13800000005", first) == 5 || showOrder("13800000005", second) == 5);
        tap(lower);
        // Waiting until the animation ends lets row() read settled rows afterwards.
        Host.idleUntil("both refused", () -> !texts(going).contains("订单号: " + first) && !texts(going).contains("订单号: " + second)
                && !going.isAnimating());
        assertTrue(texts(going).contains("订单号: S6005"));
        Button agree = row(going, "订单号: S6007").findViewById(R.id.sure_bt);
        assertEquals("同意", agree.getText().toString());
        tap(agree);
        // Agreeing relabels the same row's button to 进行中.
        Host.idleUntil("agreed", () -> "进行中".equals(((Button) row(going, "订单号: S6007").findViewById(R.id.sure_bt)).getText().toString()));
        tap(row(going, "订单号: S6005").findViewById(R.id.cancel_bt));
        Host.idleUntil("refused", () -> !texts(going).contains("订单号: S6005") && !going.isAnimating());
        assertEquals("进行中", ((Button) row(going, "订单号: S6007").findViewById(R.id.sure_bt)).getText().toString());
        assertEquals(5, showOrder("13800000005", "S6005"));
        // S6007 is looked up under another customer's phone, since orders are kept per customer.
        assertEquals(2, showOrder("13800000006", "S6007"));
    }

    @Test
    public void friendsListIndexRefreshSearchAndProfile() {
        login("13800000006");
        Activity main = Host.launch(MainActivity.class, new Intent());
        Activity friends = open(main, R.id.lvn_friends_menu, MyFriendsActivity.class);
        ListView list = friends.findViewById(R.id.activity_list_selectteam);
        Host.idleUntil("friends", () -> texts(list).containsAll(Arrays.asList("L", "Leo", "S", "苏菲")));
        MyLetterListView letters = friends.findViewById(R.id.myletter);
        // 26 letters share the bar's height, so 18.5 of 26 is the middle of the 19th slot, which
        // is S (A is 1, S is 19).
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, letters.getHeight() * 18.5f / 26, 0));
        assertTrue("the S bubble", ((ShadowWindowManagerImpl) Shadow.extract(friends.getWindowManager())).getViews().stream().anyMatch(
                v -> v instanceof TextView && v.getVisibility() == View.VISIBLE && "S".equals(((TextView) v).getText().toString())));
        // The pull shows the refreshing header, and the header going back to 下拉刷新 marks the
        // refresh as done.
        pull(list);
        assertTrue(texts(list).contains("正在刷新..."));
        Host.idleUntil("refreshed", () -> texts(list).contains("下拉刷新"));
        assertTrue(texts(list).containsAll(Arrays.asList("Leo", "苏菲")));
        ((EditText) friends.findViewById(R.id.et_seek_selectteam)).setText("苏");
        tap(friends.findViewById(R.id.tv_seek_selectteam));
        Host.idleUntil("search result", () -> !texts(list).contains("Leo"));
        assertTrue(texts(list).contains("苏菲"));
        // Tapping the friend opens her performer profile, which shows a price.
        tap(list, "苏菲");
        Activity profile = Host.follow(friends);
        Host.idleUntil("her profile", () -> texts(profile).contains("300元"));
    }

    @Test
    public void friendsListRefreshLoadsMoreAgainAndLeavesNoBubble() {
        // A fresh account following one fresh user gives a friends list of exactly one entry.
        login(register("阿友", "123456"));
        follow(register("Zed00", "123456"));
        ActivityController<MyFriendsActivity> screen = Robolectric.buildActivity(MyFriendsActivity.class, new Intent()).setup();
        ListView list = screen.get().findViewById(R.id.activity_list_selectteam);
        Host.idleUntil("the one friend", () -> texts(list).contains("Zed00"));
        // one page was the last, so load-more went off; 20 friends more make two pages of 20
        for (int i = 1; i <= 20; i++)
            follow(register(String.format("Zed%02d", i), "123456"));
        pull(list);
        Host.idleUntil("refreshed", () -> texts(list).contains("下拉刷新"));
        // The footer is built from the adapter's last position and clicked to load the next page.
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick(); // the footer: load more
        // Data rows are the count minus headers and footers, so 20 + 1 = 21 means the second page
        // arrived.
        Host.idleUntil("the second page", () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 21);
        ShadowWindowManagerImpl windows = Shadow.extract(screen.get().getWindowManager());
        // The letter bubble is a TextView in the window manager while the screen lives, and it
        // must be gone after destroy.
        assertTrue(windows.getViews().stream().anyMatch(v -> v instanceof TextView));
        screen.pause().stop().destroy();
        assertFalse("the letter bubble outlived the screen", windows.getViews().stream().anyMatch(v -> v instanceof TextView));
    }

    @Test
    public void actTeamPicksFriends() {
        login("13800000006");
        Activity team = Host.launch(ActTeamActivity.class, new Intent());
        ListView list = team.findViewById(R.id.activity_list_selectteam);
        Host.idleUntil("friends", () -> texts(list).containsAll(Arrays.asList("Leo", "苏菲")));
        tap(list, "Leo");
        tap(team, "完成");
        assertTrue(team.isFinishing());
        // The picker returns the picked friends as a serializable list under co.
        ArrayList<?> co = (ArrayList<?>) Shadows.shadowOf(team).getResultIntent().getSerializableExtra("co");
        assertEquals(1004, ((UserModel) co.get(0)).getUserId());
        assertEquals(1, co.size());
    }

    /**
     * Launches the profile by showerId, each call as a new screen.
     */
    private Activity detail(String id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ShowerDetailActivity.class);
        i.putExtra("showerId", id);
        return Host.launch(ShowerDetailActivity.class, i);
    }

    /** The label reads 关注N before the screen knows whether I follow; a tap then would follow. */
    private static boolean followStateKnown(Activity detail) throws ReflectiveOperationException {
        // Read through reflection because the field is private.
        Field isFriend = ShowerDetailActivity.class.getDeclaredField("isFriend");
        isFriend.setAccessible(true);
        return !"-1".equals(isFriend.get(detail));
    }

    private static int showOrder(String phone, String no) {
        for (com.alibaba.fastjson.JSONObject o : Host.SERVER.orders(phone))
            if (no.equals(o.getString("orderNo")))
                return o.getIntValue("status");
        // A missing order throws at once, so the wait in untilServer fails instead of polling
        // again.
        throw new AssertionError(no);
    }

    /** Follows the account with this phone, through the app's own request. */
    private static void follow(String phone) {
        API.ShowAddFriend add = new API.ShowAddFriend();
        add.friendId = String.valueOf(Host.SERVER.user(phone).getIntValue("userId"));
        // A status of "1" asks the server to add the follow.
        add.status = "1";
        call(add);
    }

    /** Waits for the server to take a request without running the main thread, where its answer then waits. */
    private static void untilServer(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls every 10 ms for at most 15 s, sleeping the test thread without idling the looper,
        // so the app's callbacks wait.
        for (long end = System.currentTimeMillis() + 15000; !done.call(); Thread.sleep(10))
            assertTrue("the server took no request", System.currentTimeMillis() < end);
    }

    /** A paid booking of the performer, with the requests the booking and pay screens send; answers its number. */
    private static String paidBooking(String customer, int performer) throws Exception {
        // Logs in as the customer, so the booking is made in that account's name.
        login(customer);
        API.ShowGeneratedOrder book = new API.ShowGeneratedOrder();
        book.orderType = "1";
        book.payTerminal = "1";
        book.objectId = String.valueOf(performer);
        book.meetStoreId = "1";
        book.meetTime = "2099-1-1 20:00";
        com.alibaba.fastjson.JSONObject order = com.alibaba.fastjson.JSON.parseObject(call(book));
        // With paid set, the shadowed payV2 posts to the order's notify URL before answering, so
        // the server marks the order paid. The flag stays set until the test's @After hook resets
        // it.
        PaidPayTask.paid = true;
        // The order info carries just the two fields the shadow reads: the encoded notify_url and
        // out_trade_no.
        new PayTask(null).payV2("notify_url=" + Uri.encode(order.getString("alipayNotifyUrl")) + "&out_trade_no=" + order.getString("orderNo"), false);
        return order.getString("orderNo");
    }

    /** A pull down on the list, as a finger would. */
    private static void pull(View list) {
        // A drag from y 10 down to y 400, 390 pixels, all three events stamped with the same time.
        long t = android.os.SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
    }

    /** Taps a side-menu entry until, its role answer in, the menu starts this screen. */
    private static <T extends Activity> T open(Activity main, int entry, Class<T> screen) {
        // Each idle round clicks again and takes the started intent, so earlier starts of other
        // screens, made before the role answer came, are dropped.
        Intent[] next = new Intent[1];
        Host.idleUntil(screen.getSimpleName() + " from the menu", () -> {
            main.findViewById(entry).performClick();
            next[0] = Shadows.shadowOf(main).getNextStartedActivity();
            return next[0] != null && next[0].getComponent().getClassName().equals(screen.getName());
        });
        // The matching intent is launched as a real activity.
        return Host.launch(screen, next[0]);
    }

    private static RecyclerView grid(Activity a, String name) {
        final RecyclerView[] out = new RecyclerView[1];
        // Searches depth first, among visible views only, and returns the first RecyclerView whose
        // texts include the name.
        Host.idleUntil("a list with " + name, () -> (out[0] = (RecyclerView) find(a,
                v -> v instanceof RecyclerView && Host.texts(v).contains(name))) != null);
        return out[0];
    }

    private static void pick(AdapterView<?> grid, String text) {
        for (int i = 0; i < grid.getCount(); i++) {
            // Each item view is built fresh from the adapter, so items not yet laid out on screen
            // can still be matched.
            View row = grid.getAdapter().getView(i, null, grid);
            if (Host.texts(row).contains(text)) {
                grid.performItemClick(row, i, i);
                // Idling lets the click's handling run before the caller checks anything.
                Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }
}
