/*
 * Lets the user set a password on the connected pen. Confirming sends a command built by
 * CrcUtil.getSetPassWordOrder through PenSendMsgUtil and marks response as 35. The pen's reply
 * comes back as a PasswordMessage on EventBus and decides between a failure toast and a success
 * toast that closes the screen. An eye icon switches the input between masked and plain text.
 * EventBus registration starts in init and ends in onDestroy.
 */
package com.ixreno.ewrite.ui.uimine;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.base.BaseActivity;
import com.ixreno.ewrite.event.PasswordMessage;
import com.ixreno.ewrite.utils.CrcUtil;
import com.ixreno.ewrite.utils.PenSendMsgUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetPenPasswordActivity extends BaseActivity implements View.OnClickListener {
  private ImageView iv_back, iv_pasword_visi;
  private TextView tv_title, tv_sure;
  private EditText et_new_password;
  /**
   * Starts false; each icon tap flips it after applying the matching display mode.
   */
  private boolean hasShow_password;
  /**
   * 当前发送的指令返回值
   */
  private int response;

  @Override
  public void init() {
    EventBus.getDefault().register(this);
    initView();
  }

  private void initView() {
    iv_back = findViewById(R.id.iv_back);
    tv_title = findViewById(R.id.tv_title);
    et_new_password = findViewById(R.id.et_new_password);
    iv_pasword_visi = findViewById(R.id.iv_pasword_visi);
    tv_sure = findViewById(R.id.tv_sure);
    tv_sure.setOnClickListener(this);
    iv_back.setOnClickListener(this);
    iv_pasword_visi.setOnClickListener(this);
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_back:
        finish();
        break;

      case R.id.iv_pasword_visi:
        // Starting from false, the first tap masks the input and shows the yincangmima icon. The
        // second tap shows plain text with the xianshimima icon, and the two alternate from then
        // on.
        if (hasShow_password) {
          iv_pasword_visi.setBackground(getResources().getDrawable(R.drawable.xianshimima));
          et_new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
          iv_pasword_visi.setBackground(getResources().getDrawable(R.drawable.yincangmima));
          et_new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        hasShow_password = !hasShow_password;
        break;

      case R.id.tv_sure:
        //过滤快速重复点击
        if (PenSendMsgUtil.Check.isFastClick()) {
          String mCurrentPassWord = et_new_password.getText().toString();
          // Length must be 6 to 15 characters inclusive; for example, 6 passes and 16 is refused
          // with a toast.
          if (mCurrentPassWord.length() >= 6 && mCurrentPassWord.length() <= 15) {
            // Marked pending before sending so the event handler recognises the reply.
            response =35;
            PenSendMsgUtil.setPassWord(CrcUtil.getSetPassWordOrder(mCurrentPassWord));
          } else {
            Toast.makeText(this, "请输入6~15位密码", Toast.LENGTH_SHORT).show();
          }
        }
        break;
    }

  }




  @Subscribe(threadMode = ThreadMode.MAIN)
  public void Event(PasswordMessage message) {
      // While 35 is pending, the pen's "error" reply is reported as a failure and the screen stays
      // open; any other reply is reported as success. If nothing is pending, the message is ignored.
      if (response == 35 && "error".equals(message.getMessage())) {
        Toast.makeText(this, "设置密码失败", Toast.LENGTH_SHORT).show();
        response =0;
      } else if (response == 35) {
        Toast.makeText(this, "设置密码成功", Toast.LENGTH_SHORT).show();
        response =0;
        finish();
      }
    }





  @Override
  protected int getContentView() {
    return R.layout.activity_setpenpassword;
  }
}
