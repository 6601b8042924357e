/*
 * Tests the ChudianSDK jobs a game triggers besides login and payment: privacy consent, a login
 * callback without user data, logout, exit, restart, and the floating ball's menu and drag. setUp
 * builds a fresh activity, clears consent and the user, and hides the floating ball because its
 * visible flag is static. It also calls onCreate and installs a state-change callback that writes
 * into events. Tests that need a signed-in user call login, which registers through the platform
 * server and types into the login dialog. Window views are looked up in Robolectric's window
 * manager by exact class.
 */
package com.brivivia.supersdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivia.supersdk.TestSupport;
import com.brivivia.supersdk.common.bean.RoleInfoBean;
import com.brivivia.supersdk.common.bean.UserInfo;
import com.brivivia.supersdk.common.callback.ISdkLoginCallback;
import com.brivivia.supersdk.common.callback.ISdkStateChangeCallback;
import com.brivivia.supersdk.common.callback.OnPrivacyListener;
import com.brivivia.supersdk.connection.DefaultSdkPlugin;
import com.brivivia.supersdk.core.SdkManager;
import com.brivivia.supersdk.dialog.ExitDialog;
import com.brivivia.supersdk.dialog.LoginDialog;
import com.brivivia.supersdk.dialog.PrivacyDialog;
import com.brivivia.supersdk.example.ExampleGameActivity;
import com.brivivia.supersdk.storage.ConfigPrefs;
import com.brivivia.supersdk.ui.floating.FloatingBall;
import com.brivivia.supersdk.util.CryptoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * 游戏经 ChudianSDK 调用的各项工作: 隐私、注销、退出、重启、悬浮球.
 */
@RunWith(RobolectricTestRunner.class)
public class ChudianSdkJobsTest {

    /**
     * Collects callbacks as strings in arrival order. Both the privacy listener and the
     * state-change callback write here.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigPrefs.getInstance().setPrivacyPolicyConfirmed(false);
        SdkManager.setUserInfo(null);
        // 悬浮球的静态可见标记会留自前一个测试
        new FloatingBall(activity).hide();
        ChudianSDK.onCreate(activity);
        ChudianSDK.setStateChangeCallback(new ISdkStateChangeCallback() {
            @Override
            public void onSwitchAccount(String userId, String token) {
                events.add("switch " + userId + " " + token);
            }

            @Override
            public void onLogout() {
                events.add("logout");
            }
        });
    }

    /** 隐私: 不同意不记录, 同意记录并回调, 记录后直接 onAgree 不再弹框. */
    @Test
    public void privacyConsent() {
        OnPrivacyListener listener = new OnPrivacyListener() {
            @Override
            public void onAgree() {
                events.add("agree");
            }

            @Override
            public void onDisagree() {
                events.add("disagree");
            }
        };
        ChudianSDK.showPrivacyDialog(activity, listener);
        // The newest dialog is the one showPrivacyDialog just opened. Cancel must close it and
        // leave consent unrecorded.
        PrivacyDialog first = (PrivacyDialog) ShadowDialog.getLatestDialog();
        first.cancelButton.performClick();
        assertFalse(first.isShowing());
        assertFalse(ConfigPrefs.getInstance().isPrivacyPolicyConfirmed());

        ChudianSDK.showPrivacyDialog(activity, listener);
        PrivacyDialog second = (PrivacyDialog) ShadowDialog.getLatestDialog();
        // A second call after a refusal opens a new dialog rather than reusing the dismissed one.
        assertNotSame(first, second);
        second.confirmButton.performClick();
        assertFalse(second.isShowing());
        assertTrue(ConfigPrefs.getInstance().isPrivacyPolicyConfirmed());

        ChudianSDK.showPrivacyDialog(activity, listener);
        // Once consent is stored, showPrivacyDialog calls onAgree at once and opens no dialog, so
        // the latest dialog is still the second one.
        assertSame(second, ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("disagree", "agree", "agree"), events);
    }

    /** 插件以空用户通知登录成功: 仍回调 onLoginSuccess. */
    @Test
    public void loginSuccessWithoutUserInfo() {
        SdkManager.setLoginCallback(new ISdkLoginCallback() {
            @Override
            public void onLoginSuccess(String userId, String token, Bundle ext) {
                events.add("login " + userId);
            }

            @Override
            public void onLoginFailed(String message) {
                events.add("loginFailed " + message);
            }
        });
        // The login callback is only seen after the main looper has run its pending work. The null
        // user shows up as a userId of null.
        DefaultSdkPlugin.notifyLoginSuccess(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("login null"), events);
    }

    /** 注销: 清除用户, 收起悬浮球, 通知 onLogout. */
    @Test
    public void logoutDropsUserAndBall() {
        login();
        // After login the ball is the FrameLayout added to the window manager.
        assertNotNull(windowView(FrameLayout.class));

        ChudianSDK.logout(activity);
        assertFalse(SdkManager.isLoggedIn());
        assertFalse(FloatingBall.isBallVisible());
        // Logout removes the ball's view from the window as well as clearing the static visible
        // flag.
        assertNull(windowView(FrameLayout.class));
        assertEquals(Arrays.asList("logout"), events);
    }

