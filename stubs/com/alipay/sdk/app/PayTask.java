// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask, billing; not served by any registry).
// It never pays: pay() answers "resultStatus={6001}" (the user left the payment) unless a test set
// another status for the next call with setNextResultStatus. getVersion() answers a version,
// or what a test set with setVersion (null or "" to take the app's H5 path).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static final String DEFAULT_VERSION = "15.0.0";
    private static final String UNPAID_STATUS = "6001";

    private static String nextResultStatus;
    private static String version = DEFAULT_VERSION;
    private static String lastOrderInfo;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Called on a worker thread by the app; returns the SDK's result string. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        // Neither the activity nor isShowPayLoading is used here, so no loading view shows and no
        // Alipay app or web page opens, whereas the real pay() runs the payment before it returns.
        String status;
        synchronized (PayTask.class) {
            lastOrderInfo = orderInfo;
            status = nextResultStatus != null ? nextResultStatus : UNPAID_STATUS;
            nextResultStatus = null;
        }
        return "resultStatus={" + status + "};memo={" + memoOf(status) + "};result={}";
    }

    public String getVersion() {
        synchronized (PayTask.class) {
            return version;
        }
    }

    /** For tests only: the status the next pay() answers (then back to 6001). */
    public static synchronized void setNextResultStatus(String status) {
        nextResultStatus = status;
    }

    /** For tests only: what getVersion() answers (null or "" act as an SDK without a version). */
    public static synchronized void setVersion(String value) {
        version = value;
    }

    /** For tests only: the order string of the last pay() call. */
    public static synchronized String getLastOrderInfo() {
        return lastOrderInfo;
    }

    private static String memoOf(String status) {
        if ("9000".equals(status)) {
            return "";
        } else if ("8000".equals(status)) {
            return "正在处理中";
        } else if ("4000".equals(status)) {
            return "订单支付失败";
        } else if ("6002".equals(status)) {
            return "网络连接出错";
        }
        return "用户中途取消";
    }
}
