/*
 * Opens one of several web pages inside a WebView, chosen by an int "type" extra on the hosting
 * activity's intent. onCreateView reads the type before the layout is built, and onViewCreated
 * then uses it both for the header and for the page address. For the wallet type the header gains
 * a button that replaces this fragment with WebViewCodeFragment in the same container. Back
 * finishes the hosting activity.
 */
package net.gardelio.yulewa.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.base.BaseFragment;
import net.gardelio.yulewa.model.UserModel;
import net.gardelio.yulewa.widget.HeaderView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_webview)
public class WebViewFragment extends BaseFragment {
    /**
     * Values of the "type" intent extra; 0 is the default when the extra is missing.
     */
    public final int WAZU_APPLY_TYPE = 0;
    public final int WAZU_MONEY_TYPE = 2;
    public final int YEDIAN_TYPE = 1;


    @ViewInject(R.id.title_webview)
    private HeaderView title;
    @ViewInject(R.id.btn_next_web)
    private Button btn_next;
    @ViewInject(R.id.webview)
    private WebView webView;

    private int type;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here so that type is set before onViewCreated calls initTitleBar and builds the
        // URL.
        type = getActivity().getIntent().getIntExtra("type", WAZU_APPLY_TYPE);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initTitleBar(type);
        webView.getSettings().setJavaScriptEnabled(true);
        String url = null;
        UserModel userModel = application.getUser_2();
        // Standard Base64 without line wrapping; the result can contain '+', '/' and '=', which is
        // why the wallet case passes it through Uri.encode.
        String token64 = new String(Base64.encode(userModel.getToken().getBytes(), Base64.NO_WRAP));
        switch (type) {
            case YEDIAN_TYPE:
                String lat = null;
                String lng = null;
                // If either coordinate is missing, both fall back to one fixed pair, so lat and
                // lng never come from different sources.
                if (userModel.getLatitude() == null || userModel.getLongitude() == null) {
                    lat = "34.749044";
                    lng = "113.777391";
                }
                else {
                    lat = userModel.getLatitude();
                    lng = userModel.getLongitude();
                }
                // This case puts the raw token into the query, not token64.
                url = "http://webapp.example/page-h5/ye-dian-tong?token=" + userModel.getToken() + "&lat=" + lat + "&lnt=" + lng;
                break;
            case WAZU_MONEY_TYPE:
                url = "http://webapp.example/page-h5/red-pack?token=" + Uri.encode(token64);
                break;
        }
        // Copied into a final local so the anonymous Runnable can capture it.
        final String finalUrl = url;
        // Posting queues the load until after this method returns, so the WebViewClient set below
        // is already installed when loadUrl runs.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(finalUrl);
            }
        });

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void initTitleBar(int type) {
        String strtitle = "";
        switch (type) {
            case WAZU_APPLY_TYPE:
                strtitle = "蛙族申请";
                break;
            case YEDIAN_TYPE:
                strtitle = "商家入驻";
                break;
            case WAZU_MONEY_TYPE:
                strtitle = "我的钱包";
                // Only the wallet type sets a right-hand text and listener here.
                title.setRightTxt("二维码");
                title.setRightTxtListner(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebViewCodeFragment fragment = new WebViewCodeFragment();
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_webview, fragment).commit();
                    }
                });
                break;
        }
        title.setTitle(strtitle);

        title.setLeftTxtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        title.setLeftTxt("返回");
    }
}
