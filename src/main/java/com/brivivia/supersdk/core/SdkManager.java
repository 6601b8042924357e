package com.brivivia.supersdk.core;

import android.app.Activity;
import android.content.Context;

import com.brivivia.supersdk.common.bean.SdkConfig;
import com.brivivia.supersdk.common.bean.UserInfo;
import com.brivivia.supersdk.common.callback.ISdkLoginCallback;
import com.brivivia.supersdk.common.callback.ISdkPayCallback;
import com.brivivia.supersdk.common.callback.ISdkStateChangeCallback;
import com.brivivia.supersdk.connection.AbsSdkPlugin;
import com.brivivia.supersdk.report.OaidManager;
import com.brivivia.supersdk.util.AppInfoUtil;
import com.brivivia.supersdk.util.PluginFileReader;
import com.brivivia.supersdk.util.SdkLog;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class SdkManager {
    private static boolean initialized;
    private static SdkController sdkController;
    private static AbsSdkPlugin sdkPlugin;
    private static String sdkInfo;

    private static UserInfo userInfo;
    private static WeakReference<Activity> currentActivity;
    private static Activity mainActivity;
    private static Context appContext;
    private static ISdkLoginCallback loginCallback;
    private static ISdkStateChangeCallback stateChangeCallback;
    private static ISdkPayCallback payCallback;
    private static SdkConfig sdkConfig;
    private static boolean sdkReady;
    private static String platformTag;


    public static int getSdkVersionCode() {
        return 112;
    }

    public static String getSdkVersionName() {
        return "1.1.2";
    }

    public static String readVersionName(Context context) {
        String ver = null;
        try {
            String text = PluginFileReader.readText(context, context.getResources().getIdentifier("cd_super_ver", "raw", context.getPackageName()));
            JSONObject jsonObj = new JSONObject(text);
            ver = jsonObj.optString("versionName", "1.0.0");
        } catch (Exception e) {
            e.printStackTrace();
            ver = "1.0.0";
        }

        return ver;
    }

    public static int readVersionCode(Context context) {
        int ver = -1;
        try {
            String text = PluginFileReader.readText(context, context.getResources().getIdentifier("cd_super_ver", "raw", context.getPackageName()));
            JSONObject jsonObj = new JSONObject(text);
            ver = jsonObj.optInt("versionCode", 100);
        } catch (Exception e) {
            e.printStackTrace();
            ver = 100;
        }

        return ver;
    }


    public static void setInitialized(boolean init) {
        initialized = init;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static SdkController getSdkController() {
        return sdkController;
    }

    public static void setSdkController(SdkController controller) {
        sdkController = controller;
    }

    public static AbsSdkPlugin getSdkPlugin() {
        return sdkPlugin;
    }

    public static void setSdkPlugin(AbsSdkPlugin plugin) {
        sdkPlugin = plugin;
    }

    public static String getSdkInfo() {
        return sdkInfo;
    }

    public static void setSdkInfo(String info) {
        sdkInfo = info;
    }


    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(UserInfo userInfo) {
        SdkManager.userInfo = userInfo;
    }

    public static Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }

    public static void setCurrentActivity(Activity activity) {
        if (currentActivity != null) {
            currentActivity.clear();
        }
        currentActivity = new WeakReference<>(activity);
    }

    public static Activity getMainActivity() {
        return mainActivity;
    }

    public static void setMainActivity(Activity activity) {
        mainActivity = activity;
    }

    public static String getPlatformTag() {
        return platformTag;
    }

    public static void setPlatformTag(String tag) {
        platformTag = tag;
    }


    public static boolean isLoggedIn() {
        return userInfo != null;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static SdkConfig getSdkConfig() {
        if (sdkConfig == null) {
            sdkConfig = new SdkConfig();
        }

        return sdkConfig;
    }

    public static ISdkLoginCallback getLoginCallback() {
        return loginCallback;
    }

    public static void setLoginCallback(ISdkLoginCallback loginCallback) {
        SdkManager.loginCallback = loginCallback;
    }

    public static ISdkStateChangeCallback getStateChangeCallback() {

        // 存在cd_super_switch资源时不返回状态回调
        if (appContext != null && appContext.getResources().getIdentifier("cd_super_switch", "raw", appContext.getPackageName()) != 0) {
            return null;
        }

        return stateChangeCallback;
    }

    public static void setStateChangeCallback(ISdkStateChangeCallback stateChangeCallback) {
        SdkManager.stateChangeCallback = stateChangeCallback;
    }

    public static ISdkPayCallback getPayCallback() {
        return payCallback;
    }

    public static void setPayCallback(ISdkPayCallback payCallback) {
        SdkManager.payCallback = payCallback;
    }

    public static boolean initSdk() {
        if (isInitialized()) {
            try {
                String text = PluginFileReader.readText(appContext, "cd_super_sdk.json");
                JSONObject jsonObj = new JSONObject(text);
                long appId = jsonObj.getLong("cd_app_id");
                String appKey = jsonObj.getString("cd_app_key");
                int screenOrientation = jsonObj.getInt("cd_screen_orientation");
                String extra = jsonObj.getString("cd_extra");

                sdkConfig = getSdkConfig();
                sdkConfig.setAppId(appId);
                sdkConfig.setAppKey(appKey);
                sdkConfig.setOrientation(screenOrientation == 0 ? 0 : 1);
                sdkConfig.setExtra(extra);
            } catch (Exception e) {
                e.printStackTrace();

                throw new IllegalArgumentException("初始化失败，请检查参数配置！");
            }
        } else {
            throw new IllegalArgumentException("ChudianApplication init error");
        }

        SdkStorage.createDirectories();

        // 初始化渠道号
        String channelId = AppInfoUtil.getChannelId();
        sdkConfig.setChannelId(channelId);

        SdkLog.log("--appid=" + sdkConfig.getAppId());
        SdkLog.log("--appkey=" + sdkConfig.getAppKey());
        SdkLog.log("--orientation=" + sdkConfig.getOrientation());
        SdkLog.log("--channelid=" + sdkConfig.getChannelId());

        if (sdkPlugin == null) {
            SdkLog.log("--sdkPlugin is null.");
            sdkReady = false;
            return false;
        }

        SdkLog.log("--sdkPlugin=" + sdkPlugin.getClass().getName());
        SdkLog.log("--sdkId=" + sdkPlugin.getSdkId());
        SdkLog.log("--sdkParams=" + sdkPlugin.getSDKParams());

        // 插件更新
        if (AppInfoUtil.isPluginUpdateNeeded(appContext))
            AppInfoUtil.updatePlugin(appContext);

        // 初始化OAID，并通知插件
        OaidManager.getInstance().initOaid(getAppContext());
        sdkPlugin.onUSDKInit();

        sdkReady = true;

        return true;
    }

    /**
     * 获取AppId
     */
    public static long getAppId() {
        return sdkConfig != null ? sdkConfig.getAppId() : 0;
    }

    /**
     * 获取AppKey
     */
    public static String getAppKey() {
        return sdkConfig != null ? sdkConfig.getAppKey() : "";
    }

    /**
     * 设置ChannelId
     */
    public static void setChannelId(String channelId) {
        getSdkConfig().setChannelId(channelId);
    }

    /**
     * 获取ChannelId
     */
    public static String getChannelId() {
        return sdkConfig != null ? sdkConfig.getChannelId() : "";
    }

    /**
     * 获取屏幕横竖屏。
     */
    public static int getOrientation() {
        return sdkConfig != null ? sdkConfig.getOrientation() : 1;
    }

    /**
     * 获取登录用户的UserId
     */
    public static String getUserId() {
        return userInfo != null ? userInfo.getUserId() : "";
    }

    /**
     * 获取登录用户的账号
     */
    public static String getUserName() {
        return userInfo != null ? userInfo.getUserName() : "";
    }

    /**
     * 获取用户的Token
     */
    public static String getUserToken() {
        return userInfo != null ? userInfo.getTokenInner() : "";
    }

}
