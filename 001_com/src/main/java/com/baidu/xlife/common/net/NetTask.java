/*
 * Runs one HTTP request over HttpURLConnection from three ordered maps filled beforehand: query
 * params, form body params and extra headers. performGetRequest or performPostRequest builds the
 * URL from mUrl plus the URL-encoded params, opens the connection with timeouts, headers and, for
 * https, an SSL socket factory, then sets the method. doRequest then writes the body for POST,
 * reads the status, records response headers and hands back the body or error stream in an
 * XlifeHttpResponse. Params must be added before a perform method runs, because the query is read
 * only in prepareConnection, and the connection stays in a field so the response's getContent can
 * close it.
 */
package com.baidu.xlife.common.net;

import android.text.TextUtils;

import com.baidu.xlife.common.IdentityManager;
import com.baidu.xlife.utils.FileUtil;
import com.baidu.xlife.utils.RequestUtils;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * 基础网络任务
 */
public abstract class NetTask {

    /**
     * POST 请求
     */
    public static final String METHOD_POST = "POST";

    /**
     * GET 请求
     */
    public static final String METHOD_GET = "GET";

    /**
     * UTF-8 编码.
     */
    public static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * 默认超时
     */
    public static final int DEFAULT_TIMEOUT_MILLIS = 30000;

    /**
     * Absolute URL of the request as resolved by setUrl; the query string is appended only at
     * connect time.
     */
    protected String mUrl = "";
    /**
     * Used for both connect and read timeouts; openConnection may replace it with a saved value,
     * which then sticks for later requests on this task.
     */
    protected int timeoutMs = DEFAULT_TIMEOUT_MILLIS;

    private RequestType requestType;

    /**
     * 请求方式
     */
    public static enum RequestType {
        GET, POST
    }

    /**
     * 响应值
     */
    public class XlifeHttpResponse {
        public static final int HTTP_OK = 200;
        /**
         * Stays 0 when no request was made or the request threw before the status was read.
         */
        public int responseCode;
        /**
         * Body stream for a 200 status, otherwise the error stream, which HttpURLConnection
         * returns as null when there is no error body.
         */
        public InputStream inputStream;

