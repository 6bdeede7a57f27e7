/*
 * Contract for fetching an Alipay signature or a WeChat prepay order.
 */
package com.zenrira.dddh.pay.wxpay;

public interface PayManager {
	void getAliSign(String tradeNo);

	void getPreInfo(String body, String out_trade_no, String total_fee,
			String notify_url);
}
