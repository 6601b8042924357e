/** 替身：快游渠道 SDK（com.tellerel.sdk2）的回调接口 GuestLoginListener。 */
package com.tellerel.sdk2.listener;

/**
 * 无返回值操作（上报角色、注销账号等）的结果。
 */
public interface GuestLoginListener {

    /** 操作成功。 */
    void success();

    /** 操作失败。 */
    void error(String msg);
}
