/*
 * Shows a scrolling banner of remote images. newInstance stores the URL array in the arguments
 * Bundle, onCreate reads it back, and onViewCreated finds the BannerView and fills it through
 * showImages. Scrolling starts in onStart and stops in onStop and again in onDestroy, so it
 * follows the fragment's visibility.
 */
package net.gardelio.yulewa.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.widget.BannerView;

import org.xutils.x;

/**
 * 轮播碎片
 *
 */
public class BannerFragment extends Fragment {
    private BannerView mBanner;
    /**
     * Bundle key under which newInstance stores the URL array and from which onCreate reads it.
     */
    private static final String IMG_PATH = "imgPath";
    private String[] mImgUrls;

    public BannerFragment() {
        // Required empty constructor
    }

    /**
     * 创建碎片实例
     *
     * @param imgUrls 轮播图图片路径数组
     * @return 轮播图碎片
     */
    public static BannerFragment newInstance(String[] imgUrls) {
        // Passing the URLs through setArguments instead of a field lets the framework hand them
        // back when it recreates the fragment with the empty constructor.
        BannerFragment fragment = new BannerFragment();
        Bundle args = new Bundle();
        args.putStringArray(IMG_PATH, imgUrls);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mImgUrls = getArguments().getStringArray(IMG_PATH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_banner, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBanner = (BannerView) view.findViewById(R.id.banner_view);
        showImages(mImgUrls);
    }

    /**
     * 显示轮播图
     * @param imgUrls 图片路径数组
     */
    public void showImages(String[] imgUrls) {
        // Needs mBanner, so it works only after onViewCreated. A null or empty array adds nothing.
        // Each call appends one full-width, center-cropped ImageView per URL and does not remove
        // earlier ones; each view carries its URL as its tag, and xUtils loads the picture into
        // it.
        if (imgUrls != null && imgUrls.length > 0) {
            for (String imgUrl : imgUrls) {
                ImageView imageView = new ImageView(getContext());
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(lp);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setTag(imgUrl);
                mBanner.addView(imageView);
                x.image().bind(imageView, imgUrl);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mBanner.startScroll();
    }

    @Override
    public void onStop() {
        super.onStop();
        mBanner.stopScroll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBanner.stopScroll();
    }
}
