/*
 * Gets one location fix through Android's LocationManager. startLocation first scans the enabled
 * providers and reports the first last known location it finds. Failing that, it asks the best
 * enabled provider for one update, delivered on the main looper. Each outcome goes through
 * onLocation or onFail, which call OnFinish after the success or failure callback. A missing
 * permission surfaces as a SecurityException and is reported as an error code.
 */
package net.gardelio.yulewa.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * 单次定位: 最近一次已知位置, 没有就请求一次更新
 */
public class AMapLocationUtils {

    /**
     * OnLocationFail 的错误码: 没有可用的定位方式, 没有定位权限
     */
    private static final int ERROR_NO_PROVIDER = 1;
    private static final int ERROR_NO_PERMISSION = 2;

    private final LocationManager locationManager;

    public AMapLocationUtils(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void startLocation(final IOnLocationListener listener) {
        try {
            // Providers are tried in the order getProviders returns; the first non-null cached fix
            // wins, however old it is, and no fresh update is requested.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    onLocation(listener, location);
                    return;
                }
            }
            // An empty Criteria sets no constraints; enabledOnly true makes this null when no
            // provider is enabled, which leads to ERROR_NO_PROVIDER.
            String provider = locationManager.getBestProvider(new Criteria(), true);
            if (provider == null) {
                onFail(listener, ERROR_NO_PROVIDER);
                return;
            }
            // requestSingleUpdate returns at once and the listener fires later on the main thread,
            // so callbacks are asynchronous in this branch but synchronous in the others.
            locationManager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    onLocation(listener, location);
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            // getLastKnownLocation and requestSingleUpdate throw this when location permission is
            // missing; the error is reported rather than rethrown.
            onFail(listener, ERROR_NO_PERMISSION);
        }
    }

    private static void onLocation(IOnLocationListener listener, Location location) {
        // Longitude is passed before latitude, matching the interface's parameter order.
        listener.OnLocationSuccess(location.getLongitude(), location.getLatitude());
        listener.OnFinish();
    }

    private static void onFail(IOnLocationListener listener, int errorCode) {
        listener.OnLocationFail(errorCode);
        listener.OnFinish();
    }

    public interface IOnLocationListener {
        void OnLocationSuccess(double longitude, double latitude);

        void OnLocationFail(int errorCode);

        void OnFinish();
    }
}
