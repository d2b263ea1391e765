/*
 * Collects the user's gender during registration and hands it to the host activity. The host must
 * implement ButtonListener: onAttach stores it as the listener, and onDetach clears it. The two
 * radio buttons are kept mutually exclusive in code by changeChecked. The finish button reports 1
 * or 0 only when one of them is checked.
 */
package net.gardelio.yulewa.fragment.registration;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.base.BaseFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_register_gender)
public class RegisterGenderFragment extends BaseFragment implements View.OnClickListener {
    @ViewInject(R.id.finish_bt)
    Button mFinishRegisterBt;
    @ViewInject(R.id.boy_rl)
    RadioButton boyRl;
    @ViewInject(R.id.girl_rl)
    RadioButton girlRl;

    private ButtonListener mListener;


    /**
     * Callback the host activity implements to receive the chosen gender code.
     */
    public interface ButtonListener {
        void onFinishRegistration(int gender);
    }

    public static RegisterGenderFragment newInstance() {
        return new RegisterGenderFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFinishRegisterBt.setOnClickListener(this);
        boyRl.setOnClickListener(this);
        girlRl.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time, so a host that does not implement the callback fails at once
        // rather than on the first finish click.
        if (!(context instanceof ButtonListener)) {
            throw new RuntimeException(context.toString() + " must implement ButtonListener");
        } else {
            mListener = (ButtonListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Clicking a radio button checks it through the widget's own behaviour, and changeChecked
        // then unchecks the other one.
        switch (v.getId()){
            case R.id.boy_rl:
                changeChecked(R.id.boy_rl);
                break;
            case R.id.girl_rl:
                changeChecked(R.id.girl_rl);
                break;
            case R.id.finish_bt:
                // Male maps to 1 and female to 0. With neither checked, a prompt is shown and the
                // break skips the listener call.
                int gender;
                if(boyRl.isChecked()){
                    gender=1;
                }else if(girlRl.isChecked()){
                    gender=0;
                }else{
                    showToast("请选择性别");
                    break;
                }
                mListener.onFinishRegistration(gender);
                break;
        }
    }

    /**
     * Unchecks only the opposite button and leaves the clicked one as the widget set it.
     */
    private void changeChecked(int id){
        switch (id){
            case R.id.boy_rl:
                girlRl.setChecked(false);
                break;
            case R.id.girl_rl:
                boyRl.setChecked(false);
                break;
        }
    }
}
