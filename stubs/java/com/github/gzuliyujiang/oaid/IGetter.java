/** 替身：OAID 库 Android_CN_OAID（com.github.gzuliyujiang.oaid，此处无仓库提供）的结果回调 IGetter。 */
package com.github.gzuliyujiang.oaid;

/**
 * OAID 获取结果的回调。
 */
public interface IGetter {

    /** 取得了设备标识。 */
    void onOAIDGetComplete(String oaid);

    /** 没能取得设备标识。 */
    void onOAIDGetError(Exception e);
}
