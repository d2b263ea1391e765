/*
 * Shows one store's details and its activity list inside a host activity that must implement
 * FragmentInteraction. newInstance packs the store id, distance and image count into arguments,
 * onCreate reads them back, and onAttach stores the host as the listener or throws. Once the view
 * exists, callShopDetailAPI posts a store-detail request and parses the JSON reply into
 * StoreEntity. It then fills the image, name, address and count views, keeps the phone number for
 * the call button wired in initView, and lists activities that open ActDetailActivity when tapped.
 * Image taps are forwarded to the host as a gallery request through the listener, which onDetach
 * clears.
 */
package net.gardelio.yulewa.fragment.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.activity.ActDetailActivity;
import net.gardelio.yulewa.adapter.ActListAdapter;
import net.gardelio.yulewa.base.BaseFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.interfaces.IntentTag;
import net.gardelio.yulewa.model.ActModel;
import net.gardelio.yulewa.model.StoreModel;
import net.gardelio.yulewa.utils.DeviceUtils;
import net.gardelio.yulewa.widget.MyListView;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_shop_detail)
public class ShopDetailFragment extends BaseFragment implements IntentTag {
    /**
     * Sent with the detail request and passed to the host when the gallery is opened.
     */
    private int mStoreId;

    @ViewInject(R.id.shop_image_iv)
    ImageView mShopImageIv;

    @ViewInject(R.id.shop_name_tv)
    TextView mStoreNameTv;

    @ViewInject(R.id.store_address_tv)
    TextView mShopAddressTv;

    @ViewInject(R.id.phone_ib)
    ImageButton mPhoneIb;

    @ViewInject(R.id.party_listview)
    MyListView listView;

    @ViewInject(R.id.shop_image_num_tv)
    TextView mStoreImageNumTv;

    @ViewInject(R.id.tv_nodata_storeAct)
    TextView tv_nodata;

    @ViewInject(R.id.shop_special_image)
    ImageView mShopSpecialImageIv;
    /**
     * Set in onAttach and cleared in onDetach, so the gallery click checks it for null before use.
     */
    private FragmentInteraction listener;
    /**
     * Comes from the arguments, not the response, and is what the image-count label shows.
     */
    private int imageCount;
    /**
     * Null until the detail response arrives; the call button reads it at click time.
     */
    private String mPhoneNumber;
    private String mDistance;

