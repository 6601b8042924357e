package com.brivivia.supersdk.service;

import android.app.Activity;

import com.brivivia.supersdk.common.bean.RoleInfoBean;
import com.brivivia.supersdk.core.SdkManager;

class BClosure6 implements Runnable {
    private final Activity activity;
    private final RoleInfoBean roleInfo;

    BClosure6(Activity activity, RoleInfoBean roleInfo) {
        this.activity = activity;
        this.roleInfo = roleInfo;
    }

    @Override
    public void run() {

        SdkManager.getSdkPlugin().exit(activity, roleInfo);
    }
}
