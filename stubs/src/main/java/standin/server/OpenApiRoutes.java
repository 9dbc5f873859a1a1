/*
 * Answers three kinds of request, chosen by host and path: an IP-location lookup, the legacy
 * register and checkLogin scripts signed with chk, and the open API's register and updateUser
 * commands, which need the fixed app id. New ids come from a shared counter and are recorded in
 * REGISTERED. Their fields live in ProfileRoutes' user table.
 */
package standin.server;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the open API's account commands (POST http://app-prod.example/api/APP/?appid=&cmd=...):
 * register (a new user id, the reply's value) and updateUser (nickname, birthday yyyyMMdd, sex 男/女);
 * for the legacy register.php (by phone) and checkLogin.php; and for the location-by-IP service
 * (api.map.baidu.com/location/ip), which picks a city from its small list by the address asked about.
 * Users are kept in memory, in ProfileRoutes' user table. Replies take the agreed form
 * {"return":0,"data":[{"type":"text","cmd":..,"value":..,"data":..}]}; the chat command is ChatRoutes'.
 */
public class OpenApiRoutes implements StandInServer.Route {
    static final String APP_ID = "YOUR_OPENAPI_APP_ID";
    private static final String API = "/api/APP/";
    private static final AtomicInteger NEXT_ID = new AtomicInteger(100000);
    private static final Set<String> REGISTERED = ConcurrentHashMap.newKeySet();
    private static final String[][] CITIES = {
            {"北京市", "131", "北京市", "海淀区", "中关村大街"},
            {"上海市", "289", "上海市", "浦东新区", "世纪大道"},
            {"广东省", "257", "广州市", "天河区", "天河路"},
            {"广东省", "340", "深圳市", "南山区", "科技园路"},
            {"浙江省", "179", "杭州市", "西湖区", "文三路"},
            {"四川省", "75", "成都市", "武侯区", "人民南路"},
    };

    @Override
    public boolean handle(Exchange ex) throws IOException {
        if ("api.map.baidu.com".equals(ex.host()) && ex.path().equals("/location/ip")) {
            locate(ex);
            return true;
        }
        if (!ProfileRoutes.HOST.equals(ex.host())) {
            return false;
        }
        String path = ex.path().replaceAll("/+", "/");
        if (path.equals(API + "register.php")) {
            legacyRegister(ex);
            return true;
        }
        if (path.equals(API + "checkLogin.php")) {
            String id = ex.param("UserID");
            boolean ok = ProfileRoutes.signed(ex, id) && known(id);
            ex.json("{\"return\":" + (ok ? 0 : -1) + "}");
            return true;
        }
        if (!(path.equals(API) || path.equals("/api/APP")) || ex.param("cmd") == null) {
            return false;
        }
        String cmd = ex.param("cmd");
        if (!APP_ID.equals(ex.param("appid"))) {
            ex.json("{\"return\":-1,\"data\":[]}");
            return true;
        }
        if (cmd.equals("register")) {
            String id = newUser();
            ProfileRoutes.user(id).put("appSource", ex.param("appSource", ""));
            ex.json(reply(cmd, id));
            return true;
        }
        if (cmd.equals("updateUser")) {
            updateUser(ex);
            return true;
        }
        return false;
    }

    private static void updateUser(Exchange ex) throws IOException {
        String id = ex.param("userid");
        String birthday = ex.param("birthday");
        String sex = ex.param("sex");
        if (id == null || !known(id)
                || (birthday != null && !birthday.matches("\\d{8}"))
                || (sex != null && !sex.equals("男") && !sex.equals("女"))) {
            ex.json("{\"return\":-1,\"data\":[]}");
            return;
        }
        Map<String, String> user = ProfileRoutes.user(id);
        for (String k : new String[]{"nickname", "birthday", "sex"}) {
            if (ex.param(k) != null) {
                user.put(k, ex.param(k));
            }
        }
        ex.json(reply("updateUser", ""));
    }

    /** register.php: a new user for the phone, or the phone's user if it has one. */
    private static void legacyRegister(Exchange ex) throws IOException {
        String phone = ex.param("phone");
        if (!ProfileRoutes.signed(ex, phone)) {
            ex.json("{\"return\":-1}");
            return;
        }
        String id = ProfileRoutes.userIdByPhone(phone);
        if (id == null) {
            id = newUser();
            ProfileRoutes.user(id).put("phone", phone);
        }
        ex.json("{\"return\":0,\"UserID\":\"" + id + "\"}");
    }

    /** The city of the address asked about (ip), or of the caller: this machine when none is given. */
    private static void locate(Exchange ex) throws IOException {
        String ip = ex.param("ip", "127.0.0.1");
        if (ex.param("ak", "").isEmpty()) {
            ex.json("{\"status\":101,\"message\":\"AK parameter missing\"}");
            return;
        }
        // Baidu's IP location service looks the address up; here the city comes from the IP
        // string's hash over the six fixed entries instead, so one IP always gets the same city.
        String[] c = CITIES[Math.abs(ip.hashCode() % CITIES.length)];
        ex.json("{\"address\":\"CN|" + c[0] + "|" + c[2] + "|None|None|0|0\",\"content\":{\"address\":\"" + c[2]
                + "\",\"address_detail\":{\"province\":\"" + c[0] + "\",\"city\":\"" + c[2] + "\",\"city_code\":"
                + c[1] + ",\"district\":\"" + c[3] + "\",\"street\":\"" + c[4] + "\",\"street_number\":\"\"}},"
                + "\"status\":0}");
    }

    private static String newUser() {
        String id;
        do {
            id = String.valueOf(NEXT_ID.incrementAndGet());
        } while (!REGISTERED.add(id));
        ProfileRoutes.user(id);
        return id;
    }

    private static boolean known(String id) {
        return REGISTERED.contains(id);
    }

    private static String reply(String cmd, String value) {
        return "{\"return\":0,\"data\":[{\"type\":\"text\",\"cmd\":\"" + cmd + "\",\"value\":\"" + value
                + "\",\"data\":[]}]}";
    }
}
