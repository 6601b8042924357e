/*
 * Receives the user's answer to the privacy prompt: agree or disagree.
 */
package com.brivivia.supersdk.common.callback;

/**
 * 隐私协议确认结果.
 */
public interface OnPrivacyListener {

    void onAgree();

    void onDisagree();
}
