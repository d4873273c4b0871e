// Stand-in for the SwiftPass (威富通) pay plug-in's com.switfpass.pay.bean.RequestMsg, which no
// registry serves: the pay request the SDK hands to PayPlugin.unifiedH5Pay (token id and trade type).
package com.switfpass.pay.bean;

public class RequestMsg {
    private String tokenId;
    private String tradeType;

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public String getTradeType() {
        return tradeType;
    }
}
