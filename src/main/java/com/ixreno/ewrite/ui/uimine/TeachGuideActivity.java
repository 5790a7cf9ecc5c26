/*
 * Displays the tutorial web page in a WebView, with a back button that closes the screen.
 */
package com.ixreno.ewrite.ui.uimine;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.base.BaseMvpActivity;

public class TeachGuideActivity extends BaseMvpActivity{
  private ImageView iv_back;
  private WebView webView;

  @Override
  public void init() {

    iv_back = findViewById(R.id.iv_back);
    iv_back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    webView = (WebView) findViewById(R.id.teach_guide_webview);
    // The settings below are applied after the load starts: images load automatically, and text
    // with no declared charset is read as UTF-8.
    webView.loadUrl("http://app.example/Others/course.html");
    WebSettings webSettings = webView.getSettings();
    webSettings.setLoadsImagesAutomatically(true);
    webSettings.setDefaultTextEncodingName("utf-8");
  }

  @Override
  protected int getContentView() {
    return R.layout.activity_teach_guide;
  }
}
