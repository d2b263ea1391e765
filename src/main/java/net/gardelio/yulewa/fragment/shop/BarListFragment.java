/*
 * Shows shop records as a recycler list under a fixed local banner header. Each row gets an image,
 * a name, and a line made of distance and tag, and a tap opens ShopDetailActivity. The overrides
 * are the hooks BaseRecyclerViewFragment is given: the header setting, handleData turning a page
 * into StoreModel items, and per-row binding and click handling.
 */
package net.gardelio.yulewa.fragment.shop;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.activity.ShopDetailActivity;
import net.gardelio.yulewa.adapter.GeneralRecyclerViewHolder;
import net.gardelio.yulewa.base.BaseRecyclerViewFragment;
import net.gardelio.yulewa.model.PageModel;
import net.gardelio.yulewa.model.StoreModel;
import net.gardelio.yulewa.utils.ViewUtils;

import org.xutils.image.ImageOptions;

public class BarListFragment extends BaseRecyclerViewFragment<StoreModel> {

    @Override
    public IHeaderViewSetting initHeadViewSetting() {
        return new IHeaderViewSetting() {
            @Override
            public int getHeadViewLayoutId() {
                return R.layout.view_single_img;
            }
            // Returns null, and onBindHeadViewData never reads headerData, so the header always
            // shows the local ktv_banner image.
            @Override
            public HashMap<String, Object> getHeadViewData() {
                //非网络获取背景图时
                return null;
            }
            @Override
            public void onBindHeadViewData(GeneralRecyclerViewHolder headViewHolder, HashMap<String, Object> headerData) {

                //非网络获取背景图时，使用下句代码显示本地背景图
                ((ImageView) headViewHolder.getChildView(R.id.view_single_img)).setImageResource(R.mipmap.ktv_banner);
            }
        };
    }

    @Override
    public void bindChildViewsData(final GeneralRecyclerViewHolder mViewHolder, final StoreModel itemData, int position, ImageOptions imageOptions) {
        //图片
        ImageView barImg=mViewHolder.getChildView(R.id.item_bar_img);
        TextView barName=mViewHolder.getChildView(R.id.item_bar_name);
        TextView barInfo=mViewHolder.getChildView(R.id.item_bar_info);
        // getImgUrl must be non-null, since isEmpty is called on it. An empty URL loads the local
        // banner instead, and both paths share the same placeholder and error image.
        if(!itemData.getImgUrl().isEmpty()){
            Picasso.with(ct).load(itemData.getImgUrl()).placeholder(R.mipmap.img_actposter_nodata).error(R.mipmap.img_actposter_nodata).into(barImg);
        }else {
            Picasso.with(ct).load(R.mipmap.ktv_banner).placeholder(R.mipmap.img_actposter_nodata).error(R.mipmap.img_actposter_nodata).into(barImg);
        }

        //标题
        KLog.i(itemData);
        barName.setText(itemData.getStoreName());
        // The info line is distance, two spaces, then tag; for example, distance "1.2km" and tag
        // "Live" give "1.2km  Live".
        barInfo.setText(itemData.getDistance());
        barInfo.append("  ");
        barInfo.append(itemData.getTag());


    }

    @Override
    public void OnItemClicked(StoreModel itemData, int position) {
        // The detail screen gets the store id, distance and member card value as separate extras,
        // plus the whole StoreModel serialized under "StoreModel".
        Bundle b = new Bundle();
        b.putInt("storeId", itemData.getId());
        b.putString("distance",itemData.getDistance());
        b.putInt("memberCard", itemData.getMemberCard());
        b.putSerializable("StoreModel", itemData);
        ViewUtils.toActivity(getActivity(), ShopDetailActivity.class, b);
    }

    @Override
    public void showNoData(TextView textview) {

    }


    @Override
    public List<StoreModel> handleData(PageModel<String> mPageModel) {
        // The page list is turned back into text with toString and parsed again as StoreModel, so
        // this relies on that text being a JSON array.
        return JSON.parseArray(mPageModel.getList().toString(), StoreModel.class);
    }
}
