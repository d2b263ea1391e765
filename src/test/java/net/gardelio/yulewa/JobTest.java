package net.gardelio.yulewa;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.model.UserModel;
import net.gardelio.yulewa.utils.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import stubhost.Host;

/** What the job tests share: the stubs/ server, a new process each test, Alipay (unpaid until a test pays), and what a user does on any screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaidPayTask.class)
public abstract class JobTest {

    static {
        Host.SERVER.url();
    }

    @Before
    public void newProcess() {
        Host.newProcess();
    }

    @After
    public void resetAlipay() {
        PaidPayTask.paid = false;
    }

    /** The app's login request for this phone and password. */
    protected static API.UserLogin loginRequest(String phone, String password) {
        API.UserLogin login = new API.UserLogin();
        login.loginKey = phone;
        login.password = StringUtils.md5Password(password);
        login.isMerchantLogin = "0";
        return login;
    }

    /** Logs in through the app's own request and stores the user as LoginActivity's login does. */
    protected static UserModel login(String phone) {
        API.UserLogin login = loginRequest(phone, "123456");
        UserModel user = JSON.parseObject(call(login), UserModel.class);
        user.setPassword(login.password);
        YLWapplication.getInstance().setUser(user);
        return user;
    }

    protected static void submitLogin(Activity loginScreen, String phone, String password) {
        ((TextView) loginScreen.findViewById(R.id.phone)).setText(phone);
        ((TextView) loginScreen.findViewById(R.id.password)).setText(password);
        loginScreen.findViewById(R.id.sign_in_button).performClick();
    }

    /** Logs in on the login screen as a user does; answers the screen it opens. */
    protected static Activity loginOnScreen(Activity loginScreen, String phone, String password) {
        submitLogin(loginScreen, phone, password);
        Host.idleUntil("the login", loginScreen::isFinishing);
        return Host.follow(loginScreen);
    }

    /** A fresh account, registered through the app's own requests as the registration screens send them; answers its phone. */
    protected static String register(String nickname, String password) {
        int number = 0;
        String phone;
        do
            phone = String.format("136%08d", ++number);
        while (Host.SERVER.user(phone) != null);
        API.UserSendSMS sms = new API.UserSendSMS();
        sms.phone = phone;
        sms.type = 1;
        API.UserVerifySMS verify = new API.UserVerifySMS();
        verify.id = JSON.parseObject(call(sms)).getString("id");
        verify.phone = phone;
        verify.code = Host.SERVER.smsCode(phone);
        call(verify);
        API.UserRegister register = new API.UserRegister();
        register.regKey = phone;
        register.nickname = nickname;
        register.password = StringUtils.md5Password(password);
        call(register);
        return phone;
    }

    /** Sends the request the app's way and waits for the data of its answer. */
    protected static String call(API.Post request) {
        final String[] data = new String[1];
        request.post(RuntimeEnvironment.getApplication(), (tag, response) -> data[0] = response);
        Host.idleUntil(request.getClass().getSimpleName(), () -> data[0] != null);
        return data[0];
    }

    /** Runs the steps while the stubs/ server keeps every request waiting, as a slow network does. */
    protected static void whileServerWaits(Runnable steps) {
        synchronized (ReflectionHelpers.getField(Host.SERVER, "state")) {
            steps.run();
        }
    }

    /** The texts of the QR images that the screens have loaded so far (xUtils' image cache). */
    protected static List<String> loadedQrCodes() {
        List<String> codes = new ArrayList<>();
        File[] files = new File(RuntimeEnvironment.getApplication().getCacheDir(), "xutils_img").listFiles();
        for (File file : files == null ? new File[0] : files) {
            try {
                BufferedImageLuminanceSource image = new BufferedImageLuminanceSource(ImageIO.read(file));
                codes.add(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(image))).getText());
            } catch (Exception notAQrImage) {
                // another image, or one still being written
            }
        }
        return codes;
    }

    /** A screen's window, or the view itself. */
    protected static View root(Object screenOrView) {
        return screenOrView instanceof Activity ? ((Activity) screenOrView).getWindow().getDecorView() : (View) screenOrView;
    }

    protected static List<String> texts(Object screenOrView) {
        return Host.texts(root(screenOrView));
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits until each of the texts is shown whole. */
    protected static void await(Object screenOrView, String... wanted) {
        Host.idleUntil(String.join(", ", wanted), () -> {
            List<String> shown = texts(screenOrView);
            for (String text : wanted)
                if (!shown.contains(text))
                    return false;
            return true;
        });
    }

    /** The first visible view below the root that is wanted, depth first. */
    protected static View find(Object screenOrView, Predicate<View> wanted) {
        View view = root(screenOrView);
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (wanted.test(view))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The visible text view that reads the text. */
    protected static TextView findText(Object screenOrView, String text) {
        return (TextView) find(screenOrView, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** The row that shows the text: of the list given, or of the nearest list on the screen. */
    protected static View row(Object screenOrView, String text) {
        View view = findText(screenOrView, text);
        assertNotNull("no row " + text, view);
        boolean list = screenOrView instanceof AdapterView || screenOrView instanceof RecyclerView;
        while (list ? view.getParent() != screenOrView : !(view.getParent() instanceof AdapterView || view.getParent() instanceof RecyclerView))
            view = (View) view.getParent();
        return view;
    }

    /** Taps the view as a finger would: the view that takes the tap, or the list row it sits in. */
    protected static void tap(View view) {
        assertNotNull(view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View
                && !(view.getParent() instanceof AdapterView || view.getParent() instanceof RecyclerView))
            view = (View) view.getParent();
        if (view.getParent() instanceof AdapterView && !view.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else
            view.performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static void tap(Object screenOrView, String text) {
        TextView view = findText(screenOrView, text);
        assertNotNull(text, view);
        tap(view);
    }

    /** Opens the main screen's satellite menu and taps an item: 0 square, 1 party, 2 show, 3 bar, 4 KTV. */
    protected static void satelliteMenu(Activity main, int item) {
        ViewGroup menu = main.findViewById(R.id.main_menus);
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        menu.getChildAt(menu.getChildCount() - 2 - item).performClick();
        ShadowLooper.idleMainLooper();
    }
}
