/*
 * Routes requests by host and path, and returns false for anything it does not serve so another
 * route can try. It serves three hosts: the hot list on api.example, numbered celebrity pictures
 * on media.example, and on app-prod.example the stored pictures, the share page and the endpoints
 * under /api/APP/. Each /api/APP/ endpoint first calls signed(), which accepts a request only when
 * chk equals the hex MD5 of time followed by a non-empty UserID. The two-step features share
 * state: step one keeps the upload under an id taken from the shared counter, and step two looks
 * it up by upload_id. The face swap additionally requires img_id to equal the hex of the kept
 * picture's hash. Result and share pictures are stored under /Files/ paths that this same handler
 * serves back. Texts are picked from features.json using MD5-based hashes, so the same bytes give
 * the same answer; the horoscope also changes with the current date. The maps are guarded by
 * synchronizing on this, while ids is atomic.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stand-in for the servers of the chat's skills and photo features: the horoscope
 * (getHoroscope.php, setConstellation.php), the hot list (http://api.example:9000/hotnews), the
 * picture analysis and face swap (getEmotiEyE1/2, getFaceSwap1/2, getFashion, getBeautyFilter,
 * getFaceLandmark, getPornographicFilter, getCartoonCamera), the share pictures (setShareImg.php and
 * the share page) and the celebrity picture host. No served package analyses faces: each answer
 * (score, comment, suggested actions) is computed from the uploaded picture (its bytes' hash and
 * size, and its pixels when they decode), and the returned picture is made from the upload. It keeps
 * uploads, results and share pictures by id, and each user's sign.
 */
public class FeatureRoutes implements StandInServer.Route {
    private static final String HOST = "app-prod.example";
    private static final String BASE = "/api/APP/";
    private static final String[] ACTIONS = {"beauty_filter", "cartoon_camera", "fashion_expert"};

    private final JsonObject data;
    private final AtomicInteger ids = new AtomicInteger(1000);
    /** Uploads by upload id, pictures (results, share images) by their path. */
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final Map<String, String> signs = new HashMap<>();

