/*
 * Shows the user's orders in two swipeable tabs backed by MyOrderFragment instances. Each fragment
 * gets its own tag, an API.MyOrder request and the shared item layout: type 1 for the unconsumed
 * tab, type 0 for history. onCreate sets up the title bar, builds both fragments, then hands them
 * to a FragmentPagerAdapter linked to the tab strip. Tab order follows the array order, and titles
 * are matched to fragments by index.
 */
package net.gardelio.yulewa.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.socks.library.KLog;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.base.BaseFragment;
import net.gardelio.yulewa.base.BaseTitleActivity;
import net.gardelio.yulewa.fragment.order.MyOrderFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.widget.PagerSlidingTabStrip;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_order)
public class MyOrderActivity extends BaseTitleActivity {
    @ViewInject(R.id.pagerindicator_myorder)
    private ViewPager mViewPager;
    @ViewInject(R.id.indicator_myorder)
    private PagerSlidingTabStrip mIndicator;
    private MyOrderPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        MyOrderFragment newFragment = new MyOrderFragment();
        API.MyOrder neworder = new API.MyOrder();
        neworder.type = 1;
        KLog.i("0-------------" + neworder);
        // init receives the tag, the request and the row layout; unconsumed orders use tag 1230
        // and history 1231.
        newFragment.init(1230, neworder, R.layout.item_myorder);
        MyOrderFragment historyFragment = new MyOrderFragment();
        API.MyOrder history = new API.MyOrder();
        history.type = 0;
        KLog.i("1-------------" + history);
        historyFragment.init(1231, history, R.layout.item_myorder);
        // Array order is tab order: index 0 pairs with titles[0].
        initFragment(new BaseFragment[]{newFragment, historyFragment});
    }

    private void initFragment(BaseFragment[] baseFragments) {
        adapter = new MyOrderPagerAdapter(getSupportFragmentManager(), baseFragments);
        mViewPager.setAdapter(adapter);
        // A null typeface with NORMAL style sets the tab text style.
        mIndicator.setTypeface(null, Typeface.NORMAL);
        mIndicator.setViewPager(mViewPager);
    }

    private void initTitleBar() {
        mTitleBar.setTitle("我的订单");
        mTitleBar.setLeftTxt("返回");
        mTitleBar.setLeftTxtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private class MyOrderPagerAdapter extends FragmentPagerAdapter {

        private BaseFragment[] mFragments;

        public MyOrderPagerAdapter(FragmentManager fm, BaseFragment[] fragments) {
            super(fm);
            mFragments = fragments;
        }

        /**
         * Holds exactly two titles, while getCount follows the fragment array, so a third fragment
         * would make getPageTitle read titles[2] and throw.
         */
        private String[] titles = {"未消费订单", "历史订单"};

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
