/*
 * Fills one applicant row of a list. GeneralListAdapter hands each position's UserModel to
 * SetChildViewData, which loads the user's image URL into the avatar view through the xUtils image
 * loader and writes the username into the text view.
 */
package net.gardelio.yulewa.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.model.UserModel;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ActApplyAdapter extends GeneralListAdapter<UserModel> {

    public ActApplyAdapter(Context ct, List<UserModel> data, int itemLayoutId) {
        super(ct, data, itemLayoutId);

    }


    @Override
    public void SetChildViewData(ViewHolder mViewHolder, UserModel itemData, int position, ImageOptions imageOptions) {
        ImageView img_userheard = mViewHolder.getChildView(R.id.img_userheard_actapply);
        TextView tv_username = mViewHolder.getChildView(R.id.tv_username_actapply);
        // Bound without an ImageOptions argument, so the loader's default sizing and shape apply.
        x.image().bind(img_userheard,itemData.getImgUrl());
        tv_username.setText(itemData.getUsername());
    }



}
