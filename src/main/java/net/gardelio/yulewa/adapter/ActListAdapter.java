/*
 * Fills one activity row of a list from an ActModel. The row shows the poster, organiser avatar
 * and name, store, date, time range and applicant counts, plus an icon chosen from the apply type.
 * An extra tag view appears only for status 4. The tag passed to the constructor decides, for the
 * whole adapter, whether the distance text is shown.
 */
package net.gardelio.yulewa.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.socks.library.KLog;

import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.model.ActModel;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ActListAdapter extends GeneralListAdapter<ActModel> {
    /**
     * Left at 0 by the three-argument constructor, which shows the distance on every row. Any
     * other value hides it on every row, because the field is set only at construction.
     */
    private int tag;

    public ActListAdapter(Context ct, List<ActModel> data, int itemLayoutId) {
        super(ct, data, itemLayoutId);
    }

    public ActListAdapter(Context ct, List<ActModel> data, int itemLayoutId, int tag) {
        super(ct, data, itemLayoutId);
        this.tag=tag;
    }

    @Override
    public void SetChildViewData(ViewHolder mViewHolder, ActModel itemData, int position, ImageOptions imageOptions) {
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
        // Logs every item as it is bound, so a long list logs once per visible row on each scroll.
        KLog.i(itemData);
        x.image().bind(img_poster_actlist, itemData.getActImg());
        x.image().bind(img_userheard_actlist, itemData.getHeardHort());
        tv_username_actlist.setText(itemData.getSponsor());
        tv_actstore_actlist.setText(itemData.getStoreName());
        tv_actdate_actlist.setText(itemData.getDate());
        // The start and end times are joined with a hyphen into one string.
        tv_acttime_actlist.setText(itemData.getStartTime() + "-" + itemData.getEndTime());
        // The apply type arrives as a numeric string, and parseInt throws NumberFormatException if
        // it is null or not a number. A value other than 0, 1 or 2 matches no case, so a recycled
        // row keeps the icon background from its previous item.
        int acttype = Integer.parseInt(itemData.getApplyType());
        switch (acttype) {
            case 0:
                img_type_actlist.setBackgroundResource(R.mipmap.img_mian_actlist);
                break;
            case 1:
                img_type_actlist.setBackgroundResource(R.mipmap.img_meng_actlist);
                break;
            case 2:
                img_type_actlist.setBackgroundResource(R.mipmap.img_store_actlist);
                break;
        }
        // Only status 4 shows the tag view; a reused row hides it again for any other status.
        if (itemData.getStatus()==4){
            img_actTag.setVisibility(View.VISIBLE);
        } else {
            img_actTag.setVisibility(View.GONE);
        }
        tv_apply_number_actlist.setText(itemData.getApplyNum());
        tv_apply_maxnumber_actlist.setText("/" + itemData.getMaxApply());
        /*活动列表，距离商店*/

        if (tag!=0){
            tv_distance_actlist.setVisibility(View.GONE);
        }else{
            tv_distance_actlist.setText("<"+itemData.getDistance());
        }
    }


}
