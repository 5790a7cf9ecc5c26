/*
 * Sets up every MVP screen in a fixed order in onCreate: layout, portrait lock, light status bar,
 * hidden action bar and registration with ActivityUtil, then the presenters are injected and
 * attached, with init() last so subclasses find them ready. The presenters' state is saved along
 * with the activity's, and they are detached in onDestroy. A back press removes the screen from
 * ActivityUtil before finishing.
 */
package com.ixreno.ewrite.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.ixreno.ewrite.base.mvp.BaseMvpView;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.base.mvp.PresenterDispatch;
import com.ixreno.ewrite.base.mvp.PresenterProviders;
import com.ixreno.ewrite.utils.ActivityUtil;
import com.ixreno.ewrite.utils.PenSendMsgUtil;

/**
 * Base MVP screen: portrait, light status bar, hidden action bar, registered with ActivityUtil,
 * and the presenters of @CreatePresenter injected and attached before init() runs.
 */
public abstract class BaseMvpActivity<P extends BasePresenter> extends AppCompatActivity implements BaseMvpView {
    private PresenterDispatch mPresenterDispatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContentView() runs before any presenter exists, so it must not depend on one.
        setContentView(getContentView());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        PenSendMsgUtil.setAndroidNativeLightStatusBar(this, true);
        getSupportActionBar().hide();
        ActivityUtil.getInstance().addActivity(this);

        mPresenterDispatch = new PresenterDispatch(PresenterProviders.inject(this));
        mPresenterDispatch.attachView(this, this);
        mPresenterDispatch.onCreatePresenter(savedInstanceState);

        init();
    }

    protected abstract int getContentView();

    public abstract void init();

    @Override
    public void showProgressUI(boolean isShow) {
    }

    @Override
    public void showError(String msg) {
    }

    @Override
    public void complete() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mPresenterDispatch.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The screen is removed from ActivityUtil before super.onDestroy(), and its presenters are
        // detached after it.
        ActivityUtil.getInstance().finishActivity(this);
        super.onDestroy();
        mPresenterDispatch.detachView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityUtil.getInstance().finishActivity(this);
            finish();
        }
        // The result of super is returned, so the back key still reaches the default handling
        // after finish().
        return super.onKeyDown(keyCode, event);
    }
}
