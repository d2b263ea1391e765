/*
 * Helpers for pictures stored as string maps. getimage scales a file down and JPEG-encodes it for
 * upload. imageBrower shows a list of such maps as a full-screen, swipeable pager inside a dialog,
 * reading each map's path key.
 */
package net.gardelio.yulewa.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.gardelio.yulewa.adapter.ImageViewPagerAdapter;
import net.gardelio.yulewa.model.ImagesModel;

public class ImageUtils {

    /**
     * 图片Map的键: 路径, 来源 ("0" 网络)
     */
    public static final String TAG_path = "path";
    public static final String TAG_fromTag = "fromTag";

    /**
     * 按比例缩小到 ww×hh 以内, 压缩成JPEG, 用于上传
     */
    public static byte[] getimage(String path, float ww, float hh) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The larger of the two ratios sets the sample size. For example, 1920×1080 into 480×800
        // gives max(4, 1.35) → 4, which decodes at 480×270; the decoder may round the value down
        // to a power of two.
        int be = (int) Math.max(options.outWidth / ww, options.outHeight / hh);
        // An image already inside the box gives 0, so the value is raised to 1, which means no
        // scaling.
        options.inSampleSize = Math.max(be, 1);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    /**
     * 全屏浏览图片, 从 position 开始
     */
    public static void imageBrower(Context context, int position, List<HashMap<String, String>> images) {
        List<ImagesModel> list = new ArrayList<>();
        for (HashMap<String, String> image : images) {
            ImagesModel model = new ImagesModel();
            // Only the path key is read; fromTag plays no part in browsing.
            model.setImgUrl(image.get(TAG_path));
            list.add(model);
        }
        ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(context);
        adapter.update(list);
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(pager);
        dialog.show();
    }
}
