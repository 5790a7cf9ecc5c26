/*
 * Runs the login screen: it reads a user name or phone number and a password, validates them and
 * hands them to LoginPresenter, which answers through loginSuccess. initView wires every widget
 * and builds the agreement line, whose clickable part opens UserCompactsActivity through
 * RuleClickSpan and ruleClick. Login is refused until isAgreeRule is true, and only the consent
 * dialog from showDialog sets it. On success the user is stored locally, an upload is triggered,
 * and MainActivity replaces this screen. Pressing back twice within two seconds ends the process.
 */
package com.ixreno.ewrite.ui.uiloginregister;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.ewrite.MainActivity;
import com.ixreno.ewrite.R;
import com.ixreno.ewrite.base.BaseMvpActivity;
import com.ixreno.ewrite.base.mvp.CreatePresenter;
import com.ixreno.ewrite.base.mvp.PresenterVariable;
import com.ixreno.ewrite.bean.networkbean.NetUserBean;
import com.ixreno.ewrite.https.OutlineWorkManager;
import com.ixreno.ewrite.ui.uicommon.UserCompactsActivity;
import com.ixreno.ewrite.ui.uiloginregister.presenter.LoginPresenter;
import com.ixreno.ewrite.ui.uiloginregister.view.LoginView;
import com.ixreno.ewrite.utils.HexKeyboardUtil;
import com.ixreno.ewrite.utils.LitePalUtils;
import com.ixreno.ewrite.utils.SPUtils;
import com.ixreno.ewrite.utils.StringUtils;
import com.ixreno.ewrite.utils.ToastUtil;
import com.ixreno.ewrite.widget.Constom_OpenBlue;

import java.util.Date;

@CreatePresenter(presenter = {LoginPresenter.class})
public class LoginActivity extends BaseMvpActivity implements View.OnClickListener,LoginView
{

    private ImageView iv_back;
    private TextView tv_title;
    private EditText user_name;//用户名 or 手机号
    private ImageView iv_hasvisiabl;//是否可密码可见
    private EditText user_password;//密码
    private TextView tv_forgotpassword;//忘记密码

    private TextView tv_to_register;
    private TextView tv_to_login;


    private final String USER_NAME = "user_name";
    private final String USER_PASSWORD = "user_password";
    // Starts false, so the password field is masked until the first tap on the eye icon.
    private boolean hasShow_password = false;//是否可密码可见


    private TextView tv_arguments;//用户服务协议
    private ImageView iv_agree_agument;

    // Starts false, so every login attempt shows a toast and stops until the consent dialog has
    // been confirmed.
    private boolean isAgreeRule = false;

