/*
 * Fills one team-member cell with a round avatar. SetChildViewData takes an ActModel.Team item and
 * has xUtils load its image URL into the single image view. It reuses the image view id of the
 * participant layout.
 */
package net.gardelio.yulewa.adapter;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.model.ActModel;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ActTeamAdapter extends GeneralListAdapter<ActModel.Team> {

    public ActTeamAdapter(Context ct, List<ActModel.Team> data, int itemLayoutId) {
        super(ct, data, itemLayoutId);
    }

    @Override
    public void SetChildViewData(ViewHolder mViewHolder, ActModel.Team itemData, int position, ImageOptions imageOptions) {
        ImageView circleimg = mViewHolder.getChildView(R.id.img_join_actdetail);

        // A new 120dp square, circular, centre-cropped option set is built on each bind. dip2px
        // scales dp by screen density, so at density 3.0 each side is 360px.
        ImageOptions options = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120),DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(5))
                .setCircular(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
        x.image().bind(circleimg, itemData.getImgUrl(),options);
    }



}
