package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the voice and audio servers the app calls:
 * - speech.example/recognize (the speech SDK stand-ins post 16-bit mono PCM, "audio/L16; rate=N"): a plain
 *   stand-in for recognition. The text is one of a few phrases, chosen by the number of 100 ms stretches
 *   loud enough to be speech; no speech gives "".
 * - :11803/text-to-speech?t= (any host): the text spoken by Debian's espeak-ng, as a WAV file.
 * - :11805/speaker-verification (multipart type, subject, file) and speaker-verification-get: the voiceprint
 *   store. train adds a sample to a subject ("message" = its number of samples), clean removes the subject,
 *   test answers the subject whose samples are closest to the file (byte-level features), "N/A" when none is
 *   close; -get lists the subjects.
 * - app-prod.example/api/APP/chat.php: the legacy chat line, by text or by a voice file (whose text comes
 *   from its bytes, as above), answered by the chat stand-in.
 * - app-prod.example/Files/music/ID.mp3 and .png: the chat reply's song previews (a 30 s tone) and covers.
 * - audiobook.example/openapi/: the audio-book SDK's search/tracks, search/albums and albums/tracks over the
 *   catalogue in standin/audiobooks.json; audio/ALBUM/N.wav (a tone as long as the track), cover/ALBUM.png.
 */
public class MediaRoutes implements StandInServer.Route {
    static final String[] PHRASES = {"你好", "讲个笑话", "今天天气怎么样", "我想听晴天", "你叫什么名字",
            "最近有什么新闻", "我想听郭德纲的相声", "最近有什么好看的电影"};
    private static final String AUDIO_HOST = "audiobook.example";
    private static final double SPEECH_DB = 50, MATCH_DISTANCE = 0.5;

    private final JsonObject books;
    private final ChatRoutes chat = new ChatRoutes();
    /** subject -> feature vectors of its samples */
    private final Map<String, List<double[]>> voices = new TreeMap<>();

