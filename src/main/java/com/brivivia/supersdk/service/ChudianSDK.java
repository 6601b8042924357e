/*
 * Public static entry points the game calls. UI-facing calls are wrapped in small Runnable tasks
 * and routed through runOnMainThread, so each one runs on the main thread, at once when the caller
 * is already there and posted through CallbackNotifier otherwise. Before calling the active plugin
 * from SdkManager, most tasks record the activity and the game's callback in SdkManager, because
 * plugins later read them from there. Network work such as role reporting, key fetching and push
 * polling runs on a shared cached thread pool. Results are brought back to the main thread through
 * CallbackNotifier.
 */
package com.brivivia.supersdk.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.Process;

import com.brivivia.supersdk.common.bean.PayInfoBean;
import com.brivivia.supersdk.common.bean.RoleInfoBean;
import com.brivivia.supersdk.common.bean.UserInfo;
import com.brivivia.supersdk.common.callback.ISdkLoginCallback;
import com.brivivia.supersdk.common.callback.ISdkPayCallback;
import com.brivivia.supersdk.common.callback.ISdkStateChangeCallback;
import com.brivivia.supersdk.common.callback.OnPrivacyListener;
import com.brivivia.supersdk.core.CallbackNotifier;
import com.brivivia.supersdk.core.PayHelper;
import com.brivivia.supersdk.core.SdkManager;
import com.brivivia.supersdk.report.KeyFetchApi;
import com.brivivia.supersdk.report.PushManager;
import com.brivivia.supersdk.report.RoleReportApi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK对外接口.
 */
public class ChudianSDK {

    /**
     * A cached pool creates threads as they are needed and reuses idle ones, so overlapping
     * background requests do not wait for each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * 游戏主界面创建时调用.
     */
    public static void onCreate(Activity activity) {
        // Unlike the other entry points, this runs directly on the calling thread without going
        // through runOnMainThread.
        SdkManager.setMainActivity(activity);
        SdkManager.setCurrentActivity(activity);
        SdkManager.getSdkPlugin().onCreate(activity);
    }

    public static void setStateChangeCallback(ISdkStateChangeCallback callback) {
        SdkManager.setStateChangeCallback(callback);
    }

    public static void showPrivacyDialog(Activity activity, OnPrivacyListener listener) {
        runOnMainThread(new ShowPrivacyTask(activity, listener));
    }

    public static void login(Activity activity, ISdkLoginCallback callback) {
        runOnMainThread(new LoginTask(activity, callback));
    }

    public static void logout(Activity activity) {
        runOnMainThread(new LogoutTask(activity));
    }

    public static void pay(Activity activity, PayInfoBean payInfo, ISdkPayCallback callback) {
        runOnMainThread(new PayTask(activity, callback, payInfo));
    }

    public static void exit(Activity activity, RoleInfoBean roleInfo) {
        runOnMainThread(new ExitTask(activity, roleInfo));
    }

    public static void restartGame(Context context) {
        runOnMainThread(new RestartTask(context));
    }

    /**
     * 上报角色信息, 已登录时同时上报平台.
     */
    public static void setGameRoleInfo(RoleInfoBean roleInfo, boolean isCreate) {
        // The plugin gets the role on the main thread. The platform report is sent only when a
        // user is logged in at this moment, and it uses the UserInfo object read now, on a pool
        // thread.
        runOnMainThread(new RoleInfoTask(roleInfo, isCreate));
        UserInfo userInfo = SdkManager.getUserInfo();
        if (userInfo != null) {
            executor.execute(new RoleReportTask(userInfo, roleInfo));
        }
    }

    public static void requestKeys(Context context) {
        executor.execute(new KeyFetchTask(context));
    }

    public static void requestPushMessage() {
        executor.execute(new PushMessageTask());
    }

