/*
 * Fills in the hooks of the generic recycler-list fragment for the square feed. It supplies a
 * fixed banner header, a two-column grid, per-item image and text binding, a click that opens the
 * poster's detail screen, and parsing of a page response into SquareItemModel items. The base
 * class calls handleData to turn each page into items and bindChildViewsData for each visible
 * item.
 */
package net.gardelio.yulewa.fragment.square;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.activity.ShowerDetailActivity;
import net.gardelio.yulewa.adapter.GeneralRecyclerViewHolder;
import net.gardelio.yulewa.base.BaseRecyclerViewFragment;
import net.gardelio.yulewa.model.PageModel;
import net.gardelio.yulewa.model.SquareItemModel;
import net.gardelio.yulewa.widget.DividerGridItemDecoration;

import org.xutils.image.ImageOptions;

/**
 * 广场列表
 */
public class SquareListFragment extends BaseRecyclerViewFragment<SquareItemModel> {
    @Override
    public BaseRecyclerViewFragment.IHeaderViewSetting initHeadViewSetting() {
        // The header shows only a fixed banner image, so getHeadViewData returns null and the
        // binder ignores the data argument.
        return new IHeaderViewSetting() {
            @Override
            public int getHeadViewLayoutId() {
                return R.layout.view_single_img;
            }

            @Override
            public HashMap<String, Object> getHeadViewData() {
                return null;
            }

            @Override
            public void onBindHeadViewData(GeneralRecyclerViewHolder headViewHolder, HashMap<String, Object> headerData) {
                ((ImageView) (headViewHolder.getChildView(R.id.view_single_img))).setImageResource(R.mipmap.ktv_banner);
            }
        };
    }

    @Override
    public void initRecyclerView(RecyclerView mRecyclerView) {
        // Two columns match the width / 2 used for image sizing in bindChildViewsData, so each
        // image fills one cell.
        mRecyclerView.setLayoutManager(new GridLayoutManager(ct, 2));
        DividerGridItemDecoration decoration = new DividerGridItemDecoration(ct, 1, 1, 2, Color.BLACK);
        mRecyclerView.addItemDecoration(decoration);
    }

    @Override
    public void bindChildViewsData(GeneralRecyclerViewHolder mViewHolder, SquareItemModel itemData, int position, ImageOptions imageOptions) {
        ImageView img = (ImageView) (mViewHolder.getChildView(R.id.square_img));
        TextView content = (TextView) (mViewHolder.getChildView(R.id.square_content));

        // Half the screen width makes a square that fits one grid column; for example, on a 1080
        // px wide screen the image is resized to 540 × 540, and centerCrop trims it to fill that
        // square without distortion.
        int width = this.getResources().getDisplayMetrics().widthPixels / 2;
        Picasso.with(ct).load(itemData.getImgs())
                .resize(width, width)
                .centerCrop()
                .error(R.mipmap.img_actposter_nodata)
                .placeholder(R.mipmap.img_actposter_nodata)
                .into(img);
        // 使用空格缩进段落首行的第一个字
        content.setText("     " + itemData.getContent());
    }

    @Override
    public void OnItemClicked(SquareItemModel itemData, int position) {
        // The item's user id is passed under the "showerId" key that the detail activity is opened
        // with.
        Intent toDynamic = new Intent(ct, ShowerDetailActivity.class);
        toDynamic.putExtra("showerId", itemData.getUserId());
        startActivity(toDynamic);
    }

    /**
     * Left empty, so this list does nothing with the no-data text view.
     */
    @Override
    public void showNoData(TextView textview) {

    }

    @Override
    public List<SquareItemModel> handleData(PageModel<String> mPageModel) {
        // The page's list is turned into text with toString and parsed by fastjson as a JSON array
        // of SquareItemModel.
        return JSON.parseArray(mPageModel.getList().toString(), SquareItemModel.class);
    }
}
