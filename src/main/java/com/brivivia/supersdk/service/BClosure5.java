package com.brivivia.supersdk.service;

import android.app.Activity;

import com.brivivia.supersdk.common.bean.PayInfoBean;
import com.brivivia.supersdk.common.callback.ISdkPayCallback;
import com.brivivia.supersdk.core.PayHelper;
import com.brivivia.supersdk.core.SdkManager;

class BClosure5 implements Runnable {
    private final Activity activity;
    private final ISdkPayCallback callback;
    private final PayInfoBean payInfo;

    BClosure5(Activity activity, ISdkPayCallback callback, PayInfoBean payInfo) {
        this.activity = activity;
        this.callback = callback;
        this.payInfo = payInfo;
    }

    @Override
    public void run() {
        SdkManager.setCurrentActivity(activity);
        SdkManager.setPayCallback(callback);
        PayHelper.getInstance().startPay(activity, payInfo);
    }
}
