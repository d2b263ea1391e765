/*
 * Shows a user's photo grid and, for the owner, a second grid of pending photos to upload plus a
 * per-photo menu to make a photo the avatar or delete it. The pending grid is run by
 * PhotoWallUtils, which also receives activity results so that picked images reach it. Uploading
 * is a chain of callbacks: fetch an upload token, hand it to PhotoWallUtils to send the images,
 * then post the resulting keys to the server and reload the grid. Photos load page by page into
 * the adapter on creation and after each successful upload.
 */
package net.gardelio.yulewa.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.adapter.GeneralListAdapter;
import net.gardelio.yulewa.adapter.ViewHolder;
import net.gardelio.yulewa.base.BaseTitleActivity;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.http.CommonRespInfo;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.model.PageModel;
import net.gardelio.yulewa.model.SinglePhotoModel;
import net.gardelio.yulewa.utils.PhotoWallUtils;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 女神相册：extras "showerId"(String), "isMe"(boolean)。自己的相册可上传、删除、设为头像
 */
@ContentView(R.layout.activity_shower_photowall)
public class ShowerPhotowallActivity extends BaseTitleActivity {

    /**
     * Cap on pending photos per upload, passed to PhotoWallUtils.
     */
    private static final int PHOTO_MAX_NUM = 9;

    @ViewInject(R.id.photowall_grid)
    private GridView gridPhotos;
    @ViewInject(R.id.photowall_nodata)
    private TextView tvNoData;
    @ViewInject(R.id.photowall_upload_imgs)
    private GridView gridUpload;

