/*
 * Two checks that gate push work: whether the device has a connected network, and whether this is
 * the first call on the current local day, recorded in ConfigPrefs.
 */
package com.brivivia.supersdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brivivia.supersdk.storage.ConfigPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 推送相关判断.
 */
public class PushUtil {

    /**
     * HostRulesTest writes this same preference key to make the start count see a new day.
     */
    private static final String KEY_LAST_DAY = "cd_last_day";

    /**
     * 设备联网时才请求推送消息.
     */
    @SuppressWarnings("deprecation")
    public static boolean isPushEnabled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager or no active network counts as offline; any exception
            // in this lookup also gives false.
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 当天第一次调用返回 true(日期记录在 ConfigPrefs).
     */
    public static boolean isNewDay(Context context) {
        // The day is compared as yyyyMMdd text; on a new day the stored value is replaced, so a
        // second call on the same day returns false.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        ConfigPrefs prefs = ConfigPrefs.getInstance();
        if (today.equals(prefs.getString(KEY_LAST_DAY, ""))) {
            return false;
        }
        prefs.putString(KEY_LAST_DAY, today);
        return true;
    }
}
