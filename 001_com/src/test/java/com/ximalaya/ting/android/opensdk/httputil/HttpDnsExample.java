package com.ximalaya.ting.android.opensdk.httputil;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.server.StandInServer;

/**
 * The interceptor's caller: an okhttp client whose request fails on the host name and is tried again on the
 * address "dnsconfig" gives. The host and address are the example's, answered by the stand-in server. Not a test:
 * mvn -B -o test -pl 001_com -am -Dtest=HttpDnsExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpDnsExample {
    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start(0).useAsProxy();
        // Every request is answered here, and the address alone decides the status and the body.
        server.add(ex -> {
            boolean byAddress = ex.host().equals("10.0.0.7");
            ex.send(byAddress ? 200 : 503, "text/plain", (byAddress ? "answered on " + ex.host() : "down").getBytes("UTF-8"));
            return true;
        });
        Application app = RuntimeEnvironment.getApplication();
        // The map is JSON from host name to addresses; this one holds a single address.
        app.getSharedPreferences("ting_opensdk", 0).edit().putString("dnsconfig", "{\"api.audio.example\":\"10.0.0.7\"}").commit();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HttpDNSInterceptor(app)).build();
        try (Response r = client.newCall(new Request.Builder().url("http://api.audio.example/albums").build()).execute()) {
            System.out.println(r.code() + " " + r.body().string());
        }
        // The response is already closed by try-with-resources when the server stops.
        server.stop();
    }
}
