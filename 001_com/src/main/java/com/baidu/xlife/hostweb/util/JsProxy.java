/*
 * Invokes public methods of a target object by name from a JSON call string, with the WebView
 * passed as the first argument. The constructor indexes the target's declared methods. call parses
 * method, types and args, converts each argument by its declared type and invokes the method. It
 * wraps the outcome in JSON text with code 200 or 500, and every failure path returns a 500 result
 * rather than throwing.
 */
package com.baidu.xlife.hostweb.util;

import android.text.TextUtils;
import android.webkit.WebView;

import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsProxy {

    private String injectedName;
    private Object target;
    private HashMap<String, Method> methods;
    private static ILogger log = LoggerFactory.getLogger("hostweb", "JsProxy");

    public JsProxy(String injectedName, Object target) {
        try {
            if (TextUtils.isEmpty(injectedName)) {
                log.e("injected name is null!!! can not call java method!!!");
            } else {
                this.injectedName = injectedName;
                this.target = target;
                methods = new HashMap<String, Method>();
                Method[] declaredMethods = target.getClass().getDeclaredMethods();
                for (Method method : declaredMethods) {
                    // Exact equality keeps only methods whose sole modifier is public, so static,
                    // final or synchronized public methods are not registered. Overloads share a
                    // name, and the last one seen wins.
                    if (method.getModifiers() == Modifier.PUBLIC) {
                        methods.put(method.getName(), method);
                    }
                }
            }
        } catch (Exception e) {
            log.e("init js error:" + e.getMessage(), e);
        }
    }

    private String buildResult(String callData, int code, Object rawResult) {
        String result = "null";
        if (rawResult == null) {
            result = "null";
        } else if (rawResult instanceof String) {
            // Strings are quoted as JSON strings, while other values use their String.valueOf
            // form, so a returned JSONObject or number appears as raw JSON. Example: returning ok
            // gives {"code": 200, "result": "ok"}.
            result = JSONObject.quote((String) rawResult);
        } else {
            result = String.valueOf(rawResult);
        }
        String template = String.format("{\"code\": %d, \"result\": %s}", code, result);
        log.d(injectedName + " call json: " + callData + " result:" + template);
        return template;
    }

    public String call(WebView webView, String callData) {
        String result;
        if (!TextUtils.isEmpty(callData)) {
            try {
                JSONObject jsonObject = new JSONObject(callData);
                String methodName = jsonObject.getString("method");
                JSONArray types = jsonObject.getJSONArray("types");
                JSONArray args = jsonObject.getJSONArray("args");

                int len = types.length();
                // Slot 0 is always the WebView, so target methods must take a WebView first and
                // then one parameter per entry in types. An args array shorter than types throws
                // and yields 500.
                Object[] values = new Object[len + 1];
                values[0] = webView;
                for (int i = 0; i < len; i++) {
                    String type = types.optString(i);
                    if ("string".equals(type)) {
                        values[i + 1] = args.isNull(i) ? null : args.getString(i);
                    } else if ("boolean".equals(type)) {
                        // A boolean slot must hold a JSON boolean or a true or false string; null
                        // or any other value throws and yields 500.
                        values[i + 1] = args.getBoolean(i);
                    } else if ("object".equals(type)) {
                        values[i + 1] = args.isNull(i) ? null : args.getJSONObject(i);
                    } else {
                        log.e("illegal param type!!!");
                        return buildResult(callData, 500, "illegal param type!!!");
                    }
                }
                // If the constructor stopped early, methods is null and this lookup throws, which
                // the catch reports as 500. Any exception from the invoked method is reported the
                // same way.
                Method method = methods.get(methodName);
                if (method == null) {
                    return buildResult(callData, 500, "not found method: " + methodName);
                } else {
                    return buildResult(callData, 200, method.invoke(target, values));
                }
            } catch (Exception e) {
                log.e(e.getMessage(), e);
                return buildResult(callData, 500, "method execute error:" + e.getMessage());
            }
        }
        return buildResult(callData, 500, "call data empty");
    }
}
