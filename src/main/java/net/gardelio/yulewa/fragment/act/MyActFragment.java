/*
 * Hosts the user's own activity list and reuses the fragment_act layout. It sets up a header with
 * back and publish actions and places a MyListFragment into act_frame through the child fragment
 * manager. Unlike the main list, it sends no location with the request.
 */
package net.gardelio.yulewa.fragment.act;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.activity.ReleaseActActivity;
import net.gardelio.yulewa.base.BaseFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.widget.HeaderView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_act)
public class MyActFragment extends BaseFragment {
    @ViewInject(R.id.act_titlebar)
    private HeaderView titlebar;

    private FragmentManager fm;

    private MyListFragment fragment;


    @Override
    public void initData(Bundle savedInstanceState) {
        // fm has to be set before initContentView, which commits its transaction through it.
        fm = getChildFragmentManager();
        initTitleBar();
        initContentView();
    }

    private void initTitleBar() {
        titlebar.setTitle("我的趴局");

        titlebar.setLeftTxtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        titlebar.setLeftTxt("返回");

        titlebar.setRightTxt("发布");
        titlebar .setRightTxtListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity(getActivity(), ReleaseActActivity.class);
            }
        });
    }

    /*
         * 初始化内容界面
         */
    public void initContentView() {
        API.MyActList params = new API.MyActList();
        fragment = new MyListFragment();
        // The number 2218, the empty MyActList params and the item_myact row layout go to the list
        // fragment before it is attached.
        fragment.init(2218, params, R.layout.item_myact);
        fm.beginTransaction().replace(R.id.act_frame, fragment).commit();
    }
}
