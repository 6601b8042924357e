/*
 * Sample game screen showing the calls a game makes. On create it passes the activity to the SDK,
 * registers a state callback and shows the privacy dialog; agreeing starts login and disagreeing
 * finishes the activity. Account switch and logout both start login again. enterGame must run
 * before buy, since buy reads the stored role. Each callback result is appended to results and
 * printed.
 */
package com.brivivia.supersdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.brivivia.supersdk.common.bean.PayInfoBean;
import com.brivivia.supersdk.common.bean.RoleInfoBean;
import com.brivivia.supersdk.common.callback.ISdkLoginCallback;
import com.brivivia.supersdk.common.callback.ISdkPayCallback;
import com.brivivia.supersdk.common.callback.ISdkStateChangeCallback;
import com.brivivia.supersdk.common.callback.OnPrivacyListener;
import com.brivivia.supersdk.service.ChudianSDK;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 示例游戏的主界面: 游戏接入SDK时做的事(其 Application 为 ChudianApplication).
 */
public class ExampleGameActivity extends Activity {

    /** 各回调的结果, 依次记下并打印. */
    public final List<String> results = new CopyOnWriteArrayList<>();

    /**
     * Set by enterGame; buy dereferences it, so buy before enterGame throws NullPointerException.
     */
    private RoleInfoBean role;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("示例游戏");
        setContentView(view);

        // Called before the callback is registered and the dialog is shown.
        ChudianSDK.onCreate(this);
        ChudianSDK.setStateChangeCallback(new ISdkStateChangeCallback() {
            @Override
            public void onSwitchAccount(String userId, String token) {
                print("onSwitchAccount userId=" + userId);
                // Logs in again after a switch, so the game takes the new session.
                login();
            }

            @Override
            public void onLogout() {
                print("onLogout");
                login();
            }
        });
        ChudianSDK.showPrivacyDialog(this, new OnPrivacyListener() {
            @Override
            public void onAgree() {
                print("onAgree");
                login();
            }

            @Override
            public void onDisagree() {
                print("onDisagree");
                finish();
            }
        });
    }

    private void login() {
        ChudianSDK.login(this, new ISdkLoginCallback() {
            @Override
            public void onLoginSuccess(String userId, String token, Bundle ext) {
                // The birthdate arrives in ext under cd_key_birthdate.
                print("onLoginSuccess userId=" + userId + " token=" + token
                        + " birth=" + ext.getString("cd_key_birthdate"));
            }

            @Override
            public void onLoginFailed(String message) {
                print("onLoginFailed " + message);
            }
        });
    }

    /** 选服进入游戏: 上报角色. */
    public void enterGame(String serverId, String roleId, String roleName) {
        role = new RoleInfoBean();
        role.setServerId(serverId);
        role.setServerName(serverId + "服");
        role.setRoleId(roleId);
        role.setRoleName(roleName);
        role.setRoleLevel("1");
        role.setRolePower("100");
        ChudianSDK.setGameRoleInfo(role, true);
    }

    /** 购买: 游戏的订单号与价格(SDK 1.0.7 之前的约定, 以元计). */
    public void buy(String orderId, int price) {
        PayInfoBean payInfo = new PayInfoBean();
        payInfo.setOrderId(orderId);
        // ChannelOrderTest shows a price of 6 sent to the server as 600.
        payInfo.setPrice(price);
        payInfo.setPriceUnitDesc("CNY");
        // The product id is derived from the price, e.g. 6 gives gem_6.
        payInfo.setProductId("gem_" + price);
        payInfo.setServerId(role.getServerId());
        payInfo.setRoleId(role.getRoleId());
        payInfo.setRoleName(role.getRoleName());
        ChudianSDK.pay(this, payInfo, new ISdkPayCallback() {
            @Override
            public void onPaySuccess() {
                print("onPaySuccess");
            }

            @Override
            public void onPayFailed(String message) {
                print("onPayFailed " + message);
            }

            @Override
            public void onPayCancel() {
                print("onPayCancel");
            }
        });
    }

    /** 返回键: 退出确认. */
    public void quit() {
        // Passes the current role, which is null if enterGame never ran.
        ChudianSDK.exit(this, role);
    }

    private void print(String result) {
        results.add(result);
        System.out.println("[ExampleGame] " + result);
    }
}
