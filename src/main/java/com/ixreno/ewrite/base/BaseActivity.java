/*
 * Base screen that applies the shared setup to every subclass: it shows the subclass layout, locks
 * portrait, sets a light status bar, hides the action bar and records the screen in ActivityUtil
 * before calling init. It removes the screen from ActivityUtil again on back press and on destroy.
 */
package com.ixreno.ewrite.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.ixreno.ewrite.utils.ActivityUtil;
import com.ixreno.ewrite.utils.PenSendMsgUtil;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 设置浅色状态栏
        PenSendMsgUtil.setAndroidNativeLightStatusBar(this,true);
        getSupportActionBar().hide();
        ActivityUtil.getInstance().addActivity(this);

        // init runs last, so subclasses can look up views from the layout that is already set.
        init();
    }

    protected abstract int getContentView();
    public abstract void init();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The screen leaves ActivityUtil before finishing, and the key is still passed to the
        // superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下返回键
            ActivityUtil.getInstance().finishActivity(this);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        ActivityUtil.getInstance().finishActivity(this);
        super.onDestroy();
    }
}