    @Override
    public void init() {
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        user_name = (EditText) findViewById(R.id.user_name);
        tv_forgotpassword = (TextView) findViewById(R.id.tv_forgotpassword);
        user_password = (EditText) findViewById(R.id.user_password);
        iv_hasvisiabl = (ImageView) findViewById(R.id.iv_hasvisiabl);

        tv_to_login = findViewById(R.id.tv_to_login);
        tv_to_register = findViewById(R.id.tv_to_register);
        tv_to_login.setOnClickListener(this);
        tv_to_register.setOnClickListener(this);

        iv_back.setOnClickListener(this);
        tv_forgotpassword.setOnClickListener(this);
        iv_hasvisiabl.setOnClickListener(this);

        tv_arguments = (TextView) findViewById(R.id.tv_aguments);
        // The first 7 characters (index 0 to 6) are the plain prefix and get gray; the rest, from
        // the opening bracket at index 7, gets blue.
        SpannableString spanableInfo = new SpannableString("我已阅读并同意《一笔记事用户协议和隐私政策》");
        spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#5B93FF")), 7, spanableInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The click span starts at 8, one past the opening bracket, so the bracket is colored blue
        // but a tap on it does not open the agreement page.
        spanableInfo.setSpan(new RuleClickSpan(ruleClick), 8, spanableInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_arguments.setText(spanableInfo);
        tv_arguments.setClickable(true);
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod; the
        // transparent highlight stops the pressed span from flashing a background color.
        tv_arguments.setMovementMethod(LinkMovementMethod.getInstance());
        tv_arguments.setHighlightColor(Color.TRANSPARENT);

        tv_arguments.setOnClickListener(this);
        iv_agree_agument = (ImageView) findViewById(R.id.iv_agree_agument);
        iv_agree_agument.setOnClickListener(this);
    }

    // Shared by the span so a tap on the agreement title opens the agreement page.
    View.OnClickListener  ruleClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            startActivity(new Intent(LoginActivity.this, UserCompactsActivity.class));
        }
    };


    // Adapts a plain click listener to a text span: span taps are forwarded to mListener.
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

    // Time of the last back press that showed the toast, in milliseconds; it starts at 0, so the
    // first press always shows the toast.
    long preTime;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long time = new Date().getTime();
            // Example: back at t shows the toast and stores t; back at t+1500 exits, while back at
            // t+2500 shows the toast again and stores t+2500.
            if (time - preTime > 2000) {
                Toast.makeText(LoginActivity.this, "再按一次退出程序！", Toast.LENGTH_SHORT).show();
                preTime = time;
                return true;
            } else {
                finish();
                // finish closes this activity, then System.exit ends the whole process; the false
                // return is never acted on.
                System.exit(0);
                return false;
            }
        }
        return false;
    }



    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_agree_agument:
                // Going from agreed to not agreed resets the icon and the flag here. Going the
                // other way, the checked icon and the flag are only set from the dialog's exit
                // listener.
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
                // Masks the text when it is currently shown and shows it when masked, swapping the
                // icon to match; the flag flips after either branch.
                if (hasShow_password) {
                    iv_hasvisiabl.setBackground(getResources().getDrawable(R.drawable.yincangmima));
                    user_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else
                {
                    iv_hasvisiabl.setBackground(getResources().getDrawable(R.drawable.xianshimima));
                    user_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                hasShow_password = !hasShow_password;
                break;
            case R.id.tv_forgotpassword:
                startActivity(new Intent(LoginActivity.this, ForgetPassWordActivity.class));
                break;
            case R.id.tv_to_register:
                Intent intent= new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_to_login:
                String userName = user_name.getText().toString();
                String uPwd = user_password.getText().toString();
                // The agreement is checked before any field, so an unagreed user gets this toast
                // even with empty fields.
                if(!isAgreeRule)
                {
                   ToastUtil.showShortToast("请同意一笔记事用户协议和隐私政策");
                   return;
                }
                // An empty name gets a toast; otherwise isMobileNOToast picks the login type,
                // "phone" or "uname", and the request is sent only when checkPwd accepts the
                // password.
                if (!TextUtils.isEmpty(userName)) {
                    if (StringUtils.isMobileNOToast(userName)) {
                        if (StringUtils.checkPwd(uPwd)) {
                            // Arguments go in the order type, password, then the name or phone
                            // text exactly as typed.
                            loginPresenter.Login("phone",uPwd,userName);
                        }
                    } else {
                        if (StringUtils.checkPwd(uPwd)) {
                            loginPresenter.Login("uname",uPwd,userName);
                        }
                    }
                }else {
                    ToastUtil.showShortToast("请输入用户名或手机号");
                }
                break;
        }
    }
    // A new dialog is built on each call. Its exit listener dismisses it and sets the checked icon
    // and the flag only while it is still showing.
    public void showDialog(){
        final Constom_OpenBlue mdialog = new Constom_OpenBlue(LoginActivity.this);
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
        return R.layout.activity_login;
    }

    // Not assigned in this class; the field carries @PresenterVariable and LoginPresenter is
    // listed in @CreatePresenter above.
    @PresenterVariable
    LoginPresenter loginPresenter;
    @Override
    public void loginSuccess(NetUserBean netUserBean)
    {
        SPUtils.put(this,"userPhone",netUserBean.getPhone());
        LitePalUtils.getInstance().saveUserBean(netUserBean);
        OutlineWorkManager.getInstance().uploadDataToService();
        HexKeyboardUtil.closeInoutDecorView(this);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
