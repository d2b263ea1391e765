/*
 * Process-wide application object: onCreate publishes itself as the static instance, starts the
 * xUtils and JPush libraries, caches the device id and screen metrics, builds the database config
 * and starts a location request whose fixes go to shared preferences. The signed-in user lives in
 * shared preferences. setUser writes or wipes those keys, and getUser_2 rebuilds one cached
 * UserModel from them on every call, so both must use the same key names. It also keeps a list of
 * open activities so they can be finished together.
 */
package net.gardelio.yulewa;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import com.socks.library.KLog;
import com.umeng.socialize.PlatformConfig;

import java.util.ArrayList;

import net.gardelio.yulewa.model.UserModel;
import net.gardelio.yulewa.utils.AMapLocationUtils;
import net.gardelio.yulewa.utils.CartDao;
import net.gardelio.yulewa.utils.DeviceUtils;
import net.gardelio.yulewa.utils.UserSharedPreference;

import org.xutils.DbManager;
import org.xutils.x;

public class YLWapplication extends Application {
    /**
     * Single switch for the debug mode of xUtils and JPush in onCreate; isDebug exposes the same
     * value to the rest of the app.
     */
    private boolean debug = false;

    /**
     * Set in onCreate; getInstance returns null if called before that runs.
     */
    private static YLWapplication ylWapplication;

    private String DEVICE_ID;

    private DisplayMetrics displayMetrics;

    private UserModel user;

    private DbManager.DaoConfig mDaoConfig;

    /**
     * Filled by addActivityToBackStack so clearBackStack can finish them all at once; an activity
     * stays referenced here until removeActivityFromBackStack is called for it.
     */
    private ArrayList<Activity> activities = new ArrayList<>();

    /**
     * Social platform keys are registered in the constructor, which runs before onCreate.
     */
    public YLWapplication() {
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the library setup below, so getInstance already returns this object
        // while those steps run.
        ylWapplication = this;
        x.Ext.init(this);
        x.Ext.setDebug(debug);
        JPushInterface.setDebugMode(debug);
        JPushInterface.init(this);
        DEVICE_ID = DeviceUtils.getDeviceId();
        displayMetrics = getResources().getDisplayMetrics();
        KLog.init(true);
        // Database file named by DeviceUtils, placed in the app's database directory, schema
        // version 2; callers reach it through getDaoConfig.
        mDaoConfig = new DbManager.DaoConfig()
                .setDbName(DeviceUtils.getDataBaseName())
                .setDbDir(getDatabasePath(DeviceUtils.getDataBaseName()))
                .setDbVersion(2);

        startLocation();
    }

    public void addActivityToBackStack(Activity activity) {
        activities.add(activity);
    }

    public void removeActivityFromBackStack(Activity activity) {
        activities.remove(activity);
    }

