/*
 * Loads the categorys plug-in jar through PluginHost and checks its actions against the server's
 * data. Data actions are awaited with call(), which returns the end text. Page actions are fired
 * with execute and a throwaway Calls; the test then waits for the WebActivity they start and reads
 * the page path from its bundle extra.
 */
package com.baidu.xlife.categorysplugin;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.xlife.LifeClient;
import com.baidu.xlife.PluginHost;
import com.baidu.xlife.PluginHost.Calls;
import com.baidu.xlife.hostweb.WebActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import static com.baidu.xlife.PluginHost.bundle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The categories plug-in's jobs: its jar loaded by PluginLoader, called through LifeClient as the app calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CategorysPluginTest {
    @Rule
    public final PluginHost host = new PluginHost("categorys", "target/002_xlife-1.0.jar");
    private final Application app = RuntimeEnvironment.getApplication();
    private final LifeClient client = LifeClient.getInstance();

    private String call(Bundle b) throws Exception {
        return PluginHost.call("categorys", b);
    }

    @Test
    public void citiesCategoriesAndACategorysPage() throws Exception {
        String cities = call(bundle("getCities"));
        // The result must be a finish and must echo the action name in its JSON.
        assertTrue(cities, cities.startsWith("finish") && cities.contains("上海") && cities.contains("\"action\":\"getCities\""));
        // City 257 is expected to finish with an empty category list rather than an error.
        assertTrue(call(bundle("getCategorys", "city_id=257")).contains("\"category\":[]"));
        // substring(8) drops "finish: " to leave the JSON object.
        JSONObject categories = new JSONObject(call(bundle("getCategorys", "city_id=131")).substring(8));
        assertEquals("getCategorys", categories.getString("action"));
        // Each row holds the index into the category list, the city for the open call, and the
        // path prefix the started page must have.
        String[][] pages = {{"0", "131", "/h5/groupon/v1/home?city_id=131&"}, {"1", "289", "/h5/movie/v1/home?city_id=289&"}};
        for (String[] p : pages) {
            JSONObject category = categories.getJSONArray("category").getJSONObject(Integer.parseInt(p[0]));
            // The entries carry no url, so the page address has to come from operateXlifeCategory.
            assertTrue(category.toString(), !category.has("url"));
            // This Calls is never awaited, because the started activity is the result.
            client.execute("categorys", bundle("operateXlifeCategory", "categoryKey=" + category.getString("categoryKey"),
                    "city_id=" + p[1]), new Calls());
            Intent started = PluginHost.startedActivity(app);
            assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
            String path = started.getBundleExtra("bundle").getString("path");
            assertTrue(path, path.startsWith("http://xlife.baidu.com" + p[2]));
        }
    }

    @Test
    public void missingFieldsGiveThePluginsErrors() throws Exception {
        // A 100001 error names the missing field. 100004 answers an action the plug-in lacks, such
        // as getCity.
        assertTrue(call(bundle("getCategorys")).matches("error: .*\"errno\":100001.*cityId.*"));
        assertTrue(call(bundle("operateXlifeCategory", "city_id=131")).matches("error: .*\"errno\":100001.*categoryKey.*"));
        assertTrue(call(bundle("getCity")).matches("error: .*\"errno\":100004.*"));
    }
}
