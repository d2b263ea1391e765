/*
 * Builds a share panel that lets the user send a title, text, link and one image to WeChat chat,
 * WeChat Moments, QQ, QQ Zone or Weibo through the Umeng share SDK. Each constructor inflates the
 * panel, wraps it in a full-screen popup that is shown immediately, registers with the WeChat SDK
 * and installs a global loading dialog for Umeng. Callers then pass content through one of the
 * share overloads, which only store it in fields. A tap on a platform row reads those fields in
 * onClick, fires the share and closes the popup.
 */
package net.gardelio.yulewa.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.interfaces.IntentTag;
import net.gardelio.yulewa.utils.ViewUtils;

/**
 * 用于快速集成分享功能
 */

public class ShareWidget extends RelativeLayout implements View.OnClickListener, IntentTag {

    /**
     * UI
     */

    private PopupWindow mPopupWindow;
    /**
     * Context given to the constructor; onClick casts it to Activity, so it must be one.
     */
    private Context context;
    /**
     * Root of the inflated share layout; it is both the popup content and the anchor passed to
     * showAtLocation.
     */
    private View view;


    /**
     * 分享所需参数
     */

    private String title;               //标题
    private String text;                //内容
    private String targerUrl;           //跳转路径
    /**
     * The image path and the resource id below are alternative image sources; onClick uses the
     * path first and falls back to the id.
     */
    private String imgUrl;              //图片路径
    private int imgUrlId;               //图片id


    /**
     * 微信
     */

    public static IWXAPI mIwxapi;       //微信API

    /**
     * One listener is shared by every share action, and it reports success, error or cancel only
     * as a toast.
     */
    private UMShareListener umShareListener = new UMShareListener() {

        /**
         * 分享成功
         * @param share_media
         */
        public void onResult(SHARE_MEDIA share_media) {
            ViewUtils.showToast("分享成功");
        }

        /**
         * 分享出错
         * @param share_media
         * @param throwable
         */
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            ViewUtils.showToast("分享失败");
        }

