/*
 * Grid adapter for a photo wall that puts an add button in the first cell while the list holds
 * fewer than itemTotalNum items. In that state counts, item lookup and binding all shift by one,
 * and the subclass binds the button and the photos through separate methods.
 */
package net.gardelio.yulewa.adapter;

import android.content.Context;

import java.util.List;

import org.xutils.image.ImageOptions;

/**
 * 照片墙适配器:数量未满itemTotalNum时第一格为添加按钮
 */
public abstract class PhotoWallAdapter<T> extends GeneralListAdapter<T> {

    private int itemTotalNum;

    private int firstItemDrawableId;

    public PhotoWallAdapter(Context ct, List<T> data, int itemLayoutId, int itemTotalNum, int firstItemDrawableId) {
        super(ct, data, itemLayoutId);
        this.itemTotalNum = itemTotalNum;
        this.firstItemDrawableId = firstItemDrawableId;
    }

    /**
     * Example: with a limit of 9, 8 photos give 9 cells with the button first, while 9 photos give
     * 9 cells and no button.
     */
    private boolean hasAddItem() {
        return data.size() < itemTotalNum;
    }

    @Override
    public int getCount() {
        return data.size() + (hasAddItem() ? 1 : 0);
    }

    @Override
    public T getItem(int position) {
        if (hasAddItem()) {
            // Position 0 is the button and has no item, so each photo sits one position later than
            // its index.
            return position == 0 ? null : data.get(position - 1);
        }
        return data.get(position);
    }

    @Override
    public void SetChildViewData(ViewHolder holder, T itemData, int position, ImageOptions imageOptions) {
        // Photo cells go to the three-argument overload, which gets no position.
        if (hasAddItem() && position == 0) {
            SetFirstItemViewData(holder, firstItemDrawableId);
        } else {
            SetChildViewData(holder, itemData, imageOptions);
        }
    }

    public abstract void SetFirstItemViewData(ViewHolder holder, int firstItemDrawableId);

    public abstract void SetChildViewData(ViewHolder holder, T itemData, ImageOptions options);
}
