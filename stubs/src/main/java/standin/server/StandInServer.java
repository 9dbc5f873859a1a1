package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for every outside server the program calls (the app's host, the open API, TTS, voiceprints,
 * the xlife server, the music API, media hosts). It runs on this machine; the JVM reaches it through the
 * standard proxy setting (http.proxyHost/http.proxyPort), so each request arrives with its full URL and is
 * answered by host and path. Each area of the program adds its routes in {@link #start(int)}.
 */
public class StandInServer {

    /** One area's answers: returns true when it took the request. */
    public interface Route {
        boolean handle(Exchange ex) throws IOException;
    }

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts the server (port 0: any free port) with every area's routes. */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        // each area adds its routes here
        s.add(new ChatRoutes());
        s.add(new FeatureRoutes());
        s.add(new ProfileRoutes());
        s.add(new MusicRoutes());
        s.add(new XlifePluginRoutes());
        s.add(new XlifeRoutes());
        s.add(new OpenApiRoutes());
        s.add(new MediaRoutes());
        s.server.start();
        return s;
    }

    public void add(Route route) {
        routes.add(route);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points this JVM's HTTP clients at the server. */
    public StandInServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void dispatch(HttpExchange he) throws IOException {
        Exchange ex = new Exchange(he);
        try {
            for (Route r : routes) {
                if (r.handle(ex)) {
                    return;
                }
            }
            ex.send(404, "text/plain", ("no stand-in for " + ex.url()).getBytes("UTF-8"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.send(500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            he.close();
        }
    }

    /** Runs the server alone: java standin.server.StandInServer [port] */
    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8808);
        System.out.println("stand-in server on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }
}
