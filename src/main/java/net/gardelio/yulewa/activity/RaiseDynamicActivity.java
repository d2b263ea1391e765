/*
 * Screen for publishing a post made of text plus up to three photos. PhotoWallUtils manages the
 * photo grid and its upload. When Send is tapped, the text must be non-empty. If photos are
 * present, PhotoWallUtils asks back for an upload token, which is fetched with a QiNiuToken
 * request. Once the upload completes, the image keys are joined with commas and posted with the
 * text; without photos, only the text is posted. Activity results are forwarded to PhotoWallUtils
 * so that picked images reach the grid.
 */
package net.gardelio.yulewa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.adapter.PhotoWallAdapter;
import net.gardelio.yulewa.adapter.ViewHolder;
import net.gardelio.yulewa.base.BaseTitleActivity;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.http.CommonRespInfo;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.utils.PhotoWallUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 发布动态界面
 */
@ContentView(R.layout.activity_raise_dynamic)
public class RaiseDynamicActivity extends BaseTitleActivity {

    @ViewInject(R.id.dynamic_rise_edit)
    private EditText editText;

    @ViewInject(R.id.dynamic_rise_imgs)
    private GridView gridImgs;


    /**
     * Owns the grid's photo list and the upload steps; it is created in initView, so the listeners
     * must not run before it.
     */
    private PhotoWallUtils photoWallUtils;

    /**
     * Set in initView to a third of the screen width, giving square cells; a 1080 px wide screen
     * gives 360 × 360.
     */
    private int itemHeight = 0;
    private int itemWidth = 0;
    private List<String> imgPaths = new ArrayList<>();
    /**
     * List passed to PhotoWallUtils as the grid's backing data.
     */
    private List<HashMap<String, String>> paths = new ArrayList<>();
    private GridImgsAdapter adapter;

    /**
     * Largest number of photos the grid accepts, passed to PhotoWallUtils.
     */
    private static int PHOTO_MAX_NUM = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initView creates photoWallUtils before initListeners registers the Send
        // handler that uses it.
        initTop();
        initView();
        initListeners();
    }

    private void initTop() {
        mTitleBar.setLeftTxt("取消");
        mTitleBar.setTitle("发布动态");
        mTitleBar.setRightTxt("发送");
        mTitleBar.setLeftTxtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        // 设置GridView
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        itemWidth = dm.widthPixels / 3;
        itemHeight = itemWidth;

        photoWallUtils = new PhotoWallUtils(ct, gridImgs, paths,itemHeight, itemWidth, R.layout.view_single_img_square, R.mipmap.img_photo_plus, PHOTO_MAX_NUM);
        photoWallUtils.enableOnItemClick(true);
        photoWallUtils.enableOnItemLongClick();

    }

    private void initListeners() {
        mTitleBar.setRightTxtListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String text = editText.getText().toString();
                // Only an empty string is rejected, so text made only of spaces is still posted.
                if (text == null || text.isEmpty()) {
                    showToast("动态文字不能为空");
                } else {
                    // With photos, posting is delayed until every image has been uploaded and its
                    // key returned.
                    if (photoWallUtils.getAllItemData().size() > 0) {
                        // 有图片
                        photoWallUtils.updatePhotos(new PhotoWallUtils.GetQnTokenInterface() {
                            @Override
                            public void postGetQnTokenRequest() {
                                API.QiNiuToken qnTokenApi = new API.QiNiuToken();
                                qnTokenApi.showProgress();
                                qnTokenApi.post(ct, 263, false, new IHttpSuccess() {
                                    @Override
                                    public void handleResult(int tag, String resultData) {
                                        // Stays empty if the reply is not valid JSON or has no
                                        // "token" key, and is still handed to PhotoWallUtils.
                                        String qnToken = "";
                                        try {
                                            JSONObject jo = new JSONObject(resultData);
                                            qnToken = jo.optString("token", "");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        photoWallUtils.doGetQnTokenReturned(qnToken, new PhotoWallUtils.UpdateCompleteInterface() {
                                            @Override
                                            public void UpdateCompleteHandler(List<String> imgFilePaths, String[] imageKeys) {
                                                // 图片上传成功
                                                StringBuilder keysString = new StringBuilder();
                                                // Joins the keys with commas, e.g. ["a","b","c"] →
                                                // "a,b,c"; an empty array gives an empty string.
                                                if (imageKeys.length > 0) {
                                                    keysString.append(imageKeys[0]);
                                                    for (int i = 1; i < imageKeys.length; i++) {
                                                        keysString.append(",").append(imageKeys[i]);
                                                    }
                                                }
                                                API.ShowAddDynamic addDynamicApi = new API.ShowAddDynamic();
                                                addDynamicApi.tocken = application.getUser_2().getToken();
                                                addDynamicApi.content = text;
                                                addDynamicApi.imgs = keysString.toString();
                                                addDynamicApi.post(ct, 234, false, new IHttpSuccess.SimpleHandle() {
                                                    @Override
                                                    public void handleResult(int tag, String resultData) {
                                                        showToast("发表成功");
                                                        finish();
                                                    }

                                                    @Override
                                                    public void handleFailure(int errorCode, CommonRespInfo respInfo) {
                                                        super.handleFailure(errorCode, respInfo);
                                                        // PhotoWallUtils is told the post failed after its
                                                        // images were uploaded, before the retry toast is
                                                        // shown.
                                                        photoWallUtils.doUpdateImgkeysFailReturned();
                                                        showToast("发表失败，请重试");
                                                    }
                                                });
                                            }
                                        });

                                    }
                                });
                            }
                        });

                    } else {
                        // 无图片
                        API.ShowAddDynamic addDynamicApi = new API.ShowAddDynamic();
                        // Text-only path: the post has no imgs field, and it is sent with a
                        // progress indicator.
                        addDynamicApi.tocken = application.getUser_2().getToken();
                        addDynamicApi.content = text;
                        addDynamicApi.showProgress();
                        addDynamicApi.post(ct, 275, false, new IHttpSuccess() {
                            @Override
                            public void handleResult(int tag, String resultData) {
                                showToast("发表成功");
                                finish();
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker and camera results go to PhotoWallUtils, which adds the chosen images to the
        // grid.
        photoWallUtils.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Grid adapter whose first cell shows the add-photo drawable and whose other cells show local
     * image files.
     */
    class GridImgsAdapter extends PhotoWallAdapter<String> {

        public GridImgsAdapter(Context ct, List<String> data, int itemLayoutId, int itemTotalNum, int firstItemDrawableId) {
            super(ct, data, itemLayoutId, itemTotalNum, firstItemDrawableId);
        }

        @Override
        public void SetFirstItemViewData(ViewHolder mViewHolder, int firstItemDrawableId) {
            ImageView img = mViewHolder.getChildView(R.id.view_single_img_square);
            // The first cell's drawable is loaded by resource id through Picasso.
            Picasso.with(ct).load(firstItemDrawableId).into(img);
        }

        @Override
        public void SetChildViewData(ViewHolder mViewHolder, String itemData, ImageOptions options) {
            ImageView img = mViewHolder.getChildView(R.id.view_single_img_square);
            // Each other cell loads its path as a local File, with the launcher icon shown while
            // loading and on error.
            Picasso.with(ct)
                    .load(new File(itemData))
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(img);
        }
    }

}
