/*
 * Tests the channel plugin that ChannelApp loads, driving it through the ChudianSDK facade.
 * KyzhLib and KyzhSdk expose static fields that record what the plugin passed to the channel. Each
 * test turns callbacks into strings in events and polls until events is non-empty, because login,
 * payment and role reporting complete asynchronously. setUp starts the platform server, clears the
 * user and the state callback, resets the channel's paid flag and last role, and saves a channel
 * account. Every test therefore starts logged out with a known channel account.
 */
package com.brivivia.supersdk.plugin;

import static com.brivivia.supersdk.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.brivivia.supersdk.ChannelApp;
import com.brivivia.supersdk.TestSupport;
import com.brivivia.supersdk.common.bean.PayInfoBean;
import com.brivivia.supersdk.common.bean.RoleInfoBean;
import com.brivivia.supersdk.common.callback.ISdkLoginCallback;
import com.brivivia.supersdk.common.callback.ISdkPayCallback;
import com.brivivia.supersdk.common.callback.ISdkStateChangeCallback;
import com.brivivia.supersdk.core.SdkManager;
import com.brivivia.supersdk.server.PlatformServer;
import com.brivivia.supersdk.service.ChudianSDK;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.init.KyzhSdk;
import com.tellerel.sdk2.utils.account.AccountUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 快游渠道插件: 由 cd_sdk.plug 加载, 经 ChudianSDK 登录、支付、上报角色.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelApp.class)
public class DianFengYouSDKPluginTest {

    /**
     * Each callback appends exactly one line. Asserting on the whole list checks both the outcome
     * and that no other callback fired.
     */
    private final List<String> events = new ArrayList<>();

    private final Callbacks callbacks = new Callbacks();

    private PlatformServer server;

