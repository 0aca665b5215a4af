/*
 * Holds the amount and body parsed from an order's biz_content, readable through getters, next to
 * public order string, period and product name fields that are set directly.
 */
package com.quarilia.sanyatourism.pay.object;

// 支付宝订单串中的 biz_content（Gson 解析），及订单串、商品名、天数
public class Biz_content {
    private String total_amount;
    private String body;
    public String orderString;
    public int period;
    public String productName;

    public String getTotal_amount() {
        return total_amount;
    }

    public String getBody() {
        return body;
    }
}
