// Stand-in for the WeChat SDK's WXAPIFactory (billing, not rebuilt): there is no WeChat app to pay
// through here, so registerApp answers true and sendReq answers false: no order is ever paid this way.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // The context, app id and checkSignature are all ignored, while the real factory binds the
        // API object to the given app id.
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(PayReq req) {
                return false;
            }
        };
    }
}
