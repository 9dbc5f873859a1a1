package com.ximalaya.ting.android.opensdk.datatrasfer;

/** Stand-in for the Ximalaya SDK's request callback (not served by any registry). */
public interface IDataCallBack<T> {
    void onSuccess(T result);

    void onError(int code, String message);
}
