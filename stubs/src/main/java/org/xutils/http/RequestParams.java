package org.xutils.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for xUtils' RequestParams: the URL, its query parameters, body parameters (text or file),
 * timeouts and where a download is saved. As in xUtils, body parameters of a GET go into the query string.
 */
public class RequestParams {
    private final String uri;
    private final List<String[]> queryParams = new ArrayList<>();
    private final List<Object[]> bodyParams = new ArrayList<>();
    private boolean multipart;
    private int connectTimeout = 15 * 1000;
    private int readTimeout = 15 * 1000;
    private String saveFilePath;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File value) {
        bodyParams.add(new Object[]{name, value});
    }

    public List<Object[]> getBodyParams() {
        return bodyParams;
    }

    public void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }

    public boolean isMultipart() {
        return multipart;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        if (connectTimeout > 0) {
            this.connectTimeout = connectTimeout;
        }
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        if (readTimeout > 0) {
            this.readTimeout = readTimeout;
        }
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    /** The URL with the query string; with bodyInQuery the text body parameters are added to it too. */
    public String buildUri(boolean bodyInQuery) {
        StringBuilder sb = new StringBuilder();
        for (String[] kv : queryParams) {
            append(sb, kv[0], kv[1]);
        }
        if (bodyInQuery) {
            for (Object[] kv : bodyParams) {
                if (!(kv[1] instanceof File)) {
                    append(sb, (String) kv[0], (String) kv[1]);
                }
            }
        }
        if (sb.length() == 0) {
            return uri;
        }
        return uri + (uri.contains("?") ? "&" : "?") + sb;
    }

    /** The text body parameters, form-encoded. */
    public String buildFormBody() {
        StringBuilder sb = new StringBuilder();
        for (Object[] kv : bodyParams) {
            append(sb, (String) kv[0], String.valueOf(kv[1]));
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, String name, String value) {
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append(encode(name)).append('=').append(encode(value == null ? "" : value));
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return buildUri(false);
    }
}
