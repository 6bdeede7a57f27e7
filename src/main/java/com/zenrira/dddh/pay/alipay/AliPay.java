/*
 * Starts an Alipay payment in three hops: pay fetches a signature from the server over HTTP GET,
 * mLoadHandler hands it to PayTask on a new worker thread, and mHandler turns the SDK's result
 * string into a toast. Both handlers are built with the no-argument Handler constructor, so they
 * run on the Looper of the thread that creates this object. The Activity passed in is shared by
 * PayTask, the toasts and the H5 fallback screen. Nothing is reported back to the caller beyond
 * these toasts.
 */
package com.zenrira.dddh.pay.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPay {
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private String order_id;
	private Thread mThread = null;
	private Activity context;

	public AliPay(Activity context) {
		this.context = context;
	}

	/**
	 * Stores id in order_id and starts the signature request, then returns at once while the
	 * payment goes on asynchronously.
	 */
	public void pay(String tradeNo, String subject, String body, String price,
			String id) {
		this.order_id = id;
		LoadSign(tradeNo, subject, body, price);
	}

	/**
	 * Receives the SDK result: status 9000 means paid, 8000 pending, 4000 failed, 6001 cancelled
	 * and 6002 network error, and any other status shows no toast at all.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();

					} else if (TextUtils.equals(resultStatus, "4000")) {
						Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT)
								.show();

					} else if (TextUtils.equals(resultStatus, "6001")) {
						Toast.makeText(context, "取消支付", Toast.LENGTH_SHORT)
								.show();

					} else if (TextUtils.equals(resultStatus, "6002")) {
						Toast.makeText(context, "网络连接出错", Toast.LENGTH_SHORT)
								.show();

					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(context, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();

				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Takes the server signature from msg.obj; a null obj is ignored, so no payment starts.
	 */
	private Handler mLoadHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.obj != null) {
				final String sign = msg.obj.toString();
				final String payInfo = "sign=\"" + sign;

				Runnable payRunnable = new Runnable() {
					@Override
					public void run() {
						// 构造PayTask 对象
						PayTask alipay = new PayTask(context);
						// 调用支付接口
						String result = alipay.pay(payInfo, true);

						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				};
				// PayTask.pay runs off the handler's thread so it can wait for the user without
				// blocking that Looper, and its result comes back through mHandler.
				Thread payThread = new Thread(payRunnable);
				payThread.start();
			}
		};
	};

	/**
	 * get the sdk version. 获取SDK版本号
	 * 
	 */
	public String getSDKVersion() {
		PayTask payTask = new PayTask(context);
		return payTask.getVersion();
	}

	private void LoadSign(String tradeNo, String subject, String body,
			String price) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("tradeNo", tradeNo);
		params.addQueryStringParameter("subject", subject);
		params.addQueryStringParameter("amount", price);
		params.addQueryStringParameter("bodys", body);
		// An expiry of 0 makes every call reach the server instead of reusing a cached signature.
		httpUtils.configCurrentHttpCacheExpiry(0); // 不读取缓存
		httpUtils.send(HttpRequest.HttpMethod.GET, AlipayUrl.AliUrl, params,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> sResponse) {
						Log.d("LOG", "---下单----sign----"
								+ sResponse.result.toString());
						try {
							JSONObject sJ = new JSONObject(sResponse.result
									.toString());
							// getString throws JSONException when the key is missing, which lands
							// in the catch below and ends the flow with only a stack trace.
							String sign = sJ.getString("sign");
							Log.d("LOG", "---sign---" + sign);
							Message msg = new Message();
							if (sign != null) {
								msg.obj = sign;
							} else {
								msg.obj = null;
							}
							// A null SDK version opens H5AliPayActivity instead of the native
							// PayTask path.
							if(getSDKVersion()==null){
								Intent intent=new Intent(context,H5AliPayActivity.class);
								context.startActivity(intent);
							} else {
								mLoadHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("LOG", "--sign失败----" + msg);
					}

				});
	}

}
