/*
 * Delivers login and pay outcomes to the callbacks stored in SdkManager, and always posts the call
 * onto the main thread. Each notify method reads the callback at call time and does nothing when
 * none is set. Any exception thrown by the game's callback is caught and printed. The success
 * notifications clear the stored callback once it returns normally, so a later success is dropped
 * until a new callback is registered. The failure and cancel notifications leave the callback in
 * place, so it still hears a retry.
 */
package com.brivivia.supersdk.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.brivivia.supersdk.common.bean.UserInfo;
import com.brivivia.supersdk.common.callback.ISdkLoginCallback;
import com.brivivia.supersdk.common.callback.ISdkPayCallback;
import com.brivivia.supersdk.storage.ConfigPrefs;
import com.brivivia.supersdk.util.AppInfoUtil;
import com.brivivia.supersdk.util.SdkLog;

/**
 * 调用回调通知管理类(内部工具类).
 *
 *
 *
 */
public final class CallbackNotifier {

    /**
     * Bound to the main looper, so runOnMainThread always queues the work, even when called on the
     * main thread, instead of running it inline.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 登录成功回调.
     */
    public static synchronized void notifyLoginSuccess(final UserInfo userInfo) {
        SdkLog.log( "--notifyLoginSuccess.");

        if (userInfo != null) {
            SdkLog.log( "--" + userInfo.toString());
        }

        // The callback is captured now, so clearing or replacing it in SdkManager before the
        // posted runnable runs does not change which callback is invoked.
        final ISdkLoginCallback callback = SdkManager.getLoginCallback();
        if (callback != null) {

            // 附带生日和实名认证信息.
            final Bundle ext = new Bundle();
            // With a null userInfo the extras bundle stays empty, and the user id and token passed
            // to the callback are null.
            if (userInfo != null) {
                ext.putString("cd_key_birthdate", userInfo.getBirthDate());
                ext.putInt("cd_key_identity_Verify", userInfo.getIdentityVerify());
            }

            runOnMainThread(new Runnable() {

                @Override
                public void run() {

                    try {

                        // Set before the callback, so the confirmation is stored even if
                        // onLoginSuccess throws.
                        ConfigPrefs.getInstance().setPrivacyPolicyConfirmed(true);

                        callback.onLoginSuccess(userInfo != null ? userInfo.getUserId() : null,
                                userInfo != null ? userInfo.getToken() : null, ext);
                        // Skipped when onLoginSuccess throws, which leaves the callback
                        // registered.
                        SdkManager.setLoginCallback(null); // 回调成功一次就删除

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Outside the try, so the dialog on the current activity is dismissed whether
                    // or not the callback threw.
                    Activity currentActivity = SdkManager.getCurrentActivity();
                    if (currentActivity != null) {
                        AppInfoUtil.dismissDialog(currentActivity);
                    }

                }
            });

        }
    }

    /**
     * 登录失败回调.
     */
    public static synchronized void notifyLoginFailed(final String message) {
        SdkLog.log( "--notifyLoginFailed.(" + message + ")");

        final ISdkLoginCallback callback = SdkManager.getLoginCallback();
        if (callback != null) {

            runOnMainThread(new Runnable() {

                @Override
                public void run() {

                    try {

                        callback.onLoginFailed(message);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * 支付成功回调.
     */
    public static synchronized void notifyPaySuccess() {
        SdkLog.log( "--notifyPaySuccess.");

        final ISdkPayCallback callback = SdkManager.getPayCallback();
        if (callback != null) {
            runOnMainThread(new Runnable() {

                @Override
                public void run() {

                    try {

                        callback.onPaySuccess();
                        // As with login, the callback is cleared only when onPaySuccess returns
                        // normally.
                        SdkManager.setPayCallback(null); // 回调成功一次就删除

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * 支付失败回调.
     */
    public static synchronized void notifyPayFailed(final String message) {
        SdkLog.log( "--notifyPayFailed.(" + message + ")");

        final ISdkPayCallback callback = SdkManager.getPayCallback();
        if (callback != null) {

            runOnMainThread(new Runnable() {

                @Override
                public void run() {

                    try {

                        // The pay callback is kept after a failure, so the same callback hears the
                        // result of a retry.
                        callback.onPayFailed(message);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * 支付取消回调.
     */
    public static synchronized void notifyPayCancel() {
        SdkLog.log( "--notifyPayCancel.");

        final ISdkPayCallback callback = SdkManager.getPayCallback();
        if (callback != null) {

            runOnMainThread(new Runnable() {

                @Override
                public void run() {

                    try {

                        callback.onPayCancel();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        }
    }

    public static void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void runOnMainThreadDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

}
