/*
 * Base class for the launch screen. onCreate locks the orientation, can switch to full screen,
 * shows the "cd_splash" drawable as the whole content view, and after delayTime milliseconds
 * starts the game's launch activity and closes itself. The loader must call all the setters before
 * onCreate, because onCreate reads them without defaults beyond Java's own.
 */
package com.brivivia.supersdk.connection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 启动页插件基类.
 */
public abstract class AbsSplashPlugin {

    protected Context context;

    private String gameLaunchActivity;

    /**
     * Only the text "0" selects landscape. Any other value, including null, selects portrait.
     */
    private String screenOrientation;

    /**
     * Only the text "1" turns on full screen. Anything else leaves the window as it is.
     */
    private String isFullScreen;

    /**
     * Delay in milliseconds before the game activity starts. At 0 it is posted to run on the next
     * main-loop pass.
     */
    private long delayTime;

    private String extra;

    public AbsSplashPlugin(Context context) {
        this.context = context;
    }

    public void setGameLaunchActivityString(String gameLaunchActivity) {
        this.gameLaunchActivity = gameLaunchActivity;
    }

    public void setScreenOrientationString(String screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public void setIsFullScreen(String isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * 显示启动页, 延时后进入游戏.
     */
    public void onCreate(final Activity activity) {
        activity.setRequestedOrientation("0".equals(screenOrientation)
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if ("1".equals(isFullScreen)) {
            // requestWindowFeature must run before setContentView below, because Android rejects
            // window features once content has been added.
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        View splashView = new View(activity);
        // getIdentifier returns 0 when the app has no "cd_splash" drawable, and
        // setBackgroundResource(0) then leaves the view without a background.
        splashView.setBackgroundResource(activity.getResources().getIdentifier("cd_splash", "drawable", activity.getPackageName()));
        activity.setContentView(splashView);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                // gameLaunchActivity must be the launch activity's fully qualified class name
                // within this package.
                intent.setClassName(activity, gameLaunchActivity);
                activity.startActivity(intent);
                // The splash activity is finished so that Back from the game does not return to
                // it.
                activity.finish();
            }
        }, delayTime);
    }
}
