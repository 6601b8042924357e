/*
 * Tells the game about an account switch, with the new user id and token, or a logout.
 */
package com.brivivia.supersdk.common.callback;

/**
 * 账号状态变化回调(切换账号、注销).
 */
public interface ISdkStateChangeCallback {

    void onSwitchAccount(String userId, String token);

    void onLogout();
}
