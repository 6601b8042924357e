package com.brivivia.supersdk.service;

import android.content.Context;

import com.brivivia.supersdk.core.CallbackNotifier;
import com.brivivia.supersdk.report.KeyFetchApi;

class BClosure2 implements Runnable {
    private final Context context;

    BClosure2(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        KeyFetchApi api = new KeyFetchApi();
        final KeyFetchApi.KeyResult keyResult = api.fetchKeys();
        if (keyResult == null || !keyResult.isSuccess()) {
            return;
        }

        CallbackNotifier.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PayApi.applyKeys(context, keyResult);
            }
        });

    }
}
