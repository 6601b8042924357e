/*
 * Tests how plugins are loaded from asset configs. A splash activity reads cd_splash.plug, sets
 * orientation and full screen, and launches the game activity after the delay. The app plugin from
 * cd_app.plug receives the application's lifecycle calls in order. The SDK plugin config may be
 * plain or Base64 JSON. Bad configs give the default plugin for the SDK and null for the app and
 * splash plugins.
 */
package com.brivivia.supersdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.util.Base64;
import android.view.WindowManager;

import com.brivivia.supersdk.ChannelApp;
import com.brivivia.supersdk.connection.AbsSdkPlugin;
import com.brivivia.supersdk.connection.DefaultSdkPlugin;
import com.brivivia.supersdk.plugin.DianFengYouSDKPlugin;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 插件加载: 启动页插件与应用插件随 SDK 运行; 配置的 Base64、损坏与未知类名.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginLoaderTest {

    /**
     * A config naming a class that doesn't exist, used in every fallback case.
     */
    private static final String UNKNOWN = "{\"plugin_name\": \"com.brivivia.supersdk.plugin.NoSuchPlugin\", \"sdk_id\": \"300\"}";

    /** 游戏的 assets 带 cd_splash.plug 的启动页. */
    public static class ChannelSplashActivity extends SplashActivity {

        private AssetManager assets;

        @Override
        public AssetManager getAssets() {
            if (assets == null) {
                // Splash config: portrait, full screen, a 1500 ms delay, then launch GameActivity.
                assets = ChannelApp.open("cd_splash.plug", """
                        {"plugin_name": "com.brivivia.supersdk.plugin.DianFengYouSplashPlugin",
                         "game_launch_activity": "com.brivivia.supersdk.core.PluginLoaderTest$GameActivity",
                         "screen_orientation": "1", "is_full_screen": "1", "extra": "", "delay_time": 1500}""");
            }
            return assets;
        }
    }

    /** 游戏的启动界面. */
    public static class GameActivity extends Activity {
    }

    /**
     * 启动页按配置竖屏、全屏; delay_time 后启动游戏界面并关闭. 没有启动页配置时直接关闭.
     */
    @Test
    public void splashStartsGameAfterDelay() {
        SplashActivity splash = Robolectric.buildActivity(ChannelSplashActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.getRequestedOrientation());
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // At 1400 ms, still before the 1500 ms delay, nothing has started; 200 ms more passes the
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent game = shadowOf(splash).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The base SplashActivity reads the application's assets, which have no cd_splash.plug, so
        // it finishes at once without starting anything.
        SplashActivity plain = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(plain.isFinishing());
        assertNull(shadowOf(plain).getNextStartedActivity());
    }

    /**
     * cd_app.plug 的应用插件收到配置, 再随 ChudianApplication 收到 attachBaseContext、onCreate 与配置变化.
     */
    @Test
    @Config(application = ChannelApp.class)
    public void appPluginFollowsApplication() {
        // With ChannelApp as the application, the loader has already built AppPlugin during
        // startup.
        Application app = RuntimeEnvironment.getApplication();
        ChannelApp.AppPlugin plugin = ChannelApp.AppPlugin.last;
        // attachBaseContext passes the application itself to the plugin.
        assertSame(app, plugin.context);
        // Call order: the config is delivered first, then attach, then create.
        assertEquals(Arrays.asList("create " + ChannelApp.APP_PLUG, "attach", "create"), plugin.calls);

        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Forwarded to the plugin as its fourth recorded call.
        app.onConfigurationChanged(config);
        assertEquals("config " + Configuration.ORIENTATION_LANDSCAPE, plugin.calls.get(3));
    }

    /**
     * Base64 配置解码后加载; 损坏的配置与未知类名回到 DefaultSdkPlugin(100001), 应用与启动页插件为 null.
     */
    @Test
    public void loaderDecodesBase64AndFallsBack() throws Exception {
        // The Base64 form of the same config must load just like plain JSON.
        String base64 = Base64.encodeToString(ChannelApp.SDK_PLUG.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        AbsSdkPlugin plugin = PluginLoader.loadSdkPlugin(assets("cd_sdk.plug", base64));
        assertTrue(plugin instanceof DianFengYouSDKPlugin);
        assertEquals(ChannelApp.SDK_ID, plugin.getSdkId());
        assertEquals("kyzh-app", new JSONObject(plugin.getSDKParams()).getString("APPID"));

        // Invalid JSON, non-JSON text and an unknown class name all fall back to the default
        // plugin.
        for (String broken : new String[] {"{\"plugin_name\": }", "%%%", UNKNOWN}) {
            AbsSdkPlugin fallback = PluginLoader.loadSdkPlugin(assets("cd_sdk.plug", broken));
            assertEquals(DefaultSdkPlugin.class, fallback.getClass());
            assertEquals("100001", fallback.getSdkId());
        }
        // The app and splash loaders return null instead of a default.
        assertNull(PluginLoader.loadAppPlugin(assets("cd_app.plug", UNKNOWN)));
        assertNull(PluginLoader.loadSplashPlugin(assets("cd_splash.plug", UNKNOWN)));
    }

    /**
     * A context whose assets hold only the one named file.
     */
    private static Context assets(String name, String text) {
        return ChannelApp.context(RuntimeEnvironment.getApplication(), name, text);
    }
}
