// Stand-in for the Umeng analytics SDK's MobclickAgent (an analytics service, not rebuilt): page
// sessions are not reported anywhere, so onResume and onPause do nothing.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
