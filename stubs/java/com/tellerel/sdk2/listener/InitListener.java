/** 替身：快游渠道 SDK（com.tellerel.sdk2）的回调接口 InitListener。 */
package com.tellerel.sdk2.listener;

/**
 * 渠道初始化的结果。
 */
public interface InitListener {

    /** 初始化成功。 */
    void success();

    /** 初始化失败。 */
    void error();
}