    /** 退出: 取消只关闭; 确定清除用户并结束进程. */
    @Test
    public void exitAsksFirst() {
        SdkManager.setUserInfo(new UserInfo());
        ChudianSDK.exit(activity, new RoleInfoBean());
        ExitDialog first = (ExitDialog) ShadowDialog.getLatestDialog();
        // Cancel only dismisses the dialog: the user stays logged in and the process is not
        // killed.
        first.cancelButton.performClick();
        assertFalse(first.isShowing());
        assertTrue(SdkManager.isLoggedIn());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        ChudianSDK.exit(activity, new RoleInfoBean());
        ExitDialog second = (ExitDialog) ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        second.confirmButton.performClick();
        assertFalse(second.isShowing());
        assertFalse(SdkManager.isLoggedIn());
        // ShadowProcess records the kill instead of ending the JVM, which lets the test assert it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** 重启: 清理后以 CLEAR_TOP 启动游戏入口并结束进程. */
    @Test
    public void restartRelaunchesGame() {
        ComponentName game = new ComponentName(activity, ExampleGameActivity.class);
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        // Registers the game activity with a MAIN/LAUNCHER filter, so that a launcher intent for
        // this package resolves to it.
        packageManager.addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(game, launcher);
        SdkManager.setUserInfo(new UserInfo());

        ChudianSDK.restartGame(activity);
        // The next started intent must target the game activity with FLAG_ACTIVITY_CLEAR_TOP set.
        // The user must be cleared and the process killed.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(game, started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(SdkManager.isLoggedIn());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** 悬浮球: 点开菜单切换小号, 未设回调时提示; 拖动后松手贴到较近的一边. */
    @Test
    public void floatingBallMenuAndDrag() {
        login();
        View ball = windowView(FrameLayout.class);
        // A down and an up at the same point, with no move between them, count as a tap and open
        // the menu, a LinearLayout in the window.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 200);
        touch(ball, MotionEvent.ACTION_UP, 10, 200);
        // The menu's second child is the switch-account entry.
        TextView item = (TextView) ((LinearLayout) windowView(LinearLayout.class)).getChildAt(1);
        assertEquals("切换小号", item.getText().toString());
        item.performClick();
        UserInfo user = SdkManager.getUserInfo();
        // With a callback set, the switch-account entry reports the current user's id and token.
        assertEquals(Arrays.asList("switch " + user.getUserId() + " " + user.getToken()), events);

        ChudianSDK.setStateChangeCallback(null);
        item.performClick();
        // The toast appears only after the main looper runs, so the looper is idled before reading
        // it. events still holds a single entry.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请设置切换账号监听-->ChudianSDK.setStateChangeCallback", ShadowToast.getTextOfLatestToast());
        assertEquals(1, events.size());

        // 屏幕宽 320px, 球宽 150px: 拖到 x=125 贴左, 拖到 x=165 贴右
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        // Worked numbers: after the move, x and y each equal the touch point minus 75, half of the
        // 150px ball, so 200 gives 125 and 300 gives 225. On release, 125 snaps to 0, while 165
        // (from 240) snaps to 320 minus the ball width. The two values lie on either side of 160,
        // half the 320px screen.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 200);
        touch(ball, MotionEvent.ACTION_MOVE, 200, 300);
        assertEquals(125, params.x);
        assertEquals(225, params.y);
        touch(ball, MotionEvent.ACTION_UP, 200, 300);
        assertEquals(0, params.x);
        // A release after a move opens no menu.
        assertNull(windowView(LinearLayout.class));

        touch(ball, MotionEvent.ACTION_DOWN, 10, 200);
        touch(ball, MotionEvent.ACTION_MOVE, 240, 300);
        assertEquals(165, params.x);
        touch(ball, MotionEvent.ACTION_UP, 240, 300);
        assertEquals(320 - ball.getMeasuredWidth(), params.x);
    }

    /** 经平台替身注册, 再在登录框里输入账号密码登录. */
    private void login() {
        TestSupport.startServer();
        Hashtable<String, Object> register = new Hashtable<>();
        register.put("api", 50013);
        register.put("userName", "player2");
        register.put("password", CryptoUtil.encrypt("secret2"));
        DefaultSdkPlugin.httpRequest(register);
        // The callback is null, so the helper waits for the floating ball to become visible
        // instead of for a login callback.
        ChudianSDK.login(activity, null);
        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        List<EditText> inputs = new ArrayList<>();
        for (int i = 0; i < dialog.contentLayout.getChildCount(); i++) {
            if (dialog.contentLayout.getChildAt(i) instanceof EditText) {
                inputs.add((EditText) dialog.contentLayout.getChildAt(i));
            }
        }
        inputs.get(0).setText("player2");
        inputs.get(1).setText("secret2");
        dialog.confirmButton.performClick();
        TestSupport.waitUntil(() -> FloatingBall.isBallVisible());
        assertTrue(SdkManager.isLoggedIn());
    }

    /**
     * Scans the views held by Robolectric's window manager and returns the first one whose class
     * is exactly type. Subclasses do not match, and null means no such view is attached.
     */
    private View windowView(Class<?> type) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view.getClass() == type) {
                return view;
            }
        }
        return null;
    }

    /**
     * Builds a single-pointer event at (x, y) with zero times and meta state. It dispatches the
     * event straight to the view, then recycles it.
     */
    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
