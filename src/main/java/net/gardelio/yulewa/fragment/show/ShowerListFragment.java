/*
 * Shows the shower list as a two-column grid. Each cell shows a picture, nickname, profession and
 * appearance fee. The base fragment supplies the paging and calls handleData on each page; tapping
 * a cell opens the detail screen for that user's id.
 */
package net.gardelio.yulewa.fragment.show;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.activity.ShowerDetailActivity;
import net.gardelio.yulewa.adapter.GeneralRecyclerViewHolder;
import net.gardelio.yulewa.base.BaseRecyclerViewFragment;
import net.gardelio.yulewa.model.PageModel;
import net.gardelio.yulewa.model.ShowerModel;
import net.gardelio.yulewa.widget.DividerGridItemDecoration;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 秀女列表
 */
public class ShowerListFragment extends BaseRecyclerViewFragment<ShowerModel> {

    @Override
    public void initRecyclerView(RecyclerView mRecyclerView) {
        // Two columns per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(ct,2));
        mRecyclerView.addItemDecoration(new DividerGridItemDecoration(ct,0,1,2,Color.BLACK));
    }

    @Override
    public void bindChildViewsData(GeneralRecyclerViewHolder mViewHolder, ShowerModel itemData, int position, ImageOptions imageOptions) {
        ImageView showerImg = mViewHolder.getChildView(R.id.shower_img);
        TextView showerName = mViewHolder.getChildView(R.id.shower_name);
        TextView showerProfession = mViewHolder.getChildView(R.id.shower_profession);
        TextView showerAppearanceFee = mViewHolder.getChildView(R.id.shower_appearanceFee);

        // The image is loaded asynchronously by xUtils into the cell, using the options supplied
        // by the base class.
        x.image().bind(showerImg, itemData.getImgKey(), imageOptions);
        showerName.setText(itemData.getNickName());
        showerProfession.setText(itemData.getProfession());
        showerAppearanceFee.setText(itemData.getAppearanceFee());
    }

    @Override
    public void OnItemClicked(ShowerModel itemData, int position) {
        Intent toShowerDetail = new Intent(getActivity(), ShowerDetailActivity.class);
        // The id is turned into a string, so the detail activity must read "showerId" as a String
        // extra.
        toShowerDetail.putExtra("showerId",itemData.getUserId()+"");
        startActivity(toShowerDetail);
    }

    @Override
    public List<ShowerModel> handleData(PageModel<String> mPageModel) {
        // The page's list is turned into its string form and parsed by fastjson into ShowerModel
        // objects.
        return JSON.parseArray(mPageModel.getList().toString(), ShowerModel.class);
    }

    @Override
    public void showNoData(TextView textview) {

    }
}
