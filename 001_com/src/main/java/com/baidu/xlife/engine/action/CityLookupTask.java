/*
 * Runs the city-code network request as an XlifeAsyncTask and hands the result back to the
 * processor that started it. doExcute performs the request and turns any exception into a null
 * response. doParseResponse passes that response, null or not, to
 * GetCityByLatLngProcessor.handleResponse with the same callback.
 */
package com.baidu.xlife.engine.action;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.common.net.task.CityCodeNetTask;
import com.baidu.xlife.utils.XlifeAsyncTask;

class CityLookupTask extends XlifeAsyncTask<Void, Void, NetTask.XlifeHttpResponse> {

    final GetCityByLatLngProcessor processor;
    final ILifeCallback callback;
    final String lat, lng;

    CityLookupTask(GetCityByLatLngProcessor processor, ILifeCallback callback, String lat, String lng) {
        this.processor = processor;
        this.callback = callback;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    protected NetTask.XlifeHttpResponse doExcute() {
        GetCityByLatLngProcessor.LOG.i("GetCityByLatLngProcessor doExcute");
        NetTask.XlifeHttpResponse response = null;
        CityCodeNetTask task = new CityCodeNetTask(lat, lng, callback);
        try {
            response = task.execute();
        } catch (Exception e) {
            GetCityByLatLngProcessor.LOG.e(e.getMessage(), e);
            // A null result is reported later by handleResponse as a network error.
            response = null;
        }
        return response;
    }

    @Override
    protected void doParseResponse(NetTask.XlifeHttpResponse response) {
        processor.handleResponse(callback, response);
    }
}
