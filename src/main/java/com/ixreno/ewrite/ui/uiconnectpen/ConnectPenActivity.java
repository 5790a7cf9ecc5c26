/*
 * Starts the pen scan from one button after checking the Bluetooth adapter. With no adapter it
 * shows a toast. With a disabled adapter it opens the system enable request, and only RESULT_OK
 * leads on. With an enabled adapter it goes straight to CheckIngActivity. onResume reads the
 * application-wide connected flag each time the screen shows, so returning from the scan with a
 * pen connected closes this screen too.
 */
package com.ixreno.ewrite.ui.uiconnectpen;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseActivity;

/**
 * "Connect your pen": tells how to switch the pen on, turns Bluetooth on if needed and starts the
 * scan chain (CheckIngActivity). It closes itself once a pen is connected.
 */
public class ConnectPenActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult matches to tell the enable request's answer apart.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    @Override
    protected int getContentView() {
        return R.layout.widget_connect_pen;
    }

    @Override
    public void init() {
        findViewById(R.id.widget_connect_back).setOnClickListener(this);
        findViewById(R.id.widget_connect_start).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs when the screen first shows, so opening it while a pen is already
        // connected closes it at once.
        if (EwriteApplication.getInstance().isHasconnect()) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.widget_connect_back:
                finish();
                break;
            case R.id.widget_connect_start:
                // getAdapter returns null on a device without Bluetooth, which is the case the
                // first branch handles.
                BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                if (adapter == null) {
                    Toast.makeText(this, R.string.scan_bt_disabled, Toast.LENGTH_SHORT).show();
                } else if (!adapter.isEnabled()) {
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
                } else {
                    startActivity(new Intent(this, CheckIngActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                startActivity(new Intent(this, CheckIngActivity.class));
            } else {
                Toast.makeText(this, R.string.scan_bt_disabled, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
