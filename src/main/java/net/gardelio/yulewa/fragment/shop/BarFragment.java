/*
 * Builds the bar tab screen. It titles the header, makes the header's left button toggle the
 * host's sliding menu, and places a BarListFragment in the show_frame container to list nearby
 * shops. initData fetches the child fragment manager first, because initContentView commits its
 * transaction through it.
 */
package net.gardelio.yulewa.fragment.shop;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.YLWapplication;
import net.gardelio.yulewa.activity.MainActivity;
import net.gardelio.yulewa.base.BaseFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.widget.HeaderView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_show)
public class BarFragment extends BaseFragment{
    @ViewInject(R.id.show_titlebar)
    private HeaderView titlebar;
    private FragmentManager fm;
    private BarListFragment barListFragment;

    @Override
    public void initData(Bundle bundle) {
        fm = getChildFragmentManager();
        initTitleBar();
        initContentView();
    }
    private void initTitleBar() {


        titlebar.setTitle("泡吧");
        titlebar.setLeftImg(R.mipmap.menu);
        // The cast assumes the host is MainActivity; under any other host a click throws
        // ClassCastException.
        titlebar.setLeftClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).toggleSlidingMenu();
            }
        });
    }


    public void initContentView(){
            barListFragment = new BarListFragment();
            API.ShopList shopList=new API.ShopList();
            shopList.type=3;
            // Coordinates come from the application's getUser_2 record and are used only when both
            // are non-null. A user with just one coordinate still gets the fixed fallback pair.
            if(YLWapplication.getInstance().getUser_2().getLatitude()!=null &&YLWapplication.getInstance().getUser_2().getLongitude()!=null){
                shopList.lat=YLWapplication.getInstance().getUser_2().getLatitude();
                shopList.lng=YLWapplication.getInstance().getUser_2().getLongitude();
            }else {
                shopList.lat="34.749044";
                shopList.lng="113.777391";
            }
            barListFragment.init(485, shopList, R.layout.item_bar_list);
            // replace removes whatever fragment show_frame held, so calling initContentView again
            // swaps in a fresh list rather than stacking a second one.
            fm.beginTransaction().replace(R.id.show_frame, barListFragment).commit();
    }
}
