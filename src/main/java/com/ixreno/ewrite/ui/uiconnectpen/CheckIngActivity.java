/*
 * Waits for any named Bluetooth LE advertiser. On API 18 and later, init starts a scan, and the
 * first result with a non-empty name stops the scan, opens CheckedPenListActivity and finishes
 * this screen. The adapter kept from init is what the scan callback and onDestroy use to stop that
 * same scan. The back arrow and a successful result for request 101 also close the screen.
 */
package com.ixreno.ewrite.ui.uiconnectpen;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.base.BaseActivity;

public class CheckIngActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Assigned only when the API 18 branch in init runs, which is why each stopLeScan call below
     * sits behind the same version check.
     */
    private BluetoothAdapter mBluetoothAdapter;
    private ImageView iv_back;
    private TextView tv_title,tv_checking;
    private ImageView iv_center_right_left;

    @Override
    protected int getContentView() {
        return R.layout.activity_checking;
    }

    @Override
    public void init() {
        // BluetoothAdapter.startLeScan and LeScanCallback exist from JELLY_BEAN_MR2 (API 18); on
        // older devices no scan starts and only the views are set up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
        initView();
    }

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord ) {
            // Results are posted to the UI thread, so the isFinishing check, stopping the scan and
            // starting the next screen all happen there, one after another.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unnamed advertisers are ignored, but any named device ends this screen, not
                    // only a pen. Adverts queued before the first one finished it open nothing more.
                    if(!TextUtils.isEmpty(device.getName()) && !isFinishing()){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            mBluetoothAdapter.stopLeScan(mLeScanCallback);
                            Intent intent = new Intent(CheckIngActivity.this,CheckedPenListActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            });
        }
    };

    /**
     * Only the back arrow gets a listener; the title, checking text and right icon are looked up
     * but not changed here.
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_center_right_left = (ImageView) findViewById(R.id.iv_center_right_left);
        tv_checking = (TextView) findViewById(R.id.tv_checking);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request 101 also closes this screen.
        if(requestCode == 101&&resultCode== RESULT_OK){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen closed before any device was heard stops its scan here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }
}