    private Activity activity;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        SdkManager.setUserInfo(null);
        ChudianSDK.setStateChangeCallback(null);
        KyzhLib.setPaid(false);
        KyzhLib.lastRoleId = null;
        // This is the account the channel hands back on login. The platform user is then named
        // after the SDK id and this account name.
        AccountUtils.save("kyzh_player", "pwd", true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * 启动调用插件的 onApplicationCreate 与 onUSDKInit; onCreate 初始化渠道; 登录经 token 校验(50012)得平台用户.
     */
    @Test
    public void startAndLogin() {
        assertTrue(SdkManager.getSdkPlugin() instanceof DianFengYouSDKPlugin);
        assertEquals(ChannelApp.SDK_ID, SdkManager.getSdkPlugin().getSdkId());
        // The plugin's application hook must already have given the Robolectric application to the
        // channel library before any test code runs.
        assertSame(RuntimeEnvironment.getApplication(), KyzhSdk.getApplication());

        // onCreate initializes the channel. Here it runs before login, which gives the successful
        // path.
        ChudianSDK.onCreate(activity);
        ChudianSDK.login(activity, callbacks);
        waitUntil(() -> !events.isEmpty());

        // The platform user's name is the SDK id followed by _kyzh_player. The expected event
        // carries that user's server userId and gameToken.
        PlatformServer.User user = server.user(ChannelApp.SDK_ID + "_kyzh_player");
        assertEquals(Arrays.asList("login " + user.userId + " " + user.gameToken), events);
    }

    /**
     * 登录等渠道初始化时, 渠道(切换小号)交来空 token: 校验失败, 以 onLoginFailed 结束.
     */
    @Test
    public void emptyChannelTokenFailsLogin() {
        // The order matters here: login is called before onCreate, so the login has to wait for
        // channel initialization. The switch-account listener then delivers the channel's answer.
        ChudianSDK.setStateChangeCallback(callbacks);
        ChudianSDK.login(activity, callbacks);
        ChudianSDK.onCreate(activity);
        // The channel's switch-account listener is fired directly with an empty token. The plugin
        // must fail the login with "token 为空" and leave no user set.
        KyzhLib.changeSmallListener.success("", "kyzh_player");
        waitUntil(() -> !events.isEmpty());

        assertEquals(Arrays.asList("loginFailed token 为空"), events);
        assertNull(SdkManager.getUserInfo());
    }

    /**
     * 登录时渠道初始化失败(APPID 为空): 以 onLoginFailed 结束.
     */
    @Test
    public void failedInitFailsLogin() {
        // An empty APPID in the extra JSON is applied again through onUSDKInit. Channel
        // initialization then fails, and login reports "初始化失败".
        SdkManager.getSdkPlugin().setExtra("{\"APPID\": \"\", \"LOGIN_KEY\": \"k\", \"PAY_KEY\": \"p\"}");
        SdkManager.getSdkPlugin().onUSDKInit();
        ChudianSDK.login(activity, callbacks);
        waitUntil(() -> !events.isEmpty());

        assertEquals(Arrays.asList("loginFailed 初始化失败"), events);
    }

    /**
     * 支付: 服务器下单(57010), 插件解析支付数据交给渠道; 未付款 onPayFailed, 付款后 onPaySuccess.
     */
    @Test
    public void payThroughServerOrder() throws Exception {
        ChudianSDK.onCreate(activity);
        ChudianSDK.login(activity, callbacks);
        waitUntil(() -> !events.isEmpty());
        // Clears the login event so that only payment results are compared below.
        events.clear();

        ChudianSDK.pay(activity, payInfo("game-1"), callbacks);
        waitUntil(() -> !events.isEmpty());
        // While the paid flag is false, the channel's result becomes onPayFailed with "未支付". The
        // server order has already been created by then.
        assertEquals(Arrays.asList("payFailed 未支付"), events);
        JSONObject order = server.orders().get(0);
        // Worked numbers: a price of 6 is sent to the server as money "600" and to the channel as
        // "6". The server amount is therefore the price times 100.
        assertEquals("600", order.getString("money"));
        assertEquals("game-1", order.getString("gameOrderId"));
        // The channel receives the server's order id, not the game's, which ties the channel
        // payment to the server order.
        assertEquals(order.getString("orderId"), KyzhLib.lastPayOrderId);
        assertEquals("6", KyzhLib.lastPayMoney);

        events.clear();
        KyzhLib.setPaid(true);
        ChudianSDK.pay(activity, payInfo("game-2"), callbacks);
        waitUntil(() -> !events.isEmpty());
        assertEquals(Arrays.asList("paySuccess"), events);
        // The second payment creates a new server order at index 1, and that order id is the one
        // the channel saw last.
        assertEquals(server.orders().get(1).getString("orderId"), KyzhLib.lastPayOrderId);
    }

    /**
     * 角色上报: setGameRoleInfo 经插件交给渠道的 pushRoleInfo.
     */
    @Test
    public void roleReportReachesChannel() {
        RoleInfoBean role = new RoleInfoBean();
        role.setRoleId("r9");
        role.setRoleName("勇者");
        role.setRoleLevel("12");
        role.setServerId("s3");
        role.setServerName("三服");
        // The role reaches the channel asynchronously, so the test polls until lastRoleId is set
        // before it compares all five fields.
        ChudianSDK.setGameRoleInfo(role, true);
        waitUntil(() -> KyzhLib.lastRoleId != null);

        assertEquals(Arrays.asList("勇者", "r9", "12", "s3", "三服"), Arrays.asList(KyzhLib.lastRoleName,
                KyzhLib.lastRoleId, KyzhLib.lastRoleLevel, KyzhLib.lastServerId, KyzhLib.lastServerName));
    }

    /**
     * Builds a fixed order at price 6 for product gem60. Only the game order id, and ext1 derived
     * from it, vary between calls.
     */
    private static PayInfoBean payInfo(String orderId) {
        PayInfoBean pay = new PayInfoBean();
        pay.setOrderId(orderId);
        pay.setPrice(6);
        pay.setProductId("gem60");
        pay.setServerId("s3");
        pay.setRoleId("r9");
        pay.setRoleName("勇者");
        pay.setPriceUnitDesc("CNY");
        pay.setExt1("ext-" + orderId);
        return pay;
    }

    /**
     * One object serves as the login, pay and state-change callback, so every path writes into the
     * same events list in arrival order.
     */
    private class Callbacks implements ISdkLoginCallback, ISdkPayCallback, ISdkStateChangeCallback {

        @Override
        public void onLoginSuccess(String userId, String token, Bundle ext) {
            events.add("login " + userId + " " + token);
        }

        @Override
        public void onLoginFailed(String message) {
            events.add("loginFailed " + message);
        }

        @Override
        public void onPaySuccess() {
            events.add("paySuccess");
        }

        @Override
        public void onPayFailed(String message) {
            events.add("payFailed " + message);
        }

        @Override
        public void onPayCancel() {
            events.add("payCancel");
        }

        @Override
        public void onSwitchAccount(String userId, String token) {
            events.add("switch");
        }

        @Override
        public void onLogout() {
            events.add("logout");
        }
    }
}
