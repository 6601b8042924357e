/** 替身：快游渠道 SDK（com.tellerel.sdk2）的回调接口 AccountListener。 */
package com.tellerel.sdk2.listener;

/**
 * 登录或切换小号的结果。
 */
public interface AccountListener {

    /** 登录成功，带渠道令牌与用户 id。 */
    void success(String token, String uid);

    /** 登录失败。 */
    void error(String msg);
}