    public MediaRoutes() {
        books = JsonParser.parseReader(new InputStreamReader(
                MediaRoutes.class.getResourceAsStream("/standin/audiobooks.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Override
    public boolean handle(Exchange ex) throws IOException {
        String host = ex.host(), path = ex.path();
        if ("speech.example".equals(host) && path.equals("/recognize")) {
            ex.send(200, "text/plain; charset=utf-8", recognize(ex).getBytes(StandardCharsets.UTF_8));
        } else if (ex.urlPort() == 11803 && path.equals("/text-to-speech")) {
            speak(ex);
        } else if (ex.urlPort() == 11805 && path.equals("/speaker-verification")) {
            ex.json(verify(ex).toString());
        } else if (ex.urlPort() == 11805 && path.equals("/speaker-verification-get")) {
            ex.json(subjects().toString());
        } else if (ProfileRoutes.HOST.equals(host) && path.equals("/api/APP/chat.php")) {
            ex.json(legacyChat(ex).toString());
        } else if (ProfileRoutes.HOST.equals(host) && path.matches("/Files/music/\\d+\\.mp3")) {
            ex.send(200, "audio/wav", MusicRoutes.tone(Integer.parseInt(path.replaceAll("\\D", "")), 30));
        } else if (ProfileRoutes.HOST.equals(host) && path.matches("/Files/music/\\d+\\.png")) {
            ex.send(200, "image/png", MusicRoutes.square(path));
        } else if (AUDIO_HOST.equals(host)) {
            return audioBooks(ex);
        } else {
            return false;
        }
        return true;
    }

    // ---- speech ----

    private static String recognize(Exchange ex) {
        String type = ex.header("Content-Type");
        int rate = 16000;
        if (type != null && type.contains("rate=")) {
            rate = Integer.parseInt(type.substring(type.indexOf("rate=") + 5).replaceAll("\\D.*", ""));
        }
        byte[] pcm = ex.body();
        int frame = rate / 10, voiced = 0;
        for (int start = 0; start + 2 * frame <= pcm.length; start += 2 * frame) {
            double sum = 0;
            for (int i = 0; i < frame; i++) {
                short s = (short) ((pcm[start + 2 * i] & 0xff) | (pcm[start + 2 * i + 1] << 8));
                sum += (double) s * s;
            }
            if (sum > 0 && 10 * Math.log10(sum / frame) >= SPEECH_DB) {
                voiced++;
            }
        }
        // The text returned never depends on what was said, only on how many 100 ms frames are
        // loud enough, unlike a real recogniser, which transcribes the speech. For example, 9
        // voiced frames give PHRASES[9 % 8], which is "讲个笑话", whatever words were recorded.
        return voiced == 0 ? "" : PHRASES[voiced % PHRASES.length];
    }

    /** The text of a recorded file whose format is not read: a phrase chosen by its bytes. */
    static String phraseOf(byte[] audio) {
        return audio == null || audio.length == 0 ? "" : PHRASES[(java.util.Arrays.hashCode(audio) & 0x7fffffff) % PHRASES.length];
    }

    private static void speak(Exchange ex) throws IOException {
        String text = ex.param("t", "").trim();
        if (text.isEmpty()) {
            ex.send(400, "text/plain", "no text".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File wav = File.createTempFile("tts", ".wav");
        try {
            Process p = new ProcessBuilder("espeak-ng", "-v", "cmn", "-w", wav.getPath(), text)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (!p.waitFor(30, TimeUnit.SECONDS) || p.exitValue() != 0 || wav.length() == 0) {
                p.destroy();
                ex.send(500, "text/plain", "espeak-ng failed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            ex.send(200, "audio/wav", Files.readAllBytes(wav.toPath()));
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            wav.delete();
        }
    }

    // ---- voiceprints ----

    private synchronized JsonObject verify(Exchange ex) {
        String type = ex.param("type", ""), subject = ex.param("subject", "");
        byte[] file = ex.files().get("file");
        JsonObject r = new JsonObject();
        switch (type) {
            case "train":
                if (subject.isEmpty() || file == null || file.length == 0) {
                    return result(r, 1, "no subject or no sample");
                }
                voices.computeIfAbsent(subject, k -> new ArrayList<>()).add(features(file));
                return result(r, 0, String.valueOf(voices.get(subject).size()));
            case "clean":
                voices.remove(subject);
                return result(r, 0, "cleaned");
            case "test":
                if (file == null || file.length == 0) {
                    return result(r, 1, "no sample");
                }
                if (voices.isEmpty()) {
                    return result(r, 2, "no voiceprints");
                }
                double[] f = features(file);
                String best = "N/A";
                double bestDistance = MATCH_DISTANCE;
                for (Map.Entry<String, List<double[]>> e : voices.entrySet()) {
                    for (double[] sample : e.getValue()) {
                        double d = 0;
                        for (int i = 0; i < f.length; i++) d += Math.abs(f[i] - sample[i]);
                        if (d < bestDistance) {
                            bestDistance = d;
                            best = e.getKey();
                        }
                    }
                }
                r.addProperty("subject", best);
                return result(r, 0, "ok");
            default:
                return result(r, 3, "unknown type: " + type);
        }
    }

    private synchronized JsonObject subjects() {
        JsonArray list = new JsonArray();
        for (String s : voices.keySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("subject", s);
            list.add(o);
        }
        JsonObject r = new JsonObject();
        r.addProperty("ret", 0);
        r.add("subjects", list);
        return r;
    }

    private static JsonObject result(JsonObject r, int ret, String message) {
        r.addProperty("ret", ret);
        r.addProperty("message", message);
        return r;
    }

    /** Shares of byte values (16 bins) and of steps between neighbouring bytes (16 bins). */
    private static double[] features(byte[] audio) {
        double[] f = new double[32];
        for (int i = 0; i < audio.length; i++) {
            f[(audio[i] & 0xff) >> 4] += 1.0 / audio.length;
            if (i > 0) {
                f[16 + Math.min(15, Math.abs((audio[i] & 0xff) - (audio[i - 1] & 0xff)) >> 3)] += 1.0 / (audio.length - 1);
            }
        }
        return f;
    }

    // ---- the legacy chat line ----

    private JsonObject legacyChat(Exchange ex) {
        JsonObject r = new JsonObject();
        String id = ex.param("UserID"), time = ex.param("time");
        if (id == null || time == null || !MusicRoutes.md5(time + id).equals(ex.param("chk"))) {
            r.addProperty("return", -1);
            return r;
        }
        String text = ex.files().containsKey("voice") ? phraseOf(ex.files().get("voice")) : ex.param("text", "").trim();
        if (text.isEmpty()) {
            r.addProperty("return", -1);
            return r;
        }
        JsonObject e = chat.answer(id, text);
        r.addProperty("return", 0);
        r.addProperty("question", text);
        r.add("answer", e.get("value"));
        r.add("emotion", e.get("emotion"));
        r.addProperty("uuid", Math.abs(text.hashCode()) % 100000);
        r.addProperty("Level", "L1");
        return r;
    }

    // ---- audio books ----

    private boolean audioBooks(Exchange ex) throws IOException {
        String path = ex.path();
        String q = ex.param("q", "").trim();
        JsonObject r = new JsonObject();
        if (path.equals("/openapi/search/tracks")) {
            JsonArray tracks = new JsonArray();
            for (JsonElement a : books.getAsJsonArray("albums")) {
                JsonObject album = a.getAsJsonObject();
                boolean albumHit = !q.isEmpty() && (q.contains(album.get("nickname").getAsString())
                        || album.get("album_title").getAsString().contains(q));
                JsonArray list = album.getAsJsonArray("tracks");
                for (int i = 0; i < list.size(); i++) {
                    String title = list.get(i).getAsJsonArray().get(0).getAsString();
                    boolean tagHit = false;
                    for (String tag : album.get("tags").getAsString().split(",")) {
                        tagHit |= !q.isEmpty() && q.contains(tag);
                    }
                    if (albumHit || tagHit || (!q.isEmpty() && (title.contains(q) || q.contains(title)))) {
                        tracks.add(track(album, i));
                    }
                }
            }
            r.addProperty("total_count", tracks.size());
            r.add("tracks", tracks);
        } else if (path.equals("/openapi/search/albums")) {
            JsonArray albums = new JsonArray();
            for (JsonElement a : books.getAsJsonArray("albums")) {
                JsonObject album = a.getAsJsonObject();
                if (!q.isEmpty() && (album.get("album_title").getAsString().contains(q) || q.contains(album.get("nickname").getAsString())
                        || album.get("tags").getAsString().contains(q))) {
                    JsonObject o = new JsonObject();
                    o.add("id", album.get("id"));
                    o.add("album_title", album.get("album_title"));
                    albums.add(o);
                }
            }
            r.addProperty("total_count", albums.size());
            r.add("albums", albums);
        } else if (path.equals("/openapi/albums/tracks")) {
            JsonObject album = album(ex.param("album_id", ""));
            if (album == null) {
                ex.send(404, "text/plain; charset=utf-8", "专辑不存在".getBytes(StandardCharsets.UTF_8));
                return true;
            }
            JsonArray tracks = new JsonArray();
            for (int i = 0; i < album.getAsJsonArray("tracks").size(); i++) {
                tracks.add(track(album, i));
            }
            r.addProperty("total_count", tracks.size());
            r.add("tracks", tracks);
        } else if (path.matches("/audio/\\d+/\\d+\\.wav")) {
            String[] p = path.split("/");
            JsonObject album = album(p[2]);
            int n = Integer.parseInt(p[3].replace(".wav", ""));
            if (album == null || n >= album.getAsJsonArray("tracks").size()) {
                return false;
            }
            int seconds = album.getAsJsonArray("tracks").get(n).getAsJsonArray().get(1).getAsInt();
            ex.send(200, "audio/wav", MusicRoutes.tone(album.get("id").getAsInt() + n, seconds));
            return true;
        } else if (path.matches("/cover/\\d+\\.png")) {
            ex.send(200, "image/png", MusicRoutes.square(path));
            return true;
        } else {
            return false;
        }
        ex.json(r.toString());
        return true;
    }

    private JsonObject album(String id) {
        for (JsonElement a : books.getAsJsonArray("albums")) {
            if (a.getAsJsonObject().get("id").getAsString().equals(id)) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject track(JsonObject album, int i) {
        JsonArray t = album.getAsJsonArray("tracks").get(i).getAsJsonArray();
        String base = "http://" + AUDIO_HOST + "/";
        JsonObject o = new JsonObject();
        o.add("track_title", t.get(0));
        o.add("track_tags", album.get("tags"));
        o.addProperty("cover_url_middle", base + "cover/" + album.get("id").getAsInt() + ".png");
        o.add("duration", t.get(1));
        o.addProperty("play_url", base + "audio/" + album.get("id").getAsInt() + "/" + i + ".wav");
        JsonObject announcer = new JsonObject();
        announcer.add("nickname", album.get("nickname"));
        o.add("announcer", announcer);
        return o;
    }
}
