/*
 * Shows the user's stored-wine screen: a title bar whose left text closes the hosting activity,
 * and a MyWineListFragment placed in the frame through the child fragment manager. onViewCreated
 * sets that manager before initContentView commits the transaction that uses it.
 */
package net.gardelio.yulewa.fragment.wine;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.base.BaseFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.widget.HeaderView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的酒
 */
@ContentView(R.layout.fragment_act)
public class MyWineFragment extends BaseFragment {

    @ViewInject(R.id.act_titlebar)
    private HeaderView title;

    private MyWineListFragment fragment;

    private FragmentManager fm;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        fm = getChildFragmentManager();
        initTitleBar();
        initContentView();
    }

    private void initContentView() {
        fragment = new MyWineListFragment();
        API.MyWine wine = new API.MyWine();
        // Sets perPage to 2 on the request before it is handed to the list fragment.
        wine.perPage = 2;
        fragment.init(2152, wine, R.layout.item_mywine);
        // Replace leaves this list as the only child in the frame; no tag is given because it is
        // never looked up again.
        fm.beginTransaction().replace(R.id.act_frame, fragment).commit();
    }

    private void initTitleBar() {
        title.setTitle("我的酒缸");
        title.setLeftTxt("返回");

        title.setLeftTxtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }
}
