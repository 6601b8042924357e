/*
 * Test helpers: start the platform server with the app id and key that the test assets use, and
 * poll a condition while draining the Robolectric main looper so that main-thread callbacks can
 * run.
 */
package com.brivivia.supersdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivivia.supersdk.server.PlatformServer;

import java.util.function.BooleanSupplier;

/**
 * 测试辅助: 启动平台替身, 空转主线程等待异步结果.
 */
public final class TestSupport {

    /** 与 src/test/assets/cd_super_sdk.json 一致. */
    public static final long APP_ID = 1001L;
    public static final String APP_KEY = "test_app_key";

    private TestSupport() {
    }

    public static PlatformServer startServer() {
        return PlatformServer.start(APP_ID, APP_KEY);
    }

    /**
     * 空转主线程直到条件成立, 最多10秒.
     */
    public static void waitUntil(BooleanSupplier condition) {
        // A 10-second wall-clock deadline, checked only between polls, so a slow condition check
        // can run past it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs pending main-looper tasks, then sleeps 20 ms so background threads can make
            // progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
