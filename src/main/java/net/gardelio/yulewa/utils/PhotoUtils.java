/*
 * Launches the camera or the gallery picker for a result, then turns the returned intent into a
 * file path for the captured or picked image. Taking a photo first creates an empty
 * timestamp-named .png under PHOTO_DIR and stores its Uri in the static imageUri, which the camera
 * intent is told to write to. When the result comes back, getPhotoPathBy reads that same imageUri
 * if the result intent is null, or otherwise queries the media store's DATA column for the gallery
 * Uri. Because imageUri is static, a capture must be launched before its result is read, and each
 * new capture replaces the earlier target.
 */
package net.gardelio.yulewa.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * 拍照以及从相册选择照片 工具类
 *
 */
public class PhotoUtils {
    /**
     * Request codes handed to startActivityForResult so onActivityResult can tell the results
     * apart; the one-argument doTakePhoto and doPickPhotoFromGallery use 168 and 169.
     */
    public static final int CAMERA_WITH_DATA = 168;
    public static final int PHOTO_CROP = 170;
    public static final int PHOTO_PICKED_WITH_DATA = 169;

    public File file;
    //图片文件存放的目录
    public static final File PHOTO_DIR = new File(
            Environment.getExternalStorageDirectory() + "/jh/images/");
    //图片文件存放的目录缩略图
    public static final File PHOTO_CAI_DIR = new File(
            Environment.getExternalStorageDirectory() + "/jh/images/thumb");

