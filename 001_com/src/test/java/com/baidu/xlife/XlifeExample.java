/*
 * Runs the host side of the xlife SDK once and prints each outcome instead of asserting.
 * StandInServer starts on a free port and becomes the proxy. LifeClient is initialised in debug
 * mode, then a groupon shop-list request for city 131 goes out with a callback that prints every
 * stage. Finally the client and server are shut down.
 */
package com.baidu.xlife;

import android.app.Application;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/**
 * The host's part of using the xlife SDK, as the app does (FoodRecommendController): starts the stand-in
 * server and points the JVM at it, calls LifeClient.init, then asks for shops, and prints what each gives.
 * Not a test: mvn -B -o test -pl 001_com -am -Dtest=XlifeExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XlifeExample {

    @Test
    public void run() throws Exception {
        // Port 0 lets the system choose a free port.
        StandInServer server = StandInServer.start(0).useAsProxy();
        LifeClient client = LifeClient.getInstance();
        Bundle params = new Bundle();
        params.putString("debug", "true");
        // A failed init is printed, not rethrown, so the shop request still runs and its outcome
        // shows in the output.
        try {
            client.init(RuntimeEnvironment.getApplication(), params);
            System.out.println("init: done");
        } catch (LifeException e) {
            System.out.println("init: " + e.getClass().getSimpleName() + " " + e.getErrorCode() + " " + e.getMessage());
        }
        Bundle shops = new Bundle();
        shops.putString("action", "operateShopList");
        shops.putString("option", "getData");
        shops.putString("city_id", "131");
        try {
            // A LifeException thrown at once, for example when the client is not initialised, is
            // printed in place of the callbacks.
            client.execute("groupon", shops, new ILifeCallback() {
                public void onPreExecute(JSONObject o) { System.out.println("groupon: pre " + o); }
                public void onUpdate(JSONObject o) { System.out.println("groupon: update " + o); }
                public void onFinish(JSONObject o) { System.out.println("groupon: " + o); }
                public void onError(JSONObject o) { System.out.println("groupon: error " + o); }
            });
        } catch (LifeException e) {
            System.out.println("groupon: " + e.getErrorCode() + " " + e.getMessage());
        }
        // The groupon callbacks are not awaited; whatever has arrived by now has been printed when
        // the client closes and the server stops.
        client.close();
        server.stop();
    }
}
