package com.iflytek.cloud;

/** Stand-in for the iFlytek SDK's engine start-up callback (not served by any registry); code 0: ready. */
public interface InitListener {
    void onInit(int code);
}
