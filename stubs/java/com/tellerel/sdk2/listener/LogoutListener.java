/** 替身：快游渠道 SDK（com.tellerel.sdk2）的回调接口 LogoutListener。 */
package com.tellerel.sdk2.listener;

/**
 * 退出登录（注销当前账号）的结果。
 */
public interface LogoutListener {

    /** 已退出登录。 */
    void success();

    /** 退出失败。 */
    void error(String msg);
}
