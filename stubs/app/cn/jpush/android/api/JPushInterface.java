// Stand-in for the JPush SDK (cn.jpush.android.api), a push service: written from this app's
// callers. Setting an alias succeeds and is kept in `alias` (the callback gets 0 on the main thread); custom messages
// reach the app as the broadcast ACTION_MESSAGE_RECEIVED with EXTRA_MESSAGE and EXTRA_EXTRA.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    /** The alias the push service holds for this device: the last one set ("" after logout). */
    public static String alias;

    public static void init(Context context) {
    }

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags, final TagAliasCallback callback) {
        JPushInterface.alias = alias;
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
