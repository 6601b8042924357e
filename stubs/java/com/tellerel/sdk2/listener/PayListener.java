/** 替身：快游渠道 SDK（com.tellerel.sdk2）的回调接口 PayListener。 */
package com.tellerel.sdk2.listener;

/**
 * 支付的结果。
 */
public interface PayListener {

    /** 支付成功，带订单号。 */
    void success(String orderId);

    /** 支付失败或未支付。 */
    void error(String msg);
}