    private static void runOnMainThread(Runnable runnable) {
        // Comparing loopers tells whether this is the main thread. On the main thread the task
        // finishes before the public method returns. From any other thread it is posted and runs
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            CallbackNotifier.runOnMainThread(runnable);
        }
    }

    /** 显示隐私协议. */
    private static class ShowPrivacyTask implements Runnable {
        private final Activity activity;
        private final OnPrivacyListener listener;

        ShowPrivacyTask(Activity activity, OnPrivacyListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void run() {
            SdkManager.setCurrentActivity(activity);
            SdkManager.getSdkPlugin().showPrivacyDialog(activity, listener);
        }
    }

    /** 登录. */
    private static class LoginTask implements Runnable {
        private final Activity activity;
        private final ISdkLoginCallback callback;

        LoginTask(Activity activity, ISdkLoginCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void run() {
            SdkManager.setCurrentActivity(activity);
            // The callback is stored before the plugin's login starts, so a result reported
            // through CallbackNotifier can reach it.
            SdkManager.setLoginCallback(callback);
            SdkManager.getSdkPlugin().login(activity);
        }
    }

    /** 注销. */
    private static class LogoutTask implements Runnable {
        private final Activity activity;

        LogoutTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            SdkManager.setCurrentActivity(activity);
            // The user is cleared before the plugin's logout, so a setGameRoleInfo call made after
            // this point no longer sends a platform report.
            SdkManager.setUserInfo(null);
            SdkManager.getSdkPlugin().logout(activity);
        }
    }

    /** 支付. */
    private static class PayTask implements Runnable {
        private final Activity activity;
        private final ISdkPayCallback callback;
        private final PayInfoBean payInfo;

        PayTask(Activity activity, ISdkPayCallback callback, PayInfoBean payInfo) {
            this.activity = activity;
            this.callback = callback;
            this.payInfo = payInfo;
        }

        @Override
        public void run() {
            SdkManager.setCurrentActivity(activity);
            // As with login, the callback is stored before PayHelper starts the payment flow.
            SdkManager.setPayCallback(callback);
            PayHelper.getInstance().startPay(activity, payInfo);
        }
    }

    /** 退出游戏. */
    private static class ExitTask implements Runnable {
        private final Activity activity;
        private final RoleInfoBean roleInfo;

        ExitTask(Activity activity, RoleInfoBean roleInfo) {
            this.activity = activity;
            this.roleInfo = roleInfo;
        }

        @Override
        public void run() {
            // Unlike the other tasks, exit does not update the current activity in SdkManager.
            SdkManager.getSdkPlugin().exit(activity, roleInfo);
        }
    }

    /** 重启游戏. */
    private static class RestartTask implements Runnable {
        private final Context context;

        RestartTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            PayApi.prepareRestart();
            //兼容魅族
            if (Build.MANUFACTURER != null && Build.MANUFACTURER.contains("Meizu")
                    && Build.MODEL != null && Build.MODEL.contains("M")) {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // Request code -1 with FLAG_CANCEL_CURRENT replaces any earlier pending intent
                // with the same request code and intent.
                PendingIntent restartIntent = PendingIntent.getActivity(
                        context.getApplicationContext(), -1, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The alarm fires 200 ms later by wall-clock time. Because the system holds it,
                // the relaunch still happens after the process is killed below.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200, restartIntent);
            } else {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
            // Both branches end here. The process is killed right away, so nothing after this call
            // runs.
            Process.killProcess(Process.myPid());
        }
    }

    /** 把角色信息交给渠道插件. */
    private static class RoleInfoTask implements Runnable {
        private final RoleInfoBean roleInfo;
        private final boolean isCreate;

        RoleInfoTask(RoleInfoBean roleInfo, boolean isCreate) {
            this.roleInfo = roleInfo;
            this.isCreate = isCreate;
        }

        @Override
        public void run() {
            SdkManager.getSdkPlugin().setGameRoleInfo(roleInfo, isCreate);
        }
    }

    /** 向平台上报角色信息. */
    private static class RoleReportTask implements Runnable {
        private final UserInfo userInfo;
        private final RoleInfoBean roleInfo;

        RoleReportTask(UserInfo userInfo, RoleInfoBean roleInfo) {
            this.userInfo = userInfo;
            this.roleInfo = roleInfo;
        }

        @Override
        public void run() {
            RoleReportApi api = new RoleReportApi();
            // The final argument is always an empty string for these reports.
            api.submitRoleInfo(userInfo.getUserId(), userInfo.getUserName(), roleInfo.getRoleId(),
                    roleInfo.getRoleName(), roleInfo.getServerId(), roleInfo.getServerName(), roleInfo.getRoleLevel(),
                    roleInfo.getRolePower(), "");
        }
    }

    /** 取平台密钥. */
    private static class KeyFetchTask implements Runnable {
        private final Context context;

        KeyFetchTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            KeyFetchApi api = new KeyFetchApi();
            final KeyFetchApi.KeyResult keyResult = api.fetchKeys();
            // A null or failed result is dropped silently. Nothing is retried and nobody is
            // notified.
            if (keyResult == null || !keyResult.isSuccess()) {
                return;
            }

            // The keys are applied on the main thread, while the fetch itself ran on a pool
            // thread.
            CallbackNotifier.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    PayApi.applyKeys(context, keyResult);
                }
            });

        }
    }

    /** 取推送消息, 延时显示. */
    private static class PushMessageTask implements Runnable {
        @Override
        public void run() {
            PushManager manager = new PushManager();
            final PushManager.PushResult pushResult = manager.requestPushMessage();
            if (pushResult == null || !pushResult.isSuccess()) {
                return;
            }
            // Each message part is shown only if present. The update is scheduled at 5000 ms, and
            // the notice and popup both at 6000 ms, so the update is shown first.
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
}
