/** 替身：快游渠道 SDK（com.tellerel.sdk2）的回调接口 NoticeListener。 */
package com.tellerel.sdk2.listener;

/**
 * 界面内操作（如选择账号）的结果。
 */
public interface NoticeListener {

    /** 操作成功。 */
    void success();

    /** 操作失败。 */
    void error(String msg);
}
