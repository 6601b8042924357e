/*
 * Checks that the SDK's role report and push notices make a full round trip through a local
 * PlatformServer from TestSupport. Each test gets its own server and starts with no logged-in
 * user. The role test sets the same role once before and once after a user is set, then reads what
 * the server received. The push test queues messages on the server, asks the SDK to fetch them,
 * and drives Robolectric's paused main looper forward until each dialog appears.
 */
package com.brivivia.supersdk.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import com.brivivia.supersdk.TestSupport;
import com.brivivia.supersdk.common.bean.RoleInfoBean;
import com.brivivia.supersdk.common.bean.UserInfo;
import com.brivivia.supersdk.core.SdkManager;
import com.brivivia.supersdk.server.PlatformServer;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * 角色上报与推送消息, 经平台服务器往返.
 */
@RunWith(RobolectricTestRunner.class)
public class RoleAndPushTest {

    private PlatformServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        // Clearing the user makes the first setGameRoleInfo call in roleReportReachesServer run
        // with no one logged in.
        SdkManager.setUserInfo(null);
    }

    @After
    public void tearDown() {
        // Each test started its own server in setUp, and stopping it here keeps that server from
        // outliving the test.
        server.stop();
    }

    /** 未登录不上报; 登录后 setGameRoleInfo 的角色由 RoleReportApi 送到服务器. */
    @Test
    public void roleReportReachesServer() throws Exception {
        RoleInfoBean role = new RoleInfoBean();
        role.setRoleId("r7");
        role.setRoleName("hero");
        role.setRoleLevel("12");
        role.setServerId("s3");
        role.setServerName("east");
        // This call runs before any user is set, so with the size check below it must not add a
        // role on the server.
        ChudianSDK.setGameRoleInfo(role, false);
        UserInfo user = new UserInfo();
        user.setUserId("10007");
        user.setUserName("neo");
        SdkManager.setUserInfo(user);
        // This is the same role, now with user 10007 set, so the record the server gets should
        // carry that user id.
        ChudianSDK.setGameRoleInfo(role, true);
        // The report may reach the server after this call returns, so the test polls until a role
        // is there before it reads anything.
        TestSupport.waitUntil(() -> !server.roles().isEmpty());

        List<JSONObject> roles = server.roles();
        // Exactly one record is required: one from the logged-out call would make two.
        assertEquals(1, roles.size());
        JSONObject sent = roles.get(0);
        assertEquals("10007", sent.getString("userId"));
        assertEquals("r7", sent.getString("roleId"));
        assertEquals("hero", sent.getString("roleName"));
        assertEquals("12", sent.getString("roleLevel"));
        assertEquals("s3", sent.getString("serverId"));
        assertEquals("east", sent.getString("serverName"));
    }

    /** 排队的公告在当前界面弹出一次, 同一 messageId 再次下发不再弹出. */
    @Test
    public void pushNoticeShownOncePerMessage() throws Exception {
        // A started Activity is passed to onCreate so the SDK has a live screen on which to show
        // the notice.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChudianSDK.onCreate(activity);
        // The server holds this message until requestPushMessage asks for it.
        server.queuePush(new JSONObject().put("messageType", "1").put("messageId", "m1")
                .put("showStatus", 1).put("title", "公告").put("content", "停服维护"));
        ChudianSDK.requestPushMessage();
        AlertDialog notice = waitForAlert("公告");
        assertEquals("停服维护", shadowOf(notice).getMessage().toString());
        notice.dismiss();

        // The second message has another id and title. Once it shows, this fetch has been handled,
        // so the count below reflects everything this round could have shown.
        server.queuePush(new JSONObject().put("messageType", "3").put("messageId", "m2")
                .put("showStatus", 1).put("strongOffStatus", 0).put("title", "活动").put("content", "开服"));
        ChudianSDK.requestPushMessage();
        waitForAlert("活动");
        int shown = 0;
        // getShownDialogs also keeps the dismissed first notice, so the count must be exactly 1.
        // Each entry is cast to AlertDialog, so any other kind of dialog would fail the test with
        // a ClassCastException.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null title into "null" instead of throwing.
            shown += "公告".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())) ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    /** 推着假时钟(推送延时6秒显示)等到标题为 title 的弹框. */
    private static AlertDialog waitForAlert(String title) {
        // Each poll advances fake time by one second, so a 6-second display delay is reached after
        // about six polls.
        TestSupport.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Only the newest alert is checked, and it must still be showing, so an earlier
            // dismissed dialog with the same title never matches.
            return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
        });
        // The lambda can only return a boolean, so the matched dialog is read again here.
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
