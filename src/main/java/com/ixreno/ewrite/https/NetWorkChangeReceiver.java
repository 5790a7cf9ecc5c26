/*
 * On connectivity broadcasts, stores the network kind under NETTYPE (1 for WiFi, 0 for mobile, -1
 * when not connected and available) and triggers an offline-data upload. WiFi always triggers the
 * upload; mobile triggers it only when net_type is "1". The sticky broadcast delivered at
 * registration is skipped.
 */
package com.ixreno.ewrite.https;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixreno.ewrite.utils.SPUtils;

/**
 * 全局网络状态监听
 */

public class NetWorkChangeReceiver extends BroadcastReceiver {
    /**
     * Only a staging value for the preference write; nothing reads it back.
     */
    private int type;
    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky state handed over at registration is no change: LoginActivity has just replayed the queue.
        if (isInitialStickyBroadcast()) return;
        //net_type 为 "1" 时移动网络下也上传离线数据
        String  is_batch = String.valueOf(SPUtils.get(context,"net_type","1"));
        String action = intent.getAction();
        if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
            // 获取网络的连接情况
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // A broadcast without network info leaves NETTYPE unchanged.
            if (null != networkInfo){
                // Connected networks of other types, such as ethernet, match neither branch and
                // store nothing.
                if (NetworkInfo.State.CONNECTED == networkInfo.getState() && networkInfo.isAvailable()){
                    //WIFI状态切换且网络连接可用时
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        OutlineWorkManager.getInstance().uploadDataToService();
                        type = 1;
                        SPUtils.put(context,"NETTYPE",type);
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        //移动网络状态切换且网络连接可用时，按 net_type 决定是否上传
                        if ("1".equals(is_batch)) {
                            // net_type defaults to "1", so without a stored preference mobile
                            // connections upload too.
                            OutlineWorkManager.getInstance().uploadDataToService();
                        }
                        // Mobile records 0 whether or not the upload ran.
                        type = 0;
                        SPUtils.put(context,"NETTYPE",type);
                    }
                }else {
                    type = -1;
                    SPUtils.put(context,"NETTYPE",type);
                }
            }
        }
    }
}
