/*
 * Shows the user's own shower bookings in two tabs, "进行中" and "历史", each a
 * MyShowerProfileFragment. The going and history requests come from API.ShowOrder factory methods
 * and get request tags 1 and 2. The fragments are inited with tags 1608 and 1610 and the
 * show_order_item layout. A FragmentPagerAdapter hands them to the ViewPager and tab strip in
 * array order, and the titles are matched to fragments by index.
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
import net.gardelio.yulewa.fragment.showerorder.MyShowerProfileFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.widget.PagerSlidingTabStrip;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_show_order)
public class MyShowerProfileActivity extends BaseTitleActivity {

    @ViewInject(R.id.pager)
    ViewPager mViewPager;
    @ViewInject(R.id.indicator)
    PagerSlidingTabStrip mIndicator;
    private int orderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        MyShowerProfileFragment going = new MyShowerProfileFragment();
        API.ShowOrder orderGoing = API.ShowOrder.getGoingOrder();
        // Request tag 1 marks the going list and 2 the history list.
        orderGoing.tag = 1;

        going.init(1608, orderGoing, R.layout.show_order_item);
        MyShowerProfileFragment history = new MyShowerProfileFragment();
        API.ShowOrder orderHistory = API.ShowOrder.getHistoryOrder();
        orderHistory.tag = 2;
        history.init(1610, orderHistory, R.layout.show_order_item);
        // Array order is tab order: going first, history second, matching the titles.
        initFragment(new BaseFragment[]{going, history});
    }

    private void initFragment(BaseFragment[] baseFragments) {
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager(), baseFragments);
        mViewPager.setAdapter(adapter);
        // A null typeface with NORMAL style sets the tab text style.
        mIndicator.setTypeface(null, Typeface.NORMAL);
        mIndicator.setViewPager(mViewPager);
    }


    private void initTitleBar() {
        mTitleBar.setTitle("我的约单");
        mTitleBar.setLeftTxtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setLeftTxt("返回");
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private BaseFragment[] mFragments;

        public SectionsPagerAdapter(FragmentManager fm, BaseFragment[] fragments) {
            super(fm);
            mFragments = fragments;
        }

        /**
         * Paired with mFragments by index; getCount follows the fragment array, so more than two
         * fragments would make getPageTitle throw.
         */
        private String[] titles = {"进行中", "历史"};

        @Override
        public Fragment getItem(int position) {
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
