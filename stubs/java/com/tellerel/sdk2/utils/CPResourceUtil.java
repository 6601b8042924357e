/** 替身：快游渠道 SDK（com.tellerel.sdk2）的 CPResourceUtil，仅含本项目调用的成员。 */
package com.tellerel.sdk2.utils;

import android.content.Context;

import com.tellerel.sdk2.init.KyzhSdk;

/**
 * 按名称在应用包内查资源 id（渠道代码不依赖 R 类）。
 */
public class CPResourceUtil {

    /** 布局 id，找不到时为 0。 */
    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    /** 控件 id，找不到时为 0。 */
    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    private static int getIdentifier(String name, String type) {
        Context context = KyzhSdk.getApplication();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
