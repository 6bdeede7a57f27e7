/*
 * Callback contract for a payment request, reporting success with a result object or failure with
 * a message.
 */
package com.zenrira.dddh.pay;

public interface PayCallBackListener {
	void onSuccess(String url,Object obj);
	void onFailure(String url,String errorEvent ,String msg);
}
