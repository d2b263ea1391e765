package org.xutils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.xutils.common.Callback;
import org.xutils.http.HttpManager;
import org.xutils.image.ImageManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Stand-in for xUtils3's entry point x. task(..) is this stand-in's own: work on a background
 * thread, then the callbacks on the main thread in xUtils' order.
 */
public final class x {

    private static Application app;
    private static ImageManager image;
    private static final HttpManager http = new HttpManager();
    private static final ViewInjector view = new ViewInjector();
    private static final Map<String, DbManager> dbs = new HashMap<>();

    public static class Ext {
        public static synchronized void init(Application application) {
            app = application;
            if (image == null) image = new ImageManager(application);
        }

        /**
         * The flag is ignored in this stub, unlike xUtils3, where setDebug switches the library's
         * debug mode and logging.
         */
        public static void setDebug(boolean debug) {
        }
    }

    public static Application app() {
        return app;
    }

    public static ImageManager image() {
        return image;
    }

    public static HttpManager http() {
        return http;
    }

    public static ViewInjector view() {
        return view;
    }

    public static synchronized DbManager getDb(DbManager.DaoConfig config) {
        File file = new File(config.dbDir, config.dbName);
        DbManager db = dbs.get(file.getPath());
        if (db == null || !db.db.isOpen()) dbs.put(file.getPath(), db = new DbManager(file, config.dbVersion));
        return db;
    }

    /** onWaiting/onStarted (ProgressCallback), then onSuccess or onError(ex, false), then onFinished. */
    public static <T> void task(final Callable<T> work, final Callback.CommonCallback<T> cb) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (cb instanceof Callback.ProgressCallback) main.post(() -> {
            ((Callback.ProgressCallback<?>) cb).onWaiting();
            ((Callback.ProgressCallback<?>) cb).onStarted();
        });
        Thread thread = new Thread(() -> {
            T result = null;
            Throwable error = null;
            try {
                result = work.call();
            } catch (Throwable e) {
                error = e;
            }
            final T r = result;
            final Throwable err = error;
            main.post(() -> {
                try {
                    if (err == null) cb.onSuccess(r);
                    else cb.onError(err, false);
                } catch (Throwable e) {
                    // as xUtils: a failing callback is reported to onError with isOnCallback true
                    Log.e("xUtils", "callback failed", e);
                    cb.onError(e, true);
                } finally {
                    cb.onFinished();
                }
            });
        });
        thread.setDaemon(true);
        thread.start();
    }
}
