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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** A failed request is tried again once on the first address the "dnsconfig" map gives for its host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpDNSInterceptorTest {

    @Test
    public void failedRequestIsRetriedOnTheConfiguredAddress() throws Exception {
        StandInServer server = StandInServer.start(0).useAsProxy();
        // The handler returns true for requests it answered and false for those it leaves alone.
        server.add(ex -> {
            if (ex.host().equals("10.0.0.7")) {
                ex.send(200, "text/plain", ("from " + ex.host() + ex.path()).getBytes("UTF-8"));
            } else if (ex.host().endsWith("audio.example")) {
                ex.send(503, "text/plain", "down".getBytes("UTF-8"));
            } else {
                return false;
            }
            return true;
        });
        try {
            Application app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("ting_opensdk", 0).edit()
                    .putString("dnsconfig", "{\"api.audio.example\":\"10.0.0.7,10.0.0.8\"}").commit();
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HttpDNSInterceptor(app)).build();
            try (Response r = client.newCall(new Request.Builder().url("http://api.audio.example/albums").build()).execute()) {
                // The body names the host and path that were reached, which shows the retry went
                // to the first listed address and kept the path.
                assertEquals("from 10.0.0.7/albums", r.body().string());
            }
            try (Response r = client.newCall(new Request.Builder().url("http://cdn.audio.example/a").build()).execute()) {
                // No address is listed for cdn.audio.example, so its 503 is passed back unchanged.
                assertEquals(503, r.code());
            }
            server.stop();
            try {
                client.newCall(new Request.Builder().url("http://cdn.audio.example/a").build()).execute();
                fail("no answer and no address to try");
            } catch (java.io.IOException expected) {
            }
        } finally {
            // stop runs again here so that the server also stops when the code fails before the
            // earlier stop.
            server.stop();
        }
    }
}
