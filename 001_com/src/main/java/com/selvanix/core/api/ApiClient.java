/*
 * Issues GET requests through one shared OAuthApiClient and hands back the result in one of three
 * forms: a parsed ApiResponse, the body as text, or the open body stream. getResponse turns most
 * transport, parsing and runtime errors into a failed ApiResponse that carries one of the message
 * constants below. It reads the server's own failure codes in a fixed order: an invalid_grant
 * message or state 12004 raises AuthExpiredException, and state 12006 refreshes the token first.
 * The setters at the end pass settings straight to the same session object that every request
 * uses.
 */
package com.selvanix.core.api;

import com.google.api.client.http.HttpResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.selvanix.core.auth.OAuthApiClient;
import com.selvanix.core.util.JsonUtil;
import com.selvanix.core.util.Logger2;
import com.selvanix.core.util.StringUtil;
import com.selvanix.core.exceptions.AuthExpiredException;
import com.selvanix.core.exceptions.ResponseErrorException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class ApiClient {

    /**
     * Compared with the message of an unsuccessful ApiResponse; a match raises
     * AuthExpiredException instead of returning a failed response.
     */
    public static final String ERR_INVALID_GRANT = "invalid_grant";
    /**
     * The message texts below go into failed ApiResponse objects; NETWORK_ERROR_HTTP_STATUS_CODE
     * is used only as the prefix of a ResponseErrorException message.
     */
    public static final String NETWORK_ERROR_DEFAULT = "数据加载错误";
    public static final String NETWORK_ERROR_HTTP_STATUS_CODE = "http status code";
    public static final String NETWORK_ERROR_REQUEST_FAILED = "请求网络失败";
    public static final String NETWORK_ERROR_REQUEST_TIMEOUT = "请求超时";
    public static final String NETWORK_ERROR_RESPONSE_EXCEPTION = "服务器响应异常";
    /**
     * Built by JsonUtil, so ApiResponse parsing uses that shared Gson configuration.
     */
    private Gson gson = JsonUtil.createGson();
    /**
     * Holds the credential and device settings for this client; all three request methods and the
     * forwarding setters act on this one instance.
     */
    OAuthApiClient sessionManager = new OAuthApiClient();

    public void clearCredential() {
        sessionManager.clearCredential();
    }

    /**
     * Returns a parsed ApiResponse on HTTP 200 with a body; a non-200 status or an empty body
     * gives a failed response with the server-exception message.
     */
    public ApiResponse getResponse(String url, Map<String, Object> params) throws IOException, AuthExpiredException {
        ApiResponse apiResponse = null;
        ApiResponse result = null;
        InputStream response_is = null;
        try {
            HttpResponse httpResponse = sessionManager.request(url, params, "GET", null);
            // On a non-200 status the body is never read, so apiResponse stays null and the null
            // check below produces the failed response.
            if (httpResponse.getStatusCode() == 200) {
                response_is = httpResponse.getContent();
                if (response_is != null) {
                    // The reader is not closed itself; closing response_is in finally releases the
                    // stream.
                    apiResponse = gson.fromJson(new InputStreamReader(response_is), ApiResponse.class);
                }
            }

            if (apiResponse == null) {
                return ApiResponse.getFailedResponse(NETWORK_ERROR_RESPONSE_EXCEPTION);
            }
            // Unsuccessful responses are checked in this order: invalid grant, then an all-English
            // message, then state codes; one that matches none is returned unchanged.
            if (!apiResponse.isSuccess()) {
                if (ERR_INVALID_GRANT.equals(apiResponse.getMessage())) {
                    // 当前Session已失效, 需要重新获取授权
                    throw new AuthExpiredException();
                }
                // Only non-English messages reach the state-code checks below.
                if (StringUtil.isAllEnglish(apiResponse.getMessage())) {
                    //返回的错误信息是全英文,直接返回请求异常
                    return ApiResponse.getFailedResponse(NETWORK_ERROR_RESPONSE_EXCEPTION);
                }
                // The caller gets a timeout failure, but the token has already been refreshed, so
                // a repeated call can go through.
                if (12006 == apiResponse.getState()) {
                    // 刷新token, 并返回请求超时
                    sessionManager.refreshToken();
                    return ApiResponse.getFailedResponse(NETWORK_ERROR_REQUEST_TIMEOUT);
                } else if (12004 == apiResponse.getState()) {
                    // 需要重新获取授权
                    throw new AuthExpiredException();
                }
            }
            result=apiResponse;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            result = ApiResponse.getFailedResponse(e);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            result = ApiResponse.getFailedResponse(NETWORK_ERROR_RESPONSE_EXCEPTION);
        } catch (UnknownHostException ue){
            ue.printStackTrace();
            result = ApiResponse.getFailedResponse(NETWORK_ERROR_REQUEST_FAILED);
        }catch (SocketTimeoutException se) {
            Logger2.w("SocketTimeoutException:" + url);
            se.printStackTrace();
            result = ApiResponse.getFailedResponse(NETWORK_ERROR_REQUEST_TIMEOUT);
        }catch (JsonParseException je) {
            je.printStackTrace();
            result = ApiResponse.getFailedResponse(NETWORK_ERROR_RESPONSE_EXCEPTION);
        }catch (IOException ioe) {
            ioe.printStackTrace();
            result = ApiResponse.getFailedResponse(NETWORK_ERROR_RESPONSE_EXCEPTION);
        } catch (NullPointerException ne) {
            ne.printStackTrace();
            result = ApiResponse.getFailedResponse(NETWORK_ERROR_DEFAULT);
        } catch (ArrayIndexOutOfBoundsException ae) {
            ae.printStackTrace();
            result = ApiResponse.getFailedResponse(NETWORK_ERROR_DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            result = ApiResponse.getFailedResponse(NETWORK_ERROR_DEFAULT);
        }finally {
            // response_is is set only on the 200 path, and finally closes it even when the method
            // returns early from inside try.
            if (response_is != null) {
                response_is.close();
            }
        }
        // Every path that gets here has assigned result, either the parsed response or a failed
        // one.
        return result;
    }

    /**
     * Unlike getResponse, this does not catch errors. For example, a 404 status raises
     * ResponseErrorException("http status code:404"), and no content gives null.
     */
    public String getResponseJsonString(String url, Map<String, Object> params) throws NoSuchAlgorithmException, IOException, AuthExpiredException, ResponseErrorException {
        String jsonString = null;
        InputStream is = null;
        try {
            HttpResponse httpResponse = sessionManager.request(url, params, "GET", null);
            if (httpResponse.getStatusCode() != 200) {
                throw new ResponseErrorException(NETWORK_ERROR_HTTP_STATUS_CODE + ":" + httpResponse.getStatusCode());
            }
            is = httpResponse.getContent();
            if (is != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder builder = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    // Every line gets "\n" appended, so CRLF line ends become LF and the text
                    // always ends with a newline.
                    builder.append(line).append("\n");
                }

                jsonString = builder.toString();
            }
        } finally {
            if (is != null) {
                is.close();
            }
        }

        return jsonString;
    }

    /**
     * Returns the open body stream, which the caller must close. The four caught exceptions are
     * only logged and give null; any other IOException propagates.
     */
    public InputStream getResponseWithInputStream(String url, Map<String, Object> params) throws IOException, AuthExpiredException {
        InputStream is = null;

        try {
            HttpResponse httpResponse = sessionManager.request(url, params, "GET", null);

            is = httpResponse.getContent();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (UnknownHostException ue){
            ue.printStackTrace();
        }catch (SocketTimeoutException e) {
            Logger2.w("SocketTimeoutException:"+url);
            e.printStackTrace();
        }
        return is;

    }

    /**
     * This setter and the two after it only forward their argument to sessionManager.
     */
    public void setDeviceId(String deviceId) {
        sessionManager.setDeviceId(deviceId);
    }

    public void setShowInvalideSongs(boolean showInvalideSongs) {
        sessionManager.setShowInvalideSongs(showInvalideSongs);
    }

    public void updateOAuth(String json) {
        sessionManager.updateOAuth(json);
    }

}
