/*
 * Serves the account, profile, message and picture endpoints from in-memory static tables, so
 * OpenApiRoutes and other callers see the same users, SMS codes, head images and messages. Most
 * calls first check chk as the MD5 of time followed by the id, and known() also requires the user
 * to exist; failures reply with return -1. getMessage marks messages pulled once it returns them.
 * getFutureMessage picks reminders by comparing occurtime strings, which sort as times because of
 * their fixed format.
 */
package standin.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app server's legacy profile and message endpoints (app-prod.example/api/APP/*.php):
 * SMS codes (getAuth), phone look-up (checkPhone2), the user's fields (updateUser), head images
 * (uploadHeadImage, headimage/), tags (setTag), the messages kept for each user (getMessage,
 * getFutureMessage), the version list (android_version) and the APK, plus the chat-background, splash,
 * level-up, DJ background and emotion pictures and the web pages the settings screens open. Each call's chk
 * is checked the way the client makes it: MD5 of time followed by the id. It keeps what it is sent;
 * OpenApiRoutes registers the users into its user table.
 */
public class ProfileRoutes implements StandInServer.Route {
    static final String HOST = "app-prod.example";
    private static final String API = "/api/APP/";

    /** Users by id: phone, nickname, birthday, sex, role, tag. Users register through the open API or register.php. */
    private static final Map<String, Map<String, String>> USERS = new ConcurrentHashMap<>();
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> HEADS = new ConcurrentHashMap<>();
    private static final Map<String, List<Map<String, Object>>> MESSAGES = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();

    /** The user kept under this id, made on first use. */
    public static Map<String, String> user(String id) {
        return USERS.computeIfAbsent(id, k -> new ConcurrentHashMap<>());
    }

    /** The id of the user with this phone, or null. */
    public static String userIdByPhone(String phone) {
        for (Map.Entry<String, Map<String, String>> e : USERS.entrySet()) {
            if (phone.equals(e.getValue().get("phone"))) {
                return e.getKey();
            }
        }
        return null;
    }

    /** The SMS code last sent to this phone. */
    public static String codeSentTo(String phone) {
        return CODES.get(phone);
    }

    public static byte[] headImage(String userId) {
        return HEADS.get(userId);
    }

