/*
 * Static device helpers that read state through the YLWapplication singleton: connectivity, the
 * ANDROID_ID value and a fixed database file name, plus opening the dialer. The first two need
 * YLWapplication.getInstance() to return the running application before they are called.
 */
package net.gardelio.yulewa.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import net.gardelio.yulewa.YLWapplication;

public class DeviceUtils {

    public static boolean isHasNetWork() {
        ConnectivityManager cm = (ConnectivityManager) YLWapplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check returns
        // false instead of throwing.
        return info != null && info.isConnected();
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(YLWapplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDataBaseName() {
        return "ylw.db";
    }

    /**
     * 打开拨号界面
     */
    public static void callPhone(Context context, String phone) {
        // ACTION_DIAL only fills the number into the dialer without placing the call, so no call
        // permission is needed.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }
}
