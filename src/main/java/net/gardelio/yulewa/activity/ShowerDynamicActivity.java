/*
 * Lists one user's posts with their likes and comments, and for the owner adds posting, post
 * deletion and comment deletion. Posts are fetched page by page into the adapter's list on every
 * resume; comments are fetched per post on demand into a map keyed by post id, which the adapter
 * reads when drawing each row. Each like, comment or delete request either updates the post's JSON
 * object in place or reloads its comments, then asks the adapter to redraw. One reply bar at the
 * bottom is the input for every comment, its send button rebound to whichever target was tapped
 * last.
 */
package net.gardelio.yulewa.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.adapter.GeneralListAdapter;
import net.gardelio.yulewa.adapter.ViewHolder;
import net.gardelio.yulewa.base.BaseTitleActivity;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.http.CommonRespInfo;
import net.gardelio.yulewa.interfaces.IEditInputBtnListener;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.interfaces.IPopSoftInputListener;
import net.gardelio.yulewa.model.PageModel;
import net.gardelio.yulewa.utils.ViewUtils;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 女神动态：extras "showerId"(String), "isMe"(boolean)。自己的动态可发布、删除
 */
@ContentView(R.layout.activity_shower_dynamic)
public class ShowerDynamicActivity extends BaseTitleActivity implements IPopSoftInputListener {

    @ViewInject(R.id.dynamic_list)
    private ListView listView;
    @ViewInject(R.id.dynamic_nodata)
    private TextView tvNoData;
    @ViewInject(R.id.dynamic_reply_bar)
    private LinearLayout replyBar;
    @ViewInject(R.id.dynamic_reply_edit)
    private EditText replyEdit;
    @ViewInject(R.id.dynamic_reply_send)
    private Button replySend;