    public void clearBackStack() {
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    private void startLocation() {
        AMapLocationUtils aMapLocationUtils = new AMapLocationUtils(this);
        aMapLocationUtils.startLocation(new AMapLocationUtils.IOnLocationListener() {
            @Override
            public void OnLocationSuccess(double longitude, double latitude) {
                // Coordinates are stored as strings by concatenation, e.g. 31.23 becomes "31.23";
                // getUser_2 reads them back under these same keys.
                UserSharedPreference.saveStringValue(YLWapplication.this, "latitude", "" + latitude);
                UserSharedPreference.saveStringValue(YLWapplication.this, "longitude", "" + longitude);
            }

            // Failure and completion are ignored, so the stored coordinates keep whatever values
            // were saved last.
            @Override
            public void OnLocationFail(int errorCode) {

            }

            @Override
            public void OnFinish() {

            }
        });
    }

    public static YLWapplication getInstance() {

        return ylWapplication;
    }

    public boolean isDebug() {
        return debug;
    }

    public int getScreenWidth() {
        return displayMetrics.widthPixels;
    }

    public DbManager.DaoConfig getDaoConfig() {
        return mDaoConfig;
    }

    public int getScreenHeight() {
        return displayMetrics.heightPixels;
    }

    public String getDeviceId_2() {
        return DEVICE_ID;
    }

    public void setDeviceId(String id) {
        this.DEVICE_ID = id;
    }

    /**
     * Reuses one UserModel and overwrites each listed field from shared preferences on every call,
     * so it reflects the latest saved values, but all callers share and see changes to that same
     * object.
     */
    public UserModel getUser_2() {
        if (user == null) {
            user = new UserModel();
        }
        int userId = UserSharedPreference.getIntValue(this, "userId");
        user.setUserId(userId);
        String token = UserSharedPreference.getStringValue(this, "token");
        user.setToken(token);
        String phone = UserSharedPreference.getStringValue(this, "phone");
        user.setPhone(phone);
        int sex = UserSharedPreference.getIntValue(this, "sex");
        user.setSex(sex);
        int status = UserSharedPreference.getIntValue(this, "showStatus");
        user.setShowStatus(status);
        String password = UserSharedPreference.getStringValue(this, "password");
        user.setPassword(password);
        String longitude = UserSharedPreference.getStringValue(this, "longitude");
        user.setLongitude(longitude);
        String latitude = UserSharedPreference.getStringValue(this, "latitude");
        user.setLatitude(latitude);
        String nickname = UserSharedPreference.getStringValue(this, "nickname");
        user.setNickname(nickname);
        String signature = UserSharedPreference.getStringValue(this, "signature");
        user.setSignature(signature);
        String userhead = UserSharedPreference.getStringValue(this, "userhead");
        user.setHeadShot(userhead);
        String userHomeCity = UserSharedPreference.getStringValue(this, "homeCity");
        user.setHomeCity(userHomeCity);
        String userIsShow = UserSharedPreference.getStringValue(this, "isShow");
        user.setIsShow(userIsShow);
        KLog.i("获取本地用户数据" + user.toString());
        return user;
    }

    /**
     * Null means logout: every preference is cleared and the cached model is dropped, so the next
     * getUser_2 builds a fresh object from the emptied preferences.
     */
    public void setUser(UserModel user) {
        if (user == null) {
            UserSharedPreference.clearSP(this);
            this.user = null;
            KLog.w("退出登陆");
        } else {
            // getUser_2 never returns null, so this compares against the stored userId; e.g.
            // stored 5 and incoming 7 empties the cart before 7 is saved.
            UserModel localUser = getUser_2();

            if (localUser != null && localUser.getUserId() != user.getUserId()) {
                CartDao.getInstance().clearAll();
            }

            UserSharedPreference.saveIntValue(this, "userId", user.getUserId());
            UserSharedPreference.saveStringValue(this, "phone", user.getPhone());
            UserSharedPreference.saveStringValue(this, "password", user.getPassword());
            UserSharedPreference.saveStringValue(this, "token", user.getToken());
            // The location keys take the user's values here, replacing any fix saved earlier by
            // startLocation.
            UserSharedPreference.saveStringValue(this, "latitude", user.getLatitude());
            UserSharedPreference.saveStringValue(this, "longitude", user.getLongitude());
            UserSharedPreference.saveIntValue(this, "showStatus", user.getShowStatus());
            UserSharedPreference.saveStringValue(this, "isShow", user.getIsShow());
            UserSharedPreference.saveIntValue(this, "sex", user.getSex());
            UserSharedPreference.saveStringValue(this, "nickname", user.getNickname());
            UserSharedPreference.saveStringValue(this, "signature", user.getSignature());
            UserSharedPreference.saveStringValue(this, "homeCity", user.getHomeCity());
            UserSharedPreference.saveStringValue(this, "userhead", user.getHeadShot());
            KLog.i("保存登陸用戶到本地" + user.toString());
        }
    }

}
