/*
 * Screen for managing the connected Bluetooth pen: it shows connection state, battery level and
 * pen name, lists previously bound pens, and offers offline-data detection and sync, password
 * clearing and setting, memory clearing, serial number display and disconnect. Commands go to the
 * pen through PenSendMsgUtil, and the replies come back as EventBus events (PasswordMessage,
 * GettingFlashData, EventRename) handled on the main thread. The respond field records which
 * password flow is waiting for a reply, so one PasswordMessage handler can serve all of them. The
 * bound-pen history is read from the LitePal database, after a server refresh when the network is
 * up, and unbinding goes through BindPenPresenter and its requestSuccess callback.
 */
package com.ixreno.ewrite.ui.uimine;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.ewrite.MainActivity;
import com.ixreno.ewrite.R;
import com.ixreno.ewrite.adapter.CheckedPenAdapter;
import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseMvpActivity;
import com.ixreno.ewrite.base.mvp.CreatePresenter;
import com.ixreno.ewrite.base.mvp.PresenterVariable;
import com.ixreno.ewrite.bean.localbean.BindPenList;
import com.ixreno.ewrite.bean.localbean.PenHistory;
import com.ixreno.ewrite.event.EventRename;
import com.ixreno.ewrite.event.GettingFlashData;
import com.ixreno.ewrite.event.PasswordMessage;
import com.ixreno.ewrite.https.CurrentPenConfig;
import com.ixreno.ewrite.https.NetWorkUtils;
import com.ixreno.ewrite.https.SyncDataManager;
import com.ixreno.ewrite.ui.uiconnectpen.CheckedPenListActivity;
import com.ixreno.ewrite.ui.uiconnectpen.presenter.BindPenPresenter;
import com.ixreno.ewrite.ui.uiconnectpen.presenter.GetBindPenListPresenter;
import com.ixreno.ewrite.ui.uiconnectpen.view.GetBindPenListView;
import com.ixreno.ewrite.utils.CrcUtil;
import com.ixreno.ewrite.utils.HexKeyboardUtil;
import com.ixreno.ewrite.utils.LeProxy;
import com.ixreno.ewrite.utils.LitePalUtils;
import com.ixreno.ewrite.utils.PenSendMsgUtil;
import com.ixreno.ewrite.utils.ToastUtil;
import com.ixreno.ewrite.view.JustReqView;
import com.ixreno.ewrite.widget.ConstomDialog_Edittext;
import com.ixreno.ewrite.widget.ConstomOnlyTextViewDialog;
import com.ixreno.ewrite.widget.ConstomTextDialog;
import com.ixreno.ewrite.widget.RotationLoadingView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

@CreatePresenter(presenter = {GetBindPenListPresenter.class, BindPenPresenter.class})
public class ManagerPenActivity extends BaseMvpActivity implements View.OnClickListener, GetBindPenListView, JustReqView {
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_power;
    // Static, so its value outlives this screen instance. It is set to 10 when clearing starts, 30
    // when a sync starts and 20 after a typed sync password is sent. It is read only in Event,
    // where a value of 20 suppresses the wrong-password toast for respond 20.
    public static int getflash = 0;
    private RelativeLayout rl_current_pen, rl_set_pen_password, rl_clear_pen_password,
            rl_history_pen, rl_clear_memory, rl_serial_num;
    private LeProxy mLeProxy;
    private RotationLoadingView item_loading_image;
    private TextView tv_getting_flashdata, tv_get_station, tv_current_penname, tv_checked_pen,tv_dis_connect;
    private ImageView iv_hasdata;
    private LinearLayout ll_has_connect_pen, ll_not_connect_pen;
    private List<PenHistory> penlist;
    private ListView rl_history;
    private CheckedPenAdapter checkedPenAdapter;
    @PresenterVariable
    GetBindPenListPresenter getBindPenListPresenter;
    @PresenterVariable
    BindPenPresenter bindPenPresenter;
    // Row index of the history item being unbound, set before the unbind request so requestSuccess
    // knows which entry to delete.
    private int movePosition;
    private RelativeLayout get_reflash_data;

    // Pending password flow, using the codes listed below. Event reads it to pick an action and
    // then resets it to 0, so each pen reply is consumed once.
    private int respond = 0;
    //清除密码: 10
    //清除密码时校验输入的密码: 20
    //设置密码: 30
    //输入原密码: 40
    //同步数据时输入的密码: 50
    //同步数据: 60


