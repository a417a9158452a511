// Stand-in for the Umeng social SDK's WXCallbackActivity (a share and sign-in service, not rebuilt):
// the screen WeChat would call back into; here a plain Activity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
