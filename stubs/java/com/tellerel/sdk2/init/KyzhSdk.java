/** 替身：快游渠道 SDK（com.tellerel.sdk2）的 KyzhSdk，仅含本项目调用的成员。 */
package com.tellerel.sdk2.init;

import android.app.Application;

/**
 * 渠道 SDK 的应用级入口：保存 Application，供账号存储与资源查找使用。
 */
public class KyzhSdk {
    private static Application application;

    /** 在 Application.onCreate 中调用。 */
    public static void init(Application app) {
        application = app;
    }

    /** init 交来的 Application；尚未初始化时报错。 */
    public static Application getApplication() {
        if (application == null) {
            throw new IllegalStateException("KyzhSdk.init(Application) 尚未调用");
        }
        return application;
    }

    /** 是否已交来 Application。 */
    static boolean hasApplication() {
        return application != null;
    }
}
