/*
 * Shows an agreement page in a WebView and moves the user to the next step. The "wazu" intent
 * extra is read once into a field and picks the page, the title and the button action. When it is
 * non-zero, the button posts a WaZuApply request and opens MainActivity on success. When it is
 * zero, the button swaps in ShowerApplyFragment in the fragment_showerapply container.
 */
package net.gardelio.yulewa.fragment.showerjoin;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.activity.MainActivity;
import net.gardelio.yulewa.base.BaseFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.http.CommonRespInfo;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.widget.HeaderView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_shower_contract)
public class ShowerContractFragment extends BaseFragment {

    @ViewInject(R.id.wb_shower_contract)
    private WebView webView;

    @ViewInject(R.id.title_shower_contract)
    private HeaderView title;

    @ViewInject(R.id.btn_next_web)
    private Button btn_web;

    private FragmentTransaction transaction;

    private int wazu;
    @Override
    public void onViewCreated(View view , Bundle savedInstanceState) {
        super.onViewCreated(view , savedInstanceState);
        // A missing extra yields 0, which selects the show-stage flow.
        wazu = getActivity().getIntent().getIntExtra("wazu", 0);
        final String url;
        if (wazu != 0) {
            url = "http://app.example/agreement/agreement5.html";
            btn_web.setText("完成注册");
        } else {
            url = "http://app.example/agreement/agreement3.html";
        }

        // Must follow the read of wazu, since initTitleBar chooses its title from it.
        initTitleBar();
        // 加载协议页面
        webView.post(new Runnable() {
            public void run() {
                // Posting defers loadUrl to the view's message queue; url is final so the runnable
                // can capture it.
                webView.loadUrl(url);
            }
        });

        btn_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the flag read at view creation; it is not read again on click.
                if (wazu != 0) {
                    API.WaZuApply waZuApply = new API.WaZuApply();
                    waZuApply.post(getActivity(), new IHttpSuccess.SimpleHandle(){
                        @Override
                        public void handleResult(int tag , String resultData) {
                            // Any result, whatever its tag, leads to MainActivity and closes the
                            // host activity.
                            toActivity(getActivity(), MainActivity.class);
                            getActivity().finish();
                        }
                        @Override
                        public void handleFailure(int errorCode , CommonRespInfo respInfo) {
                            super.handleFailure(errorCode , respInfo);
                            // On failure the user stays on the agreement page and sees the server
                            // message.
                            showToast(respInfo.getRespMsg());
                        }
                    });
                } else {
                    ShowerApplyFragment fragment = new ShowerApplyFragment();
                    // Replaces the agreement with the application form in the same container. A
                    // FragmentTransaction can only be committed once, so each tap begins its own.
                    transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_showerapply, fragment).commit();
                }
            }
        });
    }

    //初始化标题栏
    private void initTitleBar() {
        String titleText;
        if (wazu != 0) {
            titleText = "蛙族注册";
        } else {
            titleText = "秀场注册";
        }
        title.setTitle(titleText);
        title.setLeftTxt("返回");
        title.setLeftTxtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back finishes the whole host activity rather than popping a fragment.
                getActivity().finish();
            }
        });
    }
}
