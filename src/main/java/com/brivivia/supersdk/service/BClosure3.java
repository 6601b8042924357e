package com.brivivia.supersdk.service;

import android.app.Activity;

import com.brivivia.supersdk.common.callback.ISdkLoginCallback;
import com.brivivia.supersdk.core.SdkManager;

class BClosure3 implements Runnable {
    private final Activity activity;
    private final ISdkLoginCallback callback;

    BClosure3(Activity activity, ISdkLoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        SdkManager.setCurrentActivity(activity);
        SdkManager.setLoginCallback(callback);
        SdkManager.getSdkPlugin().login(activity);
    }
}