        /**
         * 分享取消
         * @param share_media
         */
        public void onCancel(SHARE_MEDIA share_media) {
            ViewUtils.showToast("分享取消");
        }
    };


    /**
     * Order matters: initView must fill view before initPopouWindow wraps it, so the popup appears
     * as soon as the widget is constructed.
     */
    public ShareWidget(Context context) {
        super(context);
        this.context = context;
        initView(context);
        initPopouWindow(view);
        regWX();
        initDialog();
    }

    public ShareWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
        initPopouWindow(view);
        regWX();
        initDialog();
    }


    /**
     * 微信准备
     */

    private void regWX() {
        // Each construction makes a new WeChat API object and overwrites the static mIwxapi, so
        // the last widget built wins.
        mIwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);   //将应用ID注册到微信
        mIwxapi.registerApp("YOUR_WECHAT_APP_ID");
    }


    /**
     * 初始化view
     */

    private void initView(Context context) {
        // Inflated with a null parent because it lives in the PopupWindow rather than in this
        // RelativeLayout.
        view = LayoutInflater.from(context).inflate(R.layout.view_share_popupwindow, null);
        LinearLayout lvn_wxchat = (LinearLayout) view.findViewById(R.id.lvn_wxchat);
        LinearLayout lvn_wxcircle = (LinearLayout) view.findViewById(R.id.lvn_wxcircle);
        LinearLayout lvn_qq = (LinearLayout) view.findViewById(R.id.lvn_qq);
        LinearLayout lvn_qzone = (LinearLayout) view.findViewById(R.id.lvn_qzone);
        LinearLayout lvn_weibo = (LinearLayout) view.findViewById(R.id.lvn_weibo);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

        lvn_wxchat.setOnClickListener(this);
        lvn_wxcircle.setOnClickListener(this);
        lvn_qq.setOnClickListener(this);
        lvn_qzone.setOnClickListener(this);
        lvn_weibo.setOnClickListener(this);

        btn_cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                closePopupWindow();
            }
        });

        // Taps on the panel background outside the rows close the popup, which acts as the
        // outside-tap dismiss since outside touches are disabled.
        view.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                closePopupWindow();
            }
        });
    }

    /**
     * 初始化popupWindow
     */
    private void initPopouWindow(View view) {
        // The popup covers the screen, placed 50 px lower by the y offset.
        mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, -50);
    }

    /**
     * 关闭popupWindow
     */
    private void closePopupWindow() {
        // Clearing the field after dismissing makes repeated calls no-ops, for example when cancel
        // and background taps arrive together.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    /**
     * 初始化加载dialog
     */
    private void initDialog() {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle("加载中...");
        dialog.setMessage("正在加载，请稍等");
        // Config.dialog is a static Umeng setting, so the last widget built supplies the dialog
        // for all shares.
        Config.dialog = dialog;
    }


    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {

        /**
         * 图片
         */
        UMImage umImage = null;
        // If share was never called, or neither image was stored, umImage stays null and is passed
        // as the media.
        if (imgUrl != null) {
            umImage = new UMImage(context, imgUrl);
        } else if (imgUrlId != 0) {
            umImage = new UMImage(context, imgUrlId);
        }

        /**
         * 分享
         */
        ShareAction shareAction = new ShareAction((Activity) context);
        // The content comes from the last share call; the fields are never reset, so earlier
        // values remain if share was not called again.
        shareAction.setCallback(umShareListener);
        shareAction.withTitle(title);
        shareAction.withText(text);
        shareAction.withTargetUrl(targerUrl);
        shareAction.withMedia(umImage);

        // Only the five platform rows register this class as their click listener, so each click
        // maps one row id to one platform.
        switch (v.getId()) {
            //微信分享
            case R.id.lvn_wxchat:
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
                break;
            //微信朋友圈分享
            case R.id.lvn_wxcircle:
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            //QQ分享
            case R.id.lvn_qq:
                shareAction.setPlatform(SHARE_MEDIA.QQ);
                break;
            //QQ空间分享
            case R.id.lvn_qzone:
                shareAction.setPlatform(SHARE_MEDIA.QZONE);
                break;
            //微博分享
            case R.id.lvn_weibo:
                shareAction.setPlatform(SHARE_MEDIA.SINA);
                break;
        }

        // The popup closes right after the share starts; the result arrives later through
        // umShareListener.
        shareAction.share();
        closePopupWindow();
    }


    /**
     * 组装分享参数
     *
     * @param title     标题
     * @param text      内容
     * @param targerUrl 跳转路径
     * @param path      图片路径
     */
    public void share(String title, String text, String targerUrl, String path) {

        // Title, text and link are stored before the path is checked, so an empty path still
        // updates them but keeps any earlier imgUrl and shows an error toast.
        this.title = title;
        this.text = text;
        this.targerUrl = targerUrl;

        if (!TextUtils.isEmpty(path)) {
            this.imgUrl = path;
        } else {
            ViewUtils.showToast("图片路径不能为空");
            return;
        }
    }

    /**
     * 组装分享参数
     *
     * @param title     标题
     * @param text      内容
     * @param targerUrl 跳转路径
     * @param drawbleId 图片id
     */
    public void share(String title, String text, String targerUrl, int drawbleId) {

        // Zero is treated as no drawable: the text fields still change, imgUrlId keeps its old
        // value and an error toast is shown.
        this.title = title;
        this.text = text;
        this.targerUrl = targerUrl;

        if (drawbleId != 0) {
            this.imgUrlId = drawbleId;
        } else {
            ViewUtils.showToast("图片路径不能为空");
            return;
        }
    }

    /**
     * Makes a time-based tag, e.g. type "img" at millisecond 1234 gives "img1234" and a null type
     * gives "1234".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
