/*
 * WeChat Pay app id, merchant number and signing key shared as static constants across payment
 * classes.
 */
package com.zenrira.dddh.pay.wxpay;

public class Constants {

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String APP_SHOP_NUM = "YOUR_WECHAT_MCH_ID";// 微信支付-商户号
	public static final String API_KEY = "YOUR_WECHAT_API_KEY";// 微信支付-商户API密钥(签名用)
}
