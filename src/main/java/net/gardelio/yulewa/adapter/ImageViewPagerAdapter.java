/*
 * Shows a swipeable series of images in a ViewPager. update() turns a list of ImagesModel into one
 * full-size ImageView per image, held with its URL, and then notifies the pager. The pager calls
 * instantiateItem to attach a page's ImageView and start loading its URL, and destroyItem to
 * detach it. Because getItemPosition answers POSITION_NONE, every update discards all attached
 * pages and rebuilds them from the new list.
 */
package net.gardelio.yulewa.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.gardelio.yulewa.model.ImagesModel;

import org.xutils.x;

/**
 * Description : 自定义viewpager 适配器
 */


public class ImageViewPagerAdapter extends PagerAdapter {
    private final Context mContext;
    /**
     * Taken from the container on the first instantiateItem call; the cast assumes the adapter is
     * attached to a ViewPager.
     */
    private ViewPager rootView;
    /**
     * One holder per image, in list order, so index i is the page shown at pager position i.
     */
    private List<ViewHolder> mImageViewList;

    public ImageViewPagerAdapter(Context context){
        this.mContext=context;
        mImageViewList= new ArrayList<>();
    }

    private void initList(List<ImagesModel> imagesModels){
        // The old holders are dropped before rebuilding, so an update replaces the pages rather
        // than adding to them.
        if(!mImageViewList.isEmpty()){
            mImageViewList.clear();
        }
        for(ImagesModel image:imagesModels){
            //创建imageView
            ImageView imageView=new ImageView(mContext);
            ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            // CENTER_INSIDE fits the whole image inside the page without cropping, and it never
            // scales a small image up.
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setLayoutParams(lp);

            ViewHolder holder=new ViewHolder(image.getImgUrl(),imageView);
            mImageViewList.add(holder);
        }
    }

    @Override
    public int getCount() {
        return mImageViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the ImageView itself, so identity of the
        // view and the key is enough.
        return view.equals(object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every shown page is rebuilt on notifyDataSetChanged, so update() replaces them all.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast matches instantiateItem, which always returns the holder's ImageView as the
        // key.
        container.removeView((ImageView) object);
    }

    @Override
    public ImageView instantiateItem(ViewGroup container, int position) {
        if(rootView==null){
            rootView= (ViewPager) container;
        }
        //添加到容器
        ViewHolder holder=mImageViewList.get(position);
        container.addView(holder.imageView);
        // The URL is loaded each time the page is attached again, not only when the ImageView is
        // created.
        x.image().bind(holder.imageView,holder.url);
        return holder.imageView;
    }

    /**
     * initList must run before notifyDataSetChanged so that getCount and instantiateItem already
     * see the new list when the pager re-queries.
     */
    public void update(List<ImagesModel> images){
        initList(images);
        notifyDataSetChanged();
    }

    private static class ViewHolder{
        String url;
        ImageView imageView;
        public ViewHolder(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }
    }
}
