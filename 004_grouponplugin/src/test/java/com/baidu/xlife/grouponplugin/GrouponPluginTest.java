/*
 * Loads the groupon plug-in and checks both options of each action. getData returns the server's
 * JSON through the callback, and showView opens the server's page in WebActivity. Each case puts
 * option and provider_id=nuomi before its own pairs. The error test leaves fields out to see which
 * one the plug-in names.
 */
package com.baidu.xlife.grouponplugin;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.xlife.LifeClient;
import com.baidu.xlife.PluginHost;
import com.baidu.xlife.PluginHost.Calls;
import com.baidu.xlife.hostweb.WebActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import static com.baidu.xlife.PluginHost.bundle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The groupon plug-in's jobs: its jar loaded by PluginLoader, called through LifeClient as the app calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GrouponPluginTest {
    @Rule
    public final PluginHost host = new PluginHost("groupon", "target/004_grouponplugin-1.0.jar");
    private final Application app = RuntimeEnvironment.getApplication();
    private final LifeClient client = LifeClient.getInstance();

    private String call(Bundle b) throws Exception {
        return PluginHost.call("groupon", b);
    }

    @Test
    public void getDataReturnsTheServersDataForEachAction() throws Exception {
        // Rows pair get and operate names for the same data. An empty pair string still works
        // because the prefix supplies the rest.
        String[][] cases = {
            {"getDistricts", "city_id=131", "海淀区"}, {"operateDistricts", "city_id=289", "黄浦区"},
            {"getCategory", "city_id=131", "休闲娱乐"}, {"operateCategory", "city_id=289", "美食"},
            {"getShopList", "city_id=131", "蜀香火锅"}, {"operateShopList", "city_id=289", "外滩火锅"},
            {"getShopDetail", "shop_id=1001", "中关村大街1号"}, {"operateShopDetail", "shop_id=2002", "虹桥路1号"},
            {"getDealList", "city_id=131", "川菜四人餐"}, {"operateDealList", "city_id=289", "西餐双人套餐"},
            {"getDealDetail", "deal_id=d101", "双人火锅套餐"}, {"operateDealDetail", "deal_id=d202", "西餐双人套餐"},
            {"getDealShopList", "deal_id=d102|city_id=131", "麻辣火锅城"}, {"operateDealShopList", "deal_id=d201|city_id=289", "外滩火锅"},
            {"showGrouponHomePage", "city_id=131", "火锅代金券"}, {"operateGrouponHomePage", "city_id=289", "外滩火锅双人餐"},
            {"showGrouponOrderPage", "", "\"total\":0"}, {"operateGrouponOrderPage", "", "\"list\":[]"},
        };
        for (String[] c : cases) {
            // With c[1] empty the string ends in '|', and split drops the trailing empty string.
            // That matters because bundle() would throw on a pair with no '='.
            Bundle b = bundle(c[0], ("option=getData|provider_id=nuomi|" + c[1]).split("\\|"));
            String result = call(b);
            assertTrue(c[0] + " " + c[1] + ": " + result, result.startsWith("finish") && result.contains(c[2])
                    && result.contains("\"action\":\"" + c[0] + "\""));
        }
    }

    @Test
    public void showViewOpensTheServersPageInTheWebScreen() throws Exception {
        // Each row holds the action, its pairs, and a fragment the started page's path must
        // contain after the common groupon prefix.
        String[][] cases = {
            {"showGrouponHomePage", "city_id=131", "/groupon/v1/home?"}, {"showGrouponOrderPage", "", "/groupon/v1/order/list?"},
            {"getDistricts", "city_id=131", "/common/district?"}, {"getCategory", "city_id=289", "/common/category?"},
            {"getShopList", "city_id=289", "/shop/list?"}, {"getShopDetail", "shop_id=1001", "shop_id=1001"},
            {"getDealList", "city_id=131", "/deal/list?"}, {"getDealDetail", "deal_id=d101", "deal_id=d101"},
            {"getDealShopList", "deal_id=d102|city_id=131", "/deal/shoplist?"},
        };
        for (String[] c : cases) {
            // Same prefix and split as the getData cases, but with option=showView.
            client.execute("groupon", bundle(c[0], ("option=showView|provider_id=nuomi|" + c[1]).split("\\|")), new Calls());
            Intent started = PluginHost.startedActivity(app);
            // c[0] as the message names the failing action.
            assertEquals(c[0], WebActivity.class.getName(), started.getComponent().getClassName());
            String path = started.getBundleExtra("bundle").getString("path");
            assertTrue(c[0] + ": " + path, path.startsWith("http://xlife.baidu.com/h5/groupon/v1/") && path.contains(c[2]));
        }
    }

    @Test
    public void missingOrInvalidFieldsGiveThePluginsErrorsAndServerErrorsPassThrough() throws Exception {
        // provider_id is present but shop_id is missing, so the error is 100001 and names shop_id.
        assertTrue(call(bundle("getShopDetail", "option=getData", "provider_id=nuomi"))
                .matches("error: .*\"errno\":100001.*shop_id.*"));
        // Without option, the error names option.
        assertTrue(call(bundle("getShopList")).matches("error: .*\"errno\":100001.*option.*"));
        // data_type=html is refused with 100007, and the message quotes the value.
        assertTrue(call(bundle("getShopList", "option=getData", "data_type=html", "city_id=131"))
                .matches("error: .*\"errno\":100007.*data_type=html.*"));
        // getShopLists is not an action of the plug-in, so the call gives 100004.
        assertTrue(call(bundle("getShopLists", "option=getData")).matches("error: .*\"errno\":100004.*"));
        // A well-formed call for an unknown shop reaches the server, and the server's 2001 error
        // and message come back unchanged.
        assertTrue(call(bundle("getShopDetail", "option=getData", "provider_id=nuomi", "shop_id=9"))
                .matches("error: .*\"errno\":2001.*shop_id 9 not found.*"));
    }
}
