/*
 * Fills one participant row of a grid or list with a round avatar. For each position,
 * SetChildViewData builds its own ImageOptions and has xUtils load the user's image URL into the
 * single image view of the row layout.
 */
package net.gardelio.yulewa.adapter;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.model.UserModel;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ActJoinAdapter extends GeneralListAdapter<UserModel> {

    public ActJoinAdapter(Context ct, List<UserModel> data, int itemLayoutId) {
        super(ct, data, itemLayoutId);

    }



    @Override
    public void SetChildViewData(ViewHolder mViewHolder, UserModel itemData, int position, ImageOptions imageOptions) {
        ImageView circleimg = mViewHolder.getChildView(R.id.img_join_actdetail);
        // The options are rebuilt on every bind and not taken from the caller. They ask for a
        // circular, centre-cropped image of 120dp square, and dip2px turns dp into pixels for the
        // screen density, so at density 2.0 the size is 240px.
        ImageOptions options = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120),DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(5))
                .setCircular(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
        x.image().bind(circleimg, itemData.getImgUrl(),options);
    }



}
