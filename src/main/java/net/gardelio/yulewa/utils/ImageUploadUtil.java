/*
 * Uploads image bytes to Qiniu cloud storage under generated .jpg keys and records each key, which
 * getUploadKeys returns. Each upLoadImage call builds its own UploadManager through
 * getUploadManager and starts an asynchronous put that reports back through the caller's
 * UpCompletionHandler. The volatile flag set by cancelUpload is polled by the SDK through an
 * UpCancellationSignal, so it affects every upload this object starts, and no method resets it.
 */
package net.gardelio.yulewa.utils;

import android.app.ProgressDialog;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.socks.library.KLog;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ImageUploadUtil {

    private List<String> upKeys = new ArrayList<>();
    private volatile boolean isCancelled = false;

    private UploadManager getUploadManager() {
        // When the property is set, only its host and port become the single upload host through
        // FixedZone; a malformed value makes URI.create throw IllegalArgumentException.
        String upHost = System.getProperty("yulewa.upload");   // e.g. http://127.0.0.1:8080; unset: the SDK's own hosts
        Configuration config = new Configuration.Builder()
                .connectTimeout(10)           // 连接超时，单位秒
                .responseTimeout(60)          // 服务器响应超时，单位秒
                .zone(upHost == null ? null : new FixedZone(new String[]{URI.create(upHost).getAuthority()}))
                .build();
        // A new manager is built for every upload, so a changed property takes effect on the next
        // call.
        return new UploadManager(config);
    }

    /**
     * 上传原始数据，上传文件内容
     *
     * @param data            需要上传的数据
     * @param token           获取的用户token
     * @param handler         上传结果返回的后回调处理
     * @param progressDialog  上传完成时增加进度的对话框，可为null
     */
    public void upLoadImage(byte[] data, String token, UpCompletionHandler handler, final ProgressDialog progressDialog) {
        UploadManager uploadManager = getUploadManager();

        Random random = new Random();
        // The three parts range over 1 to 999, 9999 to 109997 and 9999 to 10009997, and they are
        // appended to the millisecond time with no separator, so key length varies; time 1000 with
        // parts 5, 10000 and 20000 gives 100051000020000.jpg.
        String randNumMustWrong = String.valueOf(random.nextInt(999) + 1);//随机数字，避免重复
        String randNum = String.valueOf(random.nextInt(99999) + 9999);//随机数字，避免重复
        String randNumOut = String.valueOf(random.nextInt(9999999) + 9999);//随机数字，避免重复
        String key = String.valueOf(System.currentTimeMillis())
                + randNumMustWrong + randNum + randNumOut + ".jpg";//文件名

        // The key is recorded before the upload starts, so it stays in the list even if the upload
        // fails or is cancelled.
        upKeys.add(key);
        // UploadOptions gets no extra params, no mime type and CRC checking off, plus the progress
        // and cancellation hooks below.
        uploadManager.put(data, key, token, handler, new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        if (progressDialog != null) {
                            // Only the callback with percent exactly 1 advances the dialog, so
                            // each finished upload moves it one step; three finished images raise
                            // it by 3.
                            if (percent == 1){
                                progressDialog.incrementProgressBy(1);
                            }
                            KLog.e("down progress" + key + ": " + percent);
                        }
                    }
                }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // Once cancelUpload sets the flag, this upload and every later upload on the same
                // object report cancelled.
                return ImageUploadUtil.this.isCancelled;
            }
        }));
    }

    public List<String> getUploadKeys() {
        // Returns the live list rather than a copy, so later uploads and clearUploadKeys change
        // what a caller holds.
        return upKeys;
    }

    /**
     * 清除上传API的所有key值
     */
    public void clearUploadKeys() {
        upKeys.clear();
    }

    /**
     * 取消当前上传，但是已上传成功的图片KEY集合不会被删除
     */
    public void cancelUpload() {
        isCancelled = true;
    }
}
