/*
 * Shows two sync switches and saves each change straight to SharedPreferences through SPUtils,
 * under sync_type and net_type. On open, each checkbox is set from the stored value before its
 * listener is attached, so restoring the state does not write anything back.
 */
package com.ixreno.ewrite.ui.uimine;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.base.BaseActivity;
import com.ixreno.ewrite.utils.SPUtils;

public class SyncCloudActivity extends BaseActivity {
  private ImageView backImg;
  private CheckBox sync_cloud_cb, sync_net_cb;
  private String isSync = "1";
  private String canLocalNet = "1";

  @Override
  public void init() {
    backImg = findViewById(R.id.iv_fanhui);
    backImg.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
    sync_cloud_cb = findViewById(R.id.sync_cloud_checkbox);
    sync_net_cb = findViewById(R.id.sync_net_checkbox);
    //true为同步
    if ("1".equals(SPUtils.get(SyncCloudActivity.this, "sync_type", "-1"))) {
      sync_cloud_cb.setChecked(true);
      isSync = "1";
    } else {
      sync_cloud_cb.setChecked(false);
      isSync = "0";
    }
    //处理同步到本地问题
    if ("1".equals(SPUtils.get(SyncCloudActivity.this, "net_type", "-1"))) {
      sync_net_cb.setChecked(false);
      canLocalNet = "0";
    } else {
      sync_net_cb.setChecked(true);
      canLocalNet = "1";
    }
    // Listeners are attached after the setChecked calls above, so those calls do not overwrite the
    // stored values.
    sync_cloud_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton view, boolean b) {
        //true选中（同步）
        if (b) {
          isSync = "1";
        } else {
          isSync = "0";
        }
        SPUtils.put(SyncCloudActivity.this, "sync_type", isSync);
      }
    });
    sync_net_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton view, boolean b) {
        if (b) {
          // Ticking stores "0" and unticking stores "1", which matches the inverted reading on
          // open.
          canLocalNet = "0";
        } else {
          canLocalNet = "1";
        }
        SPUtils.put(SyncCloudActivity.this, "net_type", canLocalNet);
      }
    });
  }

  @Override
  protected int getContentView() {
    return R.layout.activity_sync_cloud;
  }
}
