/*
 * The game implements this to learn whether a payment succeeded, failed with a message, or was
 * cancelled.
 */
package com.brivivia.supersdk.common.callback;

/**
 * 支付回调(游戏实现).
 */
public interface ISdkPayCallback {

    void onPaySuccess();

    void onPayFailed(String message);

    void onPayCancel();
}
