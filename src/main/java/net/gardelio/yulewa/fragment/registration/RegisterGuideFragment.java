/*
 * Shows the post-registration choice between going straight to the main screen and starting the
 * contract flow for the technology role. Whichever button is pressed, the hosting activity
 * finishes afterwards.
 */
package net.gardelio.yulewa.fragment.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.activity.FragActivity;
import net.gardelio.yulewa.activity.MainActivity;
import net.gardelio.yulewa.base.BaseFragment;
import net.gardelio.yulewa.fragment.showerjoin.ShowerContractFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_register_nagivation)
public class RegisterGuideFragment extends BaseFragment implements View.OnClickListener{
    public static RegisterGuideFragment newInstance() {
        return new RegisterGuideFragment();
    }
    @ViewInject(R.id.play_tv)Button mPlayTv;
    @ViewInject(R.id.technology_tv)Button mTechnologyTv;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPlayTv.setOnClickListener(this);
        mTechnologyTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // ct is cast to Activity, so this fragment must be hosted in an Activity.
        switch (v.getId()){
            case R.id.play_tv:
                toActivity((Activity) ct,MainActivity.class);
                break;
            case R.id.technology_tv:
                // Builds an intent for the generic fragment container activity, which is told to
                // host ShowerContractFragment.
                Intent approveIntent=FragActivity.getFragmentContainerActivityIntent((Activity) ct,
                        ShowerContractFragment.class);
                startActivity(approveIntent);
                break;
        }
        ((Activity) ct).finish();
    }

}
