// Part of the server stand-in (see StubServer): the payment ends. GET /alipay/alipayapi.php is the
// app's own server signing an Alipay order; POST /pay/unifiedorder stands in for WeChat Pay's
// unified order (api.mch.weixin.qq.com), which checks the merchant's sign and hands out a prepay_id.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Billing {
    /**
     * The merchant WeChat knows: app id, merchant number and API key. They must equal the app's
     * placeholders in com.zenrira.dddh.pay.wxpay.Constants (APP_ID, APP_SHOP_NUM, API_KEY).
     */
    static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    static final String WX_MCH_ID = "YOUR_WECHAT_MCH_ID";
    static final String WX_API_KEY = "YOUR_WECHAT_API_KEY";
    /** The key the app's server signs Alipay orders with; it never leaves the server. */
    static final String ALIPAY_KEY = "stub-alipay-merchant-key";

    private static final Pattern ELEMENT =
            Pattern.compile("<(\\w+)>\\s*(?:<!\\[CDATA\\[(.*?)]]>|([^<]*))\\s*</\\1>", Pattern.DOTALL);

    private Billing() {
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** WeChat's sign: the non-empty k=v pairs but sign in key order, joined with '&', "&key=" + key, MD5, upper case. */
    static String wxSign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sign") && e.getValue() != null && !e.getValue().isEmpty()) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        return md5(sb.append("key=").append(key).toString());
    }

    /** {"sign": ...} over tradeNo, subject, amount and bodys, or null when one is missing. */
    static String aliSign(Map<String, String> q, Backend backend) {
        StringBuilder signed = new StringBuilder();
        for (String key : new String[]{"amount", "bodys", "subject", "tradeNo"}) {
            String v = q.get(key);
            if (v == null || v.isEmpty()) {
                return null;
            }
            signed.append(key).append('=').append(v).append('&');
        }
        String sign = md5(signed + "key=" + ALIPAY_KEY).toLowerCase();
        Map<String, Object> record = new LinkedHashMap<>(q);
        record.put("type", "alipay_sign");
        record.put("sign", sign);
        backend.recordPayment(record);
        return Json.write(java.util.Collections.singletonMap("sign", sign));
    }

    static Map<String, String> parseXml(String xml) {
        Map<String, String> map = new LinkedHashMap<>();
        Matcher m = ELEMENT.matcher(xml);
        while (m.find()) {
            String v = m.group(2) != null ? m.group(2) : m.group(3).replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
            map.put(m.group(1), v.trim());
        }
        return map;
    }

    /** The unified order's reply XML: return_code SUCCESS and a prepay_id when the request checks out. */
    static String unifiedOrder(String xml, Backend backend) {
        Map<String, String> p = parseXml(xml);
        Map<String, String> out = new LinkedHashMap<>();
        String error = null;
        if (!WX_APP_ID.equals(p.get("appid")) || !WX_MCH_ID.equals(p.get("mch_id"))) {
            error = "appid和mch_id不匹配";
        } else if (p.get("sign") == null || !wxSign(p, WX_API_KEY).equals(p.get("sign"))) {
            error = "签名错误";
        } else {
            // Only these five fields are required here. WeChat Pay's unified order also rejects a
            // request without notify_url or spbill_create_ip, and a JSAPI order without openid.
            for (String key : new String[]{"nonce_str", "body", "out_trade_no", "total_fee", "trade_type"}) {
                if (error == null && (p.get(key) == null || p.get(key).isEmpty())) {
                    error = "缺少参数" + key;
                }
            }
            if (error == null && !p.get("total_fee").matches("[1-9]\\d*")) {
                error = "total_fee参数错误";
            }
        }
        out.put("return_code", error == null ? "SUCCESS" : "FAIL");
        out.put("return_msg", error == null ? "OK" : error);
        // No code_url is sent back, though WeChat Pay adds one for NATIVE orders.
        if (error == null) {
            String prepayId = "wx" + System.currentTimeMillis() + UUID.randomUUID().toString().substring(0, 8);
            out.put("appid", WX_APP_ID);
            out.put("mch_id", WX_MCH_ID);
            out.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
            out.put("result_code", "SUCCESS");
            out.put("prepay_id", prepayId);
            out.put("trade_type", p.get("trade_type"));
            out.put("sign", wxSign(out, WX_API_KEY));
            Map<String, Object> record = new LinkedHashMap<>(p);
            record.put("type", "wx_unifiedorder");
            record.put("prepay_id", prepayId);
            backend.recordPayment(record);
        }
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : out.entrySet()) {
            sb.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue()).append("]]></")
                    .append(e.getKey()).append('>');
        }
        return sb.append("</xml>").toString();
    }
}
