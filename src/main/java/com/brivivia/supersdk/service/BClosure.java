package com.brivivia.supersdk.service;

import android.app.Activity;

import com.brivivia.supersdk.common.callback.OnPrivacyListener;
import com.brivivia.supersdk.core.SdkManager;

class BClosure implements Runnable {
    private final Activity activity;
    private final OnPrivacyListener listener;

    BClosure(Activity activity, OnPrivacyListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        SdkManager.setCurrentActivity(activity);
        SdkManager.getSdkPlugin().showPrivacyDialog(activity, listener);
    }
}
