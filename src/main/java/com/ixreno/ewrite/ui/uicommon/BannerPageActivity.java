/*
 * A screen that shows a banner's web page: it reads the URL and title passed by MineFragment's
 * banner click, shows the title, loads the URL in a WebView, and closes when the back icon is
 * tapped.
 */
package com.ixreno.ewrite.ui.uicommon;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.base.BaseActivity;

public class BannerPageActivity  extends BaseActivity {

    private ImageView iv_back;
    private String bannerUrl,bannerTitle;
    private TextView titleTv;
    private WebView webView;
    @Override
    public void init() {
        // Both extras come from the "bannerUrl" and "bannerTitle" keys that MineFragment puts when
        // a banner page is tapped.
        bannerUrl = getIntent().getStringExtra("bannerUrl");
        bannerTitle = getIntent().getStringExtra("bannerTitle");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        titleTv = (TextView) findViewById(R.id.tv_title);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTv.setText(bannerTitle);
        webView = (WebView) findViewById(R.id.teach_guide_webview);
        webView.loadUrl(bannerUrl);
        WebSettings webSettings = webView.getSettings();
        // These settings are applied after loadUrl has been called.
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_banner_page;
    }
}
