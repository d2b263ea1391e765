/*
 * Robolectric tests that drive the square feed, a performer's own dynamics and photo wall, posting
 * with a photo, and stored wine by clicking real views, then check the laid-out screen text,
 * toasts and the stub server's records. shown() measures and lays out the whole window before its
 * texts are read, and click() relies on that pass so tap can find views that adapters only create
 * during layout. takePhoto() stands in for the camera: it opens the picker, writes a real PNG
 * where the app expects the captured file, and then delivers the result. Screens opened from one
 * another are reached with Host.follow, and waits use Host.idleUntil with a described condition.
 */
package net.gardelio.yulewa;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import net.gardelio.yulewa.activity.MainActivity;
import net.gardelio.yulewa.activity.ShowerDetailActivity;
import net.gardelio.yulewa.activity.ShowerDynamicActivity;
import net.gardelio.yulewa.model.SinglePhotoModel;
import net.gardelio.yulewa.model.UserModel;
import net.gardelio.yulewa.utils.PhotoUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.net.URL;

import stubhost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The square, publishing a post, a performer's dynamics and photo wall, and stored wine. */
public class SquareJobsTest extends JobTest {

    /**
     * Application context used to build every Intent these tests launch.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Lays out the decor view at a fixed 1080x4000 exact size before collecting texts, because
     * list views only create their row views during layout; the texts come back as one string so
     * tests can check them with contains.
     */
    private static String shown(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return Host.texts(root).toString();
    }

    /**
     * The layout pass first, so that tap can find a row that only exists once the list has been
     * laid out.
     */
    private static void click(Activity a, String text) {
        shown(a);
        tap(a, text);
    }

    /**
     * Satellite menu item 0 is the page the menu test maps to SquareFragment.
     */
    private MainActivity openSquare() {
        MainActivity main = Host.launch(MainActivity.class, new Intent(app, MainActivity.class));
        satelliteMenu(main, 0);
        return main;
    }