    @Override
    protected int getContentView() {
        return R.layout.activity_manager_pen;
    }

    // EventBus is registered first so that no pen reply sent during setup is missed. The database
    // is opened before any LitePalUtils read, and initView must run before the views below are
    // touched.
    @Override
    public void init() {
        //订阅EventBus
        EventBus.getDefault().register(this);
        //建立数据库连接
        LitePal.getDatabase();
        initView();
        mLeProxy = LeProxy.getInstance();
        boolean hasconnect = EwriteApplication.getInstance().isHasconnect();
        if (hasconnect) {
            ll_has_connect_pen.setVisibility(View.VISIBLE);
            ll_not_connect_pen.setVisibility(View.GONE);
        } else {
            ll_has_connect_pen.setVisibility(View.GONE);
            ll_not_connect_pen.setVisibility(View.VISIBLE);

        }
        if (NetWorkUtils.getNetIsConnect(this)) {
            getBindPenListPresenter.getBindPenList(EwriteApplication.getUserToken());
        } else {
            // Offline, the history comes straight from the local database, with the entry whose id
            // equals CurrentPenConfig.PEN_ID dropped so the connected pen is not listed as
            // history.
            penlist = LitePalUtils.getInstance().findPenHistoryList();
            for (int i = 0; i < penlist.size(); i++) {
                if (CurrentPenConfig.PEN_ID.equals(penlist.get(i).getPenId())) {
                    penlist.remove(i);
                }
            }
            initListView();
        }

        // Each connected device overwrites CurrentPenConfig.PEN_NAME and the label, so with
        // several devices the last one in the list wins.
        List<BluetoothDevice> connectedDevices = mLeProxy.getConnectedDevices();
        for (int i = 0; i < connectedDevices.size(); i++) {
            String deviceName = connectedDevices.get(i).getName();
            CurrentPenConfig.PEN_NAME = deviceName;
            if (tv_current_penname != null) {
                // A leading "ewr" or "EWR" is cut off for display only, so "EWR1234" shows as
                // "1234", while PEN_NAME keeps the full name.
                if (deviceName.startsWith("ewr") || deviceName.startsWith("EWR")) {
                    tv_current_penname.setText(deviceName.substring(3, deviceName.length()));
                } else {
                    tv_current_penname.setText(deviceName);
                }
            }
        }


    }