        /**
         * 关闭输入流
         */
        public void closeInput() {
            // The field is set to null even if close fails, so a second call does nothing.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    inputStream = null;
                }
            }
        }

        /**
         * 获取返回字符
         */
        public String getContent() throws IOException {
            return getContent(true);
        }

        /**
         * 获取返回字符
         */
        public String getContent(boolean needClose) throws IOException {
            String content = null;
            if (inputStream != null) {
                // Decoded with the platform default charset; readLine drops line breaks, so a body
                // "a\nb" comes back as "ab".
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                content = buffer.toString();
            }
            // The stream is closed in every case, but the connection is disconnected only when
            // needClose is true, so getContent(false) leaves it open.
            closeInput();
            if (needClose) {
                closeConn();
            }
            return content;
        }

        public String getSpecificHeader(String key) {
            // Reads the outer task's map filled by doRequest; it is null until a request has read
            // its headers, and keys must match the server's spelling exactly.
            return responseHeaders.get(key);
        }

    }

    private static final String contentTypeJson = String.format("application/json; charset=%s", DEFAULT_CHARSET);

    /**
     * Used only as a set of names in openConnection; the same values are set there literally.
     */
    private static HashMap<String, String> defaultHeaders = new HashMap<String, String>();

    static {
        defaultHeaders.put("Connection", "Keep-Alive");
        defaultHeaders.put("Charset", DEFAULT_CHARSET);
        defaultHeaders.put("User-Agent", "xlife_sdk");
    }

    private HttpURLConnection connection;

    private ILogger log = LoggerFactory.getLogger("common.net", "BaseNetwork");

    private boolean nonLogEntity = true;

    private LinkedHashMap<String, String> params = null;
    private LinkedHashMap<String, String> bodyParams = null;
    private LinkedHashMap<String, String> headers = null;
    private Map<String, String> responseHeaders = null;

    private SSLSocketFactory sslSocketFactory = null;

    private HttpURLConnection openConnection(URL url) throws IOException {

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        /** 此方法不能在 conn.connect()后用 */
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Charset", "UTF-8");

        // A non-empty saved value overrides the timeout; text that is not an integer makes
        // parseInt throw NumberFormatException out of the request.
        String timeout = IdentityManager.getInstance().getSavedValue("ParamNetworkTimeout");
        if (!TextUtils.isEmpty(timeout)) {
            timeoutMs = Integer.parseInt(timeout);
        }

        conn.setConnectTimeout(timeoutMs);
        conn.setReadTimeout(timeoutMs);

        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setRequestProperty("User-Agent", "xlife_sdk");

        // Headers are applied in insertion order until one whose name is a default header name;
        // that header and every later one are not set.
        if (headers.size() > 0) {
            for (Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String val = entry.getValue();
                if (defaultHeaders.get(key) != null) {
                    break;
                } else {
                    conn.setRequestProperty(key, val);
                }
            }
        }

        // 某些 URL 需要控制 SSL 连接
        if ("https".equals(url.getProtocol())) {
            // The default factory is cached in the field, so a factory given later through
            // setSSLSocketFactory replaces it for the next connection.
            if (sslSocketFactory == null) {
                sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            }
            ((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
        }

        return conn;
    }

    private void initMaps() {
        params = new LinkedHashMap<String, String>();
        bodyParams = new LinkedHashMap<String, String>();
        headers = new LinkedHashMap<String, String>();
    }

    /**
     * The body is written as UTF-8 bytes, and the values are not URL-encoded.
     */
    private void writeBody(String entity) throws IOException {
        // Set before getOutputStream, which connects; request properties cannot be changed once
        // connected.
        connection.setRequestProperty("content-type", "application/x-www-form-urlencoded");
        OutputStream os = connection.getOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        dos.write(entity.getBytes(DEFAULT_CHARSET));
        dos.flush();
        dos.close();
    }

    /**
     * 连接准备
     */
    private HttpURLConnection prepareConnection() throws IOException {
        log.d(mUrl);
        // Rebuilt here from the current params, so anything added before the perform call, such as
        // a sign, is in the URL.
        String paramsCom = buildParams();
        String url = RequestUtils.buildUrl(mUrl, paramsCom);
        log.d(url);

        connection = openConnection(new URL(url));
        return connection;
    }

    private XlifeHttpResponse doRequest() {
        XlifeHttpResponse rt = new XlifeHttpResponse();

        log.d("---performRequest---");
        // With no connection, or when any step throws, the returned response keeps code 0 and a
        // null stream; the exception is only logged.
        if (connection != null) {
            try {
                // For POST the body goes out only when body params are non-empty; no content-type
                // is set otherwise.
                if (connection.getRequestMethod().equals(METHOD_POST)) {
                    String paramsStr = buildBodyParams();
                    if (!TextUtils.isEmpty(paramsStr)) {
                        writeBody(paramsStr);
                    }
                }

                long start = System.currentTimeMillis();
                // getResponseCode sends the request if it is not yet sent, so the timing covers
                // connect, upload and waiting for the status.
                int code = connection.getResponseCode();
                long end = System.currentTimeMillis();
                log.d("response code:" + code + " useTime:" + (end - start));
                log.d("msg:" + connection.getResponseMessage());

                // 解析返回的response的header，生成header的map
                responseHeaders = parseResponseHeaders();

                InputStream is = (code == XlifeHttpResponse.HTTP_OK ? connection.getInputStream() : connection.getErrorStream());

                rt.inputStream = is;
                rt.responseCode = code;
                log.d("performRequest---code:" + code);
            } catch (Exception e) {
                log.e("performRequest exception:" + e.getMessage());
            }
        }
        return rt;
    }

    private Map<String, String> parseResponseHeaders() throws UnsupportedEncodingException {
        String headerStr = null;
        Map<String, String> responseHeaders = new LinkedHashMap<String, String>();
        if (connection != null) {
            // Index 0 is the status line with a null key; the loop ends at the first index without
            // a field, and a repeated header name keeps only its last value.
            for (int i = 0; ; i++) {
                headerStr = connection.getHeaderField(i);
                if (headerStr == null) {
                    break;
                }

                // get the property keys
                String key = connection.getHeaderFieldKey(i);
                responseHeaders.put(key, headerStr);
            }
        }
        return responseHeaders;
    }

    public void addBodyParams(String key, String value) {
        // The map ends up holding value in every case, as in addHeaders and addParams; a repeated
        // key keeps its first insertion position, so adding a=1, b=2, a=3 orders as a, b.
        String oldVal = bodyParams.get(key);
        if (TextUtils.isEmpty(oldVal) || !oldVal.equals(value)) {
            bodyParams.put(key, value);
        }
    }

    public void addHeaders(String key, String value) {
        String oldVal = headers.get(key);
        if (TextUtils.isEmpty(oldVal) || !oldVal.equals(value)) {
            headers.put(key, value);
        }
    }

    public void addParams(String key, String value) {
        String oldVal = params.get(key);
        if (TextUtils.isEmpty(oldVal) || !oldVal.equals(value)) {
            params.put(key, value);
        }
    }

    public void addParams(LinkedHashMap<String, String> params) {
        // putAll overwrites keys already present with the new values.
        if (!params.isEmpty()) {
            this.params.putAll(params);
        }
    }

    public String buildBodyParams() {
        StringBuffer sb = new StringBuffer();
        Set<Entry<String, String>> entrySet = bodyParams.entrySet();
        int size = entrySet.size();
        for (Entry<String, String> entry : entrySet) {
            String key = entry.getKey();
            String val = entry.getValue();
            // Null or empty values become empty and nothing is encoded, so {a=1, b=null} gives
            // "a=1&b=", and an empty map gives "".
            val = TextUtils.isEmpty(val) ? "" : val;
            sb.append(key).append("=").append(val);
            size--;
            if (size > 0) {
                sb.append("&");
            }
        }
        return sb.length() > 1 ? sb.toString() : "";
    }

    /**
     * 构建URL参数
     */
    public String buildParams() {

        StringBuffer sb = new StringBuffer();

        int i = 0;

        for (Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String val = entry.getValue();
            val = TextUtils.isEmpty(val) ? "" : val;
            try {
                // Values are URL-encoded as UTF-8 while keys are not, so {q="a b", n=null} gives
                // "q=a+b&n=".
                val = URLEncoder.encode(val, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                log.d(e.getMessage(), e);
            }

            if (i == 0) {
                sb.append(key).append("=").append(val);
            } else {
                sb.append("&").append(key).append("=").append(val);
            }
            i++;

        }

        // An empty map gives "".
        return sb.length() > 1 ? sb.toString() : "";
    }

    public void clearBodyParams() {
        bodyParams.clear();
    }

    public void clearParams() {
        params.clear();
    }

    public void closeConn() {
        if (connection != null) {
            // The field is not cleared, so calling this again repeats disconnect on the same
            // connection.
            connection.disconnect();
        }
    }

    /**
     * 执行请求
     */
    public abstract XlifeHttpResponse execute() throws IOException;

    public LinkedHashMap<String, String> getBodyParams() {
        return bodyParams;
    }

    public LinkedHashMap<String, String> getParams() {
        return params;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public boolean isNonLogEntity() {
        return nonLogEntity;
    }

    /**
     * All three maps are created here, so the add methods can be called straight after
     * construction.
     */
    public NetTask(RequestType type) {
        initMaps();
        setRequestType(type);
    }

    public void makeGetReqeust() throws IOException {

        connection = prepareConnection();
        // The method is set after openConnection but before any connect, which HttpURLConnection
        // requires.
        connection.setRequestMethod(METHOD_GET);
    }

    public void makePostReqeust() throws IOException {

        connection = prepareConnection();
        connection.setRequestMethod(METHOD_POST);
        // doOutput lets doRequest write the form body through getOutputStream.
        connection.setDoOutput(true);
    }

    protected XlifeHttpResponse performGetRequest() throws IOException {

        makeGetReqeust();
        return doRequest();
    }

    protected XlifeHttpResponse performPostRequest() throws IOException {

        makePostReqeust();
        return doRequest();
    }

    public void printResponseHeader() throws UnsupportedEncodingException {
        // Reads the headers of the current connection again rather than the stored map, and prints
        // them to standard output.
        Map<String, String> responseHeaders = parseResponseHeaders();
        Iterator<Entry<String, String>> it = responseHeaders.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String val = entry.getValue();
            String header = "";
            if (key != null) {// the status's headerfield key is null
                header += key + ":";
            }
            header += val;
            System.out.println(header);
        }
    }

    public void setNonLogEntity(boolean nonLogEntity) {
        this.nonLogEntity = nonLogEntity;
    }

    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }

    /**
     * Takes effect on the next openConnection for an https URL.
     */
    public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    public void setUrl(String uri) {
        String baseUrl = RequestUtils.getBaseUrl();
        // A uri already under the base URL or containing a scheme separator is used as is; a
        // relative one such as "order/list" is joined onto the base URL by FileUtil.mergeUri.
        if (uri.startsWith(baseUrl) || uri.contains("://")) {
            mUrl = uri;
        } else {
            mUrl = FileUtil.mergeUri(baseUrl, uri);
        }
    }
}
