/*
 * Screen shown after a pen connects, where the user either binds that pen to their account or
 * turns it down. Binding sends the pen id, name and address held in CurrentPenConfig through
 * BindPenPresenter. When the server call succeeds, requestSuccess marks the pen as connected,
 * stores it in the local pen history and hands BIND_SUCCESS back to the calling screen. Back and
 * refuse both delete the pen's history records, drop the Bluetooth link and close the screen.
 */
package com.ixreno.ewrite.ui.uiconnectpen;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseMvpActivity;
import com.ixreno.ewrite.base.mvp.CreatePresenter;
import com.ixreno.ewrite.base.mvp.PresenterVariable;
import com.ixreno.ewrite.bean.localbean.PenHistory;
import com.ixreno.ewrite.https.CurrentPenConfig;
import com.ixreno.ewrite.ui.uiconnectpen.presenter.BindPenPresenter;
import com.ixreno.ewrite.utils.LeProxy;
import com.ixreno.ewrite.utils.LitePalUtils;
import com.ixreno.ewrite.utils.PenSendMsgUtil;
import com.ixreno.ewrite.view.JustReqView;

import java.util.List;

@CreatePresenter(presenter = {BindPenPresenter.class})
public class ConnectPenSuccessActivity extends BaseMvpActivity implements View.OnClickListener, JustReqView {
    private ImageView iv_back;
    private TextView bind_and_continue, refuse_and_cancle;
    private String deviceAddress;
    private String deviceName;
    @PresenterVariable
    BindPenPresenter bindPenPresenter;
    private LeProxy mLeProxy;


    // Runs before any click can arrive, because initView attaches the listeners only after
    // mLeProxy has been set.
    @Override
    public void init() {
        mLeProxy = LeProxy.getInstance();
        deviceAddress = getIntent().getStringExtra("deviceAddress");
        initView();
    }

    private void initView() {
         iv_back = (ImageView) findViewById(R.id.iv_back);
         bind_and_continue = (TextView) findViewById(R.id.bind_and_continue);
         refuse_and_cancle = (TextView) findViewById(R.id.refuse_and_cancle);
         iv_back.setOnClickListener(this);
         bind_and_continue.setOnClickListener(this);
         refuse_and_cancle.setOnClickListener(this);
    }
    @Override
    protected int getContentView() {
        return R.layout.activity_connectsuccessful;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                disConnectPen();
                finish();
                break;
            case R.id.bind_and_continue:
                // The request uses the CurrentPenConfig values, not the intent extra. Its outcome
                // arrives later, through requestSuccess.
                bindPenPresenter.bindPen(EwriteApplication.getUserToken(), CurrentPenConfig.PEN_ID, CurrentPenConfig.PEN_NAME, CurrentPenConfig.PEN_Address);
                break;
            case R.id.refuse_and_cancle:
                disConnectPen();
                finish();
                break;

        }
    }
    // Deletes every stored history entry whose penId matches the current pen, then disconnects the
    // address the application has selected. A null or empty history skips the deletion but still
    // disconnects.
    private void disConnectPen() {
        List<PenHistory> penHistoryList = LitePalUtils.getInstance().findPenHistoryList();
        if (penHistoryList!=null&&penHistoryList.size()>0) {
            for (int i = 0; i < penHistoryList.size(); i++) {
                if (penHistoryList.get(i).getPenId().equals(CurrentPenConfig.PEN_ID)) {
                    penHistoryList.get(i).delete();
                }
            }
        }
        mLeProxy.disconnect(EwriteApplication.getmSelectedAddress());
    }

    @Override
    public void requestSuccess() {
        // Sends a fixed command string to the pen before any local state changes.
        PenSendMsgUtil.getFlashStation("CCE10089BC");

        CurrentPenConfig.IS_CONNECT = true;
        EwriteApplication.getInstance().setHasconnect(true);
        List<PenHistory> penHistoryList = LitePalUtils.getInstance().findPenHistoryList();
        PenHistory penHistory = new PenHistory();
        penHistory.setName(CurrentPenConfig.PEN_NAME);
        penHistory.setPenId(CurrentPenConfig.PEN_ID);
        penHistory.setAddress(CurrentPenConfig.PEN_Address);
        penHistory.setIsBreakOut("0");
        // saveOrUpdate keyed on penId updates an existing row for this pen rather than adding a
        // second one.
        penHistory.saveOrUpdate("penId=?", CurrentPenConfig.PEN_ID);
        // The new entry is also appended to the fetched list, and that list is persisted through
        // savePenHistoryList.
        penHistoryList.add(penHistory);
        LitePalUtils.getInstance().savePenHistoryList(penHistoryList);
        Intent intent =new Intent();
        // Each pass overwrites both "newName" and PEN_NAME, so the last connected device wins.
        // With devices A then B, both end up as B. With no connected device, the intent carries no
        // name and PEN_NAME keeps the bound value.
        List<BluetoothDevice> mBluetoothDevices =mLeProxy.getConnectedDevices();
        for (int i = 0; i < mBluetoothDevices.size(); i++) {
            String name = mBluetoothDevices.get(i).getName();
            intent.putExtra("newName", name);
            CurrentPenConfig.PEN_NAME=name;
        }
        // The caller reads this result code, with the optional "newName" extra, to learn that the
        // bind succeeded.
        setResult(CheckedPenListActivity.BIND_SUCCESS,intent);

        finish();
    }

    @Override
    public void requestError() {

    }

}
