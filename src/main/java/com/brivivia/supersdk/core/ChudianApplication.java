/*
 * Application class that hands each of its lifecycle steps to an ApplicationProxy, calling the
 * framework's own step first.
 */
package com.brivivia.supersdk.core;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * SDK的Application, 游戏声明或继承它.
 */
public class ChudianApplication extends Application {

    private ApplicationProxy applicationProxy;

    @Override
    protected void attachBaseContext(Context base) {
        // The base context must be attached before the proxy is built, since the proxy is given
        // this application.
        super.attachBaseContext(base);
        // The proxy is made in attachBaseContext, the earliest hook, so it exists before onCreate
        // and onConfigurationChanged use it; they would throw NullPointerException otherwise.
        applicationProxy = new ApplicationProxy(this);
        applicationProxy.attachBaseContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationProxy.onCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applicationProxy.onConfigurationChanged(newConfig);
    }
}
