/*
 * Acts as the row binder and click handler that the generic recycler list base class calls for the
 * activity list. handleData turns each page's list payload into ActModel objects with fastjson.
 * bindChildViewsData fills one item_actlist row. OnItemClicked passes the item's id, apply type
 * and status to ActDetailActivity.
 */
package net.gardelio.yulewa.fragment.act;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.activity.ActDetailActivity;
import net.gardelio.yulewa.adapter.GeneralRecyclerViewHolder;
import net.gardelio.yulewa.base.BaseRecyclerViewFragment;
import net.gardelio.yulewa.model.ActModel;
import net.gardelio.yulewa.model.PageModel;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ActListFragment extends BaseRecyclerViewFragment<ActModel> {

    @Override
    public void bindChildViewsData(GeneralRecyclerViewHolder mViewHolder,
                                   ActModel itemData, int position, ImageOptions imageOptions) {

        ImageView img_poster_actlist = mViewHolder.getChildView(R.id.img_poster_actlist);
        ImageView img_userheard_actlist = mViewHolder.getChildView(R.id.img_userheard_actlist);
        TextView tv_username_actlist = mViewHolder.getChildView(R.id.tv_username_actlist);
        TextView tv_actstore_actlist = mViewHolder.getChildView(R.id.tv_actstore_actlist);
        TextView tv_actdate_actlist = mViewHolder.getChildView(R.id.tv_actdate_actlist);
        TextView tv_acttime_actlist = mViewHolder.getChildView(R.id.tv_acttime_actlist);
        ImageView img_type_actlist = mViewHolder.getChildView(R.id.img_type_actlist);
        TextView tv_apply_number_actlist = mViewHolder.getChildView(R.id.tv_apply_number_actlist);
        TextView tv_apply_maxnumber_actlist = mViewHolder.getChildView(R.id.tv_apply_maxnumber_actlist);
        TextView tv_distance_actlist = mViewHolder.getChildView(R.id.tv_distance_actlist);
        ImageView img_actTag = mViewHolder.getChildView(R.id.tv_applytag_actlist);

        KLog.i(itemData);
        x.image().bind(img_poster_actlist, itemData.getActImg());
        x.image().bind(img_userheard_actlist, itemData.getHeardHort());
        tv_username_actlist.setText(itemData.getSponsor());
        tv_actstore_actlist.setText(itemData.getStoreName());
        tv_actdate_actlist.setText(itemData.getDate());
        tv_acttime_actlist.setText(itemData.getStime() + "-" + itemData.getEtime());

        // applyType arrives as a string and must be numeric; a non-numeric value throws
        // NumberFormatException here and the bind fails.
        int acttype = Integer.parseInt(itemData.getApplyType());
        // The values 0, 1 and 2 each pick a type badge; any other value leaves the background as
        // it was, which on a recycled row may be the previous item's badge.
        switch(acttype){
            case 0:
                img_type_actlist.setBackgroundResource(R.mipmap.img_mian_actlist);
                break;
            case 1:
                img_type_actlist.setBackgroundResource(R.mipmap.img_meng_actlist);
                break;
            case 2:
                img_type_actlist.setBackgroundResource(R.mipmap.img_store_actlist);
                break;
            default:
                break;

        }


        // Visibility is set in both directions because rows are reused; only status 4 shows the
        // tag.
        img_actTag.setVisibility(itemData.getStatus() == 4 ? View.VISIBLE : View.GONE);

        tv_apply_number_actlist.setText(itemData.getApplyNum());
        // The count and the maximum sit in separate views, so the maximum carries its own '/' and
        // the pair reads like 3/10.
        tv_apply_maxnumber_actlist.setText("/"+itemData.getMaxApply());
        // The '<' prefix makes a distance such as 2km read as <2km.
        tv_distance_actlist.setText("<"+itemData.getDistance());
    }

    @Override
    public void OnItemClicked(ActModel itemData, int position) {
        // The same numeric rule as in bindChildViewsData applies: a non-numeric apply type throws
        // before the detail screen opens.
        int applyType = Integer.parseInt(itemData.getApplyType());

        Intent intent = new Intent(getActivity(), ActDetailActivity.class);
        intent.putExtra("applyType",applyType);
        intent.putExtra("actId", itemData.getId());
        intent.putExtra("status",itemData.getStatus());
        startActivity(intent);
    }

    @Override
    public List<ActModel> handleData(PageModel<String> mPageModel) {
        // getList() is turned into a string by concatenation and then parsed as a JSON array of
        // ActModel, so the payload must be array-shaped JSON text.
        return JSON.parseArray(mPageModel.getList() + "", ActModel.class);
    }

    @Override
    public void showNoData(TextView textview) {

    }

}
