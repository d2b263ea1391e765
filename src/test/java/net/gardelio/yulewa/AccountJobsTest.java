/*
 * Drives the account screens end to end under Robolectric against the stub server in Host.SERVER.
 * Each test clicks real views, waits for replies with Host.idleUntil, and checks both the user
 * stored on the server and the logged-in user held by YLWapplication. Registration tests walk the
 * pages in order through shared helpers: phonePage reaches the phone page and fills in the SMS
 * code, then avatarAndBirthday and nameAndGender fill the profile pages. register, loginOnScreen,
 * submitLogin and text are inherited from JobTest.
 */
package net.gardelio.yulewa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import net.gardelio.yulewa.activity.ChooseCityActivity;
import net.gardelio.yulewa.activity.LoginActivity;
import net.gardelio.yulewa.activity.MainActivity;
import net.gardelio.yulewa.activity.ResetPasswordActivity;
import net.gardelio.yulewa.activity.ShowerDetailActivity;
import net.gardelio.yulewa.utils.ImageUtils;
import net.gardelio.yulewa.utils.StringUtils;
import net.gardelio.yulewa.utils.UserSharedPreference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import stubhost.Host;
import stubserver.StubServer;

/** Account jobs (login, SMS login, registration, password reset, basic info, city) against the stubs/ server. */
public class AccountJobsTest extends JobTest {

