package com.brivivia.supersdk.service;

import com.brivivia.supersdk.core.CallbackNotifier;
import com.brivivia.supersdk.report.PushManager;

class BClosure8 implements Runnable {
    @Override
    public void run() {
        PushManager manager = new PushManager();
        final PushManager.PushResult pushResult = manager.requestPushMessage();
        if (pushResult == null || !pushResult.isSuccess()) {
            return;
        }
        if (pushResult.notice != null) {
            CallbackNotifier.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    PayApi.showPushMessage(pushResult.notice);
                }
            }, 6000);
        }
        if (pushResult.update != null) {
            CallbackNotifier.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    PayApi.showPushMessage(pushResult.update);
                }
            }, 5000);
        }
        if (pushResult.popup != null) {
            CallbackNotifier.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    PayApi.showPushMessage(pushResult.popup);
                }
            }, 6000);
        }
    }
}
