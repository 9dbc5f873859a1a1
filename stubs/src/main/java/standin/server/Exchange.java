package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request to the stand-in server: its full URL, query, form or multipart fields and files. */
public class Exchange {
    private final HttpExchange he;
    private final URI uri;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private byte[] body = new byte[0];

    Exchange(HttpExchange he) throws IOException {
        this.he = he;
        URI u = he.getRequestURI();
        if (u.getHost() == null) {
            String host = he.getRequestHeaders().getFirst("Host");
            u = URI.create("http://" + (host == null ? "localhost" : host) + u.toString());
        }
        this.uri = u;
        parseForm(u.getRawQuery());
        try (InputStream in = he.getRequestBody()) {
            body = readAll(in);
        }
        String type = he.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            try {
                parseForm(new String(body, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                // a body sent raw, not form-encoded (the xlife client does so): routes read body()
            }
        }
    }

    public String method() { return he.getRequestMethod(); }
    public String host() { return uri.getHost(); }
    public int urlPort() { return uri.getPort(); }
    public String path() { return uri.getPath(); }
    public String url() { return uri.toString(); }
    public byte[] body() { return body; }
    public String header(String name) { return he.getRequestHeaders().getFirst(name); }
    /** Query, form and multipart text fields, decoded. */
    public Map<String, String> params() { return params; }
    public String param(String name) { return params.get(name); }
    public String param(String name, String def) { String v = params.get(name); return v == null ? def : v; }
    /** Multipart file parts by field name. */
    public Map<String, byte[]> files() { return files; }

    public void json(String json) throws IOException {
        send(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public void send(int status, String type, byte[] data) throws IOException {
        he.getResponseHeaders().set("Content-Type", type);
        he.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = he.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private void parseForm(String q) throws IOException {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            params.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private void parseMultipart(String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = part.substring(0, end);
            String value = part.substring(end + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!m.find()) continue;
            byte[] data = value.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                files.put(m.group(1), data);
            } else {
                params.put(m.group(1), new String(data, StandardCharsets.UTF_8));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
