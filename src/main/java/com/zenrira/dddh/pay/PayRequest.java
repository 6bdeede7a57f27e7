/*
 * Sends two kinds of payment requests and reports both through one listener. getPreInfo builds the
 * unified-order fields in a sorted map, signs them with createSign, serializes them with toXml,
 * posts them from a new thread through postXml and parses the flat reply with parseXml. Its
 * results and failures are handed to the main looper through mainHandler. getAliSign asks
 * AlipayUrl.AliUrl for a signature through the xUtils HttpUtils callback and forwards only its
 * "sign" field. The listener is read when a result is delivered, and a null listener drops results
 * without notice.
 */
package com.zenrira.dddh.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenrira.dddh.pay.alipay.AlipayUrl;
import com.zenrira.dddh.pay.wxpay.Constants;
import com.zenrira.dddh.pay.wxpay.PayManager;
import com.zenrira.dddh.request.CommonUtil;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 微信统一下单 / 支付宝签名请求. Callbacks come on the main thread.
 */
public class PayRequest implements PayManager {
    /**
     * Also passed as the url argument of the listener calls, which is how a listener tells the two
     * request kinds apart.
     */
    public static final String UNIFIED_ORDER_URL = "https://api.mch.weixin.qq.com/pay/unifiedorder";
    /**
     * 62 characters; genNonceStr draws each of its 32 characters uniformly from these using
     * SecureRandom.
     */
    private static final String NONCE_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final int TIMEOUT = 15000;

    private final Context context;
    /**
     * Lets the worker thread deliver results on the main looper, so unified-order callbacks never
     * run on the network thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    /**
     * Read when a result arrives, not when the request starts, so replacing it while a request is
     * pending sends that result to the new listener.
     */
    private PayCallBackListener listener;

    public PayRequest(Context context) {
        this.context = context;
    }

    public void setCallBackListener(PayCallBackListener listener) {
        this.listener = listener;
    }

