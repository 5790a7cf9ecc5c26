/*
 * Runs the sign-up screen: the user enters a phone number, asks for a text code, then fills in a
 * user name and password and submits. SendCodePresenter sends the code and calls requestSuccess,
 * which disables the code button for a 60-second countdown; RegisterPresenter performs the sign-up
 * and calls registerSuccess. Submission needs isAgreeRule, which only the consent dialog from
 * showDialog sets, and every field must pass its StringUtils check. The agreement line and its
 * RuleClickSpan open UserCompactsActivity just as on the login screen.
 */
package com.ixreno.ewrite.ui.uiloginregister;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.base.BaseMvpActivity;
import com.ixreno.ewrite.base.mvp.CreatePresenter;
import com.ixreno.ewrite.base.mvp.PresenterVariable;
import com.ixreno.ewrite.bean.localbean.UserBean;
import com.ixreno.ewrite.ui.uicommon.UserCompactsActivity;
import com.ixreno.ewrite.ui.uiloginregister.presenter.RegisterPresenter;
import com.ixreno.ewrite.ui.uiloginregister.presenter.SendCodePresenter;
import com.ixreno.ewrite.ui.uiloginregister.view.RegisterView;
import com.ixreno.ewrite.utils.StringUtils;
import com.ixreno.ewrite.utils.ToastUtil;
import com.ixreno.ewrite.view.JustReqView;
import com.ixreno.ewrite.widget.Constom_OpenBlue;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

