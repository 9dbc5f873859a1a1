/*
 * Loads the log plug-in, plants log folders as an earlier run would leave them, and checks the
 * upload that startUploadLogAsyn starts in the background. Each test sets the active network type
 * through the ConnectivityManager shadow before the call, because the type decides whether files
 * leave. The upload runs off the test thread, so the tests poll the file system or shared
 * preferences instead of the callback.
 */
package com.baidu.xlife.logplugin;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.baidu.xlife.PluginHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import standin.server.XlifePluginRoutes;

import static com.baidu.xlife.PluginHost.bundle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The log plug-in's jobs: its jar loaded by PluginLoader, called through LifeClient as the app calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogPluginTest {
    @Rule
    public final PluginHost host = new PluginHost("log", "target/005_logplugin-1.0.jar");
    private final Application app = RuntimeEnvironment.getApplication();

    private String call(Bundle b) throws Exception {
        return PluginHost.call("log", b);
    }

    /** Log files of an earlier run, as FileLogService leaves them after an error: two folders, four and one files. */
    private File[] earlierRunLogs() throws Exception {
        File[] dirs = {new File(app.getFilesDir(), "xlog/files/1700000000000"), new File(app.getFilesDir(), "xlog/files/1700000000001")};
        for (int i = 1; i <= 5; i++) {
            // For i below 5, file i goes into the first folder. For i = 5, file 1 goes into the
            // second folder with the text for error 5.
            File dir = dirs[i < 5 ? 0 : 1];
            dir.mkdirs();
            // Each file's text carries its i, so uploaded content can be matched to its source
            // file.
            Files.write(new File(dir, String.valueOf(i < 5 ? i : 1)).toPath(), ("E/xlife: error " + i + " 100%").getBytes("UTF-8"));
        }
        return dirs;
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the network as connected and available with the given type and subtype 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    @Test
    public void loadingStartsTheUploadOfTheNewestLogFilesOnWifi() throws Exception {
        // LOGS is static server state, so it is cleared before each run.
        XlifePluginRoutes.LOGS.clear();
        File[] dirs = earlierRunLogs();
        network(ConnectivityManager.TYPE_WIFI);
        // The call finishes at once with an empty object, and the upload carries on after it.
        assertEquals("finish: {}", call(bundle("startUploadLogAsyn")));
        // Waits up to 200 rounds of 50 ms for both folders to be removed.
        for (int i = 0; i < 200 && (dirs[0].exists() || dirs[1].exists()); i++) {
            Thread.sleep(50);
        }
        assertFalse(dirs[0].exists() || dirs[1].exists());
        // Four of the five files arrive, all but file 1 of the first folder, yet both folders are
        // gone. TreeSet sorts the folder/file keys so the comparison is stable.
        assertEquals("[1700000000000/2, 1700000000000/3, 1700000000000/4, 1700000000001/1]",
                new java.util.TreeSet<>(XlifePluginRoutes.LOGS.keySet()).toString());
        assertEquals("E/xlife: error 3 100%", XlifePluginRoutes.LOGS.get("1700000000000/3"));
        // The config the plug-in read stored 2 under key_max_log_files_onetime in the xlife
        // preferences.
        assertEquals(2, app.getSharedPreferences("xlife", 0).getInt("key_max_log_files_onetime", 0));
        // stopUpload is not an action of the plug-in.
        assertTrue(call(bundle("stopUpload")).matches("error: .*\"errno\":100004.*"));
    }

    @Test
    public void withoutWifiTheConfigIsReadButNoLogLeaves() throws Exception {
        XlifePluginRoutes.LOGS.clear();
        File[] dirs = earlierRunLogs();
        network(ConnectivityManager.TYPE_MOBILE);
        call(bundle("startUploadLogAsyn"));
        // Polls until the config has been stored, which shows the background work ran.
        for (int i = 0; i < 200 && app.getSharedPreferences("xlife", 0).getLong("key_max_log_file_size", 0) == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(32 * 1024, app.getSharedPreferences("xlife", 0).getLong("key_max_log_file_size", 0));
        // Gives any upload 200 ms more before asserting that none happened.
        Thread.sleep(200);
        // All four files stay, the second folder stays, and the server received nothing.
        assertTrue(dirs[0].list().length == 4 && dirs[1].exists() && XlifePluginRoutes.LOGS.isEmpty());
    }
}
