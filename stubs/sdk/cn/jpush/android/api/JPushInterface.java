// Stand-in for the JPush SDK's JPushInterface (a push service, not rebuilt): init and setDebugMode do
// nothing; setAlias / setAliasAndTags record this device's alias (and tags) as the push service
// would, and answer code 0 with them through the callback, posted on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public final class JPushInterface {
    // The service's record of this device (a null argument leaves the record as it was).
    private static volatile String alias;
    private static volatile Set<String> tags;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        setAliasAndTags(context, alias, null, callback);
    }

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        if (alias != null) {
            JPushInterface.alias = alias;
        }
        if (tags != null) {
            JPushInterface.tags = tags;
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The callback always gets code 0 here, so failures never reach it; the JPush
                    // SDK answers with nonzero codes when setting fails.
                    callback.gotResult(0, alias, tags);
                }
            });
        }
    }
}
