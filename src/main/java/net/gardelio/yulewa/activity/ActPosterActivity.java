/*
 * Lets the user pick one poster image from a list loaded from the server and hands it back to the
 * caller. onCreate wires the list and title bar, then posts an API.ActPoster request whose reply
 * fills datas and builds the adapter. A tap copies that poster's image URL and key into actModel,
 * and the right title button returns actModel with RESULT_OK.
 */
package net.gardelio.yulewa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;

import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.adapter.GeneralListAdapter;
import net.gardelio.yulewa.adapter.ViewHolder;
import net.gardelio.yulewa.base.BaseTitleActivity;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.model.ActModel;
import net.gardelio.yulewa.model.PageModel;
import net.gardelio.yulewa.widget.CustomListView;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 选择海报
 */
@ContentView(R.layout.activity_list)
public class ActPosterActivity extends BaseTitleActivity {
    @ViewInject(R.id.activity_list)
    private CustomListView listview;
    @ViewInject(R.id.img_activity_nodata)
    private ImageView img_nodata;
    private ActPosterAdapter adapter;
    private List<ActModel> datas;
    /**
     * Created up front, so the done button always returns a model; its image fields stay unset if
     * no row was tapped.
     */
    private ActModel actModel = new ActModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLisener();
        initTitleBar();

        API.ActPoster poster = new API.ActPoster();
        poster.post(this, new IHttpSuccess() {
            @Override
            public void handleResult(int tag, String resultData) {
                // Parsing against the raw PageModel class gives untyped list elements, so the list
                // is written back to JSON text and parsed again as ActModel objects.
                PageModel<ActModel> pageModel = JSON.parseObject(resultData, PageModel.class);
                datas = JSON.parseArray(String.valueOf(pageModel.getList()), ActModel.class);
                adapter = new ActPosterAdapter(ActPosterActivity.this, datas, R.layout.item_act_poster);
                listview.setAdapter(adapter);
            }
        });
    }

    private void setLisener() {
        listview.setChoiceMode(CustomListView.CHOICE_MODE_SINGLE);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of datas, so position 1 is datas.get(0); both
                // fields use the same offset.
                actModel.setImgUrl(datas.get(position - 1).getImgUrl());
                actModel.setImgKey(datas.get(position - 1).getImgKey());
            }
        });
    }


    private void initTitleBar() {
        mTitleBar.setTitle("选择海报");
        mTitleBar.setLeftClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setLeftTxt("返回");
        mTitleBar.setRightTxt("完成");
        mTitleBar.setRightTxtListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // putExtra takes the model as a Serializable or Parcelable, so ActModel has to be
                // one of these.
                intent.putExtra("actModel", actModel);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private class ActPosterAdapter extends GeneralListAdapter<ActModel> {

        public ActPosterAdapter(Context ct, List<ActModel> data, int itemLayoutId) {
            super(ct, data, itemLayoutId);
        }

        @Override
        public void SetChildViewData(ViewHolder mViewHolder, ActModel itemData, int position, ImageOptions imageOptions) {
            ImageView img_poster = mViewHolder.getChildView(R.id.img_act_poster_poster);
            // The image loads asynchronously into the row; the imageOptions passed in are not used
            // here.
            x.image().bind(img_poster, itemData.getImgUrl());
        }
    }
}
