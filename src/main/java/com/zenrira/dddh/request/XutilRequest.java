/*
 * Sends form requests as POSTs to the shared API address and routes each JSON reply. One lazily
 * created instance owns a single HttpUtils client that every call reuses. The reply's action,
 * success, data and msg fields choose the path. On success most actions pass data to
 * MessageProxy.sendMessage, while a listed group sends the decoded msg instead. On failure msg is
 * shown as a toast.
 */
package com.zenrira.dddh.request;

import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenrira.dddh.app.DrinkApplication;
import com.zenrira.dddh.app.MessageProxy;
import com.zenrira.dddh.app.MsgConstant;
import com.zenrira.dddh.mine.activitys.CertificationActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class XutilRequest {
    private static XutilRequest instance;

    /**
     * Returns the one shared instance, creating it on the first call.
     */
    public static XutilRequest getInstance() {
        if (instance == null) {
            synchronized (XutilRequest.class) {
                if (instance == null) {
                    instance = new XutilRequest();
                }
            }
        }
        return instance;
    }

    /**
     * Shared by every RequestInfo call on this instance.
     */
    HttpUtils httpUtils = new HttpUtils();
    public void RequestInfo(RequestParams params) {
        // Added to every request before sending, alongside whatever the caller put in params.
        params.addBodyParameter("is_json_string", "1");
        /**请求数据**/
        httpUtils.send(HttpRequest.HttpMethod.POST, UrlManage.HttpUrl, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onFailure(HttpException exception, String error) {
                // Transport failures are only logged, so no toast appears and MessageProxy
                // receives nothing.
                Log.d("LOG" , "请求错误---> " + error + "HttpExc---" + exception.toString());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                /**获取Json object**/
                JSONObject jsonObject = null;
                try {
                    // A reply that is not a JSON object ends handling here with a generic toast,
                    // and no message is dispatched.
                    jsonObject = new JSONObject(responseInfo.result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(DrinkApplication.getContext(), "服务器请求出错", Toast.LENGTH_SHORT).show();
                    return;
                }
                int action = CommonUtil.jsonParserInt(jsonObject, "action");
                int success = CommonUtil.jsonParserInt(jsonObject, "success");
                String data = CommonUtil.jsonParserString(jsonObject, "data");
                String msg = null;
                try {
                    // msg is URL-decoded as UTF-8; if decoding throws, msg stays null for the
                    // branches below.
                    msg = URLDecoder.decode(CommonUtil.jsonParserString(jsonObject, "msg"),"utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                /**action控制status作判断**/
                if (action == MsgConstant.CARD_RZ || action == MsgConstant.HEAD_IMAGE || action == MsgConstant.DELETE_PHOTO
                        || action == MsgConstant.ADD_SISTER
                        || action == MsgConstant.IS_SISTER || action == MsgConstant.KEEPINFO) {
                    // For this group the dispatched payload is the decoded msg, not data; a
                    // success value other than 1 only shows msg as a toast.
                    if (success == 1) {
                        MessageProxy.sendMessage(action, success, msg);
                    } else {
                        Toast.makeText(DrinkApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } else if (action == MsgConstant.CHANGE_ISDHS) {
                    /**1052 不作处理**/
                } else if (action == MsgConstant.CERTI_NAME) {
                    // For CERTI_NAME, a non-null msg is stored in CertificationActivity.msgInfo
                    // before the message is sent, so it is already set when data is dispatched.
                    if (success == 1) {
                        if (msg != null) {
                            CertificationActivity.msgInfo=msg;
                        }
                        MessageProxy.sendMessage(action, success, data);
                    } else {
                        Toast.makeText(DrinkApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } else if (action == MsgConstant.MY_DHSDATA) {
                    if (success == 1) {
                        // For MY_DHSDATA a non-empty msg is sent in place of data; an empty msg
                        // falls back to data.
                        if (msg.length() != 0 && msg != null) {
                            MessageProxy.sendMessage(action, success, msg);
                        }else{
                            MessageProxy.sendMessage(action, success, data);
                        }
                    } else {
                        Toast.makeText(DrinkApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Every other action, including unknown codes, dispatches data when success is
                    // exactly 1; for example success 0 or 2 shows msg as a toast instead.
                    if (success == 1) {
						MessageProxy.sendMessage(action, success, data);
					} else {
						Toast.makeText(DrinkApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
					}
				}
            }
        });
    }
}
