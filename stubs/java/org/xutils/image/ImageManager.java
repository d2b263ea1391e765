package org.xutils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.x;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

/**
 * Stand-in for xUtils3's image manager, handing on to Picasso 2.5.2 (made the Picasso singleton,
 * so the app's direct Picasso calls share its caches). URLs are downloaded into
 * cacheDir/xutils_img, for Picasso and for loadFile; a path starting with "/" is a local file.
 */
public class ImageManager {

    private static final ImageOptions DEFAULT = new ImageOptions();
    private final LruCache memory;
    private final Picasso picasso;

    public ImageManager(Context context) {
        memory = new LruCache(context);
        picasso = new Picasso.Builder(context).memoryCache(memory).downloader(new Downloader() {
            @Override
            public Response load(Uri uri, int networkPolicy) throws IOException {
                return new Response(new FileInputStream(download(uri.toString())), true);
            }

            @Override
            public void shutdown() {
            }
        }).build();
        Picasso.setSingletonInstance(picasso);
    }

    public void bind(ImageView view, String url) {
        bind(view, url, null);
    }

    public void bind(ImageView view, String url, ImageOptions o) {
        if (o == null) o = DEFAULT;
        RequestCreator request = TextUtils.isEmpty(url) ? picasso.load((String) null)
                : url.startsWith("/") ? picasso.load(new File(url)) : picasso.load(url);
        if (o.loadingId != 0) request.placeholder(o.loadingId);
        if (o.failureId != 0) request.error(o.failureId);
        if (o.width > 0 && o.height > 0) {
            request.resize(o.width, o.height);
            if (o.crop) request.centerCrop();
        }
        if (o.circular || o.radius > 0) request.transform(new Round(o.circular, o.radius));
        if (!o.useMemCache) request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        if (!o.fadeIn) request.noFade();
        if (o.scaleType != null) view.setScaleType(o.scaleType);
        request.into(view);
    }

    /** The image as a file (a local path as it is, a URL through the download cache), on the main thread. */
    public void loadFile(final String url, ImageOptions options, Callback.CommonCallback<File> callback) {
        x.task(() -> {
            if (!url.startsWith("/")) return download(url);
            if (!new File(url).isFile()) throw new FileNotFoundException(url);
            return new File(url);
        }, callback);
    }

    public void clearCacheFiles() {
        File[] files = dir().listFiles();
        if (files != null) for (File f : files) f.delete();
    }

    public void clearMemCache() {
        memory.clear();
    }

    private static File dir() {
        return new File(x.app().getCacheDir(), "xutils_img");
    }

    private static File download(String url) throws IOException {
        File file = new File(dir(), UUID.nameUUIDFromBytes(url.getBytes("UTF-8")).toString());
        if (file.isFile()) return file;
        file.getParentFile().mkdirs();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        if (conn.getResponseCode() >= 300) throw new HttpException(conn.getResponseCode(), url);
        File part = File.createTempFile("part", null, file.getParentFile());
        try (InputStream in = conn.getInputStream()) {
            Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        if (!part.renameTo(file)) throw new IOException("cannot store " + url);
        return file;
    }

    /** Rounded corners, or a centred circle. */
    private static class Round implements Transformation {
        private final boolean circle;
        private final int radius;

        Round(boolean circle, int radius) {
            this.circle = circle;
            this.radius = radius;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            int w = source.getWidth(), h = source.getHeight();
            if (circle) w = h = Math.min(w, h);
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            matrix.setTranslate((w - source.getWidth()) / 2f, (h - source.getHeight()) / 2f);
            shader.setLocalMatrix(matrix);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(shader);
            Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            float r = circle ? w / 2f : radius;
            new Canvas(out).drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
            source.recycle();
            return out;
        }

        @Override
        public String key() {
            return circle ? "circle" : "radius" + radius;
        }
    }
}
