/*
 * Displays a web page in a WebView under a title bar, taking both the URL and the title text from
 * the launching intent.
 */
package net.gardelio.yulewa.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.base.BaseTitleActivity;
import net.gardelio.yulewa.interfaces.IntentTag;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 网页：显示"url"，标题为"title"
 */
@ContentView(R.layout.activity_webview)
public class WebViewActivity extends BaseTitleActivity {

    @ViewInject(R.id.webview)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getIntent().getStringExtra(IntentTag.TITLE));
        mTitleBar.setLeftTxt("返回");
        mTitleBar.setLeftTxtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // JavaScript is enabled for the page, and with a WebViewClient set, links load inside this
        // WebView rather than opening an external browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(IntentTag.URL));
    }
}
