package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the chat assistant's open API `chat` command (POST http://app-prod.example/api/APP/
 * ?cmd=chat&userid=&text=). It routes the line to a reply type by its words (standin/chat.json), fills
 * that type's payload from the small data it ships (news, concerts, songs, dishes, games, medals...),
 * and keeps each user's reminders with the messages ProfileRoutes hands back when the app pulls them. The
 * same line always gets the same kind of reply; the reply texts are computed from the line's words. Other
 * commands are left to the other routes.
 */
public class ChatRoutes implements StandInServer.Route {
    private static final String HOST = "app-prod.example";
    private static final Pattern TIME = Pattern.compile("(今天|明天|后天)?(上午|下午|晚上)?(\\d{1,2})点(?:(\\d{1,2})分|半)?");
    private static final Pattern DIGITS = Pattern.compile("\\d{6,}");

    private final JsonObject data;

    public ChatRoutes() {
        data = JsonParser.parseReader(new InputStreamReader(
                ChatRoutes.class.getResourceAsStream("/standin/chat.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Override
    public boolean handle(Exchange ex) throws IOException {
        if (HOST.equals(ex.host()) && ex.path().matches("/Files/chat/\\w+\\.(png|jpg)")) {
            // the pictures the replies name: one colour each, from the name
            String name = ex.path().substring(ex.path().lastIndexOf('/') + 1);
            ex.send(200, name.endsWith(".png") ? "image/png" : "image/jpeg", ProfileRoutes.picture(name));
            return true;
        }
        if (!HOST.equals(ex.host()) || !ex.path().startsWith("/api/APP") || !"chat".equals(ex.param("cmd"))) {
            return false;
        }
        String text = ex.param("text", "").trim();
        String userId = ex.param("userid", "");
        JsonObject reply = new JsonObject();
        reply.addProperty("return", text.isEmpty() ? -1 : 0);
        JsonArray elements = new JsonArray();
        if (!text.isEmpty()) {
            elements.add(answer(userId, text));
        }
        reply.add("data", elements);
        ex.json(reply.toString());
        return true;
    }

    /** One reply element: {"type":"text","cmd":...,"value":...,"data":...,"emotion":...}. */
    JsonObject answer(String userId, String text) {
        String cmd = route(text);
        JsonObject e = new JsonObject();
        e.addProperty("type", "text");
        e.addProperty("cmd", cmd);
        e.addProperty("emotion", emotion(text));
        int h = Math.abs(text.hashCode());
        switch (cmd) {
            case "news": news(e, text); break;
            case "concert": concert(e, text); break;
            case "kuaidi": kuaidi(e, text); break;
            case "nba": nba(e, h); break;
            case "cooking": cooking(e, text); break;
            case "reminder": reminder(e, userId, text); break;
            case "phone_call": phoneCall(e, text); break;
            case "send_message": sendMessage(e, text); break;
            case "music": music(e, text); break;
            case "audio": audio(e, text); break;
            case "taxi": taxi(e, text); break;
            case "food_recommend": food(e, text); break;
            case "movie": movie(e, text); break;
            case "olympic": olympic(e); break;
            case "scenario": scenario(e, text); break;
            case "picture": picture(e, h); break;
            case "joke": plain(e, pick("jokes", h)); break;
            case "weather": weather(e, text); break;
            case "ticket": ticket(e, text); break;
            case "stock": stock(e, text); break;
            default: chat(e, text, h); break;
        }
        return e;
    }

    private String route(String text) {
        for (JsonElement r : data.getAsJsonArray("routes")) {
            for (JsonElement w : r.getAsJsonObject().getAsJsonArray("words")) {
                if (text.contains(w.getAsString())) {
                    return r.getAsJsonObject().get("cmd").getAsString();
                }
            }
        }
        return "chat";
    }

    private String emotion(String text) {
        for (Entry<String, JsonElement> en : data.getAsJsonObject("emotions").entrySet()) {
            for (JsonElement w : en.getValue().getAsJsonArray()) {
                if (text.contains(w.getAsString())) {
                    return en.getKey();
                }
            }
        }
        return "neutral";
    }

    private String pick(String list, int h) {
        JsonArray a = data.getAsJsonArray(list);
        return a.get(h % a.size()).getAsString();
    }

    /** The first entry of the list named in the line, or "". */
    private String named(String list, String text) {
        for (JsonElement c : data.getAsJsonArray(list)) {
            if (text.contains(c.getAsString())) {
                return c.getAsString();
            }
        }
        return "";
    }

    /** The "<kind>_id" of the entry of standin/<file>'s list whose "<kind>_name" the line holds, or "". */
    private static String idNamed(String file, String list, String kind, String text) {
        JsonObject o = JsonParser.parseReader(new InputStreamReader(
                ChatRoutes.class.getResourceAsStream("/standin/" + file), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement c : o.getAsJsonArray(list)) {
            if (text.contains(c.getAsJsonObject().get(kind + "_name").getAsString())) {
                return c.getAsJsonObject().get(kind + "_id").getAsString();
            }
        }
        return "";
    }

    private void plain(JsonObject e, String value) {
        e.addProperty("cmd", "chat");
        e.addProperty("value", value);
    }

    private void chat(JsonObject e, String text, int h) {
        if (text.contains("你是谁") || text.contains("你叫什么")) {
            plain(e, "我是小影，你的聊天小助手");
        } else if (text.contains("几点")) {
            plain(e, "现在是" + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
        } else if (text.contains("几号") || text.contains("星期")) {
            plain(e, "今天是" + new SimpleDateFormat("yyyy年MM月dd日 EEEE", Locale.CHINA).format(new Date()));
        } else {
            plain(e, String.format(pick("chat", h), text.length() > 8 ? text.substring(0, 8) + "…" : text));
        }
    }

    private void weather(JsonObject e, String text) {
        String city = named("cities", text);
        if (city.isEmpty()) {
            city = "北京";
        }
        int day = text.contains("后天") ? 2 : text.contains("明天") ? 1 : 0;
        int h = Math.abs((city + day + new SimpleDateFormat("yyyyMMdd").format(new Date())).hashCode());
        String sky = pick("weather", h);
        int low = 5 + h % 20;
        plain(e, city + (day == 2 ? "后天" : day == 1 ? "明天" : "今天") + sky + "，" + low + "到" + (low + 3 + h % 8) + "度"
                + (sky.contains("雨") ? "，记得带伞" : ""));
    }

    /** The day's close of the index named in the line, computed from the date. */
    private void stock(JsonObject e, String text) {
        String index = named("indexes", text);
        if (index.isEmpty()) {
            index = "上证指数";
        }
        int h = Math.abs((index + new SimpleDateFormat("yyyyMMdd").format(new Date())).hashCode());
        double change = (h % 400 - 200) / 100.0;
        e.addProperty("value", String.format(Locale.CHINA, "%s今日收于%d.%02d点，%s%.2f%%", index, 3000 + h % 800,
                h % 100, change >= 0 ? "上涨" : "下跌", Math.abs(change)));
    }

    private void ticket(JsonObject e, String text) {
        List<String> cities = new ArrayList<>();
        for (JsonElement c : data.getAsJsonArray("cities")) {
            int i = text.indexOf(c.getAsString());
            if (i >= 0) {
                cities.add(i + ":" + c.getAsString());
            }
        }
        java.util.Collections.sort(cities);
        JsonObject p = new JsonObject();
        if (cities.size() < 2) {
            p.addProperty("answer", "请告诉小影从哪里飞到哪里，比如：北京到上海的机票");
        } else {
            String from = cities.get(0).split(":")[1];
            String to = cities.get(1).split(":")[1];
            int h = Math.abs((from + to).hashCode());
            p.addProperty("answer", from + "到" + to + "的机票最低" + (400 + h % 900) + "元");
            p.addProperty("url", "http://flights.example/search?from=" + from + "&to=" + to);
        }
        p.addProperty("type", "ticket");
        e.addProperty("value", "");
        e.add("data", p);
    }

    private void news(JsonObject e, String text) {
        JsonArray items = new JsonArray();
        boolean channelNamed = false;
        for (JsonElement n : data.getAsJsonArray("news")) {
            channelNamed |= text.contains(n.getAsJsonObject().get("channelName").getAsString());
        }
        for (JsonElement n : data.getAsJsonArray("news")) {
            String channel = n.getAsJsonObject().get("channelName").getAsString();
            if ((text.contains(channel) || !channelNamed) && items.size() < 8) {
                JsonObject item = n.getAsJsonObject().deepCopy();
                JsonArray imgs = new JsonArray();
                JsonObject img = new JsonObject();
                img.addProperty("url", "http://" + HOST + "/Files/chat/news_" + (items.size() + 1) + ".png");
                img.addProperty("width", 550);
                img.addProperty("height", 360);
                imgs.add(img);
                item.add("imageUrls", imgs);
                items.add(item);
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("items", items);
        payload.add("button", data.getAsJsonArray("newsButtons"));
        e.addProperty("value", items.size() == 0 ? "" : "小影带来了" + items.size() + "条新闻");
        e.add("data", payload);
    }

    private void concert(JsonObject e, String text) {
        JsonArray items = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("concerts")) {
            JsonObject o = c.getAsJsonObject();
            String title = o.get("title").getAsString();
            String loc = o.get("location").getAsString();
            String city = named("cities", text);
            String singer = title.length() >= 3 ? title.substring(0, 3) : title;
            boolean bySinger = text.contains(singer);
            boolean byCity = !city.isEmpty() && loc.startsWith(city);
            boolean any = city.isEmpty() && !anySingerNamed(text);
            if ((bySinger || byCity || any) && items.size() < 3) {
                JsonObject item = o.deepCopy();
                item.addProperty("imgUrl", "http://" + HOST + "/Files/chat/concert_" + (items.size() + 1) + ".png");
                items.add(item);
            }
        }
        e.addProperty("value", items.size() == 0 ? "最近没有找到相关的演唱会" : "小影找到了" + items.size() + "场演唱会");
        JsonObject payload = new JsonObject();
        payload.add("items", items);
        e.add("data", payload);
    }

    private boolean anySingerNamed(String text) {
        for (JsonElement c : data.getAsJsonArray("concerts")) {
            String t = c.getAsJsonObject().get("title").getAsString();
            if (text.contains(t.substring(0, Math.min(3, t.length())))) {
                return true;
            }
        }
        return false;
    }

    /** Parcel steps computed from the tracking number in the line. */
    private void kuaidi(JsonObject e, String text) {
        JsonArray answers = new JsonArray();
        Matcher m = DIGITS.matcher(text);
        if (!m.find()) {
            answers.add("请告诉小影你的快递单号");
        } else {
            String no = m.group();
            int h = Math.abs(no.hashCode());
            String company = named("kuaidiCompanies", text);
            if (company.isEmpty()) {
                company = pick("kuaidiCompanies", h);
            }
            String city = pick("cities", h / 7);
            JsonArray steps = data.getAsJsonArray("kuaidiSteps");
            // the app takes at most four answers: the summary and up to three steps, newest first
            int done = 1 + h % 3;
            answers.add(company + "快递" + no + "：" + String.format(steps.get(done).getAsString(), city));
            for (int i = done; i >= 0 && answers.size() < 4; i--) {
                answers.add(String.format(steps.get(i).getAsString(), city));
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("answers", answers);
        e.addProperty("value", "");
        e.add("data", payload);
    }

    private void nba(JsonObject e, int h) {
        JsonArray list = new JsonArray();
        int i = 0;
        for (JsonElement g : data.getAsJsonArray("nba")) {
            JsonObject m = g.getAsJsonObject().deepCopy();
            int seed = Math.abs((m.get("home").getAsString() + new SimpleDateFormat("yyyyMMdd").format(new Date())).hashCode());
            m.addProperty("score", (90 + seed % 35) + ":" + (88 + seed / 35 % 35));
            m.addProperty("time", (19 + i++) + ":30");
            list.add(m);
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("answer", "今天共有" + list.size() + "场NBA比赛");
        payload.addProperty("url", "http://sports.example/nba");
        payload.add("matchlist", list);
        e.addProperty("value", "");
        e.add("data", payload);
    }

    private void cooking(JsonObject e, String text) {
        JsonArray items = new JsonArray();
        for (JsonElement d : data.getAsJsonArray("dishes")) {
            if (text.contains(d.getAsJsonObject().get("name").getAsString())) {
                items.add(d);
            }
        }
        if (items.size() == 0) {
            items.add(data.getAsJsonArray("dishes").get(Math.abs(text.hashCode()) % data.getAsJsonArray("dishes").size()));
        }
        e.addProperty("value", "这是" + items.get(0).getAsJsonObject().get("name").getAsString() + "的做法");
        e.add("data", items);
    }

    /** Creates, cancels or lists the user's reminders: the status 1 messages ProfileRoutes keeps for the user. */
    private synchronized void reminder(JsonObject e, String userId, String text) {
        JsonObject markers = data.getAsJsonObject("reminderMarkers");
        List<Map<String, Object>> list = ProfileRoutes.reminders(userId);
        JsonArray items = new JsonArray();
        if (text.contains("查看") || text.contains("有什么") || text.contains("哪些")) {
            if (list.isEmpty()) {
                plain(e, "你还没有提醒事项");
                return;
            }
            items.add(title(markers.get("select").getAsString()));
            SimpleDateFormat f = new SimpleDateFormat("yyyy年MM月dd日EEEE HH:mm:ss", Locale.CHINA);
            for (Map<String, Object> r : list) {
                items.add(title(r.get("message") + "--" + f.format(ProfileRoutes.time(r))));
            }
            items.add(title("共" + list.size() + "条提醒"));
            e.addProperty("value", "你有" + list.size() + "条提醒");
        } else {
            Matcher m = TIME.matcher(text);
            String event = text.replaceAll(".*提醒我?", "").replaceAll(TIME.pattern(), "").replace("取消", "").trim();
            if (text.contains("取消")) {
                Map<String, Object> gone = null;
                for (Map<String, Object> r : list) {
                    String message = (String) r.get("message");
                    if (event.isEmpty() || message.contains(event) || event.contains(message)) {
                        gone = r;
                    }
                }
                if (gone == null) {
                    plain(e, "没有找到要取消的提醒");
                    return;
                }
                ProfileRoutes.removeMessage(userId, gone);
                items.add(title(markers.get("delete").getAsString()));
                items.add(title("时间:" + new SimpleDateFormat("MM月dd日HH:mm").format(ProfileRoutes.time(gone))));
                items.add(title("取消事件:" + gone.get("message")));
            } else if (!m.find() || event.isEmpty()) {
                plain(e, "请告诉小影什么时间提醒你做什么，比如：明天8点提醒我开会");
                return;
            } else {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, "明天".equals(m.group(1)) ? 1 : "后天".equals(m.group(1)) ? 2 : 0);
                int hour = Integer.parseInt(m.group(3)) + (("下午".equals(m.group(2)) || "晚上".equals(m.group(2))) && Integer.parseInt(m.group(3)) < 12 ? 12 : 0);
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, m.group(4) != null ? Integer.parseInt(m.group(4)) : m.group().endsWith("半") ? 30 : 0);
                c.set(Calendar.SECOND, 0);
                ProfileRoutes.addMessage(userId, event, ProfileRoutes.stamp(c.getTime()), 1);
                items.add(title(markers.get("create").getAsString()));
                items.add(title("时间:" + new SimpleDateFormat("MM月dd日HH:mm").format(c.getTime())));
                items.add(title("事件:" + event));
            }
            e.addProperty("value", "");
        }
        e.add("data", items);
    }

    private JsonObject title(String t) {
        JsonObject o = new JsonObject();
        o.addProperty("title", t);
        return o;
    }

    /** The words after the verb: "打电话给张三" gives "张三". */
    private String who(String text, String... verbs) {
        String rest = text;
        for (String v : verbs) {
            int i = rest.indexOf(v);
            if (i >= 0) {
                rest = rest.substring(i + v.length());
            }
        }
        return rest.replaceAll("^[给和]", "").replaceAll("[，,。说].*$", "").trim();
    }

    private void phoneCall(JsonObject e, String text) {
        JsonObject p = new JsonObject();
        Matcher m = DIGITS.matcher(text);
        JsonArray users = new JsonArray();
        if (m.find()) {
            p.addProperty("toNumber", m.group());
        } else {
            p.addProperty("toNumber", "");
            users.add(who(text, "打电话", "打给", "呼叫"));
        }
        p.add("toUser", users);
        p.addProperty("answer", "好的，马上为你拨号");
        e.addProperty("value", "好的，马上为你拨号");
        e.add("data", p);
    }

    private void sendMessage(JsonObject e, String text) {
        JsonObject p = new JsonObject();
        JsonArray numbers = new JsonArray();
        JsonArray users = new JsonArray();
        Matcher m = DIGITS.matcher(text);
        if (m.find()) {
            numbers.add(m.group());
        } else {
            users.add(who(text, "发短信", "短信"));
        }
        int say = text.indexOf("说");
        p.add("toNumber", numbers);
        p.add("toUser", users);
        p.addProperty("content", say >= 0 ? text.substring(say + 1) : "");
        p.addProperty("answer", "好的，短信已准备好");
        e.addProperty("value", "好的，短信已准备好");
        e.add("data", p);
    }

    private void music(JsonObject e, String text) {
        JsonArray songs = new JsonArray();
        JsonArray all = data.getAsJsonArray("songs");
        for (JsonElement s : all) {
            JsonObject o = s.getAsJsonObject();
            if (text.contains(o.get("singers").getAsString()) || text.contains(o.get("song_name").getAsString())
                    || text.contains(o.get("tag").getAsString())) {
                songs.add(song(o));
            }
        }
        if (songs.size() == 0) {
            int h = Math.abs(text.hashCode());
            for (int i = 0; i < 3; i++) {
                songs.add(song(all.get((h + i) % all.size()).getAsJsonObject()));
            }
        }
        while (songs.size() > 5) {
            songs.remove(songs.size() - 1);
        }
        e.addProperty("value", "小影为你找到了" + songs.size() + "首歌");
        e.add("data", songs);
    }

    private JsonObject song(JsonObject o) {
        JsonObject s = o.deepCopy();
        s.remove("tag");
        s.addProperty("album_logo", "http://" + HOST + "/Files/music/" + o.get("song_id").getAsInt() + ".png");
        // the listen file as the music API sends it (Base64, see Encryptor), played by the system player (source 1)
        s.addProperty("listen_file", java.util.Base64.getEncoder().encodeToString(("http://" + HOST + "/Files/music/"
                + o.get("song_id").getAsInt() + ".mp3").getBytes(StandardCharsets.UTF_8)));
        s.addProperty("source", 1);
        return s;
    }

    private void audio(JsonObject e, String text) {
        JsonObject p = new JsonObject();
        String artist = named("artists", text);
        String program = text.replaceAll("^.*(听|来段|来一段|给我找)", "").replace(artist, "").replaceAll("^的", "").trim();
        p.addProperty("program", program.isEmpty() ? artist : program);
        p.addProperty("artist", artist);
        p.addProperty("album", "");
        p.addProperty("answer", "好的，来听" + (artist.isEmpty() ? program : artist));
        e.addProperty("value", "");
        e.add("data", p);
    }

    private void taxi(JsonObject e, String text) {
        JsonObject to = new JsonObject();
        String dest = text.contains("去") ? text.substring(text.indexOf("去") + 1).trim() : "";
        to.addProperty("maptype", "soso");
        to.addProperty("address", dest);
        for (JsonElement pl : data.getAsJsonArray("places")) {
            if (!dest.isEmpty() && dest.contains(pl.getAsJsonObject().get("name").getAsString())) {
                JsonObject loc = new JsonObject();
                loc.addProperty("lng", pl.getAsJsonObject().get("lng").getAsString());
                loc.addProperty("lat", pl.getAsJsonObject().get("lat").getAsString());
                to.add("location", loc);
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("type", text.contains("专车") ? "2" : "1");
        info.add("to", to);
        JsonObject p = new JsonObject();
        p.addProperty("answer", dest.isEmpty() ? "好的，小影帮你叫车" : "好的，小影帮你叫车去" + dest);
        p.add("info", info);
        e.addProperty("value", "");
        e.add("data", p);
    }

    private void food(JsonObject e, String text) {
        JsonObject p = new JsonObject();
        String city = named("cities", text);
        String food = text.replaceAll("^.*(附近|想吃|有什么)", "").replace(city, "").replaceAll("(好吃的|美食|餐厅|吗|呢|的)", "").trim();
        // ids of the xlife server's lists, which its groupon search filters on; a place it has no id for is sent
        // empty, as a city not located is
        p.addProperty("cate_id", idNamed("xlife_groupon.json", "categories", "cate", "美食"));
        p.add("dislike_food", new JsonArray());
        p.addProperty("answer", "小影为你找了找" + (city.isEmpty() ? "附近" : city) + "的" + (food.isEmpty() ? "美食" : food));
        p.addProperty("city_id", idNamed("xlife_city.json", "cities", "city", text));
        p.addProperty("district_id", idNamed("xlife_city.json", "districts", "district", text));
        p.addProperty("bizarea_id", "");
        p.addProperty("city_name", city);
        p.addProperty("food", food);
        p.addProperty("like_food", food);
        e.addProperty("value", "");
        e.add("data", p);
    }

    private void movie(JsonObject e, String text) {
        JsonObject p = new JsonObject();
        String city = named("cities", text);
        p.addProperty("type", "movie");
        p.addProperty("city_id", 0);
        p.addProperty("city_source", city.isEmpty() ? "memory" : "question");
        p.addProperty("released", !text.contains("即将上映"));
        p.addProperty("sort_by_score", text.contains("高分"));
        p.add("film_stars", new JsonArray());
        JsonArray answer = new JsonArray();
        answer.add(text.contains("即将上映") ? "这些电影即将上映" : "最近上映的电影有这些");
        answer.add("点开看看详情吧");
        p.add("answer", answer);
        e.addProperty("value", "");
        e.add("data", p);
    }

    private void olympic(JsonObject e) {
        JsonArray medals = new JsonArray();
        int rank = 1;
        for (JsonElement m : data.getAsJsonArray("medals")) {
            JsonObject o = m.getAsJsonObject().deepCopy();
            o.addProperty("rank", rank++);
            o.addProperty("total_medal", o.get("gold_medal").getAsInt() + o.get("silver_medal").getAsInt() + o.get("bronze_medal").getAsInt());
            o.addProperty("url", "http://sports.example/olympic/" + o.get("rank").getAsInt());
            medals.add(o);
        }
        JsonObject link = new JsonObject();
        link.addProperty("url", "http://sports.example/olympic/medals");
        link.addProperty("text", "奖牌榜");
        JsonObject info = new JsonObject();
        info.addProperty("content", "想知道更多的奖牌榜信息，可点击：");
        info.add("link", link);
        JsonObject p = new JsonObject();
        p.addProperty("type", "olympic");
        p.add("medals", medals);
        p.add("info", info);
        e.addProperty("value", "");
        e.add("data", p);
    }

    private void scenario(JsonObject e, String text) {
        JsonObject sc = null;
        for (Entry<String, JsonElement> en : data.getAsJsonObject("scenarios").entrySet()) {
            if (text.contains(en.getKey())) {
                sc = en.getValue().getAsJsonObject();
                break;
            }
        }
        JsonObject part = new JsonObject();
        part.addProperty("type", "text");
        part.add("content", sc.getAsJsonArray("text"));
        JsonArray answer = new JsonArray();
        answer.add(part);
        JsonObject p = new JsonObject();
        p.add("answer", answer);
        p.add("button", sc.getAsJsonArray("button"));
        e.addProperty("value", "");
        e.add("data", p);
    }

    private void picture(JsonObject e, int h) {
        JsonObject p = new JsonObject();
        p.addProperty("type", "picture");
        p.addProperty("url", pick("pictures", h));
        e.addProperty("value", "");
        e.add("data", p);
    }
}
