/** 替身：OAID 设备标识服务（com.openoaid.api）的结果回调 IGetter。 */
package com.openoaid.api;

/**
 * OAID 获取结果的回调。
 */
public interface IGetter {

    /** 取得了设备标识。 */
    void onOAIDGetComplete(String oaid);

    /** 没能取得设备标识。 */
    void onOAIDGetError(Exception e);
}