    /** Takes a picture as the camera would: the picker asks for the camera, the file is written, the result comes back. */
    private void takePhoto(Activity a, AbsListView grid) throws Exception {
        shown(a);
        // The grid's last position is the one that opens the picker; with three photos this clicks
        // position 2.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
        // The app reads the picture from the file behind PhotoUtils.imageUri, so a 40x40 PNG is
        // written there before the result arrives.
        try (FileOutputStream out = new FileOutputStream(PhotoUtils.imageUri.getPath())) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with null data, since the image travels through the file and not the intent.
        Shadows.shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /**
     * Someone else's wall is reached from a followed post, so the upload button must be absent
     * there.
     */
    @Test
    public void squareShowsAllThenFollowedPostsAndOpensThePostersPhotoWall() {
        login("13800000001");
        MainActivity main = openSquare();
        Host.idleUntil("all posts", () -> shown(main).contains("周六皇庭电音派对"));
        click(main, "关注");
        // Both halves are needed so the wait does not pass while the all-posts list is still on
        // screen.
        Host.idleUntil("followed posts only", () -> shown(main).contains("今晚在金樽KTV驻唱") && !shown(main).contains("周六皇庭电音派对"));
        tap(find(main, v -> v instanceof TextView && ((TextView) v).getText().toString().contains("今晚在金樽KTV驻唱")));
        // The activity started by tapping the post is the performer's detail screen.
        Activity detail = Host.follow(main);
        assertTrue(detail instanceof ShowerDetailActivity);
        Host.idleUntil("poster", () -> shown(detail).contains("苏菲"));
        detail.findViewById(R.id.rbtn_shower_photos).performClick();
        Activity wall = Host.follow(detail);
        AbsListView photos = wall.findViewById(R.id.photowall_grid);
        Host.idleUntil("her photos", () -> photos.getAdapter().getCount() == 3);
        assertFalse(shown(wall).contains("上传"));
    }

    /** The square as a guest: the followed list is empty, and 附近 still switches back to all posts. */
    @Test
    public void guestLeavesTheEmptyFollowedList() {
        // No login here, so the followed list comes back empty.
        MainActivity main = openSquare();
        Host.idleUntil("all posts", () -> shown(main).contains("周六皇庭电音派对"));
        click(main, "关注");
        Host.idleUntil("no posts", () -> !shown(main).contains("周六皇庭电音派对"));
        // Switching back must restore the full list even after an empty result.
        click(main, "附近");
        Host.idleUntil("all posts again", () -> shown(main).contains("周六皇庭电音派对"));
    }

    /** One's own profile, opened with the intent of the side menu's header; its tabs answer once it has loaded. */
    private ShowerDetailActivity myProfile(String phone, String id) {
        // The profile counts as loaded only once the name view shows the nickname the login
        // returned.
        UserModel me = login(phone);
        ShowerDetailActivity detail = Host.launch(ShowerDetailActivity.class, new Intent(app, ShowerDetailActivity.class)
                .putExtra("showerId", id).putExtra("isShow", "1"));
        Host.idleUntil("my profile", () -> me.getNickname().equals(text(detail, R.id.sw_detail_name)));
        return detail;
    }

    /** The dynamics tab; the controller lets a test leave and come back to the screen. */
    private static ActivityController<ShowerDynamicActivity> openDynamics(ShowerDetailActivity detail) {
        detail.findViewById(R.id.rbtn_shower_dynamic).performClick();
        // Consumes the intent the tab click started; without it the next call would find nothing
        // and fail.
        Intent dynamics = Shadows.shadowOf(detail).getNextStartedActivity();
        assertNotNull("the dynamics tab opened nothing", dynamics);
        // setup() runs create, start and resume; callers keep the controller to pause, stop and
        // restart the same screen.
        return Robolectric.buildActivity(ShowerDynamicActivity.class, dynamics).setup();
    }

    /**
     * Uses the performer's own profile, so likes, replies and the photo wall's upload and
     * head-photo actions are all available.
     */
    @Test
    public void performerLikesRepliesAndManagesThePhotoWall() throws Exception {
        ShowerDetailActivity detail = myProfile("13800000002", "1002");
        Activity first = openDynamics(detail).get();
        Host.idleUntil("dynamics", () -> shown(first).contains("今晚在金樽KTV驻唱"));
        ViewGroup postImages = row(first.findViewById(R.id.dynamic_list), "今晚在金樽KTV驻唱，欢迎来点歌～").findViewById(R.id.dynamic_imgs);
        // The post has two images: the second slot is visible and the third stays INVISIBLE,
        // keeping its space in the row.
        assertEquals(View.VISIBLE, postImages.getChildAt(1).getVisibility());
        assertEquals(View.INVISIBLE, postImages.getChildAt(2).getVisibility());
        row(first.findViewById(R.id.dynamic_list), "今晚在金樽KTV驻唱，欢迎来点歌～").findViewById(R.id.dynamic_praise).performClick();
        // Liking raises the count from 2 to 3 and switches the label to its liked form.
        Host.idleUntil("liked", () -> shown(first).contains("已赞 3"));
        // a fresh screen reads the like back from the server
        Activity dyn = openDynamics(detail).get();
        Host.idleUntil("like kept", () -> shown(dyn).contains("已赞 3"));
        ListView list = dyn.findViewById(R.id.dynamic_list);
        row(list, "今晚在金樽KTV驻唱，欢迎来点歌～").findViewById(R.id.dynamic_praise).performClick();
        // A second tap on the same row undoes the like: back to 2, unliked label.
        Host.idleUntil("unliked", () -> shown(dyn).contains("赞 2"));

        row(list, "今晚在金樽KTV驻唱，欢迎来点歌～").findViewById(R.id.dynamic_reply).performClick();
        ((TextView) dyn.findViewById(R.id.dynamic_reply_edit)).setText("谢谢捧场");
        dyn.findViewById(R.id.dynamic_reply_send).performClick();
        Host.idleUntil("reply", () -> shown(dyn).contains("苏菲：谢谢捧场"));
        // The earlier threaded reply from the server must still be shown next to the new one.
        assertTrue(shown(dyn).contains("苏菲 回复 小林：等你哦"));
        // Long-pressing one's own reply opens a dialog whose positive button deletes it.
        findText(list, "苏菲：谢谢捧场").performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil("reply deleted", () -> !shown(dyn).contains("谢谢捧场"));

        detail.findViewById(R.id.rbtn_shower_photos).performClick();
        Activity wall = Host.follow(detail);
        AbsListView photos = wall.findViewById(R.id.photowall_grid);
        // Three photos before the upload, so the new one lands at index 3.
        Host.idleUntil("photos", () -> photos.getAdapter().getCount() == 3);
        takePhoto(wall, wall.findViewById(R.id.photowall_upload_imgs));
        click(wall, "上传");
        Host.idleUntil("uploaded", () -> photos.getAdapter().getCount() == 4);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // Entry 0 of the photo's menu sets it as the head picture; entry 1 deletes it.
        photos.performItemClick(null, 3, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Host.idleUntil("head", () -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server's stored head image key must equal the uploaded photo's key, and that key
        // must serve a readable image.
        String key = Host.SERVER.user("13800000002").getString("img");
        assertEquals(((SinglePhotoModel) photos.getAdapter().getItem(3)).getImgKey(), key);
        assertTrue(new URL(Host.SERVER.url() + "/img/" + key).openStream().read() >= 0);
        photos.performItemClick(null, 3, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
        Host.idleUntil("photo deleted", () -> photos.getAdapter().getCount() == 3);
    }

    @Test
    public void postWithPhotoShowsInMyDynamicsAndTheSquare() throws Exception {
        ShowerDetailActivity detail = myProfile("13800000003", "1003");
        ActivityController<ShowerDynamicActivity> dynamics = openDynamics(detail);
        Activity dyn = dynamics.get();
        Host.idleUntil("dynamics", () -> shown(dyn).contains("新编的爵士舞"));
        click(dyn, "发布");
        // Backgrounds the dynamics screen, as a device would while the posting screen covers it.
        dynamics.pause().stop();
        Activity raise = Host.follow(dyn);
        takePhoto(raise, raise.findViewById(R.id.dynamic_rise_imgs));
        ((TextView) raise.findViewById(R.id.dynamic_rise_edit)).setText("今晚新舞首秀");
        click(raise, "发送");
        // A successful post closes the posting screen.
        Host.idleUntil("posted", raise::isFinishing);
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        // Brings the same dynamics screen back; the new post is expected there without
        // relaunching.
        dynamics.restart().resume();
        Host.idleUntil("my new post", () -> shown(dyn).contains("今晚新舞首秀"));
        ListView list = dyn.findViewById(R.id.dynamic_list);
        // The post carries one photo, so its image strip must be visible.
        assertEquals(View.VISIBLE, row(list, "今晚新舞首秀").findViewById(R.id.dynamic_imgs).getVisibility());

        MainActivity main = openSquare();
        // The same post also reaches the public square.
        Host.idleUntil("square", () -> shown(main).contains("今晚新舞首秀"));

        // Deleting happens on the still-open dynamics list, confirmed through the dialog's
        // positive button.
        row(list, "今晚新舞首秀").findViewById(R.id.dynamic_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil("post deleted", () -> !shown(dyn).contains("今晚新舞首秀"));
    }

    @Test
    public void storedWineCodeAndGiftToAFriend() {
        login("13800000001");
        MainActivity main = Host.launch(MainActivity.class, new Intent(app, MainActivity.class));
        main.findViewById(R.id.tv_mywine_menu).performClick();
        Activity wine = Host.follow(main);
        Host.idleUntil("wine", () -> shown(wine).contains("芝华士12年"));
        RecyclerView list = wine.findViewById(R.id.com_recyclerView);
        View item = row(list, "芝华士12年");
        item.findViewById(R.id.rl_2_mywine).performClick();
        Activity code = Host.follow(wine);
        // The pick-up code is shown as three groups of four digits separated by two spaces.
        Host.idleUntil("code", () -> shown(code).matches(".*\\d{4}  \\d{4}  \\d{4}.*"));
        // Removing the spaces gives the 12-digit code the QR image must encode.
        String getNo = text(code, R.id.tv_password_detail_mywine).replace(" ", "");
        Host.idleUntil("the QR of the pick-up code", () -> loadedQrCodes().contains(getNo));

        item.findViewById(R.id.btn_give_friend).performClick();
        Activity friends = Host.follow(wine);
        ListView people = friends.findViewById(R.id.activity_list_selectteam);
        Host.idleUntil("friends", () -> shown(friends).contains("安娜"));
        // ListView positions count from the first visible row, so the child index is shifted by
        // it; child 2 with first visible 5 is position 7.
        people.performItemClick(row(people, "安娜"), people.indexOfChild(row(people, "安娜")) + people.getFirstVisiblePosition(), 0);
        click(friends, "完成");
        Host.idleUntil("given", friends::isFinishing);
        assertEquals("转送成功", ShadowToast.getTextOfLatestToast());
        // On the server, wine 4001 now belongs to user 1003.
        assertEquals(1003, Host.SERVER.wineOwner(4001));
    }
}
