/*
 * Static helpers for the rest of the SDK. They read app, device and network details, keep a
 * generated per-install id and a stored plugin version in ConfigPrefs, and read the channel id
 * from manifest metadata. They track the one most recently shown SDK dialog so it can be
 * dismissed, forward pay and push calls to SdkManager and ChudianSDK, and at init report
 * activation once and then fetch keys.
 */
package com.brivivia.supersdk.util;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.brivivia.supersdk.common.bean.PayInfoBean;
import com.brivivia.supersdk.connection.AbsSdkPlugin;
import com.brivivia.supersdk.connection.DefaultSdkPlugin;
import com.brivivia.supersdk.core.SdkManager;
import com.brivivia.supersdk.report.PushManager;
import com.brivivia.supersdk.report.VersionHelper;
import com.brivivia.supersdk.service.ChudianSDK;
import com.brivivia.supersdk.storage.ConfigPrefs;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.UUID;

/**
 * 应用与设备信息(内部工具类).
 */
public class AppInfoUtil {

    /**
     * Holds only the latest dialog, weakly, so the dialog can still be garbage collected. get()
     * returns null once it has been collected.
     */
    private static WeakReference<Dialog> sdkDialog = new WeakReference<Dialog>(null);

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            // Returns null if the package lookup throws, so callers must check for null.
            return null;
        }
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getArea(Context context) {
        // This is the country code of the default locale and can be an empty string. The context
        // argument is not used.
        return Locale.getDefault().getCountry();
    }

    /**
     * 网络类型, 无网络时为none.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // A missing connectivity service, no active network and a network that is not connected
        // all give "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, for example Ethernet, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getDeviceNo(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId != null ? androidId : "";
    }

    /**
     * 设备序列号, 无权限时为空.
     */
    public static String getDeviceNoOne(Context context) {
        // If Build.SERIAL holds the Build.UNKNOWN placeholder, an empty string is returned
        // instead.
        return Build.UNKNOWN.equals(Build.SERIAL) ? "" : Build.SERIAL;
    }

    /**
     * 设备指纹.
     */
    public static String getDeviceNoTwo(Context context) {
        return Build.FINGERPRINT != null ? Build.FINGERPRINT : "";
    }

    /**
     * 本机唯一标识, 首次生成后保存.
     */
    public static synchronized String getUtdId(Context context) {
        ConfigPrefs prefs = ConfigPrefs.getInstance();
        String utdId = prefs.getString("cd_utd_id", "");
        if (TextUtils.isEmpty(utdId)) {
            // A random UUID without dashes is 32 hex characters. It is saved under "cd_utd_id" and
            // reused until that preference is cleared.
            utdId = UUID.randomUUID().toString().replace("-", "");
            prefs.putString("cd_utd_id", utdId);
        }
        return utdId;
    }

    public static int getGameVersion() {
        return VersionHelper.getInstance().getVersionCode();
    }

    public static String getGameVersionText() {
        return VersionHelper.getInstance().getVersionName();
    }

    /**
     * 渠道号, 取自meta-data的cd_channel_id.
     */
    public static String getChannelId() {
        try {
            Context context = SdkManager.getAppContext();
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // The metadata value may be a number or text. String.valueOf turns an integer 1001
            // into "1001". A missing key, missing metadata or a lookup error gives "0".
            if (metaData != null && metaData.get("cd_channel_id") != null) {
                return String.valueOf(metaData.get("cd_channel_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    public static String getPluginTag(AbsSdkPlugin plugin) {
        return plugin != null ? plugin.getSdkId() : "";
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 内置插件直接支付, 渠道插件需先向服务器下单.
     */
    public static boolean isPluginAvailable(AbsSdkPlugin plugin) {
        // True for DefaultSdkPlugin and any subclass of it, and false for null or any other
        // plugin.
        return plugin instanceof DefaultSdkPlugin;
    }

    public static boolean isPluginUpdateNeeded(Context context) {
        // The stored default -1 means that on a fresh install this reports that an update is
        // needed, unless readVersionCode itself returns -1. updatePlugin stores the current code
        // so later checks return false.
        return SdkManager.readVersionCode(context) != ConfigPrefs.getInstance().getInt("cd_plugin_ver", -1);
    }

    public static void updatePlugin(Context context) {
        ConfigPrefs.getInstance().putInt("cd_plugin_ver", SdkManager.readVersionCode(context));
    }

    public static void launchPay(Activity activity, PayInfoBean payInfo) {
        SdkManager.getSdkPlugin().pay(activity, payInfo);
    }

    /**
     * 显示SDK对话框, 记下它以便关闭.
     */
    public static void showDialog(Dialog dialog) {
        // Each call replaces the tracked dialog, so a dialog shown earlier can no longer be
        // reached through dismissDialog.
        sdkDialog = new WeakReference<Dialog>(dialog);
        dialog.show();
    }

    /**
     * 关闭界面上仍打开的SDK对话框.
     */
    public static void dismissDialog(Activity activity) {
        Dialog dialog = sdkDialog.get();
        // A dialog is dismissed only if it is still referenced, belongs to this activity and is
        // showing. Dialogs owned by another activity, or by none, are left open.
        if (dialog != null && dialog.getOwnerActivity() == activity && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void onExit() {
        SdkManager.setUserInfo(null);
    }

    public static void requestPushMessage() {
        ChudianSDK.requestPushMessage();
    }

    /**
     * 上报激活, 获取密钥.
     */
    public static void initAppInfo(Application application) {
        // Activation is reported only until ConfigPrefs records it as reported. Keys are requested
        // on every call.
        if (!ConfigPrefs.getInstance().isStatisActivationReported()) {
            PushManager.reportActivation();
        }
        ChudianSDK.requestKeys(application);
    }
}
