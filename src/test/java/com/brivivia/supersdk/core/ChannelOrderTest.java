/*
 * Checks channel payment. A test plugin installed in SdkManager captures the PayInfoBean handed to
 * pay, and the platform server records each order request. The test then matches the server's
 * order id, pay data and extension against what the plugin received. With no user logged in, the
 * server refuses the order and a toast appears instead.
 */
package com.brivivia.supersdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;

import com.brivivia.supersdk.TestSupport;
import com.brivivia.supersdk.common.bean.PayInfoBean;
import com.brivivia.supersdk.connection.AbsSdkPlugin;
import com.brivivia.supersdk.server.PlatformServer;
import com.brivivia.supersdk.service.ChudianSDK;

import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 渠道插件支付: PayHelper 先向服务器下单(57010), 订单号与支付数据交给插件.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelOrderTest {

    /** 测试用渠道插件: 记下交到 pay 的订单. */
    static class ChannelPlugin extends AbsSdkPlugin {
        PayInfoBean paid;

        /**
         * A channel sdk id different from the default plugin's 100001.
         */
        ChannelPlugin(Context context) {
            super(context);
            setSdkId("200001");
        }

        @Override
        public void login(Activity activity) {
        }

        @Override
        public void pay(Activity activity, PayInfoBean payInfo) {
            paid = payInfo;
        }
    }

    private PlatformServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** 未登录时服务器拒单, 走消息20的提示; 登录后下单, 订单号与 payInfo 到达插件的 pay; 下单中再付不换掉这一单. */
    @Test
    public void serverOrderReachesChannelPlugin() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelPlugin plugin = new ChannelPlugin(RuntimeEnvironment.getApplication());
        SdkManager.setSdkPlugin(plugin);
        // Clears any user left by other tests, so the first pay runs with no user.
        SdkManager.setUserInfo(null);

        ChudianSDK.pay(activity, order("G1"), null);
        // Waits for the refusal toast; the plugin must not have been reached.
        TestSupport.waitUntil(() -> "提交订单失败.用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(plugin.paid);

        Hashtable<String, Object> params = new Hashtable<>();
        params.put("token", "channel-token");
        // Logs in through the plugin's own token verification, so the current user becomes u42.
        plugin.setCurrentUser(plugin.createUsdkUserInfo(plugin.tokenVerify(activity, "u42", params)));
        ChudianSDK.pay(activity, order("G2"), null);
        // G3 is sent while G2's order is still in progress; the assertion below expects the plugin
        // to keep G2.
        ChudianSDK.pay(activity, order("G3"), null);
        TestSupport.waitUntil(() -> plugin.paid != null);
        assertEquals("G2", plugin.paid.getOrderId());

        JSONObject sent = server.orders().get(0);
        assertEquals("u42", sent.getString("userId"));
        assertEquals("G2", sent.getString("gameOrderId"));
        // setPrice(6) reaches the server as money 600, a factor of 100.
        assertEquals("600", sent.getString("money"));
        // The server's order id and payInfo come back on the bean that the plugin received.
        assertEquals(sent.getString("orderId"), plugin.paid.getServerOrderId());
        assertEquals(sent.getString("payInfo"), plugin.paid.getServerPayData());
        assertEquals("ext-1", plugin.paid.getServerExt());
    }

    /**
     * Every order has the same fields; only the game order id differs.
     */
    private static PayInfoBean order(String orderId) {
        PayInfoBean info = new PayInfoBean();
        info.setOrderId(orderId);
        info.setPrice(6);
        info.setProductId("p6");
        info.setServerId("s1");
        info.setRoleId("r1");
        info.setRoleName("hero");
        info.setPriceUnitDesc("CNY");
        info.setExt1("ext-1");
        return info;
    }
}
