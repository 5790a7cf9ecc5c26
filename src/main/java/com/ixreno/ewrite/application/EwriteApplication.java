package com.ixreno.ewrite.application;

import android.app.Application;
import android.content.Context;

import com.ixreno.ewrite.bean.localbean.Notes;
import com.ixreno.ewrite.bean.localbean.UserBean;
import com.ixreno.ewrite.utils.LitePalUtils;

import java.util.List;

import org.litepal.LitePal;

/**
 * The application: opens the LitePal database and keeps the state of the connected pen.
 */
public class EwriteApplication extends Application {
    private static EwriteApplication instance;
    /** BLE address of the connected pen; "" when none. */
    private static String mSelectedAddress = "";
    private boolean hasconnect;
    private List<Notes> list;
    private String toId;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mSelectedAddress = "";
        LitePal.initialize(this);
    }

    public static EwriteApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /** Token of the logged-in user (the UserBean whose phone is the stored userPhone), or null. */
    public static String getUserToken() {
        UserBean user = LitePalUtils.getInstance().findUserBean();
        return user == null ? null : user.getToken();
    }

    public static String getmSelectedAddress() {
        return mSelectedAddress;
    }

    public void setmSelectedAddress(String address) {
        mSelectedAddress = address;
    }

    public boolean isHasconnect() {
        return hasconnect;
    }

    public void setHasconnect(boolean hasconnect) {
        this.hasconnect = hasconnect;
    }

    /** Notes picked for a move. */
    public void setList(List<Notes> list) {
        this.list = list;
    }

    /** Notebook a move goes to. */
    public void setToId(String toId) {
        this.toId = toId;
    }
}
