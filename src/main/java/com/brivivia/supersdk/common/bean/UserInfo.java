/*
 * Mutable holder for the logged-in player as the platform describes them. createUsdkUserInfo in
 * AbsSdkPlugin fills it from the server's token-verification data. ChudianSDK clears it on logout
 * and reads the user id and name from it when it reports a role. Two token fields keep the
 * platform's internal token apart from the token handed to the game.
 */
package com.brivivia.supersdk.common.bean;

/**
 * 登录用户信息.
 */
public class UserInfo {

    private String userId;
    private String userName;
    private String nickName;
    /**
     * Kept as text, not a number. createUsdkUserInfo copies it from the server's "systemTime" key,
     * and it is an empty string when that key is missing.
     */
    private String unixTime;
    // 平台内部令牌(请求时使用)
    private String tokenInner;
    // 返回给游戏的令牌
    private String token;
    /**
     * createUsdkUserInfo sets this to 0 when the "coin" key is absent.
     */
    private double coinNum;
    /**
     * createUsdkUserInfo sets this to true only when "firstRegisterStatus" is exactly 1. Any other
     * value, or a missing key, gives false.
     */
    private boolean newUser;
    private String birthDate;
    /**
     * createUsdkUserInfo falls back to 1 when "identityVerify" is missing. A field that was never
     * set keeps the int default 0.
     */
    private int identityVerify;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUnixTime() {
        return unixTime;
    }

    public void setUnixTime(String unixTime) {
        this.unixTime = unixTime;
    }

    public String getTokenInner() {
        return tokenInner;
    }

    public void setTokenInner(String tokenInner) {
        this.tokenInner = tokenInner;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public double getCoinNum() {
        return coinNum;
    }

    public void setCoinNum(double coinNum) {
        this.coinNum = coinNum;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    /**
     * 实名认证状态.
     */
    public int getIdentityVerify() {
        return identityVerify;
    }

    public void setIdentityVerify(int identityVerify) {
        this.identityVerify = identityVerify;
    }

    @Override
    public String toString() {
        // Both tokens are left out of this text, so logging the object does not print them.
        return "UserInfo{userId=" + userId + ", userName=" + userName + ", nickName=" + nickName
                + ", unixTime=" + unixTime + ", coinNum=" + coinNum + ", newUser=" + newUser
                + ", birthDate=" + birthDate + ", identityVerify=" + identityVerify + "}";
    }
}
