/*
 * Base adapter for a PinnedSectionListView whose data mixes section headers and ordinary items,
 * told apart by PinnedSectionItem.type. getItemViewType reports that type. getViewHolder inflates
 * the item layout for items and a separate section layout for headers. SetChildViewData sends each
 * row to the subclass's setItemViewData or setSectionViewData. isItemViewTypePinned marks section
 * rows as the ones that stick to the top. A tap on a section row reports its position to an
 * optional OnPinnedSectionChangeListener.
 */
package net.gardelio.yulewa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.gardelio.yulewa.widget.PinnedSectionItem;
import net.gardelio.yulewa.widget.PinnedSectionListView;

import org.xutils.image.ImageOptions;

/**
 * 具有PinnedSection的ListView Adapter
 */
public abstract class SimplePinnedSectionAdapter<P> extends GeneralListAdapter<PinnedSectionItem>
        implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * Subclasses fill a header row here; its views come from the section layout, not the item
     * layout.
     */
    protected abstract void setSectionViewData(ViewHolder mViewHolder, PinnedSectionItem<P> itemData,
                                               int position, ImageOptions imageOptions);

    protected abstract void setItemViewData(ViewHolder mViewHolder, PinnedSectionItem<P> itemData,
                                            int position, ImageOptions imageOptions);


    /**
     * Without the four-argument constructor, headers use Android's built-in single-text list row.
     */
    private int mPinnedSectionLayoutId=android.R.layout.simple_list_item_1;

    public SimplePinnedSectionAdapter(Context ct, List<PinnedSectionItem> data,
                                      int itemLayoutId) {
        super(ct, data, itemLayoutId);
    }

    public SimplePinnedSectionAdapter(Context ct, List<PinnedSectionItem> data,
                                      int itemLayoutId,int sectionLayoutId) {
        super(ct, data, itemLayoutId);
        this.mPinnedSectionLayoutId=sectionLayoutId;
    }

    @Override
    public void SetChildViewData(ViewHolder mViewHolder, PinnedSectionItem itemData, final int position, ImageOptions imageOptions) {
        // A type that is neither ITEM nor SECTION binds nothing.
        switch (itemData.type) {
            case PinnedSectionItem.ITEM:
                setItemViewData(mViewHolder, itemData, position, imageOptions);
                break;
            case PinnedSectionItem.SECTION:
                View sectionView=mViewHolder.getView();
                if(sectionView!=null) {
                    // The handler is set on each bind, so a recycled header view reports the
                    // position it currently shows.
                    sectionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mPinnedSectionChangeListener != null) {
                                mPinnedSectionChangeListener.onPinnedSectionChanged(position);
                            }
                        }
                    });
                }
                setSectionViewData(mViewHolder, itemData, position, imageOptions);
                break;
        }
    }

    @Override
    public int getViewTypeCount() {
        // The value is 2 because items and headers need separate recycling pools; ListView only
        // hands back a convertView of the same type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // ListView requires each returned type to lie between 0 and getViewTypeCount() minus 1, so
        // ITEM and SECTION must be values in that range.
        return item instanceof PinnedSectionItem ? ((PinnedSectionItem) item).type : PinnedSectionItem.ITEM;
    }

    @Override
    protected ViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        int type=getItemViewType(position);
        // Any other type leaves viewHolder null and returns it.
        switch (type){
            case PinnedSectionItem.ITEM:
                viewHolder = super.getViewHolder(position, convertView, parent);
                break;
            case PinnedSectionItem.SECTION:
                // Headers skip the parent's item-layout path and inflate the section layout
                // directly.
                viewHolder = ViewHolder.Create(ct, convertView, parent, mPinnedSectionLayoutId, position);
                break;
        }
        return viewHolder;
    }


    private OnPinnedSectionChangeListener mPinnedSectionChangeListener;

    public void setPinnedSectionChangeListener(OnPinnedSectionChangeListener listener){
        mPinnedSectionChangeListener=listener;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // PinnedSectionListView calls this per view type to decide which rows stay pinned at the
        // top while scrolling.
        return viewType == PinnedSectionItem.SECTION;
    }

    public interface OnPinnedSectionChangeListener{
        void onPinnedSectionChanged(int position);
    }

}
