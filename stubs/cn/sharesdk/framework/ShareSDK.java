// Stand-in for ShareSDK (cn.sharesdk.framework, a share service; not served by any registry):
// there is nothing to set up, since sharing goes through Android's share sheet (see OnekeyShare).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private ShareSDK() {
    }

    /**
     * Both do nothing here, while ShareSDK's initSDK sets the SDK up.
     */
    public static void initSDK(Context context) {
    }

    public static void initSDK(Context context, String key) {
    }
}