    /**
     * The argument keys here must match the ones onCreate reads back.
     */
    public static ShopDetailFragment newInstance(int storeId, String distance, int imageCount) {
        ShopDetailFragment shopDetailFragment = new ShopDetailFragment();
        Bundle args = new Bundle();
        args.putInt("storeId", storeId);
        args.putString("distance", distance);
        args.putInt("imageCount", imageCount);
        shopDetailFragment.setArguments(args);
        return shopDetailFragment;
    }


    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the fields keep their defaults, so the request goes out with store id
        // 0 and a null distance.
        if (args != null) {
            mDistance = args.getString("distance");
            mStoreId = args.getInt("storeId");
            imageCount = args.getInt("imageCount");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            listener = null;
        }
    }

    @Override
    public void onAttach(Context context) {super.onAttach(context);
        // The host activity is checked rather than the context parameter; a host without the
        // interface fails at attach time.
        if (getActivity() instanceof FragmentInteraction) {
            listener = (FragmentInteraction) getActivity();
        }else{
            throw new RuntimeException("你需要实现以下FragmentInteraction接口");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request runs on every view creation, so a recreated view is filled again from a
        // fresh response.
        callShopDetailAPI();

    }

    @Override
    public void initView() {
        mPhoneIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the response arrives passes a null number.
                DeviceUtils.callPhone(getActivity(), mPhoneNumber);
            }
        });
    }


    private void callShopDetailAPI() {
        API.StoreDetail shopDetail=new API.StoreDetail();
        shopDetail.storeId=mStoreId;
        shopDetail.distance=mDistance;
        shopDetail.post(getActivity(), new IHttpSuccess() {
            @Override
            public void handleResult(int tag, String resultData) {
                KLog.i(resultData);
                // Kept final so the item click handler below can read the activity list by
                // position.
                final StoreEntity storeDetail = JSON.parseObject(resultData,StoreEntity.class);
                StoreModel store=storeDetail.store;
                // One options object serves both image bindings: memory cache, fade-in, crop, and
                // a fallback drawable if loading fails.
                ImageOptions options = new ImageOptions.Builder()
                        .setUseMemCache(true)
                        .setFailureDrawableId(R.mipmap.live)
                        .setFadeIn(true)
                        .setCrop(true)
                        .build();
                if (store!= null) {
                    KLog.i(store);
                    x.image().bind(mShopImageIv, store.getStoreImg(), options);
                    mStoreNameTv.setText(store.getStoreName());
                    mShopAddressTv.setText(store.getAddress());
                    mPhoneNumber = store.getTel();
                    KLog.i(imageCount);
                    // Turns the int into text, e.g. 5 becomes "5".
                    mStoreImageNumTv.setText(imageCount+"");

                    // The gallery tap is only installed when the response reports at least one
                    // image; otherwise tapping the image does nothing.
                    if (store.getImgCount()>0){
                        mShopImageIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.showGallery(mStoreId);
                                }
                            }
                        });
                    }
                    // The special image is bound only for a non-empty URL, so otherwise it keeps
                    // the layout's default.
                    if (!TextUtils.isEmpty(store.getImgUrl())){
                        x.image().bind(mShopSpecialImageIv, store.getImgUrl(),options);
                    }

                }
                if (!storeDetail.act.isEmpty()){
                    KLog.i(storeDetail.act);
                    listView.setVisibility(View.VISIBLE);
                    // The adapter gets its own list, while the click handler indexes
                    // storeDetail.act, so both hold the same order and positions line up.
                    ArrayList<ActModel> list = new ArrayList<>();
                    list.addAll(storeDetail.act);
                    ActListAdapter adapter = new ActListAdapter(getActivity(), list, R.layout.item_actlist, 1);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The apply type arrives as text and is parsed, e.g. "2" becomes 2;
                            // text that is not a number throws NumberFormatException.
                            int applyType = Integer.parseInt(storeDetail.act.get(position).getApplyType());
                            Intent intent = new Intent(getActivity(), ActDetailActivity.class);
                            intent.putExtra("applyType", applyType);
                            intent.putExtra("actId", String.valueOf(storeDetail.act.get(position).getActId()));
                            startActivity(intent);
                        }
                    });
                }else if (storeDetail.act.isEmpty()){
                    // An empty activity list hides the list view and shows the no-data text
                    // instead.
                    listView.setVisibility(View.GONE);
                    tv_nodata.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    /**
     * Mirrors the response JSON: a "store" object and an "act" array, exposed through public
     * fields and getter/setter pairs for fastjson.
     */
    public static class StoreEntity implements Serializable {
        private static final long serialVersionUID = 9084052598966539453L;
        public StoreModel store;
        public List<ActModel> act;

        public StoreModel getStore() {
            return store;
        }

        public void setStore(StoreModel store) {
            this.store = store;
        }

        public List<ActModel> getAct() {
            return act;
        }

        public void setAct(List<ActModel> act) {
            this.act = act;
        }

        @Override
        public String toString() {
            // Null parts print as empty text instead of "null".
            return "StoreEntity{" +
                    "store=" + (store == null ? "" : store.toString()) +
                    ", act=" + (act == null ? "" : act.toString()) +
                    '}';
        }
    }
    /**
     * Contract the host activity must fulfil; showGallery receives the current store id.
     */
    public interface FragmentInteraction{
        void showGallery(int storeId);
    }
}
