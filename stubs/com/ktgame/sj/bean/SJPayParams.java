package com.ktgame.sj.bean;

/**
 * Stand-in for the SJSDK host's pay parameters: price in yuan and the game's order.
 */
public class SJPayParams {
    private final double price;
    private final String currencyType;
    private final String serverId;
    private final String orderID;
    private final String productDesc;

    public SJPayParams(double price, String currencyType, String serverId, String orderID, String productDesc) {
        this.price = price;
        this.currencyType = currencyType;
        this.serverId = serverId;
        this.orderID = orderID;
        this.productDesc = productDesc;
    }

    public double getPrice() {
        return price;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public String getServerId() {
        return serverId;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getProductDesc() {
        return productDesc;
    }
}
