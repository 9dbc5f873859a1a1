package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush SDK's alias/tag result callback (the Android push SDK is not served by any
 * registry; the served io.github.jpush:jiguang-sdk is the server-side REST client). Code 0 means success.
 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
