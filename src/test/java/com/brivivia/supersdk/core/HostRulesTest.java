/*
 * Tests rules kept by SdkManager and ConfigPrefs. The state callback is withheld when the app's
 * resources contain raw/cd_super_switch. Push message ids are kept as a comma list with no empties
 * and no duplicates. The start count rises at most once per day.
 */
package com.brivivia.supersdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.brivivia.supersdk.common.callback.ISdkStateChangeCallback;
import com.brivivia.supersdk.storage.ConfigPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 各项工作依赖的规则: 状态回调开关、推送消息记录、启动次数.
 */
@RunWith(RobolectricTestRunner.class)
public class HostRulesTest {

    /** 游戏带 raw/cd_super_switch 时不给状态回调, 不带时给. */
    @Test
    public void stateCallbackWithheldBySwitchResource() {
        ISdkStateChangeCallback callback = new ISdkStateChangeCallback() {
            @Override
            public void onSwitchAccount(String userId, String token) {
            }

            @Override
            public void onLogout() {
            }
        };
        // Without the switch resource, the getter returns the callback as it was set.
        SdkManager.setStateChangeCallback(callback);
        assertSame(callback, SdkManager.getStateChangeCallback());

        // 游戏包里的 raw/cd_super_switch: 只在本应用包名下按此名、此类型查得到
        final Application app = RuntimeEnvironment.getApplication();
        final Resources real = app.getResources();
        // Answers the raw/cd_super_switch lookup with a nonzero id, but only for this package
        // name; every other lookup goes to the real resources.
        final Resources shipped = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String defType, String defPackage) {
                if ("cd_super_switch".equals(name) && "raw".equals(defType) && app.getPackageName().equals(defPackage)) {
                    return 0x7f0f0001;
                }
                return super.getIdentifier(name, defType, defPackage);
            }
        };
        // Swaps the context that SdkManager looks resources up in, so its lookup goes through the
        // wrapper.
        SdkManager.setAppContext(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return shipped;
            }
        });
        try {
            assertNull(SdkManager.getStateChangeCallback());
        } finally {
            // Restores the real context for later tests even if the assertion fails.
            SdkManager.setAppContext(app);
        }
    }

    /** 推送消息号: 不记空号、不重复, 按整号查找. */
    @Test
    public void pushMessageIds() {
        ConfigPrefs prefs = ConfigPrefs.getInstance();
        // Empties the stored list so that values left from earlier runs don't count.
        prefs.putString("cd_push_msg_id_list", "");
        assertFalse(prefs.hasPushMsgId("12"));
        prefs.addPushMsgId("12");
        prefs.addPushMsgId("");
        prefs.addPushMsgId("3");
        // The empty id and the repeated 12 are dropped, which leaves 12,3 in insertion order.
        prefs.addPushMsgId("12");
        assertEquals("12,3", prefs.getPushMsgIdList());
        assertTrue(prefs.hasPushMsgId("12"));
        assertTrue(prefs.hasPushMsgId("3"));
        // 1 is a prefix of 12 but is not matched, so lookup compares whole ids.
        assertFalse(prefs.hasPushMsgId("1"));
    }

    /** 启动次数每天只加一次(启动时已计今天). */
    @Test
    public void startTimesCountedOncePerDay() {
        ConfigPrefs prefs = ConfigPrefs.getInstance();
        int counted = prefs.getStartTimes();
        // Startup has already counted today, so this call leaves the count unchanged.
        prefs.incrementStartTimes();
        assertEquals(counted, prefs.getStartTimes());

        // An earlier stored day makes the next call count a new day; that call stores today, so
        // the call after it adds nothing.
        prefs.putString("cd_last_day", "20000101");
        prefs.incrementStartTimes();
        prefs.incrementStartTimes();
        assertEquals(counted + 1, prefs.getStartTimes());
    }
}
