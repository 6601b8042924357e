/*
 * Holds the SDK's parameters: app id and key, screen orientation, an extra string and a channel
 * id. Getters and setters copy values straight through with no checks, so unset strings stay null
 * and numbers stay 0.
 */
package com.brivivia.supersdk.common.bean;

/**
 * SDK参数配置(来自 assets/cd_super_sdk.json).
 */
public class SdkConfig {

    private long appId;
    private String appKey;
    // 0-横屏, 1-竖屏
    private int orientation;
    private String extra;
    private String channelId;

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
