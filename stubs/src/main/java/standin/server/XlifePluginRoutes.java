package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the xlife server's (xlife.baidu.com) services that the plug-ins call: /movie/v1 (movies,
 * cinemas, showtimes, seats and the orders it keeps), /groupon/v1 (shops, deals, districts, categories),
 * /logserver/v1 (log config and the log files it receives) and the city list and city categories of
 * /common/v1 that the categories plug-in reads. Data: standin/xlife_city.json, xlife_movie.json,
 * xlife_groupon.json. Replies are {errno, errmsg, request_id, data_type, data}; with data_type "url" a movie
 * or groupon reply's data is the address of the page under /h5 that shows the same data. Each request's sign must be the MD5
 * of the query before it.
 */
public class XlifePluginRoutes implements StandInServer.Route {

    /** Log files received, "logfile_id/index" to text. */
    public static final Map<String, String> LOGS = new ConcurrentHashMap<>();

    private final JSONObject city = load("xlife_city.json");
    private final JSONObject movie = load("xlife_movie.json");
    private final JSONObject groupon = load("xlife_groupon.json");
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();

    /** A request the server refuses: errno and errmsg of the reply. */
    private static class Refusal extends Exception {
        final int errno;

        Refusal(int errno, String msg) {
            super(msg);
            this.errno = errno;
        }
    }

