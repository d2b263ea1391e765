/*
 * Fills in the hooks of a `BaseRecyclerViewFragment` for a list of `StoreModel` shops: a fixed
 * banner header, binding for each row, tap handling and parsing of the page data.
 * `bindChildViewsData` fills one row. It sets the image, name and distance, uses zero tests to
 * show the coupon and activity icons, shows the facility tags parsed from a comma list, and adds a
 * nested list of combo items. A tap sends the item's id, distance and the whole model to
 * `ShopDetailActivity`. `handleData` turns the page's raw list into `StoreModel` objects.
 */
package net.gardelio.yulewa.fragment.shop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.activity.ShopDetailActivity;
import net.gardelio.yulewa.adapter.GeneralRecyclerViewHolder;
import net.gardelio.yulewa.adapter.NestListAdapter;
import net.gardelio.yulewa.adapter.ViewHolder;
import net.gardelio.yulewa.base.BaseRecyclerViewFragment;
import net.gardelio.yulewa.model.PageModel;
import net.gardelio.yulewa.model.StoreModel;
import net.gardelio.yulewa.utils.ViewUtils;
import net.gardelio.yulewa.widget.NestListViewGroup;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * KTV列表Fragment
 */
public class KTVListFragment extends
        BaseRecyclerViewFragment<StoreModel> {


    /**
     * 设置动态HeaderView
     */
    @Override
    public IHeaderViewSetting initHeadViewSetting() {
        // The header is a single image taken from a fixed drawable. It uses no server data, so
        // `getHeadViewData` returns null and the bind step ignores `headerData`.
        return new IHeaderViewSetting() {

            @Override
            public int getHeadViewLayoutId() {
                return R.layout.view_single_img;
            }

            @Override
            public HashMap<String, Object> getHeadViewData() {
                return null;
            }

            @Override
            public void onBindHeadViewData(GeneralRecyclerViewHolder headViewHolder, HashMap<String, Object> headerData) {
                ImageView kptBannerIV = headViewHolder.getChildView(R.id.view_single_img);
                kptBannerIV.setImageResource(R.mipmap.ktv_banner);
            }
        };
    }

    @Override
    public void showNoData(TextView mTextView) {

    }

    @Override
    public void bindChildViewsData(GeneralRecyclerViewHolder mViewHolder,
                                      StoreModel itemData, int position, ImageOptions imageOptions) {
        ImageView shopImg = mViewHolder.getChildView(R.id.shop_image);
        // The image loader binds the URL with the options passed in for this bind.
        x.image().bind(shopImg,
                itemData.getImgUrl(), imageOptions);

        TextView shopName = mViewHolder.getChildView(R.id.shop_name_tv);
        shopName.setText(itemData.getStoreName());

        ImageView couponTv = mViewHolder.getChildView(R.id.coupon_tv);
        ImageView partyTv = mViewHolder.getChildView(R.id.party_tv);

        // Any nonzero value, including a negative one, shows the icon. For example, coupon 0 gives
        // `GONE` and coupon 1 gives `VISIBLE`.
        couponTv.setVisibility(itemData.getCoupon() == 0 ? View.GONE : View.VISIBLE);
        partyTv.setVisibility(itemData.getAct() == 0 ? View.GONE : View.VISIBLE);

        //facility
        ImageView parkingTag = mViewHolder.getChildView(R.id.parking_tag);
        ImageView wifiTag = mViewHolder.getChildView(R.id.wifi_tag);
        ImageView teaTag = mViewHolder.getChildView(R.id.tea_tag);
        String facility = itemData.getFacility();
        // Facility is a comma list of codes where "1" is parking, "2" is wifi and "3" is tea;
        // unknown codes are skipped. Every tag starts hidden, so null or empty input shows none.
        // For example, "1,3" shows the parking and tea tags.
        parkingTag.setVisibility(View.GONE);
        // A row's views are reused for other items, so clearing all three tags stops a tag from an
        // earlier item staying visible.
        wifiTag.setVisibility(View.GONE);
        teaTag.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(facility)) {
            // Parts are not trimmed, so "1, 2" splits into "1" and " 2" and shows only the parking
            // tag.
            String[] fac = facility.split(",");

            for (String s : fac) {
                switch (s) {
                    case "1":
                        parkingTag.setVisibility(View.VISIBLE);
                        break;
                    case "2":
                        wifiTag.setVisibility(View.VISIBLE);
                        break;
                    case "3":
                        teaTag.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
        // Logs each item every time a row is bound.
        KLog.i(itemData);
        TextView distance = mViewHolder.getChildView(R.id.party_distance_tv);
        distance.setText(itemData.getDistance());

        // A new adapter is built on every bind, so the nested list always shows the combos of the
        // item bound last.
        NestListViewGroup mListView = mViewHolder.getChildView(R.id.combo_container);
        mListView.setClickable(false);
        mListView.setAdapter(new NestListAdapter<StoreModel.Combo>(getActivity(), itemData.getCombo(), R.layout.combo_product_item) {
            @Override
            public void SetChildViewData(ViewHolder mViewHolder, StoreModel.Combo itemData, int position,
                                         ImageOptions imageOptions) {
                TextView name = mViewHolder.getChildView(R.id.combo_product_name);
                name.setText(itemData.getName());
                TextView price = mViewHolder.getChildView(R.id.combo_product_price);
                // The yen sign is put before the combo's discount value. For example, a discount
                // of 88 shows as ￥88.
                price.setText("￥" + itemData.getDiscount());
            }

        });

    }

    @Override
    public void OnItemClicked(StoreModel itemData, int position) {
        // These three keys must match what `ShopDetailActivity` reads. The whole model is passed
        // as a Serializable next to its id and distance.
        Bundle args = new Bundle();
        args.putInt("storeId", itemData.getId());
        args.putString("distance", itemData.getDistance());
        args.putSerializable("StoreModel", itemData);
        ViewUtils.toActivity(getActivity(), ShopDetailActivity.class, args);
    }

    @Override
    public List<StoreModel> handleData(PageModel<String> mPageModel) {
        // The list is turned back into text with `toString()` and parsed as a JSON array. This
        // relies on that text being valid JSON.
        return JSON.parseArray(mPageModel.getList().toString(),
                StoreModel.class);
    }
}
