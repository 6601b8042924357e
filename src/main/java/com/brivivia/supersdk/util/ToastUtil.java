/*
 * Shows a short toast using the SDK's application context, posting to the main looper so callers
 * on any thread can use it. The message is always logged first. showToast and showAsync behave
 * exactly like show.
 */
package com.brivivia.supersdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brivivia.supersdk.core.SdkManager;

/**
 * 提示信息, 可在任意线程调用(投递到主线程显示).
 */
public class ToastUtil {

    public static void show(final String msg) {
        SdkLog.log("toast: " + msg);
        final Context context = SdkManager.getAppContext();
        // Before the SDK has an application context the message is only logged.
        if (context == null) {
            return;
        }
        // post returns at once, so the toast appears later on the main thread, not before show
        // returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(String msg) {
        show(msg);
    }

    public static void showAsync(String msg) {
        show(msg);
    }
}
