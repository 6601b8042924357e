/*
 * Checks work done at startup against the platform server. The server is started per class, before
 * the application starts. Keys fetched from the server must be stored in FileStore. The activation
 * report must be retried while the server is down and recorded once it succeeds.
 */
package com.brivivia.supersdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivivia.supersdk.TestSupport;
import com.brivivia.supersdk.report.PushManager;
import com.brivivia.supersdk.server.PlatformServer;
import com.brivivia.supersdk.storage.ConfigPrefs;
import com.brivivia.supersdk.storage.FileStore;
import com.brivivia.supersdk.util.AppInfoUtil;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 启动时的工作: 取密钥存入 FileStore, 上报激活. 服务器在应用启动前已起.
 */
@RunWith(RobolectricTestRunner.class)
public class StartWorkTest {

    private static PlatformServer server;

    @BeforeClass
    public static void startServer() {
        server = TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** ChudianApplication 启动取到的服务器密钥(keyData 与 k1..k9)存在 FileStore. */
    @Test
    public void keysFetchedAtStartAreStoredInFileStore() {
        FileStore store = FileStore.getInstance();
        // Polls, since the keys are fetched asynchronously after startup.
        TestSupport.waitUntil(() -> server.keyData().equals(store.loadValue("keyData")));
        for (int i = 1; i <= 9; i++) {
            assertEquals(server.keys().get("k" + i), store.loadValue("k" + i));
        }
    }

    /** 首次启动上报激活; 服务器不通时不记已报、5秒后重试, 通了服务器收到 type 23 并记下. */
    @Test
    public void activationReportedAndRetriedWhileServerDown() throws Exception {
        ConfigPrefs prefs = ConfigPrefs.getInstance();
        // Waits for startup's own report first, so that report can't land after the flag is
        // cleared.
        TestSupport.waitUntil(prefs::isStatisActivationReported);
        server.stop();
        prefs.setStatisActivationReported(false);
        // 重试次数是进程内静态量, 前面各测试的启动已用掉, 在此归零
        Field retryCount = PushManager.class.getDeclaredField("retryCount");
        retryCount.setAccessible(true);
        retryCount.setInt(null, 0);
        // Runs app info setup again, which the test expects to send the activation report, now to
        // a stopped server.
        AppInfoUtil.initAppInfo(RuntimeEnvironment.getApplication());
        // One failed attempt raises the counter to 1 and leaves the flag unset.
        TestSupport.waitUntil(() -> readInt(retryCount) == 1);
        assertFalse(prefs.isStatisActivationReported());

        // The restarted server is stored in the field, so stopServer stops it.
        server = TestSupport.startServer();
        TestSupport.waitUntil(() -> {
            // Advances the main looper by 1 s per poll, so the 5 s retry delay elapses.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return prefs.isStatisActivationReported();
        });
        boolean seen = false;
        for (JSONObject event : server.statistics()) {
            // Any one recorded event of type 23 is enough.
            seen |= event.getInt("type") == 23;
        }
        assertTrue(seen);
    }

    private static int readInt(Field field) {
        try {
            return field.getInt(null);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
