// Stand-in for ShareSDK (cn.sharesdk.framework, a share service; not served by any registry):
// initSDK only keeps the context and the app key; sharing goes through Android's share sheet
// (see OnekeyShare).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static Context appContext;
    private static String appKey;

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
        initSDK(context, appKey);
    }

    public static synchronized void initSDK(Context context, String key) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        appKey = key;
    }

    public static synchronized boolean isInitialized() {
        return appContext != null;
    }

    public static synchronized String getAppKey() {
        return appKey;
    }
}
