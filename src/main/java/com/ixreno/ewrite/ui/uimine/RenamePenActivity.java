/*
 * Lets the user rename the connected pen. The current name comes in the penname extra, and
 * confirming sends a rename command built by CrcUtil through PenSendMsgUtil. The reply arrives
 * later as a PasswordMessage on EventBus. response records which command is pending, so that only
 * a success reply to the rename closes the screen and broadcasts the new name as an EventRename.
 * The activity registers with EventBus in init and unregisters in onDestroy.
 */
package com.ixreno.ewrite.ui.uimine;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.base.BaseActivity;
import com.ixreno.ewrite.event.EventRename;
import com.ixreno.ewrite.event.PasswordMessage;
import com.ixreno.ewrite.utils.CrcUtil;
import com.ixreno.ewrite.utils.PenSendMsgUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RenamePenActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_title, tv_sure;
    private EditText et_new_name;
    private String mCurrentName;
    /**
     * 当前发送的指令返回值
     */
    private int response;

    @Override
    public void init() {
        mCurrentName = getIntent().getStringExtra("penname");
        EventBus.getDefault().register(this);
        initView();
        // A null or empty extra leaves the field blank; otherwise the name is trimmed of
        // surrounding spaces before it is shown.
        if (mCurrentName != null && !mCurrentName.equals("")) {
            et_new_name.setText(mCurrentName.trim());
        }
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        et_new_name = findViewById(R.id.et_new_name);
        tv_sure = findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_sure:
                String newname = et_new_name.getText().toString();
                // Accepts 1 to 19 characters; an empty name and one of 20 or more are both refused
                // with a toast.
                if (newname.length() > 0 && newname.length() < 20) {
                    // Set before sending so the reply handler can match the reply to this command.
                    response = 10;
                    PenSendMsgUtil.reName(CrcUtil.penRename(newname));
                } else {
                    Toast.makeText(this, "请输入0~20位名称", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(PasswordMessage message) {
        if (message.getMessage().equals("successful")) {
            // A success message with no rename pending is ignored.
            if (response == 10) {
                Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
                EventRename onlyOneEvent = new EventRename();
                // The name posted is read from the field at the moment the reply arrives.
                onlyOneEvent.setNewName(et_new_name.getText().toString());
                EventBus.getDefault().post(onlyOneEvent);
                finish();
            }
        }
        // Any reply, success or not, clears the pending flag, so a later stray message cannot
        // close the screen.
        response = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRegistered check keeps unregister from running when registration never took place.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_renamepen;
    }
}
