/*
 * Splash plugin that adds nothing to AbsSplashPlugin and only hands the Context to its
 * constructor.
 */
package com.brivivia.supersdk.plugin;

import android.content.Context;

import com.brivivia.supersdk.connection.AbsSplashPlugin;

public class DianFengYouSplashPlugin extends AbsSplashPlugin {

    public DianFengYouSplashPlugin(Context context) {
        super(context);
    }
}
