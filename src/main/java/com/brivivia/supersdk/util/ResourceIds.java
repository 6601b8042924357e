/*
 * Looks up drawable ids by name at runtime and caches them in the static fields of drawable. Each
 * field stays 0 until init succeeds, and getIdentifier also returns 0 for a name it cannot find.
 * init may be called again, and each call overwrites the fields.
 */
package com.brivivia.supersdk.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 按名称查找的资源id(无需R类).
 */
public class ResourceIds {

    public static class drawable {
        public static int floatIcon;
        public static int floatMenuBackground;
    }

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        try {
            Resources res = context.getResources();
            String pkg = context.getPackageName();
            drawable.floatIcon = res.getIdentifier("cd_float_icon", "drawable", pkg);
            drawable.floatMenuBackground = res.getIdentifier("cd_float_menu_bg", "drawable", pkg);
        } catch (Exception e) {
            // 基础Context尚未绑定时, 等待下次初始化
            SdkLog.log("ResourceIds init error: " + e);
        }
    }
}
