/*
 * Shows the about screen with back, user agreement and account-cancellation rows, and drives
 * account deletion through CommenPresenter. The presenter comes from the CreatePresenter
 * annotation and is placed in the PresenterVariable field. Confirming the dialog calls delAccount,
 * and the presenter reports success through requestSuccess, which wipes the back stack and opens
 * the login screen.
 */
package com.ixreno.ewrite.ui.uimine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.base.BaseMvpActivity;
import com.ixreno.ewrite.base.mvp.CreatePresenter;
import com.ixreno.ewrite.base.mvp.PresenterVariable;
import com.ixreno.ewrite.ui.uicommon.UserCompactsActivity;
import com.ixreno.ewrite.ui.uiloginregister.LoginActivity;
import com.ixreno.ewrite.view.JustReqView;
import com.ixreno.ewrite.widget.ConstomDialog;

@CreatePresenter(presenter = CommenPresenter.class)
public class AboutActivity extends BaseMvpActivity implements View.OnClickListener, JustReqView {
    @PresenterVariable
    CommenPresenter commenPresenter;

    private ImageView iv_back;
    private RelativeLayout rl_version_code, rl_arguments,rl_logout;

    @Override
    protected int getContentView() {
        return R.layout.activity_about;
    }

    @Override
    public void init() {
        iniView();
    }

    private void iniView() {

        iv_back = (ImageView) findViewById(R.id.iv_back);
        rl_version_code = (RelativeLayout) findViewById(R.id.rl_version_code);
        rl_arguments = (RelativeLayout) findViewById(R.id.rl_arguments);
        rl_logout = (RelativeLayout) findViewById(R.id.rl_logout);

        iv_back.setOnClickListener(this);
        rl_version_code.setOnClickListener(this);
        rl_arguments.setOnClickListener(this);
        rl_logout.setOnClickListener(this);


    }


    @Override
    public void requestError() {

    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id, and clicks on views without a case do nothing.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_arguments:
                // Opens the agreement screen on top and leaves this one on the stack, so back
                // returns here.
                startActivity(new Intent(this, UserCompactsActivity.class));
                break;
            case R.id.rl_logout:
                // Nothing is sent to the server until the user confirms in the dialog.
                showDialog();
                break;
        }
    }

    public void showDialog() {
        final ConstomDialog mdialog = new ConstomDialog(this);
        // The warning tells the user that the pen binding, the account and all its data are
        // deleted for good.
        mdialog.setTv("本操作将解绑智能笔，删除账号，及本账号所属全部数据，删除操作不可恢复，确认要注销吗？");
        mdialog.setOnExitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check keeps a tap that arrives after dismissal from sending
                // delAccount a second time.
                if (mdialog.isShowing()) {
                    // The dialog closes without waiting for the server; the reply arrives later
                    // through requestSuccess.
                    commenPresenter.delAccount();
                    mdialog.dismiss();
                }
            }
        });
        mdialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mdialog != null && mdialog.isShowing()) {
                    mdialog.dismiss();
                }
            }
        }
        );
        mdialog.show();
    }



    private static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        if (dark) {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    @Override
    public void requestSuccess() {
        Intent intent = new Intent(this, LoginActivity.class);
        // setFlags replaces any existing flags, so it must come before addFlags; swapping the two
        // would drop FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Together the two flags clear the whole task, so back cannot return to screens of the
        // deleted account.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
