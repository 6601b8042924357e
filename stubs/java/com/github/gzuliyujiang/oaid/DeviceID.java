/** 替身：OAID 库 Android_CN_OAID（com.github.gzuliyujiang.oaid，此处无仓库提供）的 DeviceID，仅含本项目调用的成员；以设备的 ANDROID_ID 作答。 */
package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * 设备标识的取得入口。
 */
public class DeviceID {

    /**
     * 取设备标识：有 ANDROID_ID 时交给 onOAIDGetComplete，否则 onOAIDGetError。
     */
    public static void getOAID(Context context, IGetter getter) {
        String id = null;
        try {
            // The real Android_CN_OAID asks the device maker's OAID services rather than reading
            // ANDROID_ID.
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException e) {
            getter.onOAIDGetError(e);
            return;
        }
        if (!TextUtils.isEmpty(id)) {
            getter.onOAIDGetComplete(id);
        } else {
            getter.onOAIDGetError(new IllegalStateException("设备未提供 ANDROID_ID"));
        }
    }
}
