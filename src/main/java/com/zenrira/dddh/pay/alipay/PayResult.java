/*
 * Splits the raw result string of the payment SDK into its resultStatus, memo and result values;
 * unknown keys are skipped and a null input leaves all three null.
 */
package com.zenrira.dddh.pay.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝 SDK 的返回: resultStatus={..};memo={..};result={..}
 */
public class PayResult {
    // key={value}, the value ends at the "}" before the next ";key={" or at the end
    private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|;?\\s*$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;
    private String memo;

    /**
     * The lazy group plus lookahead let a value contain braces: result={a};memo={x} gives result
     * a, while result={{}} gives {}, because a closing brace counts only before ";key={" or the
     * end.
     */
    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        Matcher m = FIELD.matcher(rawResult);
        while (m.find()) {
            String key = m.group(1);
            String value = m.group(2);
            if ("resultStatus".equals(key)) {
                resultStatus = value;
            } else if ("result".equals(key)) {
                result = value;
            } else if ("memo".equals(key)) {
                memo = value;
            }
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