    /** 微信统一下单: the parsed reply (element name -> text) goes to onSuccess. */
    @Override
    public void getPreInfo(String body, String out_trade_no, String total_fee, String notify_url) {
        // TreeMap keeps the keys in ascending order, which both the signature string and the XML
        // body follow.
        final SortedMap<String, Object> parameters = new TreeMap<String, Object>();
        parameters.put("appid", Constants.APP_ID);
        parameters.put("mch_id", Constants.APP_SHOP_NUM);
        parameters.put("nonce_str", genNonceStr());
        parameters.put("body", body);
        parameters.put("out_trade_no", out_trade_no);
        parameters.put("total_fee", total_fee);
        parameters.put("spbill_create_ip", localIp());
        parameters.put("notify_url", notify_url);
        parameters.put("trade_type", "APP");
        // sign is added last because it must cover every other field; createSign skips the "sign"
        // key, so signing this map again would give the same value.
        parameters.put("sign", createSign("utf-8", parameters));

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An unreachable host, a non-200 status or malformed XML all end in the catch
                    // below and reach the listener as onFailure, with the exception's simple class
                    // name as the event.
                    String reply = postXml(UNIFIED_ORDER_URL, toXml(parameters));
                    final Map<String, String> result = parseXml(reply);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                // The map holds only the direct children of the reply's root, so
                                // an error reported inside the reply still arrives here as
                                // onSuccess, and the listener must check the reply's own status
                                // fields.
                                listener.onSuccess(UNIFIED_ORDER_URL, result);
                            }
                        }
                    });
                } catch (final Exception e) {
                    failure(UNIFIED_ORDER_URL, e.getClass().getSimpleName(), "微信下单失败");
                }
            }
        }, "PayRequest").start();
    }

    /** 向服务器要支付宝签名: onSuccess gets a map with "sign". */
    @Override
    public void getAliSign(String tradeNo) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("tradeNo", tradeNo);
        // Cache expiry 0 makes every call fetch a fresh signature instead of reusing a cached
        // reply for the same tradeNo.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, AlipayUrl.AliUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // A body that is not JSON or has no "sign" string turns into onFailure with
                    // the exception's class name, not onSuccess.
                    JSONObject json = new JSONObject(responseInfo.result);
                    Map<String, String> result = new HashMap<String, String>();
                    result.put("sign", json.getString("sign"));
                    if (listener != null) {
                        listener.onSuccess(AlipayUrl.AliUrl, result);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailure(AlipayUrl.AliUrl, e.getClass().getSimpleName(), "获取签名失败");
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (listener != null) {
                    listener.onFailure(AlipayUrl.AliUrl, "HttpException", "获取签名失败");
                }
            }
        });
    }

    /** 32 位随机串 */
    public String genNonceStr() {
        StringBuilder sb = new StringBuilder(32);
        for (int i = 0; i < 32; i++) {
            sb.append(NONCE_CHARS.charAt(random.nextInt(NONCE_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * 微信签名: the non-empty k=v pairs in key order joined with '&', then "&key=" + API key,
     * MD5 in upper-case hex. The "sign" entry itself is left out.
     */
    public String createSign(String charset, SortedMap<String, Object> parameters) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            String k = entry.getKey();
            Object v = entry.getValue();
            // Example: {appid=a, body=, mch_id=m, sign=x} gives "appid=a&mch_id=m&key=" plus the
            // API key, because empty values and the sign and key entries are skipped.
            if (v == null || "".equals(v.toString()) || "sign".equals(k) || "key".equals(k)) {
                continue;
            }
            sb.append(k).append('=').append(v).append('&');
        }
        sb.append("key=").append(Constants.API_KEY);
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The bytes follow the caller's charset, so a non-ASCII body signs differently under
            // another charset; getPreInfo passes utf-8, the same encoding postXml sends.
            byte[] digest = md5.digest(sb.toString().getBytes(charset));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255 so %02X prints exactly two digits,
                // e.g. byte -1 gives FF.
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Wrapped as unchecked so callers need no try block; an unknown charset name ends
            // here.
            throw new IllegalStateException(e);
        }
    }

    private void failure(final String url, final String event, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailure(url, event, msg);
                }
            }
        });
    }

    private static String toXml(SortedMap<String, Object> parameters) {
        // Every entry, including sign, becomes a child element of <xml>; null values become empty
        // elements, whereas createSign skips them.
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            String v = entry.getValue() == null ? "" : entry.getValue().toString();
            sb.append('<').append(entry.getKey()).append('>').append(escape(v))
                    .append("</").append(entry.getKey()).append('>');
        }
        return sb.append("</xml>").toString();
    }

    private static String escape(String s) {
        // & is replaced first so the & of the &lt; and &gt; entities added afterwards is not
        // escaped a second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> parseXml(String xml) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            // Depth 2 selects only the children of the root element; a repeated element name keeps
            // its last value.
            if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                String name = parser.getName();
                map.put(name, parser.nextText());
            }
            event = parser.next();
        }
        return map;
    }

    private static String postXml(String url, String xml) throws Exception {
        byte[] body = xml.getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            // Fixed-length mode sends the byte count as Content-Length instead of buffering or
            // chunking the body.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            // For example a 500 reply becomes IOException("HTTP 500"), which getPreInfo reports as
            // onFailure with event "IOException".
            if (code != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + code);
            }
            return CommonUtil.readAll(conn.getInputStream());
        } finally {
            // Runs after exceptions too, so the connection is released on every path.
            conn.disconnect();
        }
    }

    /** 终端IP: the first IPv4 address that is not loopback. */
    private static String localIp() {
        try {
            // Interfaces and addresses are taken in the order the system lists them, so with
            // several networks any non-loopback IPv4 address may be chosen.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interface list
        }
        // Reached when no interface has such an address or listing them throws.
        return "127.0.0.1";
    }
}