    @Test
    public void loginWithPasswordFromSideMenu() {
        // Starts at the main screen and reaches login through the side-menu header, the way a user
        // would.
        Activity main = Host.launch(MainActivity.class, new Intent());
        main.findViewById(R.id.rl_user_menu).performClick();
        Activity login = Host.follow(main);
        assertTrue(login instanceof LoginActivity);
        // A wrong password first: the login screen must stay open and show this toast.
        submitLogin(login, "13800000001", "wrong1");
        Host.idleUntil("the code-5 toast", () -> "密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        // The same screen with the right password; after that, the logged-in nickname must match
        // the one the stub stores.
        Activity next = loginOnScreen(login, "13800000001", "123456");
        assertTrue(next instanceof MainActivity);
        assertEquals(Host.SERVER.user("13800000001").getString("nickname"), YLWapplication.getInstance().getUser_2().getNickname());
    }

    @Test
    public void registerWithAvatarBirthdayAndHomeCity() throws Exception {
        String phone = "13700070003";
        Activity reg = phonePage(R.id.register_tv, phone, "abc123");
        TextView code = reg.findViewById(R.id.auth_code_et);
        // code() has already filled in the SMS code the stub sent; it is kept so it can be put
        // back below.
        String right = code.getText().toString();
        // Appending a digit makes the code wrong, and the registration must be refused with a
        // toast before the right code is tried.
        code.setText(right + "9");
        reg.findViewById(R.id.register_bt).performClick();
        Host.idleUntil("the wrong-code toast", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        code.setText(right);
        reg.findViewById(R.id.register_bt).performClick();
        // Registration goes on to the name page inside the same activity, so the wait is for that
        // view to appear.
        Host.idleUntil("the name page", () -> reg.findViewById(R.id.name_et) != null);

        File photo = avatarAndBirthday(reg);
        // The birthday is whatever the picker produced; it is compared with the server's value
        // later rather than fixed here.
        String birthday = text(reg, R.id.choose_birthday_tv);

        reg.findViewById(R.id.choose_home_tv).performClick();
        // The city chooser is started by hand from the intent the registration screen sent, and
        // its result is fed back to that screen.
        Intent choose = shadowOf(reg).getNextStartedActivity();
        Activity city = Host.launch(ChooseCityActivity.class, choose);
        GridView hot = city.findViewById(R.id.hot_cities_gv);
        // The first hot city, which must come back as 郑州.
        hot.performItemClick(null, 0, 0);
        shadowOf(reg).receiveResult(choose, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertEquals("郑州", text(reg, R.id.choose_home_tv));

        nameAndGender(reg, "阿新");

        JSONObject user = Host.SERVER.user(phone);
        assertEquals("阿新", user.getString("nickname"));
        assertEquals(birthday, user.getString("birthday"));
        assertEquals(1, user.getIntValue("sex"));
        assertEquals("郑州", user.getString("homeCity"));
        // The upload must match, byte for byte, the photo compressed by ImageUtils.getimage to 480
        // by 800, as served back from the stub's /img/ path.
        byte[] sent = ImageUtils.getimage(photo.getPath(), 480f, 800f);
        try (InputStream in = new URL(Host.SERVER.url() + "/img/" + user.getString("img")).openStream()) {
            assertArrayEquals(sent, in.readAllBytes());
        }
        // The logged-in user id must match the stub's, compared as text.
        assertEquals(user.getString("userId"), "" + YLWapplication.getInstance().getUser_2().getUserId());
        // The guide page's button leads to the main screen.
        reg.findViewById(R.id.play_tv).performClick();
        assertTrue(Host.follow(reg) instanceof MainActivity);
    }

    @Test
    public void smsLoginAndUnknownPhoneGoesOnToRegister() throws Exception {
        // No password is needed for SMS login, and this phone already exists on the stub.
        Activity reg = phonePage(R.id.register_sms_tv, "13800000006", null);
        reg.findViewById(R.id.register_bt).performClick();
        // A known phone logs straight in, so the page finishes.
        Host.idleUntil("the login", reg::isFinishing);
        assertTrue(Host.follow(reg) instanceof MainActivity);
        assertEquals(Host.SERVER.user("13800000006").getString("nickname"), YLWapplication.getInstance().getUser_2().getNickname());

        // the location fix stores where the phone is
        UserSharedPreference.saveStringValue(RuntimeEnvironment.getApplication(), "latitude", "30.66");
        UserSharedPreference.saveStringValue(RuntimeEnvironment.getApplication(), "longitude", "104.07");
        // A new phone through the same SMS entry goes on to the name page instead of logging in.
        Activity fresh = phonePage(R.id.register_sms_tv, "13700070004", null);
        fresh.findViewById(R.id.register_bt).performClick();
        Host.idleUntil("the name page", () -> fresh.findViewById(R.id.name_et) != null);
        avatarAndBirthday(fresh);
        nameAndGender(fresh, "阿短");
        JSONObject user = Host.SERVER.user("13700070004");
        assertEquals(user.getString("userId"), "" + YLWapplication.getInstance().getUser_2().getUserId());
        // An account created through SMS must not get StringUtils.md5Password of its phone number
        // as its password.
        assertNotEquals(StringUtils.md5Password("13700070004"), user.getString("password"));
        // The coordinates saved above must be sent with the registration.
        assertEquals("30.66", user.getString("lat"));
        assertEquals("104.07", user.getString("lng"));
    }

    @Test
    public void resetForgottenPasswordThenLogIn() {
        // register returns the phone number it used.
        String phone = register("阿九", "abc123");
        Activity login = Host.launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.reset_password_tv).performClick();
        Activity reset = Host.follow(login);
        assertTrue(reset instanceof ResetPasswordActivity);
        // Fills in the phone number and SMS code on the reset page; the new password is typed
        // next.
        code(reset, phone);
        ((TextView) reset.findViewById(R.id.password_et)).setText("new789");
        reset.findViewById(R.id.register_bt).performClick();
        // The reset page finishes once the stub accepts the new password.
        Host.idleUntil("the reset", reset::isFinishing);
        // The login screen opened earlier is used again, now with the new password.
        assertTrue(loginOnScreen(login, phone, "new789") instanceof MainActivity);
    }

    @Test
    public void editBasicInfoFromSideMenu() {
        String phone = register("阿九", "abc123");
        Activity main = loginOnScreen(Host.launch(LoginActivity.class, new Intent()), phone, "abc123");
        View header = main.findViewById(R.id.rl_user_menu);
        // Clicks again until the header records a started activity, since the first clicks may
        // start nothing.
        Host.idleUntil("my page", () -> {
            header.performClick();
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        Activity mine = Host.follow(main);
        assertTrue(mine instanceof ShowerDetailActivity);
        // Waits until the page shows the stored nickname, so the loaded values are in place before
        // the test replaces them.
        Host.idleUntil("my info", () -> mine.findViewById(R.id.tv_userName_userinfo) != null
                && "阿九".equals(text(mine, R.id.tv_userName_userinfo)));
        ((TextView) mine.findViewById(R.id.tv_userName_userinfo)).setText("九哥");
        ((TextView) mine.findViewById(R.id.tv_usersite_userinfo)).setText("成都");
        mine.findViewById(R.id.btn_userinfo_commit).performClick();
        Host.idleUntil("the saved toast", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Both the stub and the in-app user must carry the new name and city.
        assertEquals("九哥", Host.SERVER.user(phone).getString("nickname"));
        assertEquals("成都", Host.SERVER.user(phone).getString("homeCity"));
        assertEquals("九哥", YLWapplication.getInstance().getUser_2().getNickname());
        assertEquals("成都", YLWapplication.getInstance().getUser_2().getHomeCity());
    }

    @Test
    public void chooseCityFromLetteredList() {
        Activity city = Host.launch(ChooseCityActivity.class, new Intent());
        ListView letters = city.findViewById(R.id.cities_lv);
        // Row 1 of the lettered list is the C group; it is built with getView directly, without
        // scrolling the list.
        View row = letters.getAdapter().getView(1, null, letters);
        assertEquals("C", ((TextView) row.findViewById(R.id.letter_tv)).getText().toString());
        GridView cities = row.findViewById(R.id.cities_gv);
        cities.performItemClick(null, 0, 0);
        // Picking a city finishes the chooser with RESULT_OK and the city in the chooseCity extra.
        assertTrue(city.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
        assertEquals("长沙", shadowOf(city).getResultIntent().getStringExtra("chooseCity"));

        Activity hot = Host.launch(ChooseCityActivity.class, new Intent());
        GridView hotCities = hot.findViewById(R.id.hot_cities_gv);
        // The last hot city must come back as 成都.
        hotCities.performItemClick(null, hotCities.getAdapter().getCount() - 1, 0);
        assertEquals("成都", shadowOf(hot).getResultIntent().getStringExtra("chooseCity"));
    }

    /** On the name page: takes the avatar with the camera and picks the first birthday offered; answers the photo. */
    private static File avatarAndBirthday(Activity reg) throws Exception {
        reg.findViewById(R.id.camera_ib).performClick();
        // The first item of the avatar dialog starts the camera.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(reg).getNextStartedActivity();
        // The photo must go to the file named by the camera intent's EXTRA_OUTPUT.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (InputStream in = StubServer.class.getResourceAsStream("img/head.png")) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The result carries no data intent, so the app has to read the photo from that file.
        shadowOf(reg).receiveResult(camera, Activity.RESULT_OK, null);

        reg.findViewById(R.id.choose_birthday_tv).performClick();
        // The birthday picker opens in a popup window, and the test clicks the first child of its
        // content view.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) picker).getChildAt(0).performClick();
        return photo;
    }

    /** From the name page, with the avatar and birthday chosen: the nickname, then a boy, on to the guide page. */
    private static void nameAndGender(Activity reg, String nickname) {
        ((TextView) reg.findViewById(R.id.name_et)).setText(nickname);
        reg.findViewById(R.id.next_bt).performClick();
        Host.idleUntil("the gender page", () -> reg.findViewById(R.id.finish_bt) != null);
        // The boy option, which the server must then store as sex 1.
        reg.findViewById(R.id.boy_rl).performClick();
        reg.findViewById(R.id.finish_bt).performClick();
        Host.idleUntil("the guide page", () -> reg.findViewById(R.id.play_tv) != null);
    }

    /** From the login screen's entry to the phone page; fills phone, SMS code (and password). */
    private static Activity phonePage(int entry, String phone, String password) {
        Activity login = Host.launch(LoginActivity.class, new Intent());
        login.findViewById(entry).performClick();
        Activity reg = Host.follow(login);
        code(reg, phone);
        // The password field stays empty when no password is given, as for SMS login.
        if (password != null) {
            ((TextView) reg.findViewById(R.id.password_et)).setText(password);
        }
        return reg;
    }

    private static void code(Activity page, String phone) {
        ((TextView) page.findViewById(R.id.phone_tv)).setText(phone);
        // Asking for the code starts a countdown on the button; the test waits for its text to end
        // in 秒 before reading the stub's code.
        page.findViewById(R.id.fetch_auth_code_bt).performClick();
        Host.idleUntil("the SMS code", () -> text(page, R.id.fetch_auth_code_bt).endsWith("秒"));
        ((TextView) page.findViewById(R.id.auth_code_et)).setText(Host.SERVER.smsCode(phone));
    }
}
