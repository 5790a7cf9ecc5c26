/*
 * Shows in a WebView the HTML string returned by CommenPresenter.userCompacts, with a back icon
 * that closes the screen. The WebView gets zoom, a wide viewport fitted to the screen, JavaScript
 * and DOM storage before the request is made, so the settings apply when the string arrives. The
 * result is loaded as text/html with no base URL, and an error leaves the view blank.
 */
package com.ixreno.ewrite.ui.uicommon;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.base.BaseMvpActivity;
import com.ixreno.ewrite.base.mvp.CreatePresenter;
import com.ixreno.ewrite.base.mvp.PresenterVariable;
import com.ixreno.ewrite.ui.uimine.CommenPresenter;
import com.ixreno.ewrite.view.ReturnStringView;

@CreatePresenter(presenter = CommenPresenter.class)
public class UserCompactsActivity extends BaseMvpActivity {

    @PresenterVariable
    CommenPresenter commenPresenter;

    private ImageView iv_back;
    private WebView web_compacts;

    @Override
    public void init() {

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        web_compacts = findViewById(R.id.web_compacts);
        // 启用硬件GPU加速
        web_compacts.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        // All settings are applied before userCompacts is called, so they are in force when the
        // HTML is loaded.
        WebSettings settings = web_compacts.getSettings();
        // 设置缩放
        settings.setSupportZoom(true);
        // 设置内置的缩放控件
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        // 自动加载图片
        settings.setLoadsImagesAutomatically(true);
        // 设置编码格式
        settings.setDefaultTextEncodingName("utf-8");
        // 启用js
        settings.setJavaScriptEnabled(true);

        //启用DOM存储
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        //自适应
        settings.setLoadWithOverviewMode(true);

        commenPresenter.userCompacts(new ReturnStringView() {
            @Override
            public void getString(String s) {
                // With a null base URL the HTML is loaded without an origin, so relative links and
                // resources in it have nothing to resolve against.
                web_compacts.loadDataWithBaseURL(null,s,"text/html", "UTF-8",null);
            }

            @Override
            public void getStringError() {

            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_user_compacts;
    }
}
