/*
 * Shows a store's pictures in a ViewPager. newInstance puts the store id in the arguments, and
 * onCreate reads it. onViewCreated attaches an empty ImageViewPagerAdapter, then posts
 * API.StoreDetailImage for that store and feeds the reply into the adapter.
 */
package net.gardelio.yulewa.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.fastjson.JSON;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.adapter.ImageViewPagerAdapter;
import net.gardelio.yulewa.base.BaseFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.model.ImagesModel;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_store_gallery)
public class StoreGalleryFragment extends BaseFragment{
    private String[] urls;
    @ViewInject(R.id.gallery_pager)
    ViewPager galleryPager;
    private int storeId;
    private ImageViewPagerAdapter adapter;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args!=null){
            // Without arguments storeId stays 0, and the request then sends 0.
            storeId = args.getInt("storeId");
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
         // The adapter is attached before the request, so the pager has one from the start and the
         // reply only updates it.
         adapter = new ImageViewPagerAdapter(getActivity());
        galleryPager.setAdapter(adapter);
        API.StoreDetailImage images = new API.StoreDetailImage();
        images.storeId = storeId;
        images.post(getActivity(), new IHttpSuccess() {
            @Override
            public void handleResult(int tag, String resultData) {
                // The reply is read as a JSON object whose "list" field holds an array of
                // ImagesModel entries.
                adapter.update(JSON.parseArray(JSON.parseObject(resultData).getString("list"), ImagesModel.class));
            }
        });
    }
    @SuppressWarnings("AccessStaticViaInstance")
    public static StoreGalleryFragment newInstance(int storeId) {
        StoreGalleryFragment fragment = new StoreGalleryFragment();
        Bundle args = new Bundle();
        args.putInt("storeId",storeId);
        fragment.setArguments(args);
        return fragment;
    }
}
