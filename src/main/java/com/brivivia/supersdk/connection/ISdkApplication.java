/*
 * An application plugin implements these hooks: it is created with its config string, then
 * receives the host's attachBaseContext, onCreate and configuration changes.
 */
package com.brivivia.supersdk.connection;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 游戏应用插件, 由cd_app.plug指定.
 */
public interface ISdkApplication {

    void onApplicationPluginCreate(String config);

    void onProxyAttachBaseContext(Context context);

    void onProxyCreate();

    void onProxyConfigurationChanged(Configuration newConfig);
}