    /**
     * Id of the user whose posts are shown, parsed to int for the list request; isMe marks the
     * viewer as that user and turns on posting and deletion.
     */
    private String showerId;
    private boolean isMe;
    /**
     * Current user's id, kept as a string by String.valueOf so it can be compared with the string
     * userId of each comment.
     */
    private String myId;
    private DynamicAdapter adapter;
    // 已加载的评论，按动态id
    private SparseArray<List<JSONObject>> replies = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showerId = getIntent().getStringExtra("showerId");
        isMe = getIntent().getBooleanExtra("isMe", false);
        myId = String.valueOf(application.getUser_2().getUserId());
        mTitleBar.setTitle(isMe ? "我的动态" : "女神动态");
        mTitleBar.setLeftTxt("返回");
        mTitleBar.setLeftTxtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the owner gets the publish action in the title bar.
        if (isMe) {
            mTitleBar.setRightTxt("发布");
            mTitleBar.setRightTxtListner(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toActivity(ShowerDynamicActivity.this, RaiseDynamicActivity.class);
                }
            });
        }
        adapter = new DynamicAdapter(ct);
        listView.setAdapter(adapter);
        // The no-data text appears whenever the adapter reports zero posts.
        listView.setEmptyView(tvNoData);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 发布动态返回后也刷新
        loadDynamics(1);
    }

    /**
     * Requests one page of 20 posts and, on success, chains the next page until the server's total
     * page count is reached, so all pages load one after another. Example: totalPage 3 gives
     * requests for pages 1, 2 and 3, each sent only after the previous response. Page 1 clears the
     * list inside its response, so a reload replaces rather than appends and the old rows stay
     * visible until then.
     */
    private void loadDynamics(final int page) {
        API.ShowSingleDynamic req = new API.ShowSingleDynamic();
        // parseInt throws NumberFormatException when showerId is missing or not numeric.
        req.userId = Integer.parseInt(showerId);
        req.page = page;
        req.perPage = 20;
        req.post(ct, new Handle() {
            @Override
            public void handleResult(int tag, String resultData) {
                PageModel<JSONObject> pageModel = JSON.parseObject(resultData, new TypeReference<PageModel<JSONObject>>() {
                });
                if (page == 1)
                    adapter.data.clear();
                adapter.data.addAll(pageModel.getList());
                adapter.notifyDataSetChanged();
                if (page < pageModel.getTotalPage())
                    loadDynamics(page + 1);
            }
        });
    }

    /**
     * Fetches one post's comments, stores them under the post's id in the replies map, and writes
     * the size of the returned list into the post's replyNum so the row's count matches the
     * comments it shows. The post object is changed in place, so the redraw picks it up.
     */
    private void loadReplies(final JSONObject dynamic) {
        final int dynamicId = dynamic.getIntValue("id");
        API.ShowDynamicReply req = new API.ShowDynamicReply();
        req.dynamicId = dynamicId;
        req.post(ct, new Handle() {
            @Override
            public void handleResult(int tag, String resultData) {
                List<JSONObject> list = JSON.parseObject(resultData, new TypeReference<PageModel<JSONObject>>() {
                }).getList();
                replies.put(dynamicId, list);
                dynamic.put("replyNum", list.size());
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Toggles the like: the current isPraise picks the request type (1 to like, 0 to unlike), and
     * the post is updated locally only after success. Example: isPraise 0 and praiseNum 5 send
     * type 1, then become isPraise 1 and praiseNum 6.
     */
    private void praise(final JSONObject dynamic) {
        final boolean praised = dynamic.getIntValue("isPraise") == 1;
        API.PraiseDynamic req = new API.PraiseDynamic();
        req.dynamicId = dynamic.getIntValue("id");
        req.type = praised ? 0 : 1;
        req.tocken = application.getUser_2().getToken();
        req.post(ct, new Handle() {
            @Override
            public void handleResult(int tag, String resultData) {
                dynamic.put("isPraise", praised ? 0 : 1);
                dynamic.put("praiseNum", dynamic.getIntValue("praiseNum") + (praised ? -1 : 1));
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Opens the reply bar with the given hint and posts the text when send is tapped; replyId 0
     * comments on the post itself, while a comment's id answers that comment. After success the
     * bar closes and the post's comments are reloaded, which also refreshes its count.
     */
    private void sendReply(final JSONObject dynamic, final int replyId, String hint) {
        popUpSoftInput(hint, new IEditInputBtnListener() {
            @Override
            public void BtnSendOnClick(String str) {
                API.ShowSaveReply req = new API.ShowSaveReply();
                req.dynamicId = dynamic.getIntValue("id");
                req.replyId = replyId;
                req.content = str;
                req.tocken = application.getUser_2().getToken();
                req.post(ct, new Handle() {
                    @Override
                    public void handleResult(int tag, String resultData) {
                        popDownSoftInput();
                        loadReplies(dynamic);
                    }
                });
            }
        });
    }

    /**
     * After the user confirms, deletes the post on the server and then drops that same object from
     * the adapter list; on failure nothing changes locally.
     */
    private void deleteDynamic(final JSONObject dynamic) {
        confirm("确定删除这条动态？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                API.DeleteShowerDynamic req = new API.DeleteShowerDynamic();
                req.id = dynamic.getString("id");
                req.post(ct, new Handle() {
                    @Override
                    public void handleResult(int tag, String resultData) {
                        adapter.data.remove(dynamic);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Deletes a comment after confirmation, then reloads the post's comments instead of removing
     * it locally, so both the map entry and replyNum come from the server.
     */
    private void deleteReply(final JSONObject dynamic, final JSONObject reply) {
        confirm("确定删除这条评论？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                API.DeleteShowDynamicReply req = new API.DeleteShowDynamicReply();
                req.id = reply.getIntValue("id");
                req.post(ct, new Handle() {
                    @Override
                    public void handleResult(int tag, String resultData) {
                        loadReplies(dynamic);
                    }
                });
            }
        });
    }

    /**
     * The positive button runs the given action; the negative one only dismisses the dialog.
     */
    private void confirm(String msg, DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(ct).setTitle("提示").setMessage(msg)
                .setNegativeButton("取消", null).setPositiveButton("确定", ok).show();
    }

    /**
     * A non-null token counts as logged in; otherwise a toast is shown and false tells the caller
     * to skip the action.
     */
    private boolean isLogin() {
        if (application.getUser_2().getToken() != null)
            return true;
        showToast("用户未登录，请重新登录");
        return false;
    }

    /**
     * Shows the reply bar, focuses its edit box and raises the keyboard. The send listener is
     * replaced on every call, so only the most recent target receives the text, and input that is
     * empty after trimming gets a toast and never reaches the listener.
     */
    @Override
    public void popUpSoftInput(String hintString, final IEditInputBtnListener listener) {
        replyBar.setVisibility(View.VISIBLE);
        replyEdit.setHint(hintString);
        replyEdit.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(replyEdit, 0);
        replySend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = replyEdit.getText().toString().trim();
                if (text.isEmpty())
                    showToast("评论内容不能为空");
                else
                    listener.BtnSendOnClick(text);
            }
        });
    }

    /**
     * Hides the keyboard and clears the typed text so the next reply starts empty, then collapses
     * the bar.
     */
    @Override
    public void popDownSoftInput() {
        ViewUtils.hideKeyboard(replyEdit);
        replyEdit.setText("");
        replyBar.setVisibility(View.GONE);
    }

    /**
     * 失败时提示服务器信息
     */
    private abstract class Handle extends IHttpSuccess.SimpleHandle {
        /**
         * Every request in this activity uses this callback, so a failed request leaves the
         * adapter list and the replies map untouched.
         */
        @Override
        public void handleFailure(int errorNo, CommonRespInfo respInfo) {
            showToast(respInfo.getRespMsg());
        }
    }

    /**
     * Binds each post row from its JSON object and wires the row's actions to the activity's
     * methods, reading the activity's replies map and isMe flag directly.
     */
    private class DynamicAdapter extends GeneralListAdapter<JSONObject> {

        DynamicAdapter(Context ct) {
            super(ct, R.layout.item_shower_dynamic);
        }

        @Override
        public void SetChildViewData(ViewHolder holder, final JSONObject item, int position, ImageOptions imageOptions) {
            ((TextView) holder.getChildView(R.id.dynamic_content)).setText(item.getString("content"));
            ((TextView) holder.getChildView(R.id.dynamic_time)).setText(item.getString("addTime"));
            // images：全部图片地址（imgs 只是第一张）
            String[] urls = item.getJSONArray("images").toArray(new String[0]);
            // Each child ImageView of the strip is a slot matched by index to a URL, and slots
            // past the URL count turn INVISIBLE so spacing is kept. Example: 2 URLs and 3 slots
            // bind slots 0 and 1 and hide slot 2; with no URLs the whole strip is GONE. Slots are
            // reset on every bind because rows are recycled.
            LinearLayout imgsLayout = holder.getChildView(R.id.dynamic_imgs);
            for (int i = 0; i < imgsLayout.getChildCount(); i++) {
                ImageView img = (ImageView) imgsLayout.getChildAt(i);
                img.setVisibility(i < urls.length ? View.VISIBLE : View.INVISIBLE);
                if (i < urls.length)
                    x.image().bind(img, urls[i], imageOptions);
            }
            imgsLayout.setVisibility(urls.length > 0 ? View.VISIBLE : View.GONE);

            TextView tvPraise = holder.getChildView(R.id.dynamic_praise);
            // The label shows the liked state and the count, both of which praise updates in
            // place.
            tvPraise.setText((item.getIntValue("isPraise") == 1 ? "已赞 " : "赞 ") + item.getIntValue("praiseNum"));
            tvPraise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLogin())
                        praise(item);
                }
            });
            TextView tvReply = holder.getChildView(R.id.dynamic_reply);
            tvReply.setText("评论 " + item.getIntValue("replyNum"));
            tvReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Comments load on every tap even when not logged in, while the reply bar
                    // opens only for a logged-in user; replyId 0 targets the post itself.
                    loadReplies(item);
                    if (isLogin())
                        sendReply(item, 0, "评论动态");
                }
            });
            TextView tvDelete = holder.getChildView(R.id.dynamic_delete);
            // Only the owner sees the post delete action.
            tvDelete.setVisibility(isMe ? View.VISIBLE : View.GONE);
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDynamic(item);
                }
            });

            LinearLayout repliesLayout = holder.getChildView(R.id.dynamic_replies);
            // A recycled row still holds the previous post's comment views, so they are cleared
            // before this post's are added.
            repliesLayout.removeAllViews();
            List<JSONObject> list = replies.get(item.getIntValue("id"));
            // A post whose comments were never loaded has no map entry and shows no comment block;
            // a loaded empty list is hidden as well.
            repliesLayout.setVisibility(list == null || list.isEmpty() ? View.GONE : View.VISIBLE);
            if (list == null)
                return;
            for (final JSONObject reply : list) {
                TextView tv = new TextView(ct);
                tv.setPadding(0, 4, 0, 4);
                String to = reply.getString("replyNickname");
                // Builds "name reply target: content"; the reply part is left out when
                // replyNickname is empty or missing.
                tv.setText(reply.getString("nickname") + (TextUtils.isEmpty(to) ? "" : " 回复 " + to) + "：" + reply.getString("content"));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a comment answers it, passing that comment's id as replyId and
                        // its author's name in the hint.
                        if (isLogin())
                            sendReply(item, reply.getIntValue("id"), "回复" + reply.getString("nickname"));
                    }
                });
                // 动态主人或评论者本人长按删除
                if (isMe || myId.equals(reply.getString("userId")))
                    tv.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            deleteReply(item, reply);
                            // Returning true consumes the long press, so it does not also fire the
                            // click that would open the reply bar.
                            return true;
                        }
                    });
                repliesLayout.addView(tv);
            }
        }
    }
}
