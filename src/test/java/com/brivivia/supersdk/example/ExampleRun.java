/*
 * Drives the example game end to end under Robolectric against the in-process platform server. It
 * registers and funds an account, then walks the privacy, login, role, payment and exit steps in
 * that order. Each step waits for the previous callback or server state before clicking a button
 * on the newest dialog, so reordering the steps makes the dialog casts fail. The final asserts
 * check that the process was killed, that three results were recorded and what coin balance
 * remains.
 */
package com.brivivia.supersdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.view.View;
import android.widget.EditText;

import com.brivivia.supersdk.TestSupport;
import com.brivivia.supersdk.connection.DefaultSdkPlugin;
import com.brivivia.supersdk.core.SdkManager;
import com.brivivia.supersdk.dialog.ExitDialog;
import com.brivivia.supersdk.dialog.LoginDialog;
import com.brivivia.supersdk.dialog.PayDialog;
import com.brivivia.supersdk.dialog.PrivacyDialog;
import com.brivivia.supersdk.server.PlatformServer;
import com.brivivia.supersdk.storage.ConfigPrefs;
import com.brivivia.supersdk.util.CryptoUtil;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * 示例运行: 以 Robolectric 为宿主启动示例游戏和平台替身, 依次走 隐私 → 登录 → 角色 → 支付 → 退出, 打印各回调.
 * 启动命令: mvn -B test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    /** 示例游戏的一次完整流程. */
    @Test
    public void run() {
        PlatformServer server = TestSupport.startServer();
        // 平台上的玩家账号(平台只经注册接口建号), 充10个平台币
        Hashtable<String, Object> register = new Hashtable<>();
        // This request goes through the plugin's HTTP path with api 50013, the registration call,
        // and an encrypted password. The account must exist on the server before coins can be
        // added to it.
        register.put("api", 50013);
        register.put("userName", "player1");
        register.put("password", CryptoUtil.encrypt("secret1"));
        DefaultSdkPlugin.httpRequest(register);
        server.addCoins("player1", 10);
        // Resetting the privacy flag and the user makes the activity open the privacy dialog first
        // and start logged out, whatever earlier tests in the sandbox left behind.
        ConfigPrefs.getInstance().setPrivacyPolicyConfirmed(false);
        SdkManager.setUserInfo(null);

        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();

        ((PrivacyDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();

        LoginDialog login = (LoginDialog) ShadowDialog.getLatestDialog();
        int typed = 0;
        // The login dialog's content holds two EditTexts in child order. The counter typed sends
        // the user name into the first one and the password into the second.
        for (int i = 0; i < login.contentLayout.getChildCount(); i++) {
            View child = login.contentLayout.getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setText(typed++ == 0 ? "player1" : "secret1");
            }
        }
        login.confirmButton.performClick();
        waitFor(game, "onLoginSuccess");

        game.enterGame("s1", "r1", "勇者");
        // Role reporting finishes asynchronously, so the test polls the server until a role is
        // recorded before it reads index 0.
        TestSupport.waitUntil(() -> !server.roles().isEmpty());
        System.out.println("[ExampleRun] role reported: " + server.roles().get(0));

        game.buy("order-1", 6);
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PayDialog);
        ((PayDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        waitFor(game, "onPaySuccess");
        System.out.println("[ExampleRun] coins left: " + server.user("player1").coin);

        game.quit();
        ((ExitDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        boolean killed = ShadowProcess.wasKilled(Process.myPid());
        System.out.println("[ExampleRun] exit: process killed=" + killed);

        assertTrue(killed);
        assertEquals(3, game.results.size());
        // Worked numbers: 10 coins were added and order-1 costs 6, which leaves 4.0. The
        // comparison uses zero tolerance.
        assertEquals(4.0, server.user("player1").coin, 0);
        server.stop();
    }

    /**
     * Polls until any recorded result starts with the callback name. Matched entries stay in the
     * list, so an earlier result still counts for a later wait.
     */
    private static void waitFor(ExampleGameActivity game, String callback) {
        TestSupport.waitUntil(() -> game.results.stream().anyMatch(r -> r.startsWith(callback)));
    }
}
