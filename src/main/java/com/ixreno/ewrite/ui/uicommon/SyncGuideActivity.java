/*
 * Asks on first run whether to sync and which of the wifi or localnet options to use, and stores
 * the choices as "1"/"0" strings through SPUtils. The radio groups only update the isSync and
 * canLocalNet fields. The enter button and the back key both write those two values plus isFirst =
 * "no" and close the screen, so leaving either way marks the guide as seen.
 */
package com.ixreno.ewrite.ui.uicommon;

import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.base.BaseActivity;
import com.ixreno.ewrite.utils.SPUtils;

public class SyncGuideActivity extends BaseActivity {

    //是否同步标识
    public static final String SYNC_TYPE = "sync_type";
    //网络标识
    public static final String NET_TYPE = "net_type";

    private TextView enterTv;
    private RadioGroup syncRG;
    private RadioButton radioSync, radioNotSync;
    private RadioGroup netRg;
    private RadioButton radioWifi, radioLocalNet;
    /**
     * These "1" defaults are what gets saved if the user never touches a group.
     */
    private String isSync = "1";
    private String canLocalNet = "1";


    @Override
    public void init() {

        syncRG = findViewById(R.id.sync_radiogroup);
        netRg = findViewById(R.id.net_radiogroup);
        radioSync = findViewById(R.id.radiobtn_sync);
        radioNotSync = findViewById(R.id.radiobtn_notsync);
        radioWifi = findViewById(R.id.radiobtn_wifi);
        radioLocalNet = findViewById(R.id.radiobtn_localnet);
        enterTv = findViewById(R.id.tv_enter);
        syncRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (radioSync.getId() == i) {
                    isSync = "1";
                } else if (radioNotSync.getId() == i) {
                    isSync = "0";
                }

            }
        });
        netRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (radioWifi.getId() == i) {
                    // The mapping is inverted against the button order: wifi stores "0" and
                    // localnet stores "1".
                    canLocalNet = "0";
                } else if (radioLocalNet.getId() == i) {
                    canLocalNet = "1";
                }

            }
        });
        enterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SPUtils.put(SyncGuideActivity.this, "isFirst", "no");
                SPUtils.put(SyncGuideActivity.this, SYNC_TYPE, isSync);
                SPUtils.put(SyncGuideActivity.this, NET_TYPE, canLocalNet);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back saves the same three values as the enter button, so backing out accepts the current
        // choices and returns true to consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SPUtils.put(SyncGuideActivity.this, "isFirst", "no");
            SPUtils.put(SyncGuideActivity.this, SYNC_TYPE, isSync);
            SPUtils.put(SyncGuideActivity.this, NET_TYPE, canLocalNet);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_sync_guide;
    }
}
