/*
 * Carries one payment order through the SDK: the game fills in the order, price, product, server
 * and role fields, and the server's order result (pay data, server order id, extra data and flag
 * message) is written into the same object afterwards. It is a mutable bean with plain getters and
 * setters and no validation, so any field may be null or zero until set. toString prints every
 * field for logging.
 */
package com.brivivia.supersdk.common.bean;

/**
 * 支付信息(游戏填写订单, SDK补充服务端下单结果).
 */
public class PayInfoBean {

    /**
     * 价格单位, 未设置时按分计算.
     */
    public enum MoneyUnit {
        /**
         * The bean applies no default unit itself: moneyUnit stays null until setMoneyUnit is
         * called, so readers must handle null.
         */
        Fen, Yuan, Li
    }

    private String orderId;
    /**
     * The price has no unit of its own and must be read with moneyUnit: for example 600 with Fen
     * and 6 with Yuan describe the same amount.
     */
    private int price;
    private MoneyUnit moneyUnit;
    private String priceUnitDesc;
    private String productId;
    private String serverId;
    private String roleId;
    private String roleName;
    private String ext1;

    // 服务端下单结果
    private String serverPayData;
    /**
     * The fields from serverPayData down are left null by the game and are only filled after the
     * server has created the order.
     */
    private String serverOrderId;
    private String serverExt;
    private String flagMsg;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public MoneyUnit getMoneyUnit() {
        return moneyUnit;
    }

    public void setMoneyUnit(MoneyUnit moneyUnit) {
        this.moneyUnit = moneyUnit;
    }

    public String getPriceUnitDesc() {
        return priceUnitDesc;
    }

    public void setPriceUnitDesc(String priceUnitDesc) {
        this.priceUnitDesc = priceUnitDesc;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public String getServerPayData() {
        return serverPayData;
    }

    public void setServerPayData(String serverPayData) {
        this.serverPayData = serverPayData;
    }

    public String getServerOrderId() {
        return serverOrderId;
    }

    public void setServerOrderId(String serverOrderId) {
        this.serverOrderId = serverOrderId;
    }

    public String getServerExt() {
        return serverExt;
    }

    public void setServerExt(String serverExt) {
        this.serverExt = serverExt;
    }

    public String getFlagMsg() {
        return flagMsg;
    }

    public void setFlagMsg(String flagMsg) {
        this.flagMsg = flagMsg;
    }

    @Override
    public String toString() {
        // All 13 fields are printed, including the server's pay data, and serverOrderId comes
        // before serverPayData here, unlike the declaration order.
        return "PayInfoBean{orderId=" + orderId + ", price=" + price + ", moneyUnit=" + moneyUnit
                + ", priceUnitDesc=" + priceUnitDesc + ", productId=" + productId
                + ", serverId=" + serverId + ", roleId=" + roleId + ", roleName=" + roleName
                + ", ext1=" + ext1 + ", serverOrderId=" + serverOrderId
                + ", serverPayData=" + serverPayData + ", serverExt=" + serverExt
                + ", flagMsg=" + flagMsg + "}";
    }
}
