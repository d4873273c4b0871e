/*
 * A plain order holder whose public fields can be set directly or through the setters. PayCenter
 * reads amount, name, serverId and orderId through getters. It reads description and extendInfo as
 * fields, because those two have setters only.
 */
package com.nortavo.platform.model;

/**
 * One order of the game: the amount in yuan as an integer string, and what it buys.
 */
public class WMPayInfo {
    /**
     * PayCenter puts this text unchanged into both the amount param and the MD5 payToken, so its
     * exact characters matter to the signature.
     */
    public String amount;
    public String name;
    public String serverId;
    public String orderId;
    public String description;
    public String extendInfo;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }
}
