/*
 * The game implements this to get either a login success with user id, token and extra bundle, or
 * a failure message.
 */
package com.brivivia.supersdk.common.callback;

import android.os.Bundle;

/**
 * 登录回调(游戏实现).
 */
public interface ISdkLoginCallback {

    /**
     * 登录成功, ext 附带生日和实名认证信息.
     */
    void onLoginSuccess(String userId, String token, Bundle ext);

    void onLoginFailed(String message);
}
