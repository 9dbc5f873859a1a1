/*
 * Sends GET or POST requests through NetTask after adding signing data. Common statistics fill in
 * keys the request did not set, and a Cookie header is fetched synchronously from the account
 * manager through an engine command. A sign over the encoded query is added last. Statistics and
 * cookie can each be switched off before the request runs, and GET also adds data_type from
 * mDataType before signing.
 */
package com.baidu.xlife.common.net;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.engine.command.EngineManager;
import com.baidu.xlife.engine.command.UriCommand;
import com.baidu.xlife.utils.RequestUtils;
import com.baidu.xlife.utils.StatisticsCollector;

import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * 基础网络任务（带签名）
 */
public class BaseSignedNetTask extends NetTask {

    public static final String BDUSS_KEY = "BDUSS=";
    /**
     * Sent as data_type on GET requests only; it is added before appendExtraKeys, so it is covered
     * by the sign.
     */
    public String mDataType = "url";

    // 是否统计
    private boolean tackStat = true;
    private boolean tackCookie = true;

    public BaseSignedNetTask(RequestType rType, String uri) {
        super(rType);
        setUrl(uri);
    }

    /**
     * Any failure, including a command result that is not a String, is swallowed and the request
     * goes out without a Cookie header; a null or empty result also adds none.
     */
    public void addCookie() {
        if (tackCookie) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("action", "getCookieStatisticsSync");
                UriCommand cmd = UriCommand.create("accountManagerProxy", bundle, null);
                Object object = EngineManager.getInstance().execute(cmd);
                String cookie = "";
                if (object != null) {
                    cookie = (String) object;
                }

                if (!TextUtils.isEmpty(cookie)) {
                    addHeaders("Cookie", cookie);
                }

            } catch (Exception e) {
            }
        }
    }

    protected void appendExtraKeys() {
        LinkedHashMap<String, String> statistics = new LinkedHashMap<String, String>();
        appendStatistics(statistics);
        // the request's own values (lat and lng of a city lookup) stay; statistics only fill in
        statistics.keySet().removeAll(getParams().keySet());
        addParams(statistics);

        // Signs the query string of all params so far: params {a=1} plus statistics {a=9, b=2}
        // give "a=1&b=2". sign is added afterwards, so it is not part of its own input, and it
        // reaches the URL when prepareConnection rebuilds the query.
        String sign = buildParams();

        addCookie();

        if (!TextUtils.isEmpty(sign)) {
            addParams("sign", RequestUtils.sign(sign));
        }
    }

    /**
     * 处理统计信息
     */
    public void appendStatistics(LinkedHashMap<String, String> statistics) {
        if (tackStat) {
            StatisticsCollector.fillCommonStatistics(statistics);
        }
    }

    @Override
    public XlifeHttpResponse execute() throws IOException {
        XlifeHttpResponse response = null;
        switch (getRequestType()) {
            case GET:
                response = performGetRequest();
                break;
            case POST:
                response = performPostRequest();
                break;
            default:
                break;
        }
        return response;
    }

    public boolean getIsTackCookie() {
        return tackCookie;
    }

    public boolean getIsTackStat() {
        return tackStat;
    }

    protected String getSign(LinkedHashMap<String, String> params) {
        return RequestUtils.sign(params);
    }

    @Override
    protected XlifeHttpResponse performGetRequest() throws IOException {
        addParams("data_type", mDataType);
        appendExtraKeys();
        return super.performGetRequest();
    }

    @Override
    protected XlifeHttpResponse performPostRequest() throws IOException {
        appendExtraKeys();
        return super.performPostRequest();
    }

    public void setTackCookie(boolean tackCookie) {
        this.tackCookie = tackCookie;
    }

    public void setTackStat(boolean tackStat) {
        this.tackStat = tackStat;
    }

}
