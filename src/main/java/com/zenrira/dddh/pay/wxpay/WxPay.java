/*
 * Runs a WeChat Pay order: pay asks PayRequest for a prepay order, PayRequest answers through the
 * PayCallBackListener methods here, and a SUCCESS reply is turned into a signed PayReq sent to the
 * WeChat app through IWXAPI. The constructor must run first, since it registers the app id with
 * WeChat and wires this object in as the request's listener.
 */
package com.zenrira.dddh.pay.wxpay;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenrira.dddh.pay.PayCallBackListener;
import com.zenrira.dddh.pay.PayRequest;
import com.zenrira.dddh.views.SingleToast;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class WxPay implements PayCallBackListener {
	
	Context context;
	PayRequest weixinRequest;
	private IWXAPI api;

	public WxPay(Context context) {
		this.context = context;
		api = WXAPIFactory.createWXAPI(context, Constants.APP_ID, false); // 微信支付api
		api.registerApp(Constants.APP_ID); // 注册微信支付appid
		weixinRequest = new PayRequest(context);
		weixinRequest.setCallBackListener(this);
	}

	public void pay(String body, String out_trade_no, String total_fee,
			String notify_url) {
		weixinRequest.getPreInfo(body, out_trade_no, total_fee, notify_url);
	}

	private void openWx(String prepay_id) {
		PayReq req = new PayReq();
		req.appId = Constants.APP_ID;
		req.partnerId = Constants.APP_SHOP_NUM;
		req.prepayId = prepay_id;
		req.packageValue = "Sign=WXPay";
		String nonceStr = weixinRequest.genNonceStr();
		req.nonceStr = nonceStr;
		req.timeStamp = String.valueOf(genTimeStamp());
		// The nonce and timestamp put into req are the same values signed here; generating them a
		// second time would make the signature disagree with the request.
		req.sign=sign(nonceStr,prepay_id,req.timeStamp);
		api.sendReq(req);
	}
	
	
	String sign(String noncestr,String prepayid,String timeStamp){
		// TreeMap keeps keys in ascending order, so createSign always sees them sorted as appid,
		// noncestr, package, partnerid, prepayid, timestamp.
		SortedMap<String, Object> parameters = new TreeMap<String, Object>();
		parameters.put("appid", Constants.APP_ID);
		parameters.put("partnerid", Constants.APP_SHOP_NUM);
		parameters.put("noncestr", noncestr);
		parameters.put("prepayid", prepayid);
		parameters.put("timestamp", timeStamp);
		parameters.put("package", "Sign=WXPay");
		return weixinRequest.createSign("utf-8", parameters);

	}

	@SuppressWarnings("unused")
	@Override
	public void onSuccess(String url, Object obj) {
		Map<String, String> res = (Map<String, String>) obj;
		String isSuccess = res.get("return_code");
		// Only a return_code of SUCCESS opens WeChat; any other reply ends here with no message
		// shown.
		if ("SUCCESS".equals(isSuccess)) {
			String prepay_id = res.get("prepay_id");
			openWx(prepay_id);
		} else {
			String s = res.get("return_msg");
		}
	}

	@Override
	public void onFailure(String url, String event, String msg) {
		SingleToast.showToast(context, msg);
	}

	private long genTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}
}
