/*
 * Server address queried for the Alipay payment signature.
 */
package com.zenrira.dddh.pay.alipay;

public class AlipayUrl {
	public static final String AliUrl = "http://www.pay.example/alipay/alipayapi.php";
}