    //存放照片原图的位置
    public static File getmCurrentPhotoFile() {
        if (!PHOTO_DIR.exists()) {
            PHOTO_DIR.mkdirs();
        }
        // The name has one-second resolution, so two calls within the same second give the same
        // file, and the exists check below then keeps the file already there instead of creating a
        // new one.
        File mCurrentPhotoFile = new File(PHOTO_DIR, getCharacterAndNumber()
                + ".png");
        if (!mCurrentPhotoFile.exists()) {
            try {
                // An IOException is only printed, so the File is returned even if it could not be
                // created on disk.
                mCurrentPhotoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mCurrentPhotoFile;
    }


    /**
     * 拍摄照片
     * @param requestCode 为了确定是那个类发出的请求
     */
    public static void doTakePhoto(Activity context, int requestCode) {
        try {
            // getTakePhotoIntent also replaces imageUri, so a later getPhotoPathBy reads this
            // capture's target.
            Intent intent = getTakePhotoIntent();
            context.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // ActivityNotFoundException means no app handles ACTION_IMAGE_CAPTURE; the toast goes
            // through the application context.
            ViewUtils.showToast("没有找到相机");
        }
    }

    /**
     * 得到打开拍照的intent
     */
    private static Intent getTakePhotoIntent() {
        if (!PHOTO_DIR.exists()) {
            PHOTO_DIR.mkdirs();
        }
        // Stores the new target in the shared static field, which getImageSavedUri and
        // getPhotoPathBy read back when the camera returns.
        imageUri = Uri.fromFile(getmCurrentPhotoFile());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to this file, which is why
        // getPhotoPathBy falls back to imageUri when the result data is null.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        return intent;
    }

    //在fragment中拍照获得图片
    public static void doTakePhoto(Fragment fragment, int requestCode) {
        try {
            Intent intent = getTakePhotoIntent();
            // Starting from the fragment delivers the result to the fragment's onActivityResult.
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(fragment.getActivity(), "没有找到照相机",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 从相册得到图片，只能够在activity中使用
     *
     * @param context
     * @param requestCode 为了确定是那个类发出的请求
     */
    public static void doPickPhotoFromGallery(Activity context, int requestCode) {
        try {
            // Launch picker to choose photo
            final Intent intent = getPickPhotoIntent();
            context.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ViewUtils.showToast("没有找到相册");
        }
    }


    //fragment 中的方法，只能够在fragment中使用
    public static void doPickPhotoFromGallery(Fragment fragment, int requestCode) {
        try {
            // Launch picker to choose photo
            final Intent intent = getPickPhotoIntent();
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ViewUtils.showToast("没有找到相册");
        }
    }


    private static Intent getPickPhotoIntent() {
        final Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        return intent;
    }

    public static Uri imageUri;
    public static Uri imageCaiUri;

    /**
     * 获取图片存储文件名
     */
    public static Uri getImageSavedUri() {
        // Returns the Uri from the last capture if there is one; otherwise builds a fresh
        // timestamp name in PHOTO_DIR and caches it, without creating the file or its folder.
        if (imageUri != null) {
            return imageUri;
        } else {
            File mCurrentPhotoFile = new File(PHOTO_DIR,
                    getCharacterAndNumber() + ".png");
            imageUri = Uri.fromFile(mCurrentPhotoFile);
            return imageUri;
        }
    }


    // 使用系统当前日期作为照片的名称
    public static String getCharacterAndNumber() {
        String rs = "";
        // The pattern yields 14 digits: four for the year, then two each for month, day, hour,
        // minute and second, in the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        rs = formatter.format(curDate);
        return rs;
    }

    /**
     * Returns an absolute file path, or null when a gallery result carries no Uri or the media
     * store query gives nothing; a null data intent is treated as a camera result.
     */
    public static String getPhotoPathBy(Context context, Intent data) {
        String uri = null;
        //拍照时data为空，只能够通过保存的uri->getEncodedPath得到照片的路径
        if (data == null) {
            Uri uri_covert = getImageSavedUri();
            uri = uri_covert.getEncodedPath();
        } else {
            Uri uri_covert = data.getData();
            if (uri_covert == null) {
                ViewUtils.showToast("选择图片文件出错,photoUri为空");
                return null;
            } else {
                String TAG = "Photo";
                Log.i(TAG, "data=" + data);
                Log.i(TAG, "photoUri=" + uri_covert);
                String[] projection = {MediaStore.Images.Media.DATA};
                Log.i(TAG, "pojo=" + Arrays.toString(projection));
                // Only the DATA column is requested; it holds the file system path of the media
                // row the picked Uri points to.
                Cursor mCursor = context.getContentResolver().query(uri_covert, projection,
                        null, null, null);
                if (mCursor != null) {
                    int column_index = mCursor
                            .getColumnIndexOrThrow(projection[0]);
                    // Reads the first row, since a picked image Uri refers to a single row.
                    mCursor.moveToFirst();
                    uri = mCursor.getString(column_index);
                    mCursor.close();
                }
                Log.i(TAG, "imagePath = " + uri);
                // Only .png and .jpg in all-lower or all-upper case pass; any other extension, or
                // a null path, shows the format toast, yet the path is still returned, so callers
                // must check it themselves.
                if (uri != null
                        && (uri.endsWith(".png") || uri.endsWith(".PNG") || uri
                        .endsWith(".jpg") || uri.endsWith(".JPG"))) {
                    return uri;
                } else {
                    ViewUtils.showToast("图片格式出错");
                    Log.i("pickPhoto", "执行到了getPhotoPathBy");
                    return uri;
                }
            }
        }
        return uri;
    }

    /**
     * 拍摄照片，请求码是CAMERA_WITH_DATA
     */
    public static void doTakePhoto(Activity context) {
        doTakePhoto(context, CAMERA_WITH_DATA);
    }

    /**
     * 从相册中找照片,请求码是PHOTO_PICKED_WITH_DATA
     */
    public static void doPickPhotoFromGallery(Context context) {
        // The context must be an Activity because it is cast for startActivityForResult; the
        // intent matches getPickPhotoIntent and uses request code 169.
        try {
            // Launch picker to choose photo
            final Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            ((Activity) context).startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有找到相册",
                    Toast.LENGTH_SHORT).show();
        }
    }

}
