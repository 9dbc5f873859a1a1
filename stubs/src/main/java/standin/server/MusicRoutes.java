package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the music SDK's servers, over the catalogue in standin/music.json:
 * - api.selvanix.com/sdk: the signed API (api_sig = md5 of the parameters sorted by name, each name then
 *   value, then the app's secret). search.songs, search.collects, collect.songs, rank.list, song.detail
 *   (listen_file: the audio URL, Base64), account.sdk-login, account.oauth. Replies {state,message,data},
 *   state 0 for success; a search that finds nothing is a failure. A given access_token must be one it
 *   issued (12004 unknown, 12006 expired).
 * - api.selvanix.com/api/oauth2/token: refresh_token grant; a used or unknown refresh token is invalid_grant.
 * - openlogin.selvanix.com: the login page (account and password); logging in binds the caller's token to
 *   the account, issues tokens and hands them to the page's xmLoginPlugin.getToken bridge call.
 * - m.selvanix.com/audio/ID.wav: a tone as long as the song; img.selvanix.com/album/ID.png: a square in a
 *   colour made from the id.
 */
public class MusicRoutes implements StandInServer.Route {
    static final String API_HOST = "api.selvanix.com";
    static final String LOGIN_HOST = "openlogin.selvanix.com";
    static final long ACCESS_EXPIRES = 7200;
    static final long REFRESH_EXPIRES = 30L * 24 * 3600;

    private final JsonObject data;
    private final Map<Integer, JsonObject> songs = new TreeMap<>();
    /** the app's token of a user -> the account it is bound to */
    private final Map<String, JsonObject> bindings = new HashMap<>();
    /** access and refresh tokens -> {user_id, app, expires} */
    private final Map<String, Object[]> accessTokens = new HashMap<>();
    private final Map<String, Object[]> refreshTokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public MusicRoutes() {
        data = JsonParser.parseReader(new InputStreamReader(
                MusicRoutes.class.getResourceAsStream("/standin/music.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("songs")) {
            songs.put(e.getAsJsonObject().get("song_id").getAsInt(), e.getAsJsonObject());
        }
    }

    @Override
    public boolean handle(Exchange ex) throws IOException {
        String host = ex.host();
        if (API_HOST.equals(host) && ex.path().equals("/sdk")) {
            ex.json(api(ex).toString());
        } else if (API_HOST.equals(host) && ex.path().equals("/api/oauth2/token")) {
            token(ex);
        } else if (LOGIN_HOST.equals(host)) {
            login(ex);
        } else if ("m.selvanix.com".equals(host) && ex.path().matches("/audio/\\d+\\.wav")) {
            JsonObject song = songs.get(Integer.parseInt(ex.path().replaceAll("\\D", "")));
            if (song == null) return false;
            ex.send(200, "audio/wav", tone(song.get("song_id").getAsInt(), song.get("length").getAsInt()));
        } else if ("img.selvanix.com".equals(host) && ex.path().matches("/album/\\d+\\.png")) {
            ex.send(200, "image/png", square(ex.path()));
        } else {
            return false;
        }
        return true;
    }

    // ---- the signed API ----

    private synchronized JsonObject api(Exchange ex) {
        Map<String, String> p = ex.params();
        String secret = secret(p.get("api_key"));
        if (secret == null) return reply(12001, "应用不存在", null);
        TreeMap<String, String> signed = new TreeMap<>(p);
        signed.remove("api_sig");
        signed.remove("access_token");
        StringBuilder sb = new StringBuilder();
        signed.forEach((k, v) -> sb.append(k).append(v));
        if (!md5(sb + secret).equals(p.get("api_sig"))) return reply(12002, "签名错误", null);
        String token = p.get("access_token");
        if (token != null) {
            Object[] t = accessTokens.get(token);
            if (t == null) return reply(12004, "授权已失效，请重新登录", null);
            if ((long) t[2] < System.currentTimeMillis()) return reply(12006, "授权已过期", null);
        }
        boolean showInvalid = !"0".equals(p.get("show_invalid_song"));
        String method = String.valueOf(p.get("method"));
        switch (method) {
            case "search.songs": {
                JsonArray found = new JsonArray();
                String key = p.getOrDefault("key", "").trim();
                for (JsonObject s : songs.values()) {
                    String name = s.get("song_name").getAsString();
                    String singers = s.get("singers").getAsString();
                    if (!key.isEmpty() && (name.contains(key) || singers.contains(key) || key.contains(name))
                            && (showInvalid || playable(s))) {
                        found.add(song(s, false));
                    }
                }
                if (found.size() == 0) return reply(12010, "没有找到相关歌曲", null);
                JsonObject d = new JsonObject();
                d.add("songs", page(found, p));
                d.addProperty("total", found.size());
                return reply(0, "ok", d);
            }
            case "search.collects": {
                JsonArray found = new JsonArray();
                String key = p.getOrDefault("key", "").trim();
                for (JsonElement e : data.getAsJsonArray("collects")) {
                    JsonObject c = e.getAsJsonObject();
                    if (!key.isEmpty() && (c.get("collect_name").getAsString().contains(key)
                            || c.get("tags").getAsString().contains(key))) {
                        JsonObject o = new JsonObject();
                        o.add("list_id", c.get("list_id"));
                        o.add("collect_name", c.get("collect_name"));
                        o.addProperty("songs_count", c.getAsJsonArray("song_ids").size());
                        found.add(o);
                    }
                }
                if (found.size() == 0) return reply(12010, "没有找到相关歌单", null);
                JsonObject d = new JsonObject();
                d.add("collects", page(found, p));
                return reply(0, "ok", d);
            }
            case "collect.songs": {
                for (JsonElement e : data.getAsJsonArray("collects")) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.get("list_id").getAsString().equals(p.get("list_id"))) {
                        JsonObject d = new JsonObject();
                        d.add("list_id", c.get("list_id"));
                        d.add("songs", page(songs(c.getAsJsonArray("song_ids"), showInvalid), p));
                        return reply(0, "ok", d);
                    }
                }
                return reply(12011, "歌单不存在", null);
            }
            case "rank.list": {
                JsonArray ranks = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("ranks")) {
                    JsonObject r = new JsonObject();
                    r.add("title", e.getAsJsonObject().get("title"));
                    JsonArray items = new JsonArray();
                    for (JsonElement i : e.getAsJsonObject().getAsJsonArray("items")) {
                        JsonObject item = new JsonObject();
                        item.add("title", i.getAsJsonObject().get("title"));
                        item.add("songs", songs(i.getAsJsonObject().getAsJsonArray("song_ids"), showInvalid));
                        items.add(item);
                    }
                    r.add("items", items);
                    ranks.add(r);
                }
                return reply(0, "ok", ranks);
            }
            case "song.detail": {
                JsonObject s = songs.get(number(p.get("song_id"), -1));
                return s == null ? reply(12012, "歌曲不存在", null) : reply(0, "ok", song(s, true));
            }
            case "account.sdk-login": {
                String t = p.get("token");
                if (t == null || t.isEmpty()) return reply(12005, "缺少token", null);
                JsonObject account = bindings.get(p.get("api_key") + "/" + t);
                if (account == null) {
                    JsonObject d = new JsonObject();
                    d.addProperty("need_bind", true);
                    d.addProperty("login_url", "http://" + LOGIN_HOST + "/");
                    return reply(0, "ok", d);
                }
                return reply(0, "ok", issue(p.get("api_key"), account.get("user_id").getAsLong()));
            }
            case "account.oauth": {
                for (JsonElement e : data.getAsJsonArray("accounts")) {
                    long uid = e.getAsJsonObject().get("user_id").getAsLong();
                    if (openId(p.get("api_key"), uid).equals(p.get("token"))) {
                        return reply(0, "ok", issue(p.get("api_key"), uid));
                    }
                }
                return reply(12004, "授权已失效，请重新登录", null);
            }
            default:
                return reply(12000, "未知的方法: " + method, null);
        }
    }

    private JsonArray songs(JsonArray ids, boolean showInvalid) {
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject s = songs.get(id.getAsInt());
            if (showInvalid || playable(s)) list.add(song(s, false));
        }
        return list;
    }

    private static boolean playable(JsonObject s) {
        return s.get("upgrade_role").getAsInt() == 0;
    }

    private static JsonObject song(JsonObject s, boolean detail) {
        int id = s.get("song_id").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("song_id", id);
        o.add("song_name", s.get("song_name"));
        o.add("singers", s.get("singers"));
        o.add("album_name", s.get("album_name"));
        o.addProperty("album_logo", "http://img.selvanix.com/album/" + id + ".png");
        o.add("length", s.get("length"));
        JsonObject op = new JsonObject();
        op.add("upgrade_role", s.get("upgrade_role"));
        JsonArray ops = new JsonArray();
        ops.add(op);
        JsonObject role = new JsonObject();
        role.add("operation_list", ops);
        JsonArray roles = new JsonArray();
        roles.add(role);
        o.add("purview_roles", roles);
        if (detail) {
            String url = "http://m.selvanix.com/audio/" + id + ".wav";
            o.addProperty("listen_file", Base64.getEncoder().encodeToString(url.getBytes(StandardCharsets.UTF_8)));
        }
        return o;
    }

    private static JsonArray page(JsonArray all, Map<String, String> p) {
        int limit = Math.max(1, number(p.get("limit"), 20));
        int from = (Math.max(1, number(p.get("page"), 1)) - 1) * limit;
        JsonArray out = new JsonArray();
        for (int i = from; i < all.size() && i < from + limit; i++) out.add(all.get(i));
        return out;
    }

    // ---- accounts and tokens ----

    /** Issues a token pair to the user of the app and returns it as TokenInfo. */
    private JsonObject issue(String app, long userId) {
        String access = newToken();
        String refresh = newToken();
        long now = System.currentTimeMillis();
        accessTokens.put(access, new Object[]{userId, app, now + ACCESS_EXPIRES * 1000});
        refreshTokens.put(refresh, new Object[]{userId, app, now + REFRESH_EXPIRES * 1000});
        JsonObject d = new JsonObject();
        d.addProperty("user_id", userId);
        d.addProperty("open_id", openId(app, userId));
        d.addProperty("access_token", access);
        d.addProperty("access_expires", ACCESS_EXPIRES);
        d.addProperty("refresh_token", refresh);
        d.addProperty("refresh_expires", REFRESH_EXPIRES);
        d.addProperty("need_bind", false);
        return d;
    }

    private synchronized void token(Exchange ex) throws IOException {
        String app = ex.param("client_id");
        if (secret(app) == null) {
            ex.send(401, "application/json", "{\"error\":\"invalid_client\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!"refresh_token".equals(ex.param("grant_type"))) {
            ex.send(400, "application/json", "{\"error\":\"unsupported_grant_type\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Object[] t = refreshTokens.remove(String.valueOf(ex.param("refresh_token")));
        if (t == null || !app.equals(t[1]) || (long) t[2] < System.currentTimeMillis()) {
            ex.send(400, "application/json", "{\"error\":\"invalid_grant\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject issued = issue(app, (long) t[0]);
        JsonObject r = new JsonObject();
        r.add("access_token", issued.get("access_token"));
        r.addProperty("token_type", "bearer");
        r.add("expires_in", issued.get("access_expires"));
        r.add("refresh_token", issued.get("refresh_token"));
        ex.json(r.toString());
    }

    private synchronized void login(Exchange ex) throws IOException {
        String app = ex.param("api_key", "");
        String token = ex.param("token", "");
        String error = "";
        if (secret(app) == null) {
            error = "应用不存在";
        } else if ("POST".equals(ex.method()) && ex.path().equals("/login")) {
            for (JsonElement e : data.getAsJsonArray("accounts")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("account").getAsString().equals(ex.param("account"))
                        && a.get("password").getAsString().equals(ex.param("password"))) {
                    if (!token.isEmpty()) bindings.put(app + "/" + token, a);
                    JsonObject t = issue(app, a.get("user_id").getAsLong());
                    page(ex, "<p>登录成功</p><script>jsBridge.call('xmLoginPlugin','getToken','" + t
                            + "');jsBridge.call('xmPlugin','closeWebView','{}');</script>");
                    return;
                }
            }
            error = "账号或密码错误";
        }
        page(ex, "<p>" + error + "</p><form method='post' action='/login'>"
                + "<input type='hidden' name='api_key' value='" + esc(app) + "'>"
                + "<input type='hidden' name='token' value='" + esc(token) + "'>"
                + "<input name='account'><input name='password' type='password'><button>登录</button></form>"
                + "<script>jsBridge.call('xmPlugin','updateTitle','登录');</script>");
    }

    private static void page(Exchange ex, String body) throws IOException {
        ex.send(200, "text/html; charset=utf-8", ("<html><head><title>登录</title></head><body>" + body
                + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ----

    private String secret(String app) {
        JsonElement s = app == null ? null : data.getAsJsonObject("apps").get(app);
        return s == null ? null : s.getAsString();
    }

    private static JsonObject reply(int state, String message, JsonElement d) {
        JsonObject r = new JsonObject();
        r.addProperty("state", state);
        r.addProperty("message", message);
        r.add("data", d);
        return r;
    }

    private static String openId(String app, long userId) {
        return md5(app + ":" + userId).substring(0, 16);
    }

    private String newToken() {
        return new BigInteger(128, random).toString(16);
    }

    private static int number(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("'", "&#39;").replace("<", "&lt;");
    }

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 8 kHz 8-bit mono WAV, a tone whose pitch comes from the id, as long as the song. */
    static byte[] tone(int id, int seconds) {
        int rate = 8000;
        int n = rate * seconds;
        double freq = 220 + (id % 12) * 40;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + n);
        out.write("RIFF".getBytes(StandardCharsets.US_ASCII), 0, 4);
        le(out, 36 + n, 4);
        out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII), 0, 8);
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, rate, 4);
        le(out, rate, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        out.write("data".getBytes(StandardCharsets.US_ASCII), 0, 4);
        le(out, n, 4);
        // The song's recording is replaced by a plain sine wave around the midpoint 128, unlike
        // the real audio URL, which serves the song itself. For id 5 the pitch is 220 + 5 * 40 =
        // 420 Hz, and a 3-second song gives 24000 sample bytes after the 44-byte header.
        for (int i = 0; i < n; i++) {
            out.write((int) (128 + 60 * Math.sin(2 * Math.PI * freq * i / rate)));
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) out.write((v >> (8 * i)) & 0xff);
    }

    static byte[] square(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() & 0xffffff;
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
