/*
 * Drives a grid of picked photos and their upload. The adapter's data list, one map per photo
 * holding its file path, is the shared state: onActivityResult appends to it, a long press removes
 * from it, and the upload reads it. Uploading is a two-step handshake. updatePhotos asks the
 * caller for a storage token, and the caller then passes that token to doGetQnTokenReturned, which
 * compresses each file, uploads them all and reports the keys once every callback has returned.
 * The host activity has to forward its onActivityResult here for picked photos to appear.
 */
package net.gardelio.yulewa.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.adapter.PhotoWallAdapter;
import net.gardelio.yulewa.adapter.ViewHolder;

import org.json.JSONObject;
import org.xutils.image.ImageOptions;

/**
 * 照片墙: 添加(拍照/相册)、预览、长按删除, 压缩后上传七牛, 返回图片key
 */
public class PhotoWallUtils {

    private final Activity activity;
    private final GridView gridView;
    private final PhotoWallAdapter<HashMap<String, String>> adapter;
    private final ImageUploadUtil uploadUtil = new ImageUploadUtil();
    private ProgressDialog progressDialog;
    /**
     * Count of upload callbacks received and whether any of them failed. Both are reset at the
     * start of each batch in doGetQnTokenReturned.
     */
    private int finished;
    private boolean failed;

    public PhotoWallUtils(Context ct, GridView gridView, List<HashMap<String, String>> paths, final int itemHeight, final int itemWidth,
                          int itemLayoutId, int addDrawableId, int maxCount) {
        // The context is cast to Activity, so passing any other Context throws ClassCastException.
        this.activity = (Activity) ct;
        this.gridView = gridView;
        adapter = new PhotoWallAdapter<HashMap<String, String>>(ct, paths, itemLayoutId, maxCount, addDrawableId) {
            @Override
            public void SetFirstItemViewData(ViewHolder holder, int firstItemDrawableId) {
                cell(holder).setImageResource(firstItemDrawableId);
            }

            @Override
            public void SetChildViewData(ViewHolder holder, HashMap<String, String> itemData, ImageOptions options) {
                // The image loads from the local file path through Picasso, not from a URL.
                Picasso.with(ct).load(new File(itemData.get(ImageUtils.TAG_path))).into(cell(holder));
            }

            // Every cell, the add cell included, gets the fixed itemWidth×itemHeight size before
            // its image view is returned.
            private ImageView cell(ViewHolder holder) {
                holder.getView().setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
                return holder.getChildView(R.id.view_single_img_square);
            }
        };
        gridView.setAdapter(adapter);
    }

