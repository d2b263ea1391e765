/*
 * RecyclerView adapter that lays out an optional header, the content items and a footer that is
 * always present. Positions map to view types by range, the type picks the layout to inflate, and
 * binding goes to one of three abstract methods. Header and footer each receive a free-form map,
 * and the footer can be refreshed on its own.
 */
package net.gardelio.yulewa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;

/**
 * 通用RecyclerView适配器:可选的列表头(布局id为-1时没有)、内容项和一个列表脚
 */
public abstract class GeneralRecyclerAdapter<T> extends RecyclerView.Adapter<GeneralRecyclerViewHolder> {

    /**
     * The ordinals of these constants are the view type ids, so their order has to match the
     * checks in getItemViewType and onCreateViewHolder.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_HEADER,
        ITEM_TYPE_CONTENT,
        ITEM_TYPE_BOTTOM
    }

    private LayoutInflater inflater;
    private int itemLayoutId, headerLayoutId, footerLayoutId;
    private List<T> itemDatas;
    private HashMap<String, Object> headerData, footerData;

    public GeneralRecyclerAdapter(Context context, int itemLayoutId, List<T> itemDatas,
                                  int headerLayoutId, HashMap<String, Object> headerData,
                                  int footerLayoutId, HashMap<String, Object> footerData) {
        inflater = LayoutInflater.from(context);
        this.itemLayoutId = itemLayoutId;
        this.itemDatas = itemDatas;
        this.headerLayoutId = headerLayoutId;
        this.headerData = headerData;
        this.footerLayoutId = footerLayoutId;
        this.footerData = footerData;
    }

    /**
     * A header layout id of -1 means no header; any other value gives exactly one.
     */
    private int headerCount() {
        return headerLayoutId == -1 ? 0 : 1;
    }

    public int getContentItemCount() {
        return itemDatas.size();
    }

    @Override
    public int getItemCount() {
        // The extra one is the footer. Example: a header and 3 items give 5 positions, with 0 the
        // header, 1 to 3 content and 4 the footer; without a header there are 4 positions.
        return headerCount() + getContentItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return ITEM_TYPE.ITEM_TYPE_HEADER.ordinal();
        }
        // The content index is the position minus the header count, so anything past the items
        // falls through to the footer.
        if (position - headerCount() < getContentItemCount()) {
            return ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal();
        }
        return ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal();
    }

    @Override
    public GeneralRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type alone chooses the layout, and any type other than header or content gets
        // the footer layout.
        int layoutId = viewType == ITEM_TYPE.ITEM_TYPE_HEADER.ordinal() ? headerLayoutId
                : viewType == ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal() ? itemLayoutId : footerLayoutId;
        return new GeneralRecyclerViewHolder(inflater.inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(GeneralRecyclerViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == ITEM_TYPE.ITEM_TYPE_HEADER.ordinal()) {
            onBindHeadViewData(holder, headerData);
        } else if (type == ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal()) {
            // Subtracting the header count turns the position into an index into itemDatas, which
            // is what the subclass receives.
            int index = position - headerCount();
            onBindChildViewData(holder, itemDatas.get(index), index);
        } else {
            onBindFootViewData(holder, footerData);
        }
    }

    /**
     * Shows the given list in place of the one this adapter held; the caller notifies.
     */
    public void setItemDatas(List<T> itemDatas) {
        this.itemDatas = itemDatas;
    }

    /**
     * 刷新列表脚
     */
    public void notifyFooterDataChanged() {
        // The footer is always the last position, whatever the header and item counts are.
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * @param position 数据中的位置(不含列表头)
     */
    public abstract void onBindChildViewData(GeneralRecyclerViewHolder holder, T itemData, int position);

    public abstract void onBindHeadViewData(GeneralRecyclerViewHolder holder, HashMap<String, Object> headerData);

    public abstract void onBindFootViewData(GeneralRecyclerViewHolder holder, HashMap<String, Object> footerData);
}
