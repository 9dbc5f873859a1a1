package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the xlife server root (http://xlife.baidu.com, named by RequestUtils.getBaseUrl) paths the SDK
 * itself calls: /common/v1/city/code (the city of standin/xlife_city.json nearest to lat/lng),
 * /common/v1/user/info and /common/v1/user/checklogin (the user of the BDUSS cookie, from the sessions the
 * sign-in opened), /upgrade/v1/check and /upgrade/v1/plugin/getdownloadurl (the configs and module files it
 * has published: none ships, a config must be RSA-signed by the vendor) and POST /pusher/v1/register, updatepos,
 * updateuser (the push devices it keeps). Each request's sign must be the MD5 of the query before it.
 * Replies are {errno, errmsg, request_id, data_type, data}.
 */
public class XlifeRoutes implements StandInServer.Route {

    /** Signed-in users by BDUSS (the outside sign-in page opens them, see {@link #openSession}). */
    public static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    /** Push devices by push_id: their city, user and device fields. */
    public static final Map<String, JSONObject> DEVICES = new ConcurrentHashMap<>();
    /** Published config.json texts by project_id, and module file URLs by sha256. */
    public static final Map<String, String> CONFIGS = new ConcurrentHashMap<>(), MODULES = new ConcurrentHashMap<>();

    private final JSONArray cities;

    public XlifeRoutes() {
        try (InputStream in = XlifeRoutes.class.getResourceAsStream("/standin/xlife_city.json")) {
            cities = new JSONObject(new String(Exchange.readAll(in), StandardCharsets.UTF_8)).getJSONArray("cities");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens a session for a user, as the sign-in page does; returns its BDUSS. */
    public static String openSession(String user) {
        String bduss = UUID.randomUUID().toString().replace("-", "");
        SESSIONS.put(bduss, user);
        return bduss;
    }

    @Override
    public boolean handle(Exchange ex) throws IOException {
        String path = ex.path();
        if (!path.startsWith("/pusher/v1/") && !path.startsWith("/upgrade/v1/") && !path.equals("/common/v1/city/code")
                && !path.startsWith("/common/v1/user/")) {
            return false;
        }
        if (path.equals("/upgrade/v1/config")) {
            ex.send(200, "text/plain", CONFIGS.getOrDefault(ex.param("project_id", ""), "").getBytes(StandardCharsets.UTF_8));
            return true;
        }
        JSONObject reply = new JSONObject();
        try {
            reply.put("request_id", Integer.toHexString(ex.url().hashCode())).put("data_type", ex.param("data_type", "json"));
            String refusal = signOk(ex) ? null : "sign error";
            Object data = refusal != null ? null : data(ex, path, ex.param("push_id", ""), user(ex));
            if (data instanceof String && ((String) data).startsWith("!")) {
                refusal = ((String) data).substring(1);
            }
            reply.put("errno", refusal == null ? 0 : 1).put("errmsg", refusal == null ? "success" : refusal);
            if (refusal == null) {
                reply.put("data", data);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ex.json(reply.toString());
        return true;
    }

    /** The answer's data, or "!" and the reason the request is refused. */
    private Object data(Exchange ex, String path, String pushId, String user) throws JSONException {
        switch (path) {
            case "/common/v1/city/code":
                return nearestCity(ex.param("lat", ""), ex.param("lng", ""));
            case "/common/v1/user/info":
                return user == null ? "!not login" : new JSONObject().put("display_name", user)
                        .put("image", "http://" + ex.host() + "/avatar/" + md5(user) + ".png");
            case "/common/v1/user/checklogin":
                return user == null ? "!not login" : new JSONObject().put("incomplete_user", 0);
            case "/upgrade/v1/check": {
                // a newer config is one the client's copy (sha256) differs from
                String project = ex.param("project_id", ""), config = CONFIGS.get(project);
                return config == null || sha256(config).equalsIgnoreCase(ex.param("sha256", "")) ? ""
                        : "http://" + ex.host() + "/upgrade/v1/config?project_id=" + project;
            }
            case "/upgrade/v1/plugin/getdownloadurl":
                return MODULES.containsKey(ex.param("sha256", "")) ? MODULES.get(ex.param("sha256")) : "!no such module";
            case "/pusher/v1/register":
                if (pushId.isEmpty()) {
                    return "!push_id is null";
                }
                DEVICES.put(pushId, new JSONObject(ex.params()).put("user", String.valueOf(user)));
                return "";
            case "/pusher/v1/updatepos":
            case "/pusher/v1/updateuser":
                JSONObject device = DEVICES.get(pushId);
                if (device == null) {
                    return "!push_id not registered";
                }
                device.put("city_id", ex.param("city_id", device.optString("city_id")));
                if (path.endsWith("updateuser")) {
                    device.put("user", String.valueOf(user)).put("access_token", ex.param("access_token", ""));
                }
                return "";
            default:
                return "!no such service";
        }
    }

    private Object nearestCity(String lat, String lng) throws JSONException {
        double la, ln;
        try {
            la = Double.parseDouble(lat);
            ln = Double.parseDouble(lng);
        } catch (NumberFormatException e) {
            return "!lat or lng invalid";
        }
        JSONObject best = null;
        double bestDistance = 4; // squared degrees: about 200 km
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.getJSONObject(i);
            double d = Math.pow(c.getDouble("lat") - la, 2) + Math.pow(c.getDouble("lng") - ln, 2);
            if (d < bestDistance) {
                best = c;
                bestDistance = d;
            }
        }
        return best == null ? "!no city at this position"
                : new JSONObject().put("city_id", best.getString("city_id")).put("city_name", best.getString("city_name"));
    }

    /** The user of the request's BDUSS cookie, or null. */
    private static String user(Exchange ex) {
        String cookie = ex.header("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                if (part.trim().startsWith("BDUSS=")) {
                    return SESSIONS.get(part.trim().substring(6));
                }
            }
        }
        return null;
    }

    /** The client signs the query it sends: sign is the MD5 of everything before "&sign=". */
    private static boolean signOk(Exchange ex) {
        String url = ex.url();
        int q = url.indexOf('?'), s = url.lastIndexOf("&sign=");
        return q > 0 && s > q && md5(url.substring(q + 1, s)).equals(ex.param("sign"));
    }

    private static String md5(String text) {
        return digest("MD5", text);
    }

    private static String sha256(String text) {
        return digest("SHA-256", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
