/** 替身：快游渠道 SDK（com.tellerel.sdk2）的菜单项 Nav，仅含本项目调用的成员；Gson 按字段读写。 */
package com.tellerel.sdk2.beans;

/**
 * 悬浮菜单的一项：名称、说明（H5 项为链接）、图标地址、类型等。
 */
public class Nav {
    private String name;
    private String content;
    private String icon;
    /** 类型："3" 福利类，"999" H5 链接，其余为渠道窗口。 */
    private String type;
    /** 已读标记，"1" 为已打开过。 */
    private String o;
    /** true 时在上一个窗口打开。 */
    private boolean back;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }

    public void setO(String o) {
        this.o = o;
    }

    public void setBack(boolean back) {
        this.back = back;
    }
}
