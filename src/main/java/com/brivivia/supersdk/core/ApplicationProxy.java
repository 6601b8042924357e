/*
 * Forwards the host Application's lifecycle events to an optional application plugin loaded by
 * reflection, and runs the SDK start-up sequence. The constructor sets up resource ids and loads
 * the application plugin. attachBaseContext and onConfigurationChanged only pass their calls on to
 * that plugin when it is present. onCreate runs initSdk, which stores the SDK plugin and its
 * config in SdkManager before either plugin is told the application was created. initSdk then
 * counts the launch and requests push messages when the plugin is not available.
 */
package com.brivivia.supersdk.core;

import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

import com.brivivia.supersdk.connection.AbsSdkPlugin;
import com.brivivia.supersdk.connection.ISdkApplication;
import com.brivivia.supersdk.storage.ConfigPrefs;
import com.brivivia.supersdk.util.AppInfoUtil;
import com.brivivia.supersdk.util.PushUtil;
import com.brivivia.supersdk.util.ResourceIds;
import com.brivivia.supersdk.util.SdkLog;

public class ApplicationProxy {

    private Application application;

    /**
     * Null when no application plugin is configured or it fails to load, so every forwarding
     * method checks for null first.
     */
    private ISdkApplication sdkApplication;

    public ApplicationProxy(Application application) {
        this.application = application;

        ResourceIds.init(application);

        // 加载游戏应用插件.
        sdkApplication = PluginLoader.loadAppPlugin(this.application);
    }

    /**
     * Swaps the application and sets up resource ids again, but keeps the application plugin the
     * constructor loaded; it is not reloaded here.
     */
    public void setApplication(Application application) {
        this.application = application;

        ResourceIds.init(application);
    }

    public void attachBaseContext() {
        Log.d("chudiansdk", "ChudianApplication.attachBaseContext");

        if (sdkApplication != null) {
            sdkApplication.onProxyAttachBaseContext(this.application);
        }
    }

    public void onCreate() {
        Log.d("chudiansdk", "ChudianApplication.onCreate");

        // 初始化SDK.
        initSdk();
    }

    /**
     * 初始化SDK.
     */
    void initSdk() {
        // 加载SDK插件.
        AbsSdkPlugin sdkPlugin = PluginLoader.loadSdkPlugin(application);

        // SdkManager is marked initialised and filled with the context, plugin and config before
        // either plugin callback below runs, so those callbacks can already read them.
        SdkManager.setInitialized(true);

        SdkManager.setAppContext(application);
        SdkManager.setSdkPlugin(sdkPlugin);
        SdkManager.setSdkInfo(PluginLoader.loadTSdkConfig(application));

        if (sdkApplication != null) {
            sdkApplication.onProxyCreate();
        }

        // loadSdkPlugin falls back to a default plugin, so this check only guards against a null
        // result.
        if (sdkPlugin != null) {
            sdkPlugin.onApplicationCreate(application);
        }

        // 初始化SDK.
        if (SdkManager.initSdk()) {
            SdkLog.log( "--sdk初始化成功. curSdkVer=" + SdkManager.getSdkVersionName() + ", cpUsdkVer=" + SdkManager.readVersionName(application));
        } else {
            SdkLog.log( "--sdk初始化失败.");
        }

        // 累加启动次数.
        ConfigPrefs.getInstance().incrementStartTimes();

        // 插件不可用时请求推送消息.
        if (!AppInfoUtil.isPluginAvailable(sdkPlugin)) {
            requestPushMessageIfNeeded();
        }

        AppInfoUtil.initAppInfo(application);
    }

    public void onConfigurationChanged(final Configuration newConfig) {
        Log.d("chudiansdk", "ChudianApplication.onConfigurationChanged");

        if (sdkApplication != null) {
            sdkApplication.onProxyConfigurationChanged(newConfig);
        }
    }

    /**
     * 请求推送消息.
     */
    private static void requestPushMessageIfNeeded() {

        // The push check reads the context from SdkManager, which initSdk set earlier, so this
        // must run after setAppContext.
        if (PushUtil.isPushEnabled(SdkManager.getAppContext())) {

            SdkLog.log("--requestPushMessage");

            AppInfoUtil.requestPushMessage();
        }
    }

}