    private void initListView() {
        checkedPenAdapter = new CheckedPenAdapter(this, penlist);
        rl_history.setAdapter(checkedPenAdapter);
        // Tapping an item's image starts an unbind on the server. Nothing changes locally until
        // requestSuccess runs.
        checkedPenAdapter.setOnItemImageClickListener(new CheckedPenAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (NetWorkUtils.getNetIsConnect(ManagerPenActivity.this)) {
                    //取消绑定笔
                    movePosition = position;
                    // movePosition must be stored before the request, because requestSuccess gets
                    // no position of its own.
                    bindPenPresenter.cancleBindPen(EwriteApplication.getUserToken(), penlist.get(position).getPenId());
                } else {
                    ToastUtil.showShortToast("请检查网络是否连接");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //根据电量值在管理页面显示电量
        switch (MainActivity.power) {
            // Power levels map in 20% steps, so 5 shows "100%" and 0 shows "<20%". A level with no
            // case here leaves tv_power as initView set it.
            case 0:
                tv_power.setText("<20%");
                break;
            case 2:
                tv_power.setText("40%");
                break;
            case 3:
                tv_power.setText("60%");
                break;
            case 4:
                tv_power.setText("80%");
                break;
            case 5:
                tv_power.setText("100%");
                break;
            default:
                break;
        }
        //如果已连接笔，且收到笔上传的离线同步在管理页面展示
        if (MainActivity.isReadDisLineData && EwriteApplication.getInstance().isHasconnect()) {
            // The button text set here, "开始同步" or "开始检测", is exactly what onClick compares against
            // to choose between syncing and detecting.
            iv_hasdata.setVisibility(View.VISIBLE);
            tv_getting_flashdata.setText("检测到笔端有可同步的离线数据");
            tv_get_station.setVisibility(View.VISIBLE);
            tv_get_station.setText("开始同步");
        } else {
            iv_hasdata.setVisibility(View.GONE);
            tv_getting_flashdata.setText("检测笔端是否有离线数据");
            tv_get_station.setVisibility(View.VISIBLE);
            tv_get_station.setText("开始检测");
        }

        //检测离线数据会重新访问并回调，防止页面在不同显示按钮
        if (item_loading_image != null && tv_get_station != null) {
            // While a sync is running the loading view is visible, so the button stays hidden even
            // though the branch above has just made it visible again.
            if (item_loading_image.getVisibility() == View.VISIBLE) {
                tv_get_station.setVisibility(View.GONE);
            }
        }
    }

    //监听用户点击系统后退键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets result 100 and closes the screen, the same as the back icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            setResult(100, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    // Binds every view and click listener, then sets the battery label once from
    // MainActivity.power.
    private void initView() {
        ll_has_connect_pen = (LinearLayout) findViewById(R.id.ll_has_connect_pen);
        ll_not_connect_pen = (LinearLayout) findViewById(R.id.ll_not_connect_pen);

        tv_current_penname = (TextView) findViewById(R.id.tv_current_penname);
        tv_getting_flashdata = (TextView) findViewById(R.id.tv_getting_flashdata);

        tv_dis_connect = (TextView) findViewById(R.id.tv_dis_connect);
        get_reflash_data = (RelativeLayout) findViewById(R.id.get_reflash_data);
        item_loading_image = (RotationLoadingView) findViewById(R.id.item_loading_image);
        // The rotation runs from the start, and GettingFlashData only toggles the view's
        // visibility to show or hide it.
        item_loading_image.startRotationAnimation();
        tv_get_station = (TextView) findViewById(R.id.tv_get_station);
        iv_hasdata = (ImageView) findViewById(R.id.iv_hasdata);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_power = (TextView) findViewById(R.id.tv_power);
        rl_current_pen = (RelativeLayout) findViewById(R.id.rl_current_pen);
        rl_set_pen_password = (RelativeLayout) findViewById(R.id.rl_set_pen_password);
        rl_clear_pen_password = (RelativeLayout) findViewById(R.id.rl_clear_pen_password);
        rl_history_pen = (RelativeLayout) findViewById(R.id.rl_history_pen);

        rl_clear_memory = (RelativeLayout) findViewById(R.id.rl_clear_memory);
        rl_serial_num = (RelativeLayout) findViewById(R.id.rl_current_serialnum);
        tv_checked_pen = (TextView) findViewById(R.id.tv_checked_pen);
        tv_checked_pen.setOnClickListener(this);
        rl_history = (ListView) findViewById(R.id.rl_history);
        iv_back.setOnClickListener(this);
        rl_current_pen.setOnClickListener(this);
        rl_set_pen_password.setOnClickListener(this);
        rl_clear_pen_password.setOnClickListener(this);


        tv_get_station.setOnClickListener(this);
        rl_history_pen.setOnClickListener(this);
        rl_clear_memory.setOnClickListener(this);
        rl_serial_num.setOnClickListener(this);
        tv_dis_connect.setOnClickListener(this);
        tv_getting_flashdata.setOnClickListener(this);
        //根据笔端上传电量与进度值不同，显示不同的电量
        switch (MainActivity.power) {
            // Unlike onResume, this mapping also covers level 1 as "20%".
            case 0:
                tv_power.setText("<20%");
                break;
            case 1:
                tv_power.setText("20%");
                break;
            case 2:
                tv_power.setText("40%");
                break;
            case 3:
                tv_power.setText("60%");
                break;
            case 4:
                tv_power.setText("80%");
                break;
            case 5:
                tv_power.setText("100%");
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Handles every clickable view registered in initView, dispatching on the view id.
        switch (view.getId()) {
            case R.id.iv_back:
                Intent backIntent = new Intent();
                setResult(100, backIntent);
                finish();
                break;
            case R.id.rl_current_pen: //修改笔名称
                Intent intent = new Intent(ManagerPenActivity.this, RenamePenActivity.class);
                // The current label is passed as "penname". The new name comes back as an
                // EventRename event handled in reName, not as an activity result.
                intent.putExtra("penname", tv_current_penname.getText().toString());
                startActivity(intent);
                break;
            case R.id.rl_clear_pen_password:  //清除密码
                // The action goes ahead only when isFastClick returns true, so repeated taps are
                // dropped.
                if (!PenSendMsgUtil.Check.isFastClick()) return;
                getflash = 10;
                respond = 10;
                // Sends a password check built from the fixed string. The pen's reply reaches
                // Event with respond 10, which either clears the password or asks the user for
                // one.
                PenSendMsgUtil.valiDataPassword(CrcUtil.getYanzhenZOrder("12345678"));

                break;
            case R.id.rl_set_pen_password: //设置密码
                // Starts the set-password flow. On success, Event opens SetPenPasswordActivity,
                // and on "error" it asks for the original password.
                PenSendMsgUtil.valiDataPassword(CrcUtil.getYanzhenZOrder("12345678"));
                respond = 30;
                break;
            case R.id.rl_clear_memory: //清除内存
                showClearCacheDialog();
                break;
            case R.id.rl_current_serialnum:  //弹出序列号
                showSerialNumDialog(CurrentPenConfig.PEN_ID);
                break;
            case R.id.tv_get_station: //检测离线/开始同步
                // The label text decides the action: "开始同步" checks the fixed password and then
                // syncs, and "开始检测" sends a detect command.
                if (tv_get_station.getText().toString().equals("开始同步")) {
                    if (PenSendMsgUtil.Check.isFastClick()) {
                            PenSendMsgUtil.valiDataPassword(CrcUtil.getYanzhenZOrder("12345678"));
                            getflash = 30;
                            respond = 60;
                    }

                } else if (tv_get_station.getText().toString().equals("开始检测")) {
                    if (!PenSendMsgUtil.Check.isFastClick()) return;
                    // The detect result arrives later as a GettingFlashData "显示有离线数据" message,
                    // which switches the label to "开始同步".
                    PenSendMsgUtil.getFlashStation("CCE10089BC");
                    ToastUtil.showShortToast("检测中...");
                }
                break;
            case R.id.tv_checked_pen: //绑定笔
                Intent intent1 = new Intent(ManagerPenActivity.this, CheckedPenListActivity.class);
                // The result is handled in onActivityResult, which finishes this screen when a pen
                // is bound.
                startActivityForResult(intent1, CheckedPenListActivity.BIND_SUCCESS);
                break;

            case R.id.tv_dis_connect: //断开
                // Every history row for the current pen id is flagged with isBreakOut "1" and
                // saved by penId before the Bluetooth link is dropped.
                List<PenHistory> histories = LitePalUtils.getInstance().findPenHistoryList();
                if (histories != null && histories.size() > 0) {
                    for (int i = 0; i < histories.size(); i++) {
                        if (histories.get(i).getPenId().equals(CurrentPenConfig.PEN_ID)) {
                            histories.get(i).setIsBreakOut("1");
                            histories.get(i).saveOrUpdate("penId=?",histories.get(i).getPenId());
                        }
                    }

                }
                // Closes without calling setResult, unlike the back button, which returns 100.
                mLeProxy.disconnect(EwriteApplication.getmSelectedAddress());
                finish();
                break;

            default:
                break;

        }
    }

    //清除缓存弹出框显示
    public void showClearCacheDialog(){
        // Asks for confirmation because clearing erases all offline data stored on the pen.
        ConstomTextDialog mdialog = new ConstomTextDialog(this);
        mdialog.setTv("一旦清理，笔内存储的全部离线数据将不能恢复，您确认清理吗？");
        mdialog.setOnExitListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mdialog.isShowing()) {
                    mdialog.dismiss();
                    // The success toast is shown right after the command is sent, without waiting
                    // for any reply from the pen.
                    PenSendMsgUtil.clearFlashData("CCFD0097FA");
                    ToastUtil.showShortToast("清理成功");
                }
            }
        });
        mdialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mdialog != null && mdialog.isShowing()) {
                    mdialog.dismiss();
                }
            }
        });
        mdialog.show();
    }

    public void showSerialNumDialog(String title) {
        // Shows the given id, here CurrentPenConfig.PEN_ID. A long press copies it to the
        // clipboard.
        ConstomOnlyTextViewDialog dialog = new ConstomOnlyTextViewDialog(this, title);
        dialog.setOnTextViewListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                boolean copy = HexKeyboardUtil.copy(ManagerPenActivity.this, title);
                if (copy) {
                    ToastUtil.showShortToast("复制成功");
                }
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pen bound from the list passes RESULT_OK on to the caller and closes this screen. A
        // returned "newName" extra is shown first.
        if (requestCode == 100 || (resultCode == RESULT_OK && requestCode == CheckedPenListActivity.BIND_SUCCESS)) {
            // When data is present, its "newName" is shown and an empty intent is returned.
            // Otherwise only RESULT_OK is set.
            if (data != null) {
                Intent intent = new Intent();

                tv_current_penname.setText(data.getStringExtra("newName"));
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_OK);
            }

            finish();

        }
    }
    //通过EventBus来更新笔的名字
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reName(EventRename reName) {
        // Keeps the label in step with a rename done in RenamePenActivity.
        tv_current_penname.setText(reName.getNewName());
    }

    //通过EventBus来显示密码输入弹出框
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(PasswordMessage passwordMessage) {
        // Routes each pen password reply by respond. On "error", codes 10, 30 and 60 open a
        // password dialog, and the others show a toast. On success, 10 and 20 clear the password,
        // 30 and 40 open SetPenPasswordActivity, and 60 syncs.
        String retult = passwordMessage.getMessage();
        if (retult.equals("error")) {
            if (respond == 10) {
                // Event resets respond to 0 after this returns, but the dialog only sets respond
                // to 20 when its confirm button is pressed later, so the new value survives.
                getValiDataPassword();
            } else if (respond == 20) {//校验密码
                // After a typed sync password, getflash is 20, and this toast is then skipped.
                if (getflash != 20) {
                    Toast.makeText(this, "输入密码错误", Toast.LENGTH_SHORT).show();
                }
            } else if (respond == 30) {
                getValiDataPassword2();
            } else if (respond == 40) {
                Toast.makeText(this, "输入密码错误", Toast.LENGTH_SHORT).show();
            } else if (respond == 50) {
                Toast.makeText(this, "输入密码错误", Toast.LENGTH_SHORT).show();
            } else if (respond == 60) {
                getFlashDialog();
            }
            //校验正确密码,清除密码
        } else {
            if (respond == 10) {
                PenSendMsgUtil.clearPassword("CCFC00A6C9");
                Toast.makeText(this, "清除密码成功", Toast.LENGTH_SHORT).show();
            } else if (respond == 20) {
                PenSendMsgUtil.clearPassword("CCFC00A6C9");
                Toast.makeText(this, "清除密码成功", Toast.LENGTH_SHORT).show();
            } else if (respond == 30) {
                Intent intent = new Intent(ManagerPenActivity.this, SetPenPasswordActivity.class);
                startActivity(intent);
            } else if (respond == 40) {
                Intent intent = new Intent(ManagerPenActivity.this, SetPenPasswordActivity.class);
                startActivity(intent);
            } else if (respond == 60) {
                //以默认密码同步离线数据
                PenSendMsgUtil.getFlashData(CrcUtil.getFlashOrder("12345678"));
            }
        }
        // Clears the pending flow so that a later, unrelated reply is not acted on twice.
        respond = 0;
    }

    //消息处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void GettingFlashData(GettingFlashData getsflashdata) {
        // Updates the offline-data row from pen status messages. "同步中" and "正在同步" show the
        // spinner, "同步结束" resets the row to detect mode, and "显示有离线数据" switches it to sync mode.
        String string = getsflashdata.getMessage();
        if (string.equals("同步中")) {
            item_loading_image.setVisibility(View.VISIBLE);

        } else if (string.equals("同步结束")) {
            item_loading_image.setVisibility(View.GONE);

            iv_hasdata.setVisibility(View.GONE);
            item_loading_image.setVisibility(View.GONE);
            tv_get_station.setText("开始检测");
            tv_get_station.setVisibility(View.VISIBLE);
            tv_getting_flashdata.setText("检测笔端是否有离线数据");
        } else if (string.equals("显示有离线数据")) {

            iv_hasdata.setVisibility(View.VISIBLE);
            tv_getting_flashdata.setText("检测到笔端有可同步的离线数据");
            tv_get_station.setVisibility(View.VISIBLE);
            tv_get_station.setText("开始同步");
        } else if (string.equals("正在同步")) {
            item_loading_image.setVisibility(View.VISIBLE);
            tv_getting_flashdata.setText("正在同步离线...");
            tv_get_station.setVisibility(View.GONE);
        }
    }

    //获取得到密码错误，弹出密码框
    public void getFlashDialog() {
        // Shown when syncing with the fixed password fails. The typed password is then sent
        // directly with the sync command.
        ConstomDialog_Edittext mdialog = new ConstomDialog_Edittext(this, "请输入密码");
        mdialog.setOnExitListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mdialog.isShowing()) {
                    String str_psw = mdialog.getText().toString();
                    // Passwords must be 6 to 15 characters long. "abc12" (5 characters) is
                    // rejected with a toast, and the dialog stays open.
                    if (str_psw.length() < 6 || str_psw.length() > 15) {
                        Toast.makeText(ManagerPenActivity.this, "请输入6~15位密码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // respond 50 makes a later "error" reply show a wrong-password toast, and
                    // getflash 20 marks the typed-password sync.
                    respond = 50;
                    getflash = 20;
                    PenSendMsgUtil.getFlashData(CrcUtil.getFlashOrder(str_psw));
                    mdialog.dismiss();

                }
            }
        });
        mdialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mdialog != null && mdialog.isShowing()) {
                    mdialog.dismiss();
                }
            }
        });
        mdialog.show();
    }
    //初始时，输入密码
    public void getValiDataPassword() {
        ConstomDialog_Edittext mdialog = new ConstomDialog_Edittext(this, "请输入密码");
        mdialog.setOnExitListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mdialog.isShowing()) {
                    String str_psw = mdialog.getText().toString();
                    if (str_psw.length() < 6 || str_psw.length() > 15) {
                        Toast.makeText(ManagerPenActivity.this, "请输入6~15位密码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The pen's reply to the typed password is then handled in Event under respond
                    // 20.
                    PenSendMsgUtil.valiDataPassword(CrcUtil.getValiDateOrder(str_psw));
                    respond = 20;
                    mdialog.dismiss();

                }
            }
        });
        mdialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mdialog != null && mdialog.isShowing()) {
                    mdialog.dismiss();
                }
            }
        });
        mdialog.show();
    }

    //验证原密码
    public void getValiDataPassword2() {
        ConstomDialog_Edittext mdialog = new ConstomDialog_Edittext(this, "请输入原密码");
        mdialog.setOnExitListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mdialog.isShowing()) {
                    String str_psw = mdialog.getText().toString();
                    if (str_psw.length() < 6 || str_psw.length() > 15) {
                        Toast.makeText(ManagerPenActivity.this, "请输入6~15位密码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The reply is then handled under respond 40, where success opens
                    // SetPenPasswordActivity.
                    PenSendMsgUtil.valiDataPassword(CrcUtil.getValiDateOrder(str_psw));
                    respond = 40;
                    mdialog.dismiss();

                }
            }
        });
        mdialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mdialog != null && mdialog.isShowing()) {
                    mdialog.dismiss();
                }
            }
        });
        mdialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRegistered check avoids unregistering twice if registration never happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void getBindPenList(List<BindPenList> list) {
        // The server list is first written into the local database, so showPenHistory can always
        // read from the database, whether online or offline.
        SyncDataManager.getInstance().syncBindPenData(list);
        showPenHistory();
    }

    // Fills the history from the database, leaving out the connected pen.
    private void showPenHistory() {
        penlist = LitePalUtils.getInstance().findPenHistoryList();
        for (int i = 0; i < penlist.size(); i++) {
            if (CurrentPenConfig.PEN_ID.equals(penlist.get(i).getPenId())) {
                penlist.remove(i);
            }

        }
        // The adapter is created on the first load and then reused. Later loads replace its list
        // and refresh it.
        if (checkedPenAdapter == null) {
            initListView();
        } else {
            checkedPenAdapter.setPenHistories(penlist);
            checkedPenAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void requestError() {

    }

    @Override
    public void requestSuccess() {
        //取消绑定笔，更新页面
        penlist.get(movePosition).delete();
        // Drops the unbound row from the in-memory list after its database row is deleted. The
        // following showPenHistory call then rebuilds the list from the database.
        penlist.remove(movePosition);
        showPenHistory();
        ToastUtil.showShortToast("解除绑定成功");
    }
}
