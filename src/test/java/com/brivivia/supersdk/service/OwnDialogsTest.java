/*
 * Exercises the built-in plugin's own dialogs against the platform server. It covers registration
 * opened from the login dialog's cancel button, login with a right and a wrong password, and
 * payment in platform coins. Callbacks are recorded as strings in login and pay, and the extras of
 * the last successful login are kept in ext. The helpers wait on those lists and on dialog
 * visibility because server round trips finish asynchronously. setUp clears the user, the saved
 * name and password and the floating ball, and tearDown stops the server after each test.
 */
package com.brivivia.supersdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brivivia.supersdk.TestSupport;
import com.brivivia.supersdk.common.bean.PayInfoBean;
import com.brivivia.supersdk.common.callback.ISdkLoginCallback;
import com.brivivia.supersdk.common.callback.ISdkPayCallback;
import com.brivivia.supersdk.core.SdkManager;
import com.brivivia.supersdk.dialog.BaseDialog;
import com.brivivia.supersdk.dialog.LoginDialog;
import com.brivivia.supersdk.dialog.PayDialog;
import com.brivivia.supersdk.dialog.RegisterDialog;
import com.brivivia.supersdk.server.PlatformServer;
import com.brivivia.supersdk.storage.ConfigPrefs;
import com.brivivia.supersdk.ui.floating.FloatingBall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 内置插件的对话框: 注册、登录、平台币支付, 经平台服务器往返.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnDialogsTest {

    private PlatformServer server;
    private Activity activity;
    /**
     * A login entry is userId/token on success or "failed:" plus the message. A pay entry is
     * success, cancel or "failed:" plus the message.
     */
    private final List<String> login = new ArrayList<>();
    private final List<String> pay = new ArrayList<>();
    private Bundle ext;

    private final ISdkLoginCallback loginCallback = new ISdkLoginCallback() {
        @Override
        public void onLoginSuccess(String userId, String token, Bundle e) {
            login.add(userId + "/" + token);
            // Keeps the extras of the latest success so tests can read the birth date and
            // identity-verification values.
            ext = e;
        }

        @Override
        public void onLoginFailed(String message) {
            login.add("failed:" + message);
        }
    };

    private final ISdkPayCallback payCallback = new ISdkPayCallback() {
        @Override
        public void onPaySuccess() {
            pay.add("success");
        }

        @Override
        public void onPayFailed(String message) {
            pay.add("failed:" + message);
        }

        @Override
        public void onPayCancel() {
            pay.add("cancel");
        }
    };

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkManager.setUserInfo(null);
        // Clears the remembered credentials, so the first login dialog starts empty.
        // registerInOwnDialog later checks that a registration fills them in again.
        ConfigPrefs.getInstance().setSavedUserName("");
        ConfigPrefs.getInstance().setSavedUserPwd("");
        new FloatingBall(activity).hide();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** 注册对话框建号并登录, 悬浮球显示, 账号记入 ConfigPrefs; 空密码不请求, 重名失败. */
    @Test
    public void registerInOwnDialog() {
        ChudianSDK.login(activity, loginCallback);
        // On the login dialog, the cancel button opens the registration dialog.
        BaseDialog register = open(RegisterDialog.class, ((BaseDialog) ShadowDialog.getLatestDialog()).cancelButton);
        type(register, "neo", "");
        register.confirmButton.performClick();
        // An empty password is rejected with a toast. The server call count checked below shows
        // that no request was sent for it.
        TestSupport.waitUntil(() -> "密码不能为空".equals(ShadowToast.getTextOfLatestToast()));
        type(register, "neo", "pw1");
        register.confirmButton.performClick();
        TestSupport.waitUntil(() -> login.size() == 1 && FloatingBall.isBallVisible());

        PlatformServer.User user = server.user("neo");
        assertEquals(user.userId + "/" + user.gameToken, login.get(0));
        assertEquals("19990909", ext.getString("cd_key_birthdate"));
        assertEquals(1, ext.getInt("cd_key_identity_Verify"));
        // Exactly one 50013 call reached the server, from the attempt with a password.
        assertEquals(1, Collections.frequency(server.calls(), 50013));

        ChudianSDK.login(activity, loginCallback);
        BaseDialog next = (BaseDialog) ShadowDialog.getLatestDialog();
        // The next login dialog is pre-filled with the name and password saved at registration.
        assertEquals("neo", edits(next).get(0).getText().toString());
        assertEquals("pw1", edits(next).get(1).getText().toString());
        register = open(RegisterDialog.class, next.cancelButton);
        type(register, "neo", "pw2");
        register.confirmButton.performClick();
        TestSupport.waitUntil(() -> login.size() == 2);
        // Registering an existing name fails with the server's message.
        assertEquals("failed:用户名已存在", login.get(1));
    }

    /** 登录对话框以该账号登录得到服务器的 userId 与 gameToken; 密码错误回调服务器消息. */
    @Test
    public void loginInOwnDialog() {
        register("trinity", "pw");
        // The wrong password produces one failure entry carrying the server message before the
        // correct login is tried.
        loginInDialog("trinity", "bad");
        assertEquals("failed:密码错误", login.get(0));
        loginInDialog("trinity", "pw");
        PlatformServer.User user = server.user("trinity");
        assertEquals(user.userId + "/" + user.gameToken, login.get(1));
        assertEquals(user.userId, SdkManager.getUserId());
    }

    /** 平台币支付: 余额不足失败, 加币后成功且余额进 UserInfo, 金额按分/元/厘换算, 取消回调. */
    @Test
    public void payWithPlatformCoins() throws Exception {
        register("morpheus", "pw");
        loginInDialog("morpheus", "pw");
        // The first order fails with "余额不足" and does not appear among the payments read below.
        assertEquals("failed:余额不足", payAndWait(order(PayInfoBean.MoneyUnit.Fen, 1), true));
        server.addCoins("morpheus", 103);
        assertEquals("success", payAndWait(order(null, 1), true));
        assertEquals("success", payAndWait(order(PayInfoBean.MoneyUnit.Yuan, 1), true));
        assertEquals("success", payAndWait(order(PayInfoBean.MoneyUnit.Li, 10), true));
        List<String> money = new ArrayList<>();
        for (JSONObject p : server.payments()) {
            money.add(p.getString("money"));
            assertEquals("O1", p.getString("gameOrderId"));
        }
        // 低版本(cd_super_ver 缺省为100)先将价格乘以100
        assertEquals(Arrays.asList("100", "10000", "100"), money);
        // Worked numbers: 100, 10000 and 100 in money come to 1 + 100 + 1 = 102 coins. Out of the
        // 103 added this leaves 1.0, and the same value must reach UserInfo.
        assertEquals(1.0, server.user("morpheus").coin, 0.001);
        assertEquals(1.0, SdkManager.getUserInfo().getCoinNum(), 0.001);
        assertEquals("cancel", payAndWait(order(PayInfoBean.MoneyUnit.Fen, 1), false));
    }

    private PayInfoBean order(PayInfoBean.MoneyUnit unit, int price) {
        PayInfoBean info = new PayInfoBean();
        info.setOrderId("O1");
        info.setPrice(price);
        info.setMoneyUnit(unit);
        info.setServerId("s1");
        info.setRoleId("r1");
        info.setRoleName("hero");
        info.setPriceUnitDesc("CNY");
        return info;
    }

    /**
     * Polls until the pay dialog is showing, because the order request runs first. It then clicks
     * confirm or cancel and, once the dialog closes, returns the first pay entry added after the
     * count in before.
     */
    private String payAndWait(PayInfoBean info, boolean confirm) {
        int before = pay.size();
        ChudianSDK.pay(activity, info, payCallback);
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PayDialog
                && ShadowDialog.getLatestDialog().isShowing());
        BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
        (confirm ? dialog.confirmButton : dialog.cancelButton).performClick();
        TestSupport.waitUntil(() -> pay.size() > before && !dialog.isShowing());
        return pay.get(before);
    }

    /**
     * Registers through the dialog, then clears the login record and the user. The caller starts
     * logged out while the account exists on the server.
     */
    private void register(String name, String password) {
        ChudianSDK.login(activity, loginCallback);
        BaseDialog register = open(RegisterDialog.class, ((BaseDialog) ShadowDialog.getLatestDialog()).cancelButton);
        type(register, name, password);
        register.confirmButton.performClick();
        TestSupport.waitUntil(() -> login.size() == 1 && !register.isShowing());
        login.clear();
        SdkManager.setUserInfo(null);
    }

    private void loginInDialog(String name, String password) {
        int before = login.size();
        ChudianSDK.login(activity, loginCallback);
        BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginDialog);
        type(dialog, name, password);
        dialog.confirmButton.performClick();
        TestSupport.waitUntil(() -> login.size() > before && !dialog.isShowing());
    }

    /**
     * Clicks the button and asserts that the newest dialog is an instance of type and is showing.
     */
    private static BaseDialog open(Class<?> type, View button) {
        button.performClick();
        BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
        assertTrue(type.isInstance(dialog) && dialog.isShowing());
        return dialog;
    }

    private static void type(BaseDialog dialog, String name, String password) {
        edits(dialog).get(0).setText(name);
        edits(dialog).get(1).setText(password);
    }

    /**
     * Collects the content layout's EditTexts in child order. Callers treat index 0 as the name
     * field and index 1 as the password field.
     */
    private static List<EditText> edits(BaseDialog dialog) {
        List<EditText> out = new ArrayList<>();
        ViewGroup content = dialog.contentLayout;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof EditText) {
                out.add((EditText) content.getChildAt(i));
            }
        }
        return out;
    }
}