    public FeatureRoutes() {
        data = JsonParser.parseReader(new InputStreamReader(
                FeatureRoutes.class.getResourceAsStream("/standin/features.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Override
    public boolean handle(Exchange ex) throws IOException {
        String path = ex.path();
        if ("api.example".equals(ex.host()) && "/hotnews".equals(path)) {
            hotnews(ex);
            return true;
        }
        if ("media.example".equals(ex.host()) && path.startsWith("/celebrity/")) {
            celebrity(ex, path.substring("/celebrity/".length()));
            return true;
        }
        if (!HOST.equals(ex.host())) {
            return false;
        }
        if (path.startsWith("/Files/face/") || path.startsWith("/Files/share/")) {
            byte[] pic;
            synchronized (this) {
                pic = pictures.get(path);
            }
            if (pic == null) {
                ex.send(404, "text/plain", new byte[0]);
            } else {
                ex.send(200, "image/jpeg", pic);
            }
            return true;
        }
        if ("/htmlmessage/share/share.php".equals(path)) {
            String img = ex.param("img", "");
            ex.send(200, "text/html; charset=utf-8", ("<html><body><img src=\"http://" + HOST + "/Files/share/" + img
                    + ".jpg\"/></body></html>").getBytes(StandardCharsets.UTF_8));
            return true;
        }
        if (!path.startsWith(BASE)) {
            return false;
        }
        String name = path.substring(BASE.length());
        switch (name) {
            case "getHoroscope.php": horoscope(ex); return true;
            case "setConstellation.php": setConstellation(ex); return true;
            case "getEmotiEyE1.php": eye1(ex); return true;
            case "getEmotiEyE2.php": eye2(ex); return true;
            case "getFaceSwap1.php": faceSwap1(ex); return true;
            case "getFaceSwap2.php": faceSwap2(ex); return true;
            case "getFashion.php": fashion(ex); return true;
            case "getBeautyFilter.php": filter(ex, "beauty_filter", "beautyComments"); return true;
            case "getFaceLandmark.php": filter(ex, "face_landmark", null); return true;
            case "getPornographicFilter.php": filter(ex, "pornographic_filter", "safeComments"); return true;
            case "getCartoonCamera.php": filter(ex, "cartoon_camera", null); return true;
            case "setShareImg.php": shareImg(ex); return true;
            default: return false;
        }
    }

    /** The client signs with chk = md5(time + UserID). */
    static boolean signed(Exchange ex) {
        String uid = ex.param("UserID", "");
        return !uid.isEmpty() && md5((ex.param("time", "") + uid).getBytes(StandardCharsets.UTF_8)).equals(ex.param("chk"));
    }

    private static void refuse(Exchange ex) throws IOException {
        ex.json("{\"return\":-1,\"statusCode\":403}");
    }

    private void horoscope(Exchange ex) throws IOException {
        if (!signed(ex)) {
            refuse(ex);
            return;
        }
        JsonObject r = new JsonObject();
        String sign = ex.param("cons_name", "");
        JsonObject days = data.getAsJsonObject("days");
        String day = ex.param("day", "today");
        if (!contains(data.getAsJsonArray("signs"), sign) || !days.has(day)) {
            r.addProperty("statusCode", 404);
            r.addProperty("answer", "");
        } else {
            int h = Math.abs((sign + day + new SimpleDateFormat("yyyyMMdd").format(new Date())).hashCode());
            r.addProperty("statusCode", 200);
            r.addProperty("answer", sign + days.get(day).getAsString() + "运势：综合指数" + (60 + h % 41) + "，"
                    + pick("fortunes", h) + "。幸运色：" + pick("colors", h / 7) + "，幸运数字：" + (h % 9 + 1));
        }
        ex.json(r.toString());
    }

    private void setConstellation(Exchange ex) throws IOException {
        if (!signed(ex) || !contains(data.getAsJsonArray("signs"), ex.param("constellation", ""))) {
            refuse(ex);
            return;
        }
        synchronized (this) {
            signs.put(ex.param("UserID"), ex.param("constellation"));
        }
        ex.json("{\"return\":0}");
    }

    /** The hot list of a field, ranked; the order turns with the date asked for. */
    private void hotnews(Exchange ex) throws IOException {
        JsonArray out = new JsonArray();
        JsonArray items = data.getAsJsonObject("hotnews").getAsJsonArray(ex.param("field", ""));
        if (items != null) {
            int shift = Math.abs(ex.param("date", "").hashCode()) % items.size();
            for (int i = 0; i < items.size(); i++) {
                String item = items.get((i + shift) % items.size()).getAsString();
                JsonObject o = new JsonObject();
                o.addProperty("item", item);
                o.addProperty("rank", i + 1);
                o.addProperty("image", "http://api.example:9000/poster/" + Math.abs(item.hashCode()) + ".jpg");
                out.add(o);
            }
        }
        JsonObject r = new JsonObject();
        r.add("data", out);
        ex.json(r.toString());
    }

    /** Picture analysis, step one: keeps the upload and suggests the actions that suit it. */
    private void eye1(Exchange ex) throws IOException {
        byte[] face = ex.files().get("face");
        if (!signed(ex) || face == null || face.length == 0) {
            ex.json("{\"return\":1}");
            return;
        }
        String id = keep(face);
        int h = hash(face);
        JsonArray actions = new JsonArray();
        for (int i = 0; i < ACTIONS.length; i++) {
            if (i == h % ACTIONS.length || (h >> (i + 2) & 1) == 1) {
                actions.add(ACTIONS[i]);
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("return", 0);
        r.addProperty("response", pick("eyeComments", h) + "，想让小影帮你做点什么？");
        r.add("possible_actions", actions);
        r.addProperty("upload_id", id);
        ex.json(r.toString());
    }

    /** Picture analysis, step two: the kept upload processed by the chosen action. */
    private void eye2(Exchange ex) throws IOException {
        byte[] face;
        synchronized (this) {
            face = uploads.get(ex.param("upload_id", ""));
        }
        String action = ex.param("action", "");
        if (!signed(ex) || face == null || !contains(arrayOf(ACTIONS), action)) {
            ex.json("{\"return\":1}");
            return;
        }
        int h = hash(face);
        JsonObject r = new JsonObject();
        r.addProperty("image", picture("face", render(face, action, null)));
        if (action.equals("beauty_filter")) {
            r.addProperty("response", "颜值" + score(face, 60) + "分，" + pick("beautyComments", h));
        } else if (action.equals("fashion_expert")) {
            r.addProperty("response", "穿搭" + score(face, 50) + "分，" + pick("fashionComments", h));
        }
        ex.json(r.toString());
    }

    /** Face swap, step one: keeps the star's face. */
    private void faceSwap1(Exchange ex) throws IOException {
        byte[] face = ex.files().get("face");
        if (!signed(ex) || face == null || face.length == 0) {
            ex.json("{\"return\":1}");
            return;
        }
        String id = keep(face);
        JsonObject r = new JsonObject();
        r.addProperty("return", 0);
        r.addProperty("upload_id", id);
        r.addProperty("img_id", Integer.toHexString(hash(face)));
        ex.json(r.toString());
    }

    /** Face swap, step two: the user's face laid over the star's picture kept in step one. */
    private void faceSwap2(Exchange ex) throws IOException {
        byte[] star;
        synchronized (this) {
            star = uploads.get(ex.param("upload_id", ""));
        }
        byte[] face = ex.files().get("face");
        JsonObject r = new JsonObject();
        if (!signed(ex) || star == null || face == null || face.length == 0
                || !Integer.toHexString(hash(star)).equals(ex.param("img_id"))) {
            r.addProperty("result", "Bad");
        } else {
            r.addProperty("result", "Good");
            r.addProperty("image", picture("face", render(star, "face_swap", face)));
        }
        ex.json(r.toString());
    }

    private void fashion(Exchange ex) throws IOException {
        byte[] clothes = ex.files().get("clothes");
        if (!signed(ex) || clothes == null || clothes.length == 0) {
            ex.json("{\"return\":1}");
            return;
        }
        JsonObject r = new JsonObject();
        r.addProperty("return", 0);
        r.addProperty("fashion_score", score(clothes, 50));
        r.addProperty("response", pick("fashionComments", hash(clothes)));
        r.addProperty("image", picture("face", render(clothes, "fashion_expert", null)));
        ex.json(r.toString());
    }

    private void filter(Exchange ex, String action, String comments) throws IOException {
        byte[] face = ex.files().get("face");
        if (!signed(ex) || face == null || face.length == 0) {
            ex.json("{\"return\":1}");
            return;
        }
        JsonObject r = new JsonObject();
        r.addProperty("return", 0);
        if (comments != null) {
            r.addProperty("response", (action.equals("beauty_filter") ? "颜值" + score(face, 60) + "分，"
                    : "安全指数" + score(face, 80) + "，") + pick(comments, hash(face)));
        }
        r.addProperty("image", picture("face", render(face, action, null)));
        ex.json(r.toString());
    }

    private void shareImg(Exchange ex) throws IOException {
        byte[] img = ex.files().get("img");
        if (!signed(ex) || img == null || img.length == 0) {
            ex.json("{\"return\":1}");
            return;
        }
        String id = String.valueOf(ids.incrementAndGet());
        synchronized (this) {
            pictures.put("/Files/share/" + id + ".jpg", img);
        }
        ex.json("{\"return\":0,\"ImageID\":\"" + id + "\"}");
    }

    /** A celebrity's picture, drawn from the id. */
    private void celebrity(Exchange ex, String file) throws IOException {
        String id = file.endsWith(".jpg") ? file.substring(0, file.length() - 4) : "";
        if (!id.matches("\\d{1,2}") || Integer.parseInt(id) < 1 || Integer.parseInt(id) > data.get("celebrities").getAsInt()) {
            ex.send(404, "text/plain", new byte[0]);
            return;
        }
        ex.send(200, "image/jpeg", render(id.getBytes(StandardCharsets.UTF_8), "celebrity", null));
    }

    private synchronized String keep(byte[] upload) {
        String id = String.valueOf(ids.incrementAndGet());
        uploads.put(id, upload);
        return id;
    }

    private synchronized String picture(String dir, byte[] jpeg) {
        String path = "/Files/" + dir + "/" + ids.incrementAndGet() + ".jpg";
        pictures.put(path, jpeg);
        return "http://" + HOST + path;
    }

    /** A score from base to 99: from the picture's mean brightness when it decodes, else its hash. */
    static int score(byte[] upload, int base) {
        BufferedImage img = decode(upload);
        int v = hash(upload);
        if (img != null) {
            long sum = 0;
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    int p = img.getRGB(x, y);
                    sum += ((p >> 16 & 255) + (p >> 8 & 255) + (p & 255)) / 3;
                }
            }
            v = (int) (sum / Math.max(1, (long) img.getWidth() * img.getHeight()));
        }
        return base + v % (100 - base);
    }

    /**
     * The result picture made from the upload: its pixels when they decode (else a picture of its
     * size coloured by its hash), changed by the action; a face swap blends the second picture in.
     */
    static byte[] render(byte[] upload, String action, byte[] other) throws IOException {
        BufferedImage src = decode(upload);
        int h = hash(upload);
        int w = src != null ? src.getWidth() : 64 + upload.length % 64;
        int ht = src != null ? src.getHeight() : 64 + (upload.length / 64) % 64;
        BufferedImage out = new BufferedImage(w, ht, BufferedImage.TYPE_INT_RGB);
        BufferedImage blend = other == null ? null : decode(other);
        int otherColor = other == null ? 0 : hash(other) & 0xFFFFFF;
        for (int y = 0; y < ht; y++) {
            for (int x = 0; x < w; x++) {
                int p = src != null ? src.getRGB(x, y) : (h & 0xFFFFFF) ^ ((x * 255 / w) << 8);
                int r = p >> 16 & 255, g = p >> 8 & 255, b = p & 255;
                switch (action) {
                    case "beauty_filter":
                        r = Math.min(255, r + 30); g = Math.min(255, g + 30); b = Math.min(255, b + 30);
                        break;
                    case "cartoon_camera":
                        r = r / 64 * 64; g = g / 64 * 64; b = b / 64 * 64;
                        break;
                    case "fashion_expert":
                        if (x < 4 || y < 4 || x >= w - 4 || y >= ht - 4) { r = 255; g = 215; b = 0; }
                        break;
                    case "face_landmark":
                        if ((x % (w / 4 + 1) == w / 8 && y % (ht / 4 + 1) == ht / 8)) { r = 0; g = 255; b = 0; }
                        break;
                    case "pornographic_filter":
                        int grey = (r + g + b) / 3; r = grey; g = grey; b = grey;
                        break;
                    case "face_swap":
                        if (x > w / 4 && x < w * 3 / 4 && y > ht / 4 && y < ht * 3 / 4) {
                            int q = blend != null ? blend.getRGB(x * blend.getWidth() / w, y * blend.getHeight() / ht) : otherColor;
                            r = (r + (q >> 16 & 255)) / 2; g = (g + (q >> 8 & 255)) / 2; b = (b + (q & 255)) / 2;
                        }
                        break;
                    default:
                        break;
                }
                out.setRGB(x, y, r << 16 | g << 8 | b);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", bytes);
        return bytes.toByteArray();
    }

    private static BufferedImage decode(byte[] upload) {
        try {
            return ImageIO.read(new ByteArrayInputStream(upload));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    static int hash(byte[] b) {
        return Math.abs(new BigInteger(1, md5Bytes(b)).intValue());
    }

    private String pick(String list, int h) {
        JsonArray a = data.getAsJsonArray(list);
        return a.get(Math.abs(h) % a.size()).getAsString();
    }

    private static boolean contains(JsonArray a, String s) {
        for (JsonElement e : a) {
            if (e.getAsString().equals(s)) {
                return true;
            }
        }
        return false;
    }

    private static JsonArray arrayOf(String[] items) {
        JsonArray a = new JsonArray();
        for (String s : items) {
            a.add(s);
        }
        return a;
    }

    private static byte[] md5Bytes(byte[] b) {
        try {
            return MessageDigest.getInstance("MD5").digest(b);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(byte[] b) {
        return String.format("%032x", new BigInteger(1, md5Bytes(b)));
    }
}
