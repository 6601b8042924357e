/*
 * Test application that extends the SDK application class and serves its own assets: the SDK
 * config plus the channel and app plugin configs. These are packed at runtime into a temporary zip
 * that AssetManager opens. open and context build such asset sets for other tests. AppPlugin
 * records each call the SDK forwards to an app plugin, so tests can check the order and the
 * arguments.
 */
package com.brivivia.supersdk;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Configuration;

import com.brivivia.supersdk.connection.ISdkApplication;
import com.brivivia.supersdk.core.ChudianApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 测试用游戏: 它的 assets 带快游渠道插件(cd_sdk.plug)与应用插件(cd_app.plug)的配置;
 * 另一套 assets 写成一个资源包后由 AssetManager 打开.
 */
public class ChannelApp extends ChudianApplication {

    public static final String SDK_ID = "200301";

    /**
     * Channel plugin config whose sdk_id equals SDK_ID; PluginLoaderTest also Base64-encodes it.
     */
    public static final String SDK_PLUG = """
            {"plugin_name": "com.brivivia.supersdk.plugin.DianFengYouSDKPlugin", "sdk_id": "200301",
             "is_debug": "0", "extra": {"APPID": "kyzh-app", "LOGIN_KEY": "kyzh-login", "PAY_KEY": "kyzh-pay"}}""";

    /**
     * Names AppPlugin by its binary name with $, which is the form needed to load a nested class
     * by name.
     */
    public static final String APP_PLUG = """
            {"plugin_name": "com.brivivia.supersdk.ChannelApp$AppPlugin", "channel": "kyzh"}""";

    private AssetManager assets;

    /** 参数依次为文件名与内容. */
    public static AssetManager open(String... nameAndText) {
        try {
            // Each call makes a new temporary archive, removed when the JVM exits.
            File apk = File.createTempFile("assets", ".apk");
            apk.deleteOnExit();
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                // Arguments are read in name/text pairs; an odd count throws
                // ArrayIndexOutOfBoundsException on the last name.
                for (int i = 0; i < nameAndText.length; i += 2) {
                    // Entries go under assets/, so AssetManager lists them by bare file name.
                    zip.putNextEntry(new ZipEntry("assets/" + nameAndText[i]));
                    zip.write(nameAndText[i + 1].getBytes(StandardCharsets.UTF_8));
                }
            }
            AssetManager assets = new AssetManager();
            // addAssetPath returns 0 when the archive can't be added.
            if (assets.addAssetPath(apk.getPath()) == 0) {
                throw new IllegalStateException("cannot open " + apk);
            }
            return assets;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** base 之上换一套 assets 的 Context. */
    public static Context context(Context base, String... nameAndText) {
        final AssetManager assets = open(nameAndText);
        return new ContextWrapper(base) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    @Override
    public AssetManager getAssets() {
        // Built on the first request and reused after that; app id 1001 and key test_app_key match
        // TestSupport.
        if (assets == null) {
            assets = open("cd_super_sdk.json",
                    "{\"cd_app_id\": 1001, \"cd_app_key\": \"test_app_key\", \"cd_screen_orientation\": 1, \"cd_extra\": \"\"}",
                    "cd_sdk.plug", SDK_PLUG, "cd_app.plug", APP_PLUG);
        }
        return assets;
    }

    /**
     * 游戏交来的应用插件: 记下收到的调用.
     */
    public static class AppPlugin implements ISdkApplication {

        /**
         * Set by the constructor, so it holds the most recently created instance, the one the
         * loader made.
         */
        public static AppPlugin last;

        public final List<String> calls = new ArrayList<>();

        public Context context;

        public AppPlugin() {
            last = this;
        }

        @Override
        public void onApplicationPluginCreate(String config) {
            calls.add("create " + config);
        }

        @Override
        public void onProxyAttachBaseContext(Context context) {
            this.context = context;
            calls.add("attach");
        }

        @Override
        public void onProxyCreate() {
            calls.add("create");
        }

        @Override
        public void onProxyConfigurationChanged(Configuration newConfig) {
            calls.add("config " + newConfig.orientation);
        }
    }
}
