/*
 * Opens the main page, asks ItemSelectHelper to add the robot look row, and taps the look at
 * position 2 of that row's list. The tap must store role 11 in the page's preferences and set the
 * app's role drawable. The same role must also reach the server profile for user 100001, which
 * happens asynchronously and so is awaited.
 */
package com.telvevel.xiaoying.Functions.main_page;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.helpers.ItemSelectHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.ProfileRoutes;
import standin.server.StandInServer;

import static com.telvevel.xiaoying.TestHost.await;
import static org.junit.Assert.assertEquals;

/** The robot look row: a tapped look becomes the user's role on the device and on the server. */
@RunWith(RobolectricTestRunner.class)
public class RobotSelectTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0).useAsProxy();
        AppApplication.getInstance().setUserId("100001");
        // The same id as the app user. The call is repeated at the end to read the stored role
        // back from the server.
        ProfileRoutes.user("100001");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aTappedLookBecomesTheRole() throws Exception {
        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        new ItemSelectHelper(page).formItemSelectMsg("小影形象");
        int last = page.getChatAdapter().getCount() - 1;
        View row = page.getChatAdapter().getView(last, null, page.getListView());
        RecyclerView rv = (RecyclerView) row.findViewById(R.id.rv_itemselect);
        assertEquals(11, rv.getAdapter().getItemCount());
        // A RecyclerView inside a detached row has no size, so it is measured and laid out by
        // hand. 4000 px of width is enough for position 2 to have a bound child, which
        // findViewByPosition needs.
        rv.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 4000, 400);
        rv.getLayoutManager().findViewByPosition(2).findViewById(R.id.iv_role).performClick();
        // Position 2 must map to role 11 in both the stored id and the drawable.
        assertEquals(11, page.getPreferencesUtils().getInt("roleId"));
        assertEquals(R.drawable.ic_role11, AppApplication.getInstance().getXiaoyingRole());
        await(() -> "11".equals(ProfileRoutes.user("100001").get("role")));
    }
}
