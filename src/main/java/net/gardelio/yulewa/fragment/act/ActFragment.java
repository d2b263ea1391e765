/*
 * Hosts the activity list screen. It sets up a header with a menu toggle and a publish button,
 * then places an ActListFragment into the act_frame container through the child fragment manager.
 * The list request carries the user's coordinates, or a fixed fallback pair when either coordinate
 * is missing.
 */
package net.gardelio.yulewa.fragment.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.YLWapplication;
import net.gardelio.yulewa.activity.MainActivity;
import net.gardelio.yulewa.activity.ReleaseActActivity;
import net.gardelio.yulewa.base.BaseFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.widget.HeaderView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 约趴
 */
@ContentView(R.layout.fragment_act)
public class ActFragment extends BaseFragment {

    @ViewInject(R.id.act_titlebar)
    private HeaderView titlebar;

    private FragmentManager fm;

    private ActListFragment fragment;


    @Override
    public void initData(Bundle savedInstanceState) {
        // fm has to be set before initContentView, which commits its transaction through it.
        fm = getChildFragmentManager();
        initTitleBar();
        initContentView();
    }



    /**
     * 初始化标题栏
     */
    private void initTitleBar()
    {
        titlebar.setTitle("约趴");
        // The cast requires this fragment to be hosted in MainActivity; under any other activity a
        // tap throws ClassCastException.
        titlebar.setLeftClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).toggleSlidingMenu();
            }
        });
        titlebar.setLeftImg(R.mipmap.menu);
        titlebar.setRightTxt("发布");
        titlebar .setRightTxtListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReleaseActActivity.class);
                startActivity(intent);
            }
        });
    }

    /*
         * 初始化内容界面
         */
    public void initContentView()
    {
        API.ActList params = new API.ActList();
        // Both coordinates must be present; otherwise both are replaced by the same fixed pair, so
        // the request never mixes a real and a fallback value.
        if(YLWapplication.getInstance().getUser_2().getLatitude()!= null && YLWapplication.getInstance().getUser_2().getLongitude() != null )
        {
            params.lat = YLWapplication.getInstance().getUser_2().getLatitude();
            params.lng = YLWapplication.getInstance().getUser_2().getLongitude();
        }
        else
        {
            params.lat = "34.749044";
            params.lng = "113.777391";
        }
        fragment = new ActListFragment();
        // The number 1421, the request params and the row layout are handed to the list fragment
        // before the commit, so they are set before its lifecycle starts.
        fragment.init(1421, params, R.layout.item_actlist);
        // replace swaps out any list already in act_frame, so calling initContentView again puts
        // in a fresh list rather than stacking a second one.
        fm.beginTransaction().replace(R.id.act_frame, fragment).commit();

    }

}
