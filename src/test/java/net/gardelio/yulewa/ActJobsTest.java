/*
 * Drives the party-act screens end to end against the stub server: the party list, publishing an
 * act, its detail, joining free and paid acts, the team picker and the publish-form checks. Each
 * test launches or follows activities through Host and waits with idleUntil or await until the
 * server's answers reach the screen. It then checks both what the screen shows and what the server
 * stored, through Host.SERVER. Screens that pick something (team, store, poster, fee) are handed
 * back to the release screen by result(), which must run after the picker's 完成 tap so that the
 * picker has already set its result. Paid joins start unpaid and switch to paid once a test sets
 * PaidPayTask.paid.
 */
package net.gardelio.yulewa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import net.gardelio.yulewa.activity.ActDetailActivity;
import net.gardelio.yulewa.activity.ActTeamActivity;
import net.gardelio.yulewa.activity.LoginActivity;
import net.gardelio.yulewa.activity.MainActivity;
import net.gardelio.yulewa.activity.ReleaseActActivity;
import net.gardelio.yulewa.activity.WelcomeActivity;
import net.gardelio.yulewa.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

import stubhost.Host;

public class ActJobsTest extends JobTest {

    /** The party item of the main menu lists approved acts; a row opens its detail. */
    @Test
    public void actsNearby() {
        // The welcome screen is launched and the activity it starts is followed, so the test
        // begins on the screen a user reaches after launch.
        Activity main = Host.follow(Host.launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN)));
        // Opens the party list from the satellite menu and blocks until its rows have loaded.
        party(main);
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.contains("苏菲") && texts.contains("金樽量贩KTV"));
        // a row rebound to the ended act (上周生日会, listed last) and back, as a scrolled list does, drops its ended tag
        View open = row(main, "金樽量贩KTV");
        // row() climbs until its parent is a list, so the parent here is the RecyclerView itself.
        RecyclerView list = (RecyclerView) open.getParent();
        RecyclerView.ViewHolder holder = list.getChildViewHolder(open);
        int at = holder.getAdapterPosition();
        // Rebinding the same holder to another position and back mimics recycling. The tag must
        // show for the other row and be hidden again at the original position, so the adapter has
        // to reset the visibility on every bind and not only set it.
        list.getAdapter().bindViewHolder(holder, list.getAdapter().getItemCount() - 2);
        assertEquals(View.VISIBLE, open.findViewById(R.id.tv_applytag_actlist).getVisibility());
        list.getAdapter().bindViewHolder(holder, at);
        assertEquals(View.GONE, open.findViewById(R.id.tv_applytag_actlist).getVisibility());
        // The tap only records the started intent, which the next lines inspect without launching
        // the detail screen.
        tap(main, "蓝调酒吧");
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ActDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2002", next.getStringExtra("actId"));
        // An applyType of 1 marks a paid act, as in the detail("2002", 1) calls below; the default
        // 0 would hide a missing extra.
        assertEquals(1, next.getIntExtra("applyType", 0));
    }

    /** A paid act with team, store, times and a system poster; My acts shows it. */
    @Test
    public void publishPaidAct() {
        // Logging in through the UI leaves MainActivity as the next screen, and the cast relies on
        // that.
        MainActivity main = loginOnLoginScreen("13800000001");
        party(main);
        tap(main, "发布");
        // The 发布 tap started the release screen, and follow launches it.
        final Activity release = Host.follow(main);
        tap(release, "添加好友");
        Activity friends = Host.follow(release);
        await(friends, "苏菲");
        // Position 1 is the first friend row in the picker's list.
        pick(friends, 1);
        result(release, friends, "完成");
        release.findViewById(R.id.rl_address_release_act).performClick();
        // The address dialog's item 0 leads to the store list that is followed next.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Activity stores = Host.follow(release);
        await(stores, "夜鹰音乐酒吧");
        pick(stores, 2);
        result(release, stores, "完成");
        // Start and stop hours 20 and 23 fall on the same day in the following year (see time()),
        // so the stop time comes after the start.
        time(release, R.id.rl_startTime_release_act, 20);
        time(release, R.id.rl_stopTime_release_act, 23);
        release.findViewById(R.id.img_act_poster).performClick();
        // The poster dialog's item 0 opens the system poster list.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Activity posters = Host.follow(release);
        ListView posterList = posters.findViewById(R.id.activity_list);
        // Position 2 is picked next, so the wait needs more than two rows before the click can
        // land.
        Host.idleUntil("posters", () -> posterList.getAdapter() != null && posterList.getAdapter().getCount() > 2);
        pick(posters, 2);
        result(release, posters, "完成");
        // Once a poster is chosen, the placeholder label over the image is hidden.
        assertEquals(View.GONE, release.findViewById(R.id.tv_poster_release).getVisibility());
        ((EditText) release.findViewById(R.id.et_actName_release_act)).setText("测试收费局");
        ((EditText) release.findViewById(R.id.et_act_text)).setText("男生八十，女生二十。");
        // Choosing the admission-ticket option opens the fee screen at once.
        release.findViewById(R.id.rb_admission_ticket).performClick();
        Activity fee = Host.follow(release);
        ((EditText) fee.findViewById(R.id.et_man_money_act)).setText("80");
        ((EditText) fee.findViewById(R.id.et_woman_money_act)).setText("20");
        result(release, fee, "完成");
        tap(release, "发布");
        // A successful publish finishes the release screen, and only then is the toast checked.
        Host.idleUntil("published", release::isFinishing);
        assertEquals("趴局已成功发布，系统审核中", ShadowToast.getTextOfLatestToast());
        // When the release screen finishes it starts My acts, which must list the new act.
        Activity mine = Host.follow(release);
        await(mine, "测试收费局");
        JSONObject act = null;
        // The loop keeps the last act with that name, and act stays null if none was stored.
        for (JSONObject a : Host.SERVER.acts())
            if ("测试收费局".equals(a.getString("actName")))
                act = a;
        assertEquals("1", act.getString("applyType"));
        assertEquals(80, act.getIntValue("man"));
        assertEquals(20, act.getIntValue("woman"));
        // The team holds only the friend picked at position 1, and the store id comes from row 2
        // of the store list.
        assertEquals("[1003]", act.getJSONArray("co").toString());
        assertEquals(6, act.getIntValue("storeId"));
        assertTrue(act.getString("img"), !act.getString("img").startsWith("poster-"));
    }

    /** Detail of a paid act: name, team, prices; the phone icon asks, then dials. */
    @Test
    public void actDetail() {
        // Detail of a paid act, opened the way a list row opens it.
        Activity detail = detail("2002", 1);
        List<String> texts = texts(detail);
        assertTrue(texts.toString(), texts.contains("蓝调微醺局") && texts.contains("男:100元") && texts.contains("女:0元"));
        // The group list holds the act's team, one member here.
        assertEquals(1, ((AdapterView<?>) detail.findViewById(R.id.lv_group_actDetail)).getAdapter().getCount());
        detail.findViewById(R.id.img_phone_actDetail).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button asks to dial, and idling the main looper lets the click's work run
        // before the started intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent dial = Shadows.shadowOf(detail).getNextStartedActivity();
        // Action and data are joined into one string, so a failure shows both.
        assertEquals(Intent.ACTION_DIAL + " tel:0371-65551005", dial.getAction() + " " + dial.getData());
    }

    /** The act's detail before its answer: share and the phone icon wait for it. */
    @Test
    public void detailTapsBeforeTheAct() {
        // Logs in without the login screen, so no activity is left to follow.
        login("13800000006");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActDetailActivity.class).putExtra("actId", "2001");
        // A one-element array lets the lambda hand the launched screen back out.
        Activity[] detail = new Activity[1];
        // While the block holds the server's state lock, every request waits unanswered, so both
        // taps land before the act is known and must do nothing.
        whileServerWaits(() -> {
            detail[0] = Host.launch(ActDetailActivity.class, intent);
            tap(detail[0], "分享");
            tap(detail[0].findViewById(R.id.img_phone_actDetail));
        });
        // No dialog means the phone tap was ignored while the act was still unknown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Once the lock is released the answer arrives and the act's name shows.
        await(detail[0], "周五K歌夜");
    }

    /** Joining a free act: my avatar joins the applicants and the button reads 已报名. */
    @Test
    public void joinFree() {
        loginOnLoginScreen("13800000006");
        Activity detail = detail("2001", 0);
        AdapterView<?> applicants = detail.findViewById(R.id.lv_apply_actDetail);
        // The count is taken before the tap, so the check after it is relative: one more applicant
        // than before.
        int before = applicants.getAdapter().getCount();
        detail.findViewById(R.id.btn_commit_actDetail).performClick();
        Host.idleUntil("joined", () -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, applicants.getAdapter().getCount());
        assertEquals("已报名", ((TextView) detail.findViewById(R.id.btn_commit_actDetail)).getText().toString());
        // The join must also reach the server's applicant list, not only the screen.
        assertTrue(applied(2001, 1006));
    }

    /** Joining a paid act: the ticket order shows the fee for my sex; paying joins me. */
    @Test
    public void joinPaid() {
        loginOnLoginScreen("13800000004");
        Activity detail = detail("2002", 1);
        detail.findViewById(R.id.btn_commit_actDetail).performClick();
        final Activity pay = Host.follow(detail);
        // The order shows the male price of 100, the fee for this account's sex.
        await(pay, "¥100.0");
        pay.findViewById(R.id.btn_pay).performClick();
        // With paid still false, the first attempt ends in 支付未完成 and the server is not told, as
        // the next line checks.
        Host.idleUntil("unpaid", () -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!applied(2002, 1004));
        // From now on the shadowed payV2 notifies the order's notify_url and answers 9000, so the
        // second tap joins the user and closes the pay screen.
        PaidPayTask.paid = true;
        pay.findViewById(R.id.btn_pay).performClick();
        Host.idleUntil("paid", pay::isFinishing);
        assertTrue(applied(2002, 1004));
    }

    /** Detail and join branches: a guest must log in; an expired act can't be joined; a zero fee for my sex joins free. */
    @Test
    public void joinBranches() {
        // Each test starts a new process, so no user is logged in here and the join tap only shows
        // the login toast.
        Activity guest = detail("2001", 0);
        guest.findViewById(R.id.btn_commit_actDetail).performClick();
        assertEquals("用户未登录，请重新登录", ShadowToast.getTextOfLatestToast());
        // A status of 4 in the intent makes the screen show 趴局已过期 and disable the join button.
        Intent expired = new Intent(guest, ActDetailActivity.class).putExtra("actId", "2004").putExtra("status", 4);
        Activity old = Host.launch(ActDetailActivity.class, expired);
        await(old, "趴局已过期");
        assertTrue(!old.findViewById(R.id.btn_commit_actDetail).isEnabled());
        // This account's sex costs 女:0元 on act 2002, so the join goes straight through with no pay
        // screen, as checked below.
        loginOnLoginScreen("13800000003");
        Activity detail = detail("2002", 1);
        detail.findViewById(R.id.btn_commit_actDetail).performClick();
        Host.idleUntil("joined", () -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Shadows.shadowOf(detail).getNextStartedActivity());
        assertTrue(applied(2002, 1003));
    }

    /** The team picker: a search renews the letter index and the checks; the letter overlay goes with the screen. */
    @Test
    public void teamPickerSearch() {
        login("13800000001");
        // Built through a controller, so the test can later pause, stop and destroy the screen
        // itself.
        ActivityController<ActTeamActivity> controller = Robolectric.buildActivity(ActTeamActivity.class, new Intent()).setup();
        ActTeamActivity team = controller.get();
        ListView list = team.findViewById(R.id.activity_list_selectteam);
        await(team, "安娜", "苏菲", "王强");
        pick(team, 1);
        // After the search, row 1 holds another friend, so it must not carry the earlier check.
        search(team, "王强");
        assertTrue(!list.isItemChecked(1));
        // A down touch at the letter bar's top edge. The overlay is read through reflection and
        // must stay hidden.
        team.findViewById(R.id.myletter).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 0, 0));
        TextView overlay = ReflectionHelpers.getField(team, "tv_show_letter");
        assertTrue(overlay.getVisibility() != View.VISIBLE);
        // Searching the first friend again shows the check again, so checks follow the friend and
        // not the row position.
        search(team, "安娜");
        assertTrue(list.isItemChecked(1));
        // The second click unchecks her, so 完成 returns an empty co list.
        pick(team, 1);
        tap(team, "完成");
        assertEquals(0, ((List<?>) Shadows.shadowOf(team).getResultIntent().getSerializableExtra("co")).size());
        controller.pause().stop().destroy();
        // Idling lets the queued teardown run; the overlay must then be off the window, or it
        // would outlive the screen.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!overlay.isAttachedToWindow());
    }

    /** Publishing checks: an empty form stops at the team; the count can't go under 3. */
    @Test
    public void releaseChecks() {
        // Launched without login or input; the team is the first field checked, so its toast comes
        // first.
        Activity release = Host.launch(ReleaseActActivity.class, new Intent());
        tap(release, "发布");
        assertEquals("组局团队请至少选择一人", ShadowToast.getTextOfLatestToast());
        // The count starts at 3: subtracting is refused with a toast, and one add gives 3 + 1 = 4.
        release.findViewById(R.id.tv_act_subtract_release).performClick();
        assertEquals("人数不能小于3个", ShadowToast.getTextOfLatestToast());
        release.findViewById(R.id.tv_act_add_release).performClick();
        assertEquals("4", ((TextView) release.findViewById(R.id.et_act_joinNumber_release)).getText().toString());
    }

    /** My acts from the side menu; a paid row's detail shows its prices, then who applied. */
    @Test
    public void myActsAndApplicants() {
        MainActivity main = loginOnLoginScreen("13800000005");
        // My acts is reached through the side menu, which must be opened first.
        main.toggleSlidingMenu();
        tap(main, "我的趴局");
        Activity mine = Host.follow(main);
        await(mine, "周五K歌夜", "蓝调微醺局");
        tap(mine, "蓝调微醺局");
        Activity detail = Host.follow(mine);
        await(detail, "男生100元含两杯特调，女生免费，认识新朋友。", "男:100元", "女:0元");
        // The applicant row opens the list of who applied.
        detail.findViewById(R.id.rl_apply_actDetail).performClick();
        Activity apply = Host.follow(detail);
        await(apply, "小林");
        assertTrue(texts(apply).contains("陈静"));
    }

    /**
     * Every stub account uses the password 123456.
     */
    private static MainActivity loginOnLoginScreen(String phone) {
        return (MainActivity) loginOnScreen(Host.launch(LoginActivity.class, new Intent()), phone, "123456");
    }

    private static void party(Activity main) {
        satelliteMenu(main, 1);
        await(main, "金樽量贩KTV");
    }

    /**
     * The status 1 extra marks a current act, unlike the expired status 4 in joinBranches.
     */
    private static Activity detail(String actId, int applyType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActDetailActivity.class)
                .putExtra("applyType", applyType).putExtra("actId", actId).putExtra("status", 1);
        Activity detail = Host.launch(ActDetailActivity.class, intent);
        // The applicant adapter is set once the detail's answer has arrived, so a non-null adapter
        // marks the screen as loaded.
        Host.idleUntil("detail", () -> ((AdapterView<?>) detail.findViewById(R.id.lv_apply_actDetail)).getAdapter() != null);
        return detail;
    }

    /**
     * Reads the server's stored act rather than the screen; an act id that is not found counts as
     * not applied.
     */
    private static boolean applied(int actId, int userId) {
        for (JSONObject a : Host.SERVER.acts())
            if (a.getIntValue("id") == actId)
                return a.getJSONArray("apply").contains(userId);
        return false;
    }

    /** Searches the team picker for a name and waits until that friend is the only row. */
    private static void search(Activity team, String name) {
        ((EditText) team.findViewById(R.id.et_seek_selectteam)).setText(name.substring(0, 1));
        tap(team.findViewById(R.id.tv_seek_selectteam));
        ListView list = team.findViewById(R.id.activity_list_selectteam);
        // Done when the list has three rows and the friend's model sits at position 1.
        Host.idleUntil("the search " + name, () -> list.getCount() == 3 && name.equals(((UserModel) list.getItemAtPosition(1)).getUsername()));
    }

    private static void pick(Activity activity, int position) {
        // Store and poster screens use activity_list, while the team picker uses
        // activity_list_selectteam.
        ListView list = activity.findViewById(R.id.activity_list) != null ? activity.findViewById(R.id.activity_list) : activity.findViewById(R.id.activity_list_selectteam);
        // A null view is enough, because item clicks here are handled by position.
        list.performItemClick(null, position, position);
    }

    /** Taps the screen's title-bar text and hands its result back, as the system would. */
    private static void result(Activity to, Activity from, String button) {
        tap(from, button);
        // A screen that answered with 完成 must be finishing; otherwise its result would be
        // incomplete.
        assertTrue(from.isFinishing());
        // The release screen's pending start-for-result intent is taken, so the result reaches the
        // request that asked for it.
        Intent asked = Shadows.shadowOf(to).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(to).receiveResult(asked, Shadows.shadowOf(from).getResultCode(), Shadows.shadowOf(from).getResultIntent());
    }

    private static void time(Activity release, int row, int hour) {
        release.findViewById(row).performClick();
        // The date-time picker is the latest popup. Child 1 holds the wheels, and child 0 is
        // clicked to confirm.
        ViewGroup picker = (ViewGroup) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup wheels = (ViewGroup) picker.getChildAt(1);
        ((NumberPicker) wheels.getChildAt(0)).setValue(Calendar.getInstance().get(Calendar.YEAR) + 1);
        ((NumberPicker) wheels.getChildAt(3)).setValue(hour);
        picker.getChildAt(0).performClick();
    }
}
