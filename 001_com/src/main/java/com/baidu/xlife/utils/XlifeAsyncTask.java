/*
 * Adapts AsyncTask to two hooks: doInBackground ignores its params and calls doExcute, and
 * onPostExecute passes the result to doParseResponse. Subclasses must therefore keep their inputs
 * in fields.
 */
package com.baidu.xlife.utils;

import android.os.AsyncTask;

/**
 * 异步任务：doExcute在后台线程执行，doParseResponse在主线程处理结果
 */
public abstract class XlifeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected abstract Result doExcute();

    protected abstract void doParseResponse(Result result);

    @Override
    protected Result doInBackground(Params... params) {
        return doExcute();
    }

    @Override
    protected void onPostExecute(Result result) {
        doParseResponse(result);
    }
}
