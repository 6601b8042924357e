/*
 * Checks startup of the SDK application: it reads app id 1001 and key test_app_key from the test
 * assets, installs the default plugin with sdk id 100001, and records itself as the app context.
 * initSdk throws IllegalArgumentException when the initialized flag is cleared.
 */
package com.brivivia.supersdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brivivia.supersdk.connection.DefaultSdkPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 启动: ChudianApplication 加载配置与默认插件.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationLoadsConfigAndDefaultPlugin() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ChudianApplication);
        assertEquals(1001L, SdkManager.getAppId());
        assertEquals("test_app_key", SdkManager.getAppKey());
        assertTrue(SdkManager.getSdkPlugin() instanceof DefaultSdkPlugin);
        assertEquals("100001", SdkManager.getSdkPlugin().getSdkId());
        assertSame(RuntimeEnvironment.getApplication(), SdkManager.getAppContext());
    }

    @Test
    public void initSdkRefusedBeforeInitialized() {
        // Clears the flag that startup sets, so initSdk sees an uninitialized SDK.
        SdkManager.setInitialized(false);
        try {
            SdkManager.initSdk();
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("ChudianApplication init error", e.getMessage());
        }
    }
}
