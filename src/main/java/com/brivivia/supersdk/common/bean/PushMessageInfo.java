/*
 * Holds one push message as public fields with no methods, so callers read and write them
 * directly; the second group describes an update package to download.
 */
package com.brivivia.supersdk.common.bean;

/**
 * 推送消息(1-通知, 2-更新, 3-弹窗).
 */
public class PushMessageInfo {

    public String msgtype;
    public String msgid;
    public long time;
    public int showtype;
    public String title;
    public String content;
    // 1-强制, 不可关闭
    public int isforce;

    // 更新包信息
    public String appname;
    public long filesize;
    public String filehash;
    public String versioncode;
    public String versionname;
    public String packagename;
    public String downloadurl;
    public String icon;
    public int acttype;
}
