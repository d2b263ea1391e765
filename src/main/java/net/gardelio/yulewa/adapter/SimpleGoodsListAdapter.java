/*
 * A raw-typed GeneralListAdapter whose binding step does nothing. Each row therefore appears
 * exactly as its item layout inflates.
 */
package net.gardelio.yulewa.adapter;

import android.content.Context;

import java.util.List;

import org.xutils.image.ImageOptions;

public class SimpleGoodsListAdapter extends GeneralListAdapter {
    public SimpleGoodsListAdapter(Context ct, List data, int itemLayoutId) {
        super(ct, data, itemLayoutId);
    }

    @Override
    public void SetChildViewData(ViewHolder mViewHolder, Object itemData, int position, ImageOptions imageOptions) {

    }
}
