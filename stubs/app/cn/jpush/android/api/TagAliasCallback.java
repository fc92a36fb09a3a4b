// Stand-in for the JPush SDK (cn.jpush.android.api), a push service: the answer to setting an
// alias and tags (code 0 = success).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