    private String showerId;
    private boolean isMe;
    private GeneralListAdapter<SinglePhotoModel> adapter;
    /**
     * Created only for the owner and null for everyone else, which onActivityResult checks.
     */
    private PhotoWallUtils photoWallUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showerId = getIntent().getStringExtra("showerId");
        isMe = getIntent().getBooleanExtra("isMe", false);
        mTitleBar.setTitle(isMe ? "我的相册" : "女神相册");
        mTitleBar.setLeftTxt("返回");
        mTitleBar.setLeftTxtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each cell only binds the photo's URL into its image view.
        adapter = new GeneralListAdapter<SinglePhotoModel>(ct, R.layout.item_shower_photowall) {
            @Override
            public void SetChildViewData(ViewHolder holder, SinglePhotoModel itemData, int position, ImageOptions imageOptions) {
                x.image().bind(holder.getChildView(R.id.photowall_img), itemData.getImgUrl(), imageOptions);
            }
        };
        gridPhotos.setAdapter(adapter);
        gridPhotos.setEmptyView(tvNoData);
        // The upload grid, the upload button and the photo menu exist only for the owner; other
        // viewers get a read-only grid.
        if (isMe) {
            gridUpload.setVisibility(View.VISIBLE);
            newPhotoWallUtils();
            mTitleBar.setRightTxt("上传");
            mTitleBar.setRightTxtListner(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refuses to start an upload while no pending photo has been added.
                    if (photoWallUtils.getAllItemData().size() == 0)
                        showToast("请先添加照片");
                    else
                        upload();
                }
            });
            gridPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    showPhotoMenu(adapter.getItem(position));
                }
            });
        }
        loadPhotos(1);
    }

    /**
     * 待上传照片格，每行4张
     */
    private void newPhotoWallUtils() {
        // Cells are square and a quarter of the screen width; example: a 1080-pixel-wide screen
        // gives 270 by 270 cells.
        int itemWidth = getResources().getDisplayMetrics().widthPixels / 4;
        // Each new instance starts from an empty list, so calling this again after an upload
        // discards the photos that were pending.
        photoWallUtils = new PhotoWallUtils(ct, gridUpload, new ArrayList<HashMap<String, String>>(), itemWidth, itemWidth,
                R.layout.view_single_img_square, R.mipmap.img_photo_plus, PHOTO_MAX_NUM);
        photoWallUtils.enableOnItemClick(true);
        photoWallUtils.enableOnItemLongClick();
    }

    /**
     * 七牛token -> 上传图片 -> 提交图片key
     */
    private void upload() {
        // PhotoWallUtils asks for the token through this callback; progress is shown on the token
        // request only.
        photoWallUtils.updatePhotos(new PhotoWallUtils.GetQnTokenInterface() {
            @Override
            public void postGetQnTokenRequest() {
                API.QiNiuToken qnTokenApi = new API.QiNiuToken();
                qnTokenApi.showProgress();
                qnTokenApi.post(ct, new Handle() {
                    @Override
                    public void handleResult(int tag, String resultData) {
                        // The response's token field is handed back, and PhotoWallUtils later
                        // reports the uploaded file paths with their keys.
                        photoWallUtils.doGetQnTokenReturned(JSON.parseObject(resultData).getString("token"),
                                new PhotoWallUtils.UpdateCompleteInterface() {
                                    @Override
                                    public void UpdateCompleteHandler(List<String> imgFilePaths, String[] imageKeys) {
                                        API.UploadPhotosKeys req = new API.UploadPhotosKeys();
                                        // Keys go to the server as one comma-separated string;
                                        // example: keys a, b and c become "a,b,c".
                                        req.imgs = TextUtils.join(",", imageKeys);
                                        req.post(ct, new Handle() {
                                            @Override
                                            public void handleResult(int tag, String resultData) {
                                                showToast("上传成功");
                                                // Replacing PhotoWallUtils empties the pending grid,
                                                // and reloading from page 1 shows the newly added
                                                // photos.
                                                newPhotoWallUtils();
                                                loadPhotos(1);
                                            }

                                            @Override
                                            public void handleFailure(int errorNo, CommonRespInfo respInfo) {
                                                // Keeps the shared toast, then tells PhotoWallUtils
                                                // that submitting the keys failed.
                                                super.handleFailure(errorNo, respInfo);
                                                photoWallUtils.doUpdateImgkeysFailReturned();
                                            }
                                        });
                                    }
                                });
                    }
                });
            }
        });
    }

    /**
     * Loads pages of 30 from one of two endpoints: the owner's own list, which sends no user id,
     * or another user's wall by showerId. Each successful page triggers the next until totalPage
     * is reached, and page 1 clears the list inside its response so a reload replaces rather than
     * appends.
     */
    private void loadPhotos(final int page) {
        API.Post req;
        if (isMe) {
            API.ShowGetUserPic pic = new API.ShowGetUserPic();
            pic.page = page;
            pic.perPage = 30;
            req = pic;
        } else {
            API.ShowUserPhotoWall wall = new API.ShowUserPhotoWall();
            wall.userId = showerId;
            wall.page = page;
            wall.perPage = 30;
            req = wall;
        }
        req.post(ct, new Handle() {
            @Override
            public void handleResult(int tag, String resultData) {
                PageModel<SinglePhotoModel> pageModel = JSON.parseObject(resultData, new TypeReference<PageModel<SinglePhotoModel>>() {
                });
                if (page == 1)
                    adapter.data.clear();
                adapter.data.addAll(pageModel.getList());
                adapter.notifyDataSetChanged();
                if (page < pageModel.getTotalPage())
                    loadPhotos(page + 1);
            }
        });
    }

    private void showPhotoMenu(final SinglePhotoModel photo) {
        // Menu index 0 sets the avatar and index 1 deletes; both requests send the photo's key
        // rather than its URL.
        new AlertDialog.Builder(ct).setItems(new String[]{"设为头像", "删除"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    API.SetShowerHeard req = new API.SetShowerHeard();
                    req.imgs = photo.getImgKey();
                    req.post(ct, new Handle() {
                        @Override
                        public void handleResult(int tag, String resultData) {
                            showToast("设置成功");
                        }
                    });
                } else {
                    API.DeletePhoto req = new API.DeletePhoto();
                    req.imgs = photo.getImgKey();
                    req.post(ct, new Handle() {
                        @Override
                        public void handleResult(int tag, String resultData) {
                            // The photo is removed locally only after the server confirms the
                            // delete.
                            adapter.data.remove(photo);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so that images picked for the pending grid reach PhotoWallUtils;
        // skipped for non-owners, where it was never created.
        if (photoWallUtils != null)
            photoWallUtils.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 失败时提示服务器信息
     */
    private abstract class Handle extends IHttpSuccess.SimpleHandle {
        /**
         * Shared by every request here, so a failure shows a toast and changes nothing else,
         * except the key submission, which also informs PhotoWallUtils.
         */
        @Override
        public void handleFailure(int errorNo, CommonRespInfo respInfo) {
            showToast(respInfo.getRespMsg());
        }
    }
}
