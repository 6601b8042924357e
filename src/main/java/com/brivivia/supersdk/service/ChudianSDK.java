package com.brivivia.supersdk.service;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.brivivia.supersdk.common.bean.PayInfoBean;
import com.brivivia.supersdk.common.bean.RoleInfoBean;
import com.brivivia.supersdk.common.bean.UserInfo;
import com.brivivia.supersdk.common.callback.ISdkLoginCallback;
import com.brivivia.supersdk.common.callback.ISdkPayCallback;
import com.brivivia.supersdk.common.callback.ISdkStateChangeCallback;
import com.brivivia.supersdk.common.callback.OnPrivacyListener;
import com.brivivia.supersdk.core.CallbackNotifier;
import com.brivivia.supersdk.core.SdkManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK对外接口.
 */
public class ChudianSDK {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * 游戏主界面创建时调用.
     */
    public static void onCreate(Activity activity) {
        SdkManager.setMainActivity(activity);
        SdkManager.setCurrentActivity(activity);
        SdkManager.getSdkPlugin().onCreate(activity);
    }

    public static void setStateChangeCallback(ISdkStateChangeCallback callback) {
        SdkManager.setStateChangeCallback(callback);
    }

    public static void showPrivacyDialog(Activity activity, OnPrivacyListener listener) {
        runOnMainThread(new BClosure(activity, listener));
    }

    public static void login(Activity activity, ISdkLoginCallback callback) {
        runOnMainThread(new BClosure3(activity, callback));
    }

    public static void logout(Activity activity) {
        runOnMainThread(new BClosure4(activity));
    }

    public static void pay(Activity activity, PayInfoBean payInfo, ISdkPayCallback callback) {
        runOnMainThread(new BClosure5(activity, callback, payInfo));
    }

    public static void exit(Activity activity, RoleInfoBean roleInfo) {
        runOnMainThread(new BClosure6(activity, roleInfo));
    }

    public static void restartGame(Context context) {
        runOnMainThread(new BClosure7(context));
    }

    /**
     * 上报角色信息, 已登录时同时上报平台.
     */
    public static void setGameRoleInfo(RoleInfoBean roleInfo, boolean isCreate) {
        runOnMainThread(new BClosure10(roleInfo, isCreate));
        UserInfo userInfo = SdkManager.getUserInfo();
        if (userInfo != null) {
            executor.execute(new BClosure9(userInfo, roleInfo));
        }
    }

    public static void requestKeys(Context context) {
        executor.execute(new BClosure2(context));
    }

    public static void requestPushMessage() {
        executor.execute(new BClosure8());
    }

    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            CallbackNotifier.runOnMainThread(runnable);
        }
    }
}