    @Override
    public boolean handle(Exchange ex) throws IOException {
        String path = ex.path();
        boolean page = path.startsWith("/h5/");
        if (page) {
            path = path.substring(3);
        }
        if (!"xlife.baidu.com".equals(ex.host()) || !path.startsWith("/movie/v1/") && !path.startsWith("/groupon/v1/")
                && !path.startsWith("/logserver/v1/") && !path.equals("/common/v1/city/list")
                && !path.equals("/common/v1/city/category")) {
            return false;
        }
        String type = ex.param("data_type", "json");
        JSONObject reply = new JSONObject();
        try {
            reply.put("request_id", Integer.toHexString(ex.url().hashCode()));
            try {
                Object data;
                if (!page && !signOk(ex)) {
                    throw new Refusal(1002, "sign error");
                } else if (!page && "url".equals(type) && !path.startsWith("/common/") && !path.startsWith("/logserver/")) {
                    // a service page: the page the client opens does the work
                    data = "http://" + ex.host() + "/h5" + path + "?" + ex.url().replaceAll("^[^?]*\\?|&?sign=[^&]*", "");
                } else {
                    data = data(ex, path);
                }
                if (data == null) {
                    return false;
                }
                if (page) {
                    ex.send(200, "text/html; charset=utf-8",
                            ("<html><body><pre>" + data + "</pre></body></html>").getBytes(StandardCharsets.UTF_8));
                    return true;
                }
                reply.put("errno", 0).put("errmsg", "success").put("data_type", type).put("data", data);
            } catch (Refusal r) {
                reply.put("errno", r.errno).put("errmsg", r.getMessage());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ex.json(reply.toString());
        return true;
    }

    private synchronized Object data(Exchange ex, String path) throws Refusal, JSONException {
        if (path.startsWith("/movie/v1/")) {
            return movie(ex, path.substring(10));
        } else if (path.startsWith("/groupon/v1/")) {
            return groupon(ex, path.substring(12));
        } else if (path.startsWith("/logserver/v1/")) {
            return log(ex, path.substring(14));
        } else if (path.equals("/common/v1/city/list")) {
            return new JSONObject().put("list", city.getJSONArray("cities"));
        }
        return cityCategories(need(ex, "city_id"));
    }

    private Object movie(Exchange ex, String op) throws Refusal, JSONException {
        JSONArray cinemas = movie.getJSONArray("cinemas");
        JSONArray shows = movie.getJSONArray("showtimes");
        switch (op) {
            case "home": {
                String cityId = need(ex, "city_id");
                return new JSONObject().put("city_id", cityId).put("onshow", moviesIn(cityId, "onshow"))
                        .put("upcome", moviesIn(cityId, "upcome")).put("cinemas", where(cinemas, "city_id", cityId));
            }
            case "movie/onshowlist":
                return page(ex, moviesIn(need(ex, "city_id"), "onshow"));
            case "movie/upcomelist":
                return page(ex, moviesIn(need(ex, "city_id"), "upcome"));
            case "movie/detail":
                return find(movie.getJSONArray("movies"), "movie_id", need(ex, "movie_id"));
            case "movie/schedule": {
                String movieId = need(ex, "movie_id");
                JSONArray list = new JSONArray();
                for (JSONObject c : items(cinemaFilter(ex, where(cinemas, "city_id", need(ex, "city_id"))))) {
                    JSONArray times = where(where(shows, "cinema_id", c.getString("cinema_id")), "movie_id", movieId);
                    if (times.length() > 0) {
                        list.put(copy(c).put("showtimes", times));
                    }
                }
                return page(ex, list);
            }
            case "movie/commentlist":
                return comments(ex, "movie_id");
            case "cinema/list":
                return page(ex, cinemaFilter(ex, where(cinemas, "city_id", need(ex, "city_id"))));
            case "cinema/detail":
                return find(cinemas, "cinema_id", need(ex, "cinema_id"));
            case "cinema/commentlist":
                return comments(ex, "cinema_id");
            case "cinema/schedule": {
                JSONObject cinema = find(cinemas, "cinema_id", need(ex, "cinema_id"));
                JSONArray list = new JSONArray();
                for (JSONObject m : items(movie.getJSONArray("movies"))) {
                    JSONArray times = where(where(shows, "cinema_id", cinema.getString("cinema_id")),
                            "movie_id", m.getString("movie_id"));
                    if (times.length() > 0) {
                        list.put(copy(m).put("showtimes", times));
                    }
                }
                return page(ex, list).put("cinema", cinema);
            }
            case "cinema/filter": {
                Map<String, JSONObject> districts = new LinkedHashMap<>(), brands = new LinkedHashMap<>();
                for (JSONObject c : items(where(cinemas, "city_id", need(ex, "city_id")))) {
                    districts.put(c.getString("district_id"), new JSONObject().put("district_id", c.get("district_id"))
                            .put("district_name", c.get("district_name")));
                    brands.put(c.getString("brand_id"), new JSONObject().put("brand_id", c.get("brand_id"))
                            .put("brand_name", c.get("brand_name")));
                }
                return new JSONObject().put("district", new JSONArray(districts.values()))
                        .put("brand", new JSONArray(brands.values()));
            }
            case "screening/seat": {
                JSONObject show = show(ex);
                JSONArray seats = new JSONArray();
                String sold = soldSeats(show.getString("seq_id"));
                for (int r = 1; r <= show.getInt("rows"); r++) {
                    for (int c = 1; c <= show.getInt("cols"); c++) {
                        seats.put(new JSONObject().put("row", r).put("col", c)
                                .put("status", sold.contains("," + r + "_" + c + ",") ? 1 : 0));
                    }
                }
                return copy(show).put("seats", seats);
            }
            case "order/create": {
                JSONObject show = show(ex);
                String[] seats = need(ex, "seat_info").split(",");
                String sold = soldSeats(show.getString("seq_id"));
                for (String seat : seats) {
                    String[] rc = seat.split("_");
                    if (rc.length != 2 || !rc[0].matches("\\d+") || !rc[1].matches("\\d+")
                            || Integer.parseInt(rc[0]) > show.getInt("rows") || Integer.parseInt(rc[1]) > show.getInt("cols")) {
                        throw new Refusal(2003, "seat " + seat + " does not exist");
                    }
                    if (sold.contains("," + seat + ",")) {
                        throw new Refusal(2004, "seat " + seat + " is sold");
                    }
                }
                String id = "o" + (orders.size() + 1) + "_" + Integer.toHexString(owner(ex).hashCode());
                JSONObject order = new JSONObject().put("order_id", id).put("owner", owner(ex)).put("status", "unpaid")
                        .put("seq_id", show.get("seq_id")).put("movie_id", show.get("movie_id"))
                        .put("cinema_id", show.get("cinema_id")).put("seat_info", need(ex, "seat_info"))
                        .put("amount", show.getInt("price") * seats.length);
                orders.put(id, order);
                return order;
            }
            case "order/list": {
                JSONArray list = new JSONArray();
                for (JSONObject o : orders.values()) {
                    if (o.getString("owner").equals(owner(ex)) && o.getString("status").equals(ex.param("status", o.getString("status")))) {
                        list.put(o);
                    }
                }
                return page(ex, list);
            }
            case "order/detail":
                return order(ex);
            case "order/remove":
                return orders.remove(order(ex).getString("order_id"));
            case "order/confirm": {
                JSONObject order = order(ex);
                if (!"unpaid".equals(order.getString("status"))) {
                    throw new Refusal(2005, "order " + order.getString("order_id") + " is " + order.getString("status"));
                }
                return order.put("status", "paid");
            }
            default:
                return null;
        }
    }

    private Object groupon(Exchange ex, String op) throws Refusal, JSONException {
        JSONArray shops = groupon.getJSONArray("shops");
        JSONArray deals = groupon.getJSONArray("deals");
        switch (op) {
            case "home": {
                String cityId = need(ex, "city_id");
                return new JSONObject().put("city_id", cityId).put("category", groupon.getJSONArray("categories"))
                        .put("deals", dealsOf(where(shops, "city_id", cityId)));
            }
            case "order/list":
                return page(ex, new JSONArray());
            case "common/district":
                return where(city.getJSONArray("districts"), "city_id", need(ex, "city_id"));
            case "common/category": {
                JSONArray list = new JSONArray();
                for (JSONObject c : items(groupon.getJSONArray("categories"))) {
                    if (ex.param("city_id") == null
                            || where(where(shops, "city_id", ex.param("city_id")), "cate_id", c.getString("cate_id")).length() > 0) {
                        list.put(c);
                    }
                }
                return list;
            }
            case "shop/list": {
                JSONArray list = new JSONArray();
                int perShop = (int) number(ex, "deal_per_shop", 100);
                for (JSONObject s : items(shopFilter(ex, where(shops, "city_id", need(ex, "city_id"))))) {
                    JSONArray shopDeals = dealsOf(new JSONArray().put(s));
                    while (shopDeals.length() > perShop) {
                        shopDeals.remove(shopDeals.length() - 1);
                    }
                    String keyword = ex.param("keyword", "");
                    if (s.getString("shop_name").contains(keyword) || shopDeals.toString().contains(keyword)) {
                        list.put(copy(s).put("deal_list", shopDeals));
                    }
                }
                return page(ex, list);
            }
            case "shop/detail": {
                JSONObject shop = find(where(shops, "provider_id", need(ex, "provider_id")), "shop_id", need(ex, "shop_id"));
                return copy(shop).put("deal_list", dealsOf(new JSONArray().put(shop)));
            }
            case "deal/list": {
                JSONArray list = new JSONArray();
                for (JSONObject d : items(dealsOf(shopFilter(ex, where(shops, "city_id", need(ex, "city_id")))))) {
                    if (d.getString("title").contains(ex.param("keyword", ""))) {
                        list.put(d);
                    }
                }
                return page(ex, list);
            }
            case "deal/detail":
                return find(deals, "deal_id", need(ex, "deal_id"));
            case "deal/shoplist": {
                JSONObject deal = find(deals, "deal_id", need(ex, "deal_id"));
                JSONArray list = new JSONArray();
                for (JSONObject s : items(where(shops, "city_id", need(ex, "city_id")))) {
                    if (("," + deal.getJSONArray("shop_ids").join(",") + ",").contains("," + s.get("shop_id") + ",")) {
                        list.put(s);
                    }
                }
                return page(ex, list);
            }
            default:
                return null;
        }
    }

    private Object log(Exchange ex, String op) throws Refusal, JSONException {
        if (op.equals("config")) {
            return new JSONObject().put("city_id", ex.param("city_id", ""))
                    .put("sharding", new JSONObject().put("size", 32 * 1024).put("amount", 2));
        }
        if (op.equals("add") && "POST".equals(ex.method())) {
            // the body is "data=" and the raw log text, not form-encoded
            String data = new String(ex.body(), StandardCharsets.UTF_8).replaceFirst("^data=", "");
            LOGS.put(need(ex, "logfile_id") + "/" + need(ex, "index"), data);
            return new JSONObject().put("logfile_id", ex.param("logfile_id")).put("index", ex.param("index"))
                    .put("size", data.length());
        }
        return null;
    }

    /** The categories the city has services for: food where it has shops, movies where it has cinemas. */
    private JSONObject cityCategories(String cityId) throws Refusal, JSONException {
        find(city.getJSONArray("cities"), "city_id", cityId);
        JSONArray list = new JSONArray();
        for (JSONObject c : items(city.getJSONArray("categories"))) {
            JSONArray places = c.getString("service").equals("movie") ? movie.getJSONArray("cinemas") : groupon.getJSONArray("shops");
            if (where(places, "city_id", cityId).length() > 0) {
                list.put(c);
            }
        }
        return new JSONObject().put("city_id", cityId).put("category", list);
    }

    /** Movies of the given state; on-show ones only where a cinema of the city shows them. */
    private JSONArray moviesIn(String cityId, String state) throws Refusal, JSONException {
        find(city.getJSONArray("cities"), "city_id", cityId);
        JSONArray list = new JSONArray();
        for (JSONObject m : items(where(movie.getJSONArray("movies"), "state", state))) {
            boolean shown = false;
            for (JSONObject c : items(where(movie.getJSONArray("cinemas"), "city_id", cityId))) {
                shown |= where(where(movie.getJSONArray("showtimes"), "cinema_id", c.getString("cinema_id")),
                        "movie_id", m.getString("movie_id")).length() > 0;
            }
            if (shown || state.equals("upcome")) {
                list.put(m);
            }
        }
        return list;
    }

    private JSONArray cinemaFilter(Exchange ex, JSONArray cinemas) throws JSONException {
        return where(where(cinemas, "district_id", ex.param("district_id")), "brand_id", ex.param("brand_id"));
    }

    private JSONArray shopFilter(Exchange ex, JSONArray shops) throws JSONException {
        String[] keys = {"provider_id", "cate_id", "district_id", "bizarea_id"};
        for (String key : keys) {
            shops = where(shops, key, ex.param(key));
        }
        String sub = ex.param("sub_cate_id", "");
        JSONArray list = new JSONArray();
        double lat = number(ex, "lat", 0), lng = number(ex, "lng", 0), radius = number(ex, "radius", 0);
        for (JSONObject s : items(shops)) {
            boolean near = radius <= 0 || distance(lat, lng, s.getDouble("lat"), s.getDouble("lng")) <= radius;
            if (near && (sub.isEmpty() || sub.equals(s.getString("sub_cate_id")) || sub.equals(subCateName(s)))) {
                list.put(s);
            }
        }
        return list;
    }

    private String subCateName(JSONObject shop) throws JSONException {
        for (JSONObject c : items(groupon.getJSONArray("categories"))) {
            for (JSONObject sub : items(c.getJSONArray("sub_cate"))) {
                if (sub.getString("sub_cate_id").equals(shop.getString("sub_cate_id"))) {
                    return sub.getString("sub_cate_name");
                }
            }
        }
        return "";
    }

    /** Meters between two points. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6378137 * Math.asin(Math.sqrt(a));
    }

    /** The deals sold at any of the shops, most sold first. */
    private JSONArray dealsOf(JSONArray shops) throws JSONException {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (JSONObject d : items(groupon.getJSONArray("deals"))) {
            for (JSONObject s : items(shops)) {
                if (("," + d.getJSONArray("shop_ids").join(",") + ",").contains("," + s.get("shop_id") + ",") && !list.contains(d)) {
                    list.add(d);
                }
            }
        }
        list.sort((x, y) -> y.optInt("sold_cnt") - x.optInt("sold_cnt"));
        return new JSONArray(list);
    }

    private JSONObject comments(Exchange ex, String key) throws Refusal, JSONException {
        JSONArray all = where(movie.getJSONArray("comments"), key, need(ex, key));
        JSONArray list = new JSONArray();
        String last = ex.param("last_comment_id");
        boolean after = last == null;
        for (JSONObject c : items(all)) {
            if (after) {
                list.put(c);
            }
            after |= c.getString("comment_id").equals(last);
        }
        return page(ex, list).put("total", all.length());
    }

    /** The showtime seq_id names, checked against the movie, cinema and time the client sends. */
    private JSONObject show(Exchange ex) throws Refusal, JSONException {
        JSONObject show = find(movie.getJSONArray("showtimes"), "seq_id", need(ex, "seq_id"));
        String[] keys = {"movie_id", "cinema_id", "datestamp", "second_from"};
        for (String key : keys) {
            String value = ex.param(key);
            if (value != null && !value.equals(show.getString(key))) {
                throw new Refusal(2002, String.format("param [ %s ] is invalid", key + "=" + value));
            }
        }
        return show;
    }

    private String soldSeats(String seqId) throws JSONException {
        StringBuilder sold = new StringBuilder(",");
        for (JSONObject o : orders.values()) {
            if (o.getString("seq_id").equals(seqId)) {
                sold.append(o.getString("seat_info")).append(',');
            }
        }
        return sold.toString();
    }

    private JSONObject order(Exchange ex) throws Refusal, JSONException {
        JSONObject order = orders.get(need(ex, "order_id"));
        if (order == null || !order.getString("owner").equals(owner(ex))) {
            throw new Refusal(2001, "order " + ex.param("order_id") + " not found");
        }
        return order;
    }

    /** The user: the BDUSS cookie the client sends, else its device id. */
    private static String owner(Exchange ex) {
        String cookie = ex.header("Cookie");
        if (cookie != null && cookie.contains("BDUSS=")) {
            return cookie.replaceAll(".*BDUSS=([^;]*).*", "$1");
        }
        return ex.param("cuid", "");
    }

    /** The client signs the query it sends: sign is the MD5 of everything before "&sign=". */
    private static boolean signOk(Exchange ex) {
        int q = ex.url().indexOf('?'), s = ex.url().lastIndexOf("&sign=");
        try {
            byte[] md5 = java.security.MessageDigest.getInstance("MD5")
                    .digest(ex.url().substring(q + 1, Math.max(s, q + 1)).getBytes(StandardCharsets.UTF_8));
            return q > 0 && s > q && String.format("%032x", new java.math.BigInteger(1, md5)).equals(ex.param("sign"));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String need(Exchange ex, String name) throws Refusal {
        String value = ex.param(name);
        if (value == null || value.isEmpty()) {
            throw new Refusal(1001, String.format("param [ %s ] is null", name));
        }
        return value;
    }

    /** A number parameter; the default when it is absent, empty or no number. */
    private static double number(Exchange ex, String name, double def) {
        try {
            return Double.parseDouble(ex.param(name, ""));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static JSONObject page(Exchange ex, JSONArray all) throws JSONException {
        int size = (int) number(ex, "page_size", 20);
        int from = ((int) number(ex, "page_no", 1) - 1) * size;
        JSONArray list = new JSONArray();
        for (int i = Math.max(from, 0); i < all.length() && i < from + size; i++) {
            list.put(all.get(i));
        }
        return new JSONObject().put("total", all.length()).put("list", list);
    }

    private static JSONObject find(JSONArray array, String key, String value) throws Refusal, JSONException {
        JSONArray found = where(array, key, value);
        if (found.length() == 0) {
            throw new Refusal(2001, key + " " + value + " not found");
        }
        return found.getJSONObject(0);
    }

    /** The items whose key has the value; all of them when the value is null or empty. */
    private static JSONArray where(JSONArray array, String key, String value) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject o : items(array)) {
            if (value == null || value.isEmpty() || value.equals(o.optString(key))) {
                list.put(o);
            }
        }
        return list;
    }

    private static Iterable<JSONObject> items(JSONArray array) throws JSONException {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    private static JSONObject load(String name) {
        try (InputStream in = XlifePluginRoutes.class.getResourceAsStream("/standin/" + name)) {
            return new JSONObject(new String(Exchange.readAll(in), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(name, e);
        }
    }
}
