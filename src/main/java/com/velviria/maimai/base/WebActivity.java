/*
 * Screen that PureActivity.openWeb launches. The title goes into the header text and the page
 * loads in the WebView, and the back icon closes the whole screen.
 */
package com.velviria.maimai.base;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.maimai.R;

/**
 * Shows a web page in the app. Extras: "url" and "title".
 */
public class WebActivity extends PureActivity {

    private ImageView backIv;
    private TextView titleTv;
    private WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void initViews() {
        backIv = findView(R.id.back_iv);
        titleTv = findView(R.id.title_tv);
        webView = findView(R.id.web_view);
    }

    @Override
    public void initData() {
        titleTv.setText(getIntent().getStringExtra("title"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // With no url extra the page stays blank, while the title still shows.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void initListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
