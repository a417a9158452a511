// Stand-in for the JPush SDK's TagAliasCallback (a push service, not rebuilt): the answer to setting
// an alias and tags (code 0 = set).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
