/*
 * Screen listing the users who joined one activity, which is identified by the "actid" intent
 * extra. onCreate sets up the title bar and the click listener, then posts an ActJoinUser request.
 * The response JSON is parsed into ActApplyUser, and its applyList becomes both the grid's adapter
 * data and the list the click handler reads. Tapping a user opens ShowerDetailActivity with that
 * user's id.
 */
package net.gardelio.yulewa.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.adapter.GeneralListAdapter;
import net.gardelio.yulewa.adapter.ViewHolder;
import net.gardelio.yulewa.base.BaseTitleActivity;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.model.UserModel;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_act_apply)
public class ActApplyActivity extends BaseTitleActivity {

    @ViewInject(R.id.gridview_actapply)
    private GridView gridView;
    private ActApplyAdapter adapter;
    private List<UserModel> applydata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitlebar();
        setListener();
        // Expects the caller to pass the activity id as the "actid" string extra in the intent's
        // bundle.
        String id = getIntent().getExtras().getString("actid");
        loaddata(id);
    }

    private void setListener() {
        // Starts empty so the field is non-null before the response arrives; handleResult later
        // replaces it with the parsed list.
        applydata = new ArrayList<>();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads the field at click time, so it indexes the list currently bound to the
                // adapter, and position lines up because both use the same list.
                UserModel userModel = applydata.get(position);
                Bundle bundle = new Bundle();
                // The numeric userId is sent as a string under "showerId", e.g. 42 becomes "42".
                bundle.putString("showerId", String.valueOf(userModel.getUserId()));
                toActivity(ActApplyActivity.this, ShowerDetailActivity.class, bundle);
            }
        });
    }

    private void initTitlebar() {
        mTitleBar.setTitle("参局用户");
        mTitleBar.setLeftTxt("返回");
        mTitleBar.setLeftTxtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loaddata(String id) {
        API.ActJoinUser user = new API.ActJoinUser();
        user.actId = id;
        user.post(this, new IHttpSuccess() {
            @Override
            public void handleResult(int tag, String resultData) {
                KLog.i("------------" + resultData);
                ActApplyUser user = JSON.parseObject(resultData, ActApplyUser.class);
                // The click listener reads this field, so reassigning it here keeps clicks in step
                // with the new adapter built on the next line.
                applydata = user.getApplyList();
                adapter = new ActApplyAdapter(ActApplyActivity.this, applydata, R.layout.item_user_actapply);
                gridView.setAdapter(adapter);
            }
        });
    }

    private class ActApplyAdapter extends GeneralListAdapter<UserModel> {

        public ActApplyAdapter(Context ct, List<UserModel> data, int itemLayoutId) {
            super(ct, data, itemLayoutId);
        }

        @Override
        public void SetChildViewData(ViewHolder mViewHolder, UserModel itemData, int position, ImageOptions imageOptions) {
            ImageView img_userheard = mViewHolder.getChildView(R.id.img_userheard_actapply);
            TextView tv_username = mViewHolder.getChildView(R.id.tv_username_actapply);
            x.image().bind(img_userheard, itemData.getImgUrl());
            tv_username.setText(itemData.getUsername());
        }
    }

    /**
     * Target type for fastjson; the response's applyList array maps onto this field through the
     * public field or its setter.
     */
    private static class ActApplyUser implements Serializable {
        public List<UserModel> applyList;

        public void setApplyList(List<UserModel> applyList) {
            this.applyList = applyList;
        }

        public List<UserModel> getApplyList() {
            return applyList;
        }
    }
}