    /** Keeps a message for the user: status 1 a reminder at occurtime ("yyyy-MM-dd HH:mm:ss"), 2 a feedback reply. */
    public static void addMessage(String userId, String message, String occurtime, int status) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("message", message);
        m.put("occurtime", occurtime);
        m.put("status", status);
        m.put("pulled", false);
        MESSAGES.computeIfAbsent(userId, k -> new ArrayList<>()).add(m);
    }

    /** The user's reminders (status 1), oldest first. */
    static List<Map<String, Object>> reminders(String userId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : MESSAGES.getOrDefault(userId, new ArrayList<>())) {
            if ((Integer) m.get("status") == 1) {
                list.add(m);
            }
        }
        return list;
    }

    static void removeMessage(String userId, Map<String, Object> message) {
        MESSAGES.getOrDefault(userId, new ArrayList<>()).remove(message);
    }

    /** A message's occurtime. */
    static Date time(Map<String, Object> message) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse((String) message.get("occurtime"));
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean handle(Exchange ex) throws IOException {
        String path = ex.path().replaceAll("/+", "/");
        if (ex.host().equals("static.appmaker.example") && path.equals("/htmlmessage/APP_WEB/Protocol.html")) {
            return page(ex, "protocol.html");
        }
        if (!ex.host().equals(HOST)) {
            return false;
        }
        switch (path) {
            case API + "getAuth.php": getAuth(ex); return true;
            case API + "checkPhone2.php": checkPhone(ex); return true;
            case API + "updateUser.php": updateUser(ex); return true;
            case API + "uploadHeadImage.php": uploadHead(ex); return true;
            case API + "setTag.php": setTag(ex); return true;
            case API + "getMessage.php": getMessage(ex); return true;
            case API + "getFutureMessage.php": getFutureMessage(ex); return true;
            case API + "android_version.php": version(ex); return true;
            case "/Files/App_download/Xiaoying_Yyb.apk": apk(ex); return true;
            case "/FeedBack/FeedbackType.php": return page(ex, "feedback.html");
            case "/htmlmessage/Telvevel_APP_WEB/about.html": return page(ex, "about.html");
        }
        if (path.startsWith("/headimage/")) {
            byte[] head = HEADS.get(path.substring(11).replace(".png", ""));
            if (head == null) {
                ex.send(404, "text/plain", "no head image".getBytes(StandardCharsets.UTF_8));
            } else {
                ex.send(200, "image/png", head);
            }
            return true;
        }
        if (path.matches("/Files/AppImages/(chat_bg\\w*\\.jpg|bg_main_page\\.jpeg|splash\\.png|bg_upgrade_\\w+\\.(gif|png)|dj_play_bg\\.png|version2_e\\d+\\.gif)")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            ex.send(200, "image/" + format(name).replace("jpg", "jpeg"), picture(name));
            return true;
        }
        return false;
    }

    /** chk must be MD5 of the time followed by the id, as CHKUtil makes it. */
    static boolean signed(Exchange ex, String id) {
        String time = ex.param("time");
        return id != null && time != null && md5(time + id).equals(ex.param("chk"));
    }

    private static void getAuth(Exchange ex) throws IOException {
        String phone = ex.param("phone");
        if (!signed(ex, phone)) {
            ex.json("{\"return\":-1,\"data\":{\"code\":1}}");
        } else if (!phone.matches("1\\d{10}")) {
            ex.json("{\"return\":0,\"data\":{\"code\":2}}");
        } else {
            String code;
            do {
                code = String.valueOf(1000 + RANDOM.nextInt(9000));
            } while (code.equals(CODES.get(phone)));
            CODES.put(phone, code);
            // No SMS is sent; the code only goes to standard output and into the reply's auth
            // field.
            System.out.println("(SMS to " + phone + ") 验证码 " + code);
            ex.json("{\"return\":0,\"data\":{\"code\":0},\"auth\":" + code + "}");
        }
    }

    private static void checkPhone(Exchange ex) throws IOException {
        if (!signed(ex, ex.param("UserID")) || ex.param("Phone") == null) {
            ex.json("{\"return\":-1}");
            return;
        }
        String id = userIdByPhone(ex.param("Phone"));
        ex.json(id == null ? "{\"return\":0}" : "{\"return\":1,\"UserId\":\"" + id + "\"}");
    }

    private static boolean known(Exchange ex) throws IOException {
        String id = ex.param("UserID");
        if (!signed(ex, id) || !USERS.containsKey(id)) {
            ex.json("{\"return\":-1}");
            return false;
        }
        return true;
    }

    private static void updateUser(Exchange ex) throws IOException {
        if (known(ex)) {
            Map<String, String> u = user(ex.param("UserID"));
            for (String k : new String[]{"birthday", "sex", "nickname", "role"}) {
                if (ex.param(k) != null) {
                    u.put(k, ex.param(k));
                }
            }
            ex.json("{\"return\":0}");
        }
    }

    private static void uploadHead(Exchange ex) throws IOException {
        byte[] head = ex.files().get("head");
        if (known(ex)) {
            if (head == null || head.length == 0) {
                ex.json("{\"return\":-2}");
            } else {
                HEADS.put(ex.param("UserID"), head);
                ex.json("{\"return\":0,\"url\":\"http://" + HOST + "/headimage/" + ex.param("UserID") + ".png\"}");
            }
        }
    }

    private static void setTag(Exchange ex) throws IOException {
        String tag = ex.param("tag");
        if (known(ex)) {
            if (tag == null || !tag.matches("[^,]+--[0-8](,[^,]+--[0-8])*")) {
                ex.json("{\"return\":-2}");
            } else {
                user(ex.param("UserID")).put("tag", tag);
                ex.json("{\"return\":0}");
            }
        }
    }

    /** Messages not pulled yet, then marked pulled; the splash picture goes with them. */
    private static void getMessage(Exchange ex) throws IOException {
        if (!known(ex)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        int num = 0;
        for (Map<String, Object> m : MESSAGES.getOrDefault(ex.param("UserID"), new ArrayList<>())) {
            if (!(Boolean) m.get("pulled")) {
                m.put("pulled", true);
                sb.append(num++ == 0 ? "" : ",").append(messageJson(m));
            }
        }
        ex.json("{\"return\":0,\"image_name\":\"splash.png\",\"image_size\":" + picture("splash.png").length
                + ",\"image_url\":\"http://" + HOST + "/Files/AppImages/splash.png\",\"num\":" + num
                + ",\"msg\":[" + sb + "]}");
    }

    /** Reminders from now to the end of the day that lies "day" days ahead. */
    private static void getFutureMessage(Exchange ex) throws IOException {
        if (!known(ex)) {
            return;
        }
        int day = Integer.parseInt(ex.param("day", "0"));
        String now = stamp(new Date());
        String end = stamp(new Date(System.currentTimeMillis() + day * 86400000L)).substring(0, 10) + " 23:59:59";
        StringBuilder sb = new StringBuilder();
        for (Map<String, Object> m : MESSAGES.getOrDefault(ex.param("UserID"), new ArrayList<>())) {
            String t = (String) m.get("occurtime");
            if ((Integer) m.get("status") == 1 && t.compareTo(now) >= 0 && t.compareTo(end) <= 0) {
                sb.append(sb.length() == 0 ? "" : ",").append(messageJson(m));
            }
        }
        ex.json("{\"return\":0,\"msg\":[" + sb + "]}");
    }

    /** num 0 gets the newest version alone; otherwise the versions newer than num, oldest first. */
    private static void version(Exchange ex) throws IOException {
        if (!signed(ex, ex.param("UserID"))) {
            ex.json("{\"return\":-1}");
            return;
        }
        int num = Integer.parseInt(ex.param("num", "0"));
        String[] versions = resource("versions.json").trim().split("\n");
        if (num == 0) {
            ex.json(versions[versions.length - 1]);
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String v : versions) {
            if (Integer.parseInt(v.replaceAll(".*\"versionCode\":(\\d+).*", "$1")) > num) {
                sb.append(sb.length() == 0 ? "" : ",").append(v);
            }
        }
        ex.json("[" + sb + "]");
    }

    /** The newest listed version's package: an archive holding its version line. */
    private static void apk(Exchange ex) throws IOException {
        String[] versions = resource("versions.json").trim().split("\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The archive holds only version.json, so unlike a real Android package it has no manifest
        // or code and cannot be installed.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.json"));
            zip.write(versions[versions.length - 1].getBytes(StandardCharsets.UTF_8));
        }
        ex.send(200, "application/vnd.android.package-archive", out.toByteArray());
    }

    private static boolean page(Exchange ex, String name) throws IOException {
        ex.send(200, "text/html; charset=utf-8", resource(name).getBytes(StandardCharsets.UTF_8));
        return true;
    }

    /** A picture of one colour taken from its name, so each name always gets the same picture. */
    static byte[] picture(String name) throws IOException {
        // Every picture is a flat 90 by 160 fill in one colour taken from the low 24 bits of the
        // name's hash, not the app's artwork; only its format follows the name asked for.
        BufferedImage img = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
        Color c = new Color(name.hashCode() & 0xFFFFFF);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format(name), out);
        return out.toByteArray();
    }

    private static String format(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        return ext.equals("jpeg") ? "jpg" : ext;
    }

    private static String messageJson(Map<String, Object> m) {
        return "{\"message\":\"" + ((String) m.get("message")).replace("\\", "\\\\").replace("\"", "\\\"")
                + "\",\"occurtime\":\"" + m.get("occurtime") + "\",\"status\":" + m.get("status") + "}";
    }

    static String stamp(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = ProfileRoutes.class.getResourceAsStream("/standin/profile/" + name)) {
            return new String(Exchange.readAll(in), StandardCharsets.UTF_8);
        }
    }

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