    /**
     * 点击添加格选择照片; preview 为 true 时点击照片全屏浏览
     */
    public void enableOnItemClick(final boolean preview) {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item from getItem is treated as the add cell and opens the camera/gallery
                // chooser.
                HashMap<String, String> item = adapter.getItem(position);
                if (item == null) {
                    choosePhoto();
                } else if (preview) {
                    // indexOf turns the grid position into a data index. It compares maps by
                    // content, so two entries with the same path both open at the first one.
                    ImageUtils.imageBrower(activity, adapter.data.indexOf(item), adapter.data);
                }
            }
        });
    }

    /**
     * 长按删除照片
     */
    public void enableOnItemLongClick() {
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> item = adapter.getItem(position);
                // Returning false for the add cell leaves the long press unhandled.
                if (item == null) {
                    return false;
                }
                // This edits the same list that getAllItemData returns and that the next upload
                // reads.
                adapter.data.remove(item);
                adapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    private void choosePhoto() {
        new AlertDialog.Builder(activity).setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Results come back through the activity's onActivityResult with these request
                    // codes.
                    PhotoUtils.doTakePhoto(activity, PhotoUtils.CAMERA_WITH_DATA);
                } else {
                    PhotoUtils.doPickPhotoFromGallery(activity, PhotoUtils.PHOTO_PICKED_WITH_DATA);
                }
            }
        }).show();
    }

    /**
     * Returns the adapter's own list object, so edits made by the caller act on the grid's data.
     */
    public List<HashMap<String, String>> getAllItemData() {
        return adapter.data;
    }

    /**
     * 开始上传: 先由调用者请求七牛token, 返回后调用 doGetQnTokenReturned
     */
    public void updatePhotos(GetQnTokenInterface getQnToken) {
        getQnToken.postGetQnTokenRequest();
    }

    /**
     * 压缩并上传全部照片, 全部成功后回调图片key
     */
    public void doGetQnTokenReturned(String qnToken, final UpdateCompleteInterface complete) {
        // Paths are collected into a separate list. This keeps the callbacks' size check and the
        // reported paths fixed even if the grid changes during the upload.
        final List<String> filePaths = new ArrayList<>();
        for (HashMap<String, String> item : adapter.data) {
            filePaths.add(item.get(ImageUtils.TAG_path));
        }
        // Reset before any upload starts, because the callbacks compare finished with the batch
        // size.
        finished = 0;
        failed = false;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在上传图片");
        progressDialog.setMax(filePaths.size());
        // Not cancelable, so the user cannot dismiss the dialog while uploads are pending.
        progressDialog.setCancelable(false);
        progressDialog.show();
        for (String path : filePaths) {
            // Each file is downscaled to fit 480×800 and JPEG-encoded on the calling thread before
            // its upload is handed off.
            uploadUtil.upLoadImage(ImageUtils.getimage(path, 480f, 800f), qnToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    // One failed upload marks the whole batch as failed. The |= keeps an earlier
                    // failure from being overwritten by later successes.
                    failed |= !info.isOK();
                    // Only the last callback to arrive goes on. For example, with 3 photos the
                    // first two return after raising finished to 1 and 2, and the third reaches 3
                    // and ends the batch.
                    if (++finished < filePaths.size()) {
                        return;
                    }
                    progressDialog.dismiss();
                    if (failed) {
                        // On failure the keys collected so far are discarded, so a retry starts
                        // from an empty list.
                        uploadUtil.clearUploadKeys();
                        ViewUtils.showToast("图片上传失败，请重试");
                    } else {
                        // Success hands back the local paths together with the collected keys.
                        // This method does not clear the key list.
                        complete.UpdateCompleteHandler(filePaths, uploadUtil.getUploadKeys().toArray(new String[0]));
                    }
                }
            }, progressDialog);
        }
    }

    /**
     * 服务器没有收下图片key: 清空已上传的key, 以便重新上传
     */
    public void doUpdateImgkeysFailReturned() {
        uploadUtil.clearUploadKeys();
    }

    /**
     * 接收拍照、相册的结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores cancelled results and request codes this class did not send.
        if (resultCode != Activity.RESULT_OK
                || (requestCode != PhotoUtils.CAMERA_WITH_DATA && requestCode != PhotoUtils.PHOTO_PICKED_WITH_DATA)) {
            return;
        }
        // 拍照的结果在保存的文件里
        String path = PhotoUtils.getPhotoPathBy(activity, requestCode == PhotoUtils.CAMERA_WITH_DATA ? null : data);
        // A path that cannot be resolved adds nothing to the grid.
        if (path == null) {
            return;
        }
        HashMap<String, String> item = new HashMap<>();
        item.put(ImageUtils.TAG_path, path);
        adapter.data.add(item);
        adapter.notifyDataSetChanged();
    }

    /**
     * Implemented by the caller to fetch the token. Its response is expected to lead to a call to
     * doGetQnTokenReturned.
     */
    public interface GetQnTokenInterface {
        void postGetQnTokenRequest();
    }

    /**
     * Receives the uploaded files' paths and their keys, only after a batch in which every upload
     * succeeded.
     */
    public interface UpdateCompleteInterface {
        void UpdateCompleteHandler(List<String> imgFilePaths, String[] imageKeys);
    }
}
