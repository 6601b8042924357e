/*
 * Built-in plugin on top of AbsSdkPlugin: login shows a LoginDialog and pay shows a PayDialog,
 * both through AppInfoUtil.showDialog. One FloatingBall is shared with the login dialog; it is
 * created on the first login, reused by later ones, and hidden on logout before the base logout
 * runs. httpRequest is a static helper that sends parameters through a new SessionApi and returns
 * the response body.
 */
package com.brivivia.supersdk.connection;

import android.app.Activity;
import android.content.Context;

import com.brivivia.supersdk.common.bean.PayInfoBean;
import com.brivivia.supersdk.dialog.LoginDialog;
import com.brivivia.supersdk.dialog.PayDialog;
import com.brivivia.supersdk.service.SessionApi;
import com.brivivia.supersdk.ui.floating.FloatingBall;
import com.brivivia.supersdk.util.AppInfoUtil;

import java.util.Hashtable;

/**
 * 内置插件: 平台账号登录, 平台币支付.
 */
public class DefaultSdkPlugin extends AbsSdkPlugin {

    private FloatingBall floatingBall;

    public DefaultSdkPlugin(Context context) {
        super(context);
    }

    @Override
    public void login(Activity activity) {
        // The ball is built with the first login's activity and reused afterwards, so later logins
        // from another activity keep that first activity.
        if (floatingBall == null) {
            floatingBall = new FloatingBall(activity);
        }
        AppInfoUtil.showDialog(new LoginDialog(activity, this, floatingBall));
    }

    @Override
    public void pay(Activity activity, PayInfoBean payInfo) {
        AppInfoUtil.showDialog(new PayDialog(activity, payInfo));
    }

    @Override
    public void logout(Activity activity) {
        // Still null when logout comes before any login, so there is nothing to hide.
        if (floatingBall != null) {
            floatingBall.hide();
        }
        super.logout(activity);
    }

    /**
     * 请求平台接口, 返回响应内容.
     */
    public static String httpRequest(Hashtable<String, Object> params) {
        SessionApi.ApiResponse response = new SessionApi().sendRequest(params);
        // Returns null when sendRequest gave no response at all.
        return response != null ? response.getBody() : null;
    }
}
