// Stand-in for the SwiftPass (威富通) pay plug-in's com.switfpass.pay.MainApplication, which no
// registry serves: only the trade-type constant the SDK passes to RequestMsg.setTradeType.
package com.switfpass.pay;

public class MainApplication {
    /** 微信 WAP（H5）支付的交易类型 */
    public static final String PAY_WX_WAP = "wx_wap";
}
