// Stand-in for the Umeng social SDK's UMSsoHandler (a share and sign-in service, not rebuilt): takes
// a platform app's sign-in result back (none is ever handed out: getSsoHandler answers null).
package com.umeng.socialize.sso;

import android.content.Intent;

public interface UMSsoHandler {
    void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
