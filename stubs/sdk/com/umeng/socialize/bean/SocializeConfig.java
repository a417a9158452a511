// Stand-in for the Umeng social SDK's SocializeConfig (a share and sign-in service, not rebuilt): no
// platform app is installed to sign in through, so there is no SSO handler for any request code.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
