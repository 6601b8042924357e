/** 替身：快游渠道 SDK（com.tellerel.sdk2）的账号项 MemberUserBean，仅含本项目调用的成员。 */
package com.tellerel.sdk2.beans;

/**
 * 本机保存的一个渠道账号：账号名与密码。
 */
public class MemberUserBean {
    private String name;
    private String password;

    public MemberUserBean(String name, String password) {
        this.name = name;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }
}
