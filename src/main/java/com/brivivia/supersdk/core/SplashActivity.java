/*
 * Launch activity that hands its screen to a splash plugin loaded by PluginLoader; if no plugin is
 * found it finishes at once.
 */
package com.brivivia.supersdk.core;

import android.app.Activity;
import android.os.Bundle;

import com.brivivia.supersdk.connection.AbsSplashPlugin;

/**
 * 启动页, 由cd_splash.plug指定的插件显示.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AbsSplashPlugin splashPlugin = PluginLoader.loadSplashPlugin(this);
        // No plugin means no content was set, so the activity closes at once and onCreate is never
        // passed on.
        if (splashPlugin == null) {
            finish();
            return;
        }
        splashPlugin.onCreate(this);
    }
}
