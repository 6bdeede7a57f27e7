/*
 * Alipay partner id and seller account kept as shared string constants.
 */
package com.zenrira.dddh.pay.alipay;

public class Constant {

	public static final String ALI_PARTNER = "YOUR_ALIPAY_PARTNER_ID";//支付宝的合作id
	public static final String ALI_SELLER = "seller@shop.example";//支付宝的账号

}