@CreatePresenter(presenter = {SendCodePresenter.class, RegisterPresenter.class})
public class RegisterActivity extends BaseMvpActivity implements View.OnClickListener
        , JustReqView, RegisterView
{

    private ImageView iv_back;
    private TextView tv_title;
    private EditText phone_number;

    // Neither presenter is assigned in this class; both carry @PresenterVariable and both classes
    // are listed in @CreatePresenter.
    @PresenterVariable
    private SendCodePresenter mSendCodePresenter;
    @PresenterVariable
    private RegisterPresenter registerPresenter;

    private EditText phone_code;
    private TextView tv_getmessage;
    private TextView tv_next;
    private ImageView iv_agree_agument;
    private TextView tv_aguments;

    private EditText user_name;//用户名
    private ImageView passwaord_visi;
    private EditText user_password;

    // Starts false, so the password is masked until the first tap on the eye icon.
    private boolean hasShow_password = false;//是否可密码可见
    // Starts false; the submit button refuses to register until the consent dialog confirms.
    private boolean isAgreeRule = false;
    @Override
    public void init() {
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        phone_number = (EditText) findViewById(R.id.phone_number);
        phone_code = (EditText) findViewById(R.id.phone_code);
        tv_getmessage = (TextView) findViewById(R.id.tv_getmessage);
        tv_next = (TextView) findViewById(R.id.tv_next);
        iv_agree_agument = (ImageView) findViewById(R.id.iv_agree_agument);
        tv_aguments = (TextView) findViewById(R.id.tv_aguments);
        user_name = findViewById(R.id.user_name);
        passwaord_visi = findViewById(R.id.iv_hasvisiabl);
        user_password = findViewById(R.id.user_password);


        tv_next.setOnClickListener(this);
        tv_getmessage.setOnClickListener(this);
        passwaord_visi.setOnClickListener(this);
        iv_agree_agument.setOnClickListener(this);

        SpannableString spanableInfo = new SpannableString("我已阅读并同意《一笔记事用户协议和隐私政策》");
        // Indices 0 to 6 cover the seven-character prefix in gray; from index 7, the opening
        // bracket, the text is blue.
        spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#5B93FF")), 7, spanableInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Clicks start at index 8, so the bracket itself is blue but not clickable.
        spanableInfo.setSpan(new RuleClickSpan(ruleClick), 8, spanableInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_aguments.setText(spanableInfo);
        tv_aguments.setClickable(true);
        // LinkMovementMethod lets the ClickableSpan receive taps; the transparent highlight
        // removes the press color.
        tv_aguments.setMovementMethod(LinkMovementMethod.getInstance());
        tv_aguments.setHighlightColor(Color.TRANSPARENT);
    }

    View.OnClickListener  ruleClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            startActivity(new Intent(RegisterActivity.this, UserCompactsActivity.class));
        }
    };

    // Forwards span taps to the given listener; it is built with ruleClick so the title opens the
    // agreement page.
    class RuleClickSpan  extends ClickableSpan implements View.OnClickListener
    {
        private View.OnClickListener mListener ;
        public RuleClickSpan(View.OnClickListener l)
        {
            mListener = l ;
        }
        @Override
        public void onClick(View view) {
            mListener.onClick(view);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);

        }
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_agree_agument:
                // A tap on a ticked box unticks it. On an unticked box it opens the dialog, and only
                // its confirm button ticks the box and sets the flag.
                if(isAgreeRule)
                {
                    iv_agree_agument.setImageResource(R.drawable.regist_rule);
                }else
                {
                    showDialog();
                }
                isAgreeRule = false;
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_hasvisiabl:
                // Shows a masked password or masks a shown one, swapping the icon; the flag is
                // flipped after either branch.
                if (hasShow_password) {
                    passwaord_visi.setBackground(getResources().getDrawable(R.drawable.yincangmima));
                    user_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else
                {
                    passwaord_visi.setBackground(getResources().getDrawable(R.drawable.xianshimima));
                    user_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                hasShow_password = !hasShow_password;
                break;
            case R.id.tv_getmessage:
                //获取短信验证码
                if (StringUtils.isMobileNO(phone_number.getText().toString())) {
                    mSendCodePresenter.sendCode(phone_number.getText().toString(),"register");
                }
                break;
            case R.id.tv_next:
                String userPhone = phone_number.getText().toString();
                String userPhoneCode = phone_code.getText().toString();
                String userName = user_name.getText().toString();
                String uPwd = user_password.getText().toString();
                // The agreement is checked first, so an unagreed user sees this toast whatever the
                // fields hold.
                if(!isAgreeRule)
                {
                    ToastUtil.showShortToast("请同意一笔记事用户协议和隐私政策");
                    return;
                }
                // The checks run left to right and stop at the first failure, so for example an
                // invalid phone means the code, name and password are never checked.
                if (StringUtils.isMobileNO(userPhone) && StringUtils.checkCode(userPhoneCode) && StringUtils.checkUserName(userName) && StringUtils.checkPwd(uPwd)) {
                    // Arguments go in the order phone, code, user name, password.
                    registerPresenter.register(userPhone,userPhoneCode,userName,uPwd);
                }
                break;
        }
    }
    // Each call builds a new dialog; its exit button ticks the box and sets isAgreeRule, but only
    // while the dialog is still showing.
    public void showDialog(){
        final Constom_OpenBlue mdialog = new Constom_OpenBlue(RegisterActivity.this);
        mdialog.setTv("选中视为阅读并签署《一笔记事用户协议和隐私政策》，同意授权本软件收集并使用必要的用户数据。");
        mdialog.setOnExitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mdialog.isShowing()) {
                    mdialog.dismiss();
                    iv_agree_agument.setImageResource(R.drawable.kexuanxiao);
                    isAgreeRule = true;
                }
            }
        });
        mdialog.show();
    }


    @Override
    protected int getContentView()
    {
        return R.layout.activity_register;
    }

    //获取验证码成功
    @Override
    public void requestSuccess() {
        ToastUtil.showShortToast("发送验证码成功");

        //开始1分钟计时
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(61) //设置循环执行次数
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        return 60 - aLong; //设置离最大值的相差值，如要从59秒到0秒就-1
                    }
                }).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                tv_getmessage.setEnabled(false);
                tv_getmessage.setBackgroundResource(R.drawable.round_gray_4dp);
            }
        }).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Long aLong) {
                tv_getmessage.setText(aLong+"秒后可重发");
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
                tv_getmessage.setEnabled(true);
                tv_getmessage.setBackgroundResource(R.drawable.button_select_blue);
                tv_getmessage.setText("获取验证码");
            }
        });
    }

    /**
     * 获取验证码失败
     */
    @Override
    public void requestError() {

    }

    @Override
    public void registerSuccess(UserBean ubean)
    {
        ToastUtil.showShortToast("注册成功");
        startActivity(new Intent(this, LoginActivity.class));
    }
}
