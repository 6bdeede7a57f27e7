// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory, billing; not served by any
// registry). The IWXAPI it makes never pays: sendReq only records the request (getLastReq, for
// tests) and returns true, and no payment result is ever reported back to the app.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    private static BaseReq lastReq;

    private WXAPIFactory() {
    }

    /**
     * context and checkSignature are ignored; in the SDK, true makes it check the WeChat app's
     * signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(appId);
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /** The last request any IWXAPI was asked to send, or null. */
    public static synchronized BaseReq getLastReq() {
        return lastReq;
    }

    public static synchronized void clearLastReq() {
        lastReq = null;
    }

    private static synchronized void record(BaseReq req) {
        lastReq = req;
    }

    private static class StandInApi implements IWXAPI {
        private String appId;

        StandInApi(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            // Always true here, even where the SDK's registerApp would return false.
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            record(req);
            return true;
        }
    }
}
