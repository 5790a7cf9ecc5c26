/*
 * Runs the password-reset screen: the user enters a phone number, requests a verification code,
 * then submits the code with a new password. The code button sends a request through
 * SendCodePresenter, and its success callback, requestSuccess, starts a countdown that keeps the
 * button disabled until it ends. The submit button checks all three fields locally and only then
 * calls FindPassWordPresenter, whose success opens the login screen. The eye icon toggles whether
 * the new password is shown as plain text, tracked by one boolean.
 */
package com.ixreno.ewrite.ui.uiloginregister;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.base.BaseMvpActivity;
import com.ixreno.ewrite.base.mvp.CreatePresenter;
import com.ixreno.ewrite.base.mvp.PresenterVariable;
import com.ixreno.ewrite.ui.uiloginregister.presenter.FindPassWordPresenter;
import com.ixreno.ewrite.ui.uiloginregister.presenter.SendCodePresenter;
import com.ixreno.ewrite.ui.uiloginregister.view.FindPassWordView;
import com.ixreno.ewrite.utils.StringUtils;
import com.ixreno.ewrite.utils.ToastUtil;
import com.ixreno.ewrite.view.JustReqView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

@CreatePresenter(presenter = {SendCodePresenter.class,FindPassWordPresenter.class})
public class ForgetPassWordActivity extends BaseMvpActivity  implements View.OnClickListener,JustReqView
,FindPassWordView{
    // Neither presenter field is assigned in this class, so each must be set from outside before a
    // click reaches sendCode or findPwd.
    @PresenterVariable
    SendCodePresenter sendCodePresenter;
    @PresenterVariable
    FindPassWordPresenter findPassWordPresenter;
    private ImageView iv_back;//返回退出
    private TextView tv_title;
    private EditText phone_number;//手机号
    private EditText phone_message;//验证码
    private TextView tv_getmessage;//获取验证码
    private TextView tv_next;//下一步

    private EditText et_new_password;//设置新密码
    private ImageView iv_hasvisiabl;//显示密码按钮

    // Starts false, matching the masked field. Each eye-icon click swaps the icon and the
    // transformation, then flips this flag.
    private boolean hasShow_password =false;//是否显示密码

    @Override
    public void init() {
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);

        phone_number = (EditText) findViewById(R.id.phone_number);
        phone_message = (EditText) findViewById(R.id.phone_message);
        tv_getmessage = (TextView) findViewById(R.id.tv_getmessage);

        tv_next = (TextView) findViewById(R.id.tv_next);
        tv_next.setOnClickListener(this);

        iv_hasvisiabl = (ImageView) findViewById(R.id.iv_hasvisiabl);
        et_new_password = (EditText) findViewById(R.id.et_new_password);

        iv_hasvisiabl.setOnClickListener(this);
        tv_getmessage.setOnClickListener(this);
    }


    // View.setBackground(Drawable) was added in API 16, which is why this handler is marked as
    // requiring Jelly Bean.
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_hasvisiabl:
                // Example: on the first click the flag is false, so the else branch shows the
                // password as plain text and the flag becomes true; the next click masks it again.
                if(hasShow_password)
                {
                    iv_hasvisiabl.setBackground(getResources().getDrawable(R.drawable.yincangmima));

                    et_new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());

                }else{
                    iv_hasvisiabl.setBackground(getResources().getDrawable(R.drawable.xianshimima));

                    et_new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                hasShow_password=!hasShow_password;
                break;
            // An invalid number is ignored, so no request is sent and this method shows no
            // message.
            case R.id.tv_getmessage:
                //判断手机号
                if (StringUtils.isMobileNO(phone_number.getText().toString()))
                {
                    //发送验证码
                    sendCodePresenter.sendCode(phone_number.getText().toString(),"gain");
                }
                break;
            case R.id.tv_next:
                String phoneStr = phone_number.getText().toString();
                String codeStr = phone_message.getText().toString();
                String pwdStr = et_new_password.getText().toString();
                // All three checks must pass. They run left to right and stop at the first
                // failure, and on failure the click does nothing visible from this method.
                if (StringUtils.isMobileNO(phoneStr) &&
                        StringUtils.checkCode(codeStr) &&
                        StringUtils.checkPwd(pwdStr))
                {
                    findPassWordPresenter.findPwd(phoneStr,codeStr,pwdStr);
                }
                break;
        }
    }

    @Override
    public void requestSuccess() {
        ToastUtil.showShortToast("发送验证码成功");
        // interval(0, 1s) emits 0, 1, 2, … starting at once. take(61) stops after 0..60, and the
        // map turns those values into 60 down to 0, so the label counts from 60 to 0 over about a
        // minute before onComplete resets it. interval emits on RxJava's computation scheduler by
        // default, so observeOn(mainThread) is what lets onNext and onComplete update the
        // TextView.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(61)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(@NonNull Long s) throws Exception {
                        return 60 - s;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())

                .doOnSubscribe(new Consumer<Disposable>() {
                    // This runs when subscribe is called, before the first tick, so the button is
                    // disabled and greyed out before the countdown text appears.
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        tv_getmessage.setEnabled(false);
                        tv_getmessage.setBackgroundResource(R.drawable.round_gray_4dp);
                    }
                })
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {

                    }

                    @Override
                    public void onNext(@NonNull Long number) {
                        // Each tick writes the remaining seconds followed by a fixed suffix.
                        tv_getmessage.setText(number+"秒后可重发");
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {
                        // Runs once after the 0 tick. It re-enables the button and restores its
                        // blue background and original label so a new code can be requested.
                        tv_getmessage.setEnabled(true);
                        tv_getmessage.setBackgroundResource(R.drawable.button_select_blue);
                        tv_getmessage.setText("获取验证码");
                    }
                });
    }

    @Override
    public void requestError() {

    }

    @Override
    public void findPassWordSuccess() {
        ToastUtil.showShortToast("修改密码成功");
        // This activity is not finished here, so it stays on the back stack beneath the login
        // screen.
        startActivity(new Intent(ForgetPassWordActivity.this, LoginActivity.class));
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_forgot_password;
    }
}
