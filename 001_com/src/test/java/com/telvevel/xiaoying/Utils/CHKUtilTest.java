package com.telvevel.xiaoying.Utils;

import com.telvevel.xiaoying.Constants.URLConstant;
import com.telvevel.xiaoying.OpenApiResult.CommonResultUtils;
import com.telvevel.xiaoying.OpenApiResult.ReturnResultUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Collections;
import java.util.Date;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;

/** A signed call is accepted by the server; a signature made for another time is refused. */
@RunWith(RobolectricTestRunner.class)
public class CHKUtilTest {

    /**
     * Sends UserID, chk and time as query parameters to the login address and reads the integer
     * return field of the JSON reply; postSync blocks, so no looper work is needed.
     */
    private static int checkLogin(String userId, String chk, String time) throws Throwable {
        RequestParams params = new RequestParams(URLConstant.LOGIN);
        params.addQueryStringParameter("UserID", userId);
        params.addQueryStringParameter("chk", chk);
        params.addQueryStringParameter("time", time);
        return new JSONObject(x.http().postSync(params, String.class)).getInt("return");
    }

    @Test
    public void theServerAcceptsWhatCHKUtilSigns() throws Throwable {
        // Port 0 lets the system choose a free port, and the finally block stops the server even
        // when an assertion fails.
        StandInServer server = StandInServer.start(0).useAsProxy();
        try {
            String reply = new OpenApiUtils().callOpenApiSync(
                    Collections.singletonMap("cmd", OpenApiUtils.Command.REGISTER.toString()));
            // The new user's id is the value of the first element in the register reply.
            String userId = new CommonResultUtils(new ReturnResultUtils(reply).getElement(0)).getValue();
            Date now = new Date();
            assertEquals(0, checkLogin(userId, CHKUtil.getCHKNum(now, userId), CHKUtil.getTime(now)));
            Date before = new Date(now.getTime() - 60000);
            // Only the signing moment differs, by 60000 ms; the time field is the same one that
            // was accepted above.
            assertEquals(-1, checkLogin(userId, CHKUtil.getCHKNum(before, userId), CHKUtil.getTime(now)));
        } finally {
            server.stop();
        }
    }
}
