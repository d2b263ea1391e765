/*
 * Shows the user's coupons on two swipeable tabs, one for usable coupons and one for past ones,
 * under a title bar whose left text closes the screen. onCreate builds two MyCouponFragment pages.
 * Each gets its own API.MyCoupon request, differing in type (0 and 1) and in the first init
 * argument, and both use the same item layout. The pages are then handed to a FragmentPagerAdapter
 * that backs both the ViewPager and the tab strip.
 */
package net.gardelio.yulewa.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.base.BaseFragment;
import net.gardelio.yulewa.base.BaseTitleActivity;
import net.gardelio.yulewa.fragment.coupon.MyCouponFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.widget.PagerSlidingTabStrip;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_coupon)
public class MyCouponActivity extends BaseTitleActivity {

    @ViewInject(R.id.indicator_mycoupon)
    private PagerSlidingTabStrip mIndicator;
    @ViewInject(R.id.pagerindicator_mycoupon)
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();

        // The type 0 request feeds the first tab, titled as usable coupons; the type 1 request
        // below feeds the history tab.
        MyCouponFragment unablefragment = new MyCouponFragment();
        API.MyCoupon uncoupon = new API.MyCoupon();
        uncoupon.type = 0;
        unablefragment.init(2016,uncoupon, R.layout.item_mycoupon);

        MyCouponFragment hisfragment = new MyCouponFragment();
        API.MyCoupon hiscoupon = new API.MyCoupon();
        hiscoupon.type = 1;
        hisfragment.init(2015, hiscoupon, R.layout.item_mycoupon);

        // Array order decides tab order, and it must line up with the adapter's titles array.
        initFragment(new BaseFragment[]{unablefragment, hisfragment});
    }

    private void initTitleBar() {
        mTitleBar.setTitle("我的卡券");
        mTitleBar.setLeftTxt("返回");
        mTitleBar.setLeftTxtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initFragment(BaseFragment[] baseFragments) {
        // The adapter is attached to the pager before the strip is linked, so the strip is given a
        // pager that already has its pages.
        adapter = new MyCouponPagerAdapter(getSupportFragmentManager(),baseFragments);
        mViewPager.setAdapter(adapter);
        mIndicator.setTypeface(null,Typeface.NORMAL);
        mIndicator.setViewPager(mViewPager);
    }
    private MyCouponPagerAdapter adapter;
    /**
     * Serves the pages passed in, in order; titles holds exactly two entries, so passing more than
     * two pages would make getPageTitle throw ArrayIndexOutOfBoundsException.
     */
    private class MyCouponPagerAdapter extends FragmentPagerAdapter {

        private BaseFragment[] mFragments;
        private String[] titles = new String[]{"可用卡券", "历史卡券"};

        public MyCouponPagerAdapter(FragmentManager fm, BaseFragment[] fragments) {
            super(fm);
            mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in onCreate rather than creating a new one.
            return mFragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return mFragments.length;
        }
    }
}
