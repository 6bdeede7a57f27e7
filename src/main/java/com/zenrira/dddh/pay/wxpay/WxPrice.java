/*
 * Formats a price as text, e.g. 3.5 gives "3.50" from getPrice and "4" from getPriceFen, which
 * rounds to whole units.
 */
package com.zenrira.dddh.pay.wxpay;

public class WxPrice {
	public static String getPrice(Float price){
		return String.format("%.2f", price);
	}
	public static String getPriceFen(Float price){
		return String.format("%.0f", price);
	}
}
