package com.brivivia.supersdk.service;

import android.app.Activity;

import com.brivivia.supersdk.common.bean.UserInfo;
import com.brivivia.supersdk.core.SdkManager;

class BClosure4 implements Runnable {
    private final Activity activity;

    BClosure4(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SdkManager.setCurrentActivity(activity);
        SdkManager.setUserInfo((UserInfo) null);
        SdkManager.getSdkPlugin().logout(activity);
    }
}
