/*
 * Shows a web page for the signed-in user inside a WebView and lets the user share that page's
 * address. onViewCreated sets up the header, builds the page address from the user's token and
 * queues the load. The share listener later sends out that same url field. The back action swaps
 * this fragment for a new WebViewFragment in the same container rather than popping the back
 * stack.
 */
package net.gardelio.yulewa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.socialize.UMShareAPI;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.YLWapplication;
import net.gardelio.yulewa.base.BaseFragment;
import net.gardelio.yulewa.widget.HeaderView;
import net.gardelio.yulewa.widget.ShareWidget;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_webview)
public class WebViewCodeFragment extends BaseFragment {
    @ViewInject(R.id.title_webview)
    private HeaderView title;
    @ViewInject(R.id.webview)
    private WebView webView;

    private String url;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initTitleBar();
        webView.getSettings().setJavaScriptEnabled(true);

        // The token is Base64-encoded with the URL-safe alphabet ('-' and '_' instead of '+' and
        // '/') and with NO_WRAP, so no newline lands in the query string.
        String token64 = new String(Base64.encode(YLWapplication.getInstance().getUser_2().getToken().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
        url = "http://webapp.example/page-h5/generalize?token=" + token64;
        // Posting queues the load, so the WebViewClient installed below is already in place when
        // loadUrl runs.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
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

    private void initTitleBar() {
        title.setTitle("二维码");

        title.setLeftTxt("返回");
        title.setLeftTxtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new WebViewFragment reads its type from the activity's intent again, so it
                // shows whatever page that intent selects.
                WebViewFragment fragment = new WebViewFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_webview, fragment).commit();
            }
        });

        title.setRightTxt("分享");
        title.setRightTxtListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = "我是" + YLWapplication.getInstance().getUser_2().getNickname() +
                        ",我为#娱乐蛙#代言，唱K、泡吧、组局、玩趴、约妹子，跟我一起啪~啪~啪。";
                new ShareWidget(getActivity()).share("娱乐蛙",content, url, R.mipmap.ic_logo_web);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to UMShareAPI so the share flow started from the header can finish
        // its callbacks.
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }
}
