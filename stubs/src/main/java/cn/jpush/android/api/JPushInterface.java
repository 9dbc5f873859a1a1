package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the JPush Android SDK's JPushInterface (not served by any registry): the members the app
 * calls. There is no push server connection. init and setAliasAndTags are written to the log under the tag
 * "JPush" and the alias and tags are kept in the preferences file "jpush_standin"; the callback gets code 0
 * on the main thread. A pushed custom message reaches the app the way the SDK hands it on: a broadcast
 * {@link #ACTION_MESSAGE_RECEIVED} to the app's package with the message text in {@link #EXTRA_MESSAGE}
 * and its JSON key/values in {@link #EXTRA_EXTRA}.
 */
public class JPushInterface {
    private static final String TAG = "JPush";

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    /**
     * A null alias or null tags leave that part unchanged; an empty alias clears it.
     */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        // Alias and tags are kept without any check of their length or characters, and every call
        // is answered with code 0. The SDK instead rejects invalid values with a nonzero code.
        android.content.SharedPreferences.Editor e =
                context.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE).edit();
        if (alias != null) {
            e.putString("alias", alias);
        }
        if (tags != null) {
            e.putStringSet("tags", new LinkedHashSet<>(tags));
        }
        e.apply();
        Log.i(TAG, "alias=" + alias + " tags=" + tags);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, tags);
                }
            });
        }
    }
}
