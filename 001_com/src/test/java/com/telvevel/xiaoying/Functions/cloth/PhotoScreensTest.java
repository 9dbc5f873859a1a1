/*
 * Runs the photo screens under Robolectric's native graphics. A local server set as the proxy is
 * started once for the class, and a user id is set before each test. Pictures come from picture(),
 * which writes a one-colour JPEG to a temp file and passes its path in the intent's "url". launch
 * binds the intent to the activity class and sets it up. Results are read from each activity's
 * result intent after TestHost.await sees the screen's text fill in once its asynchronous work
 * ends.
 */
package com.telvevel.xiaoying.Functions.cloth;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.GridView;
import android.widget.TextView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Functions.face_scanning.FaceScanningActivity;
import com.telvevel.xiaoying.MediaHost;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.TestHost;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo screens on pictures given to them, with the stand-in server as their server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoScreensTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0).useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signIn() {
        // The head scan names its saved image after this id: 10001.png.
        AppApplication.getInstance().setUserId("10001");
    }

    @Test
    public void outfitScoreShowsTheCommentAndHandsBackTheScore() throws Exception {
        // Completing hands back RESULT_OK, the shown text as comment_desc, a score from 50 to 99
        // as comment_integer, and an image_url that points to an existing file.
        Activity a = launch(ClothActivity.class, new Intent().putExtra("mode", 1).putExtra("url", picture(40, 30, 0x3366CC)));
        final TextView result = (TextView) a.findViewById(R.id.cloth_tv_result);
        TestHost.await(() -> result.getText().length() > 0);

        a.findViewById(R.id.cloth_bt_complete).performClick();

        Intent data = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(result.getText().toString(), data.getStringExtra("comment_desc"));
        int score = data.getIntExtra("comment_integer", 0);
        assertTrue(score >= 50 && score <= 99);
        assertTrue(new File(data.getStringExtra("image_url")).exists());
    }

    @Test
    public void beautyFilterShowsItsScore() throws Exception {
        Activity a = launch(FaceCommentActivity.class,
                new Intent().putExtra("mode", 1).putExtra("from", 1).putExtra("url", picture(32, 32, 0xE0C0A0)));
        final TextView comment = (TextView) a.findViewById(R.id.activity_face_comment_tv_comment);
        TestHost.await(() -> comment.getText().length() > 0);

        assertTrue(comment.getText().toString().startsWith("颜值"));
    }

    @Test
    public void aScreenshotThatCannotBeWrittenHandsBackThePictureShown() throws Exception {
        // a file where the screenshots' folder should be: nothing can be written there
        File folder = new File(Constants.buildCompressedImagePath());
        // File.delete fails on a directory that is not empty, so both calls succeed only if the
        // folder exists and is empty; a plain file then takes its place.
        assertTrue(folder.delete() && folder.createNewFile());
        String picture = picture(32, 32, 0xE0C0A0);
        Activity face = launch(FaceCommentActivity.class, new Intent().putExtra("mode", 1).putExtra("from", 1).putExtra("url", picture));
        final TextView comment = (TextView) face.findViewById(R.id.activity_face_comment_tv_comment);
        TestHost.await(() -> comment.getText().length() > 0);
        face.findViewById(R.id.activity_face_comment_bt_complete).performClick();
        // With the screenshot unwritable, the result is the path of the picture given to the
        // screen.
        assertEquals(picture, shadowOf(face).getResultIntent().getStringExtra("image_url"));

        Activity swapped = launch(PhotoActivity.class, new Intent().putExtra("url", "http://app-prod.example/Files/face/1.jpg"));
        swapped.findViewById(R.id.photo_activity_bt_complete).performClick();
        // Given a remote URL, PhotoActivity hands it back unchanged.
        assertEquals("http://app-prod.example/Files/face/1.jpg", shadowOf(swapped).getResultIntent().getStringExtra("image_url"));
    }

    @Test
    public void starPickerListsTheNamesAndDownloadsThePickedFace() {
        Activity a = launch(StarFaceActivity.class, new Intent());
        GridView grid = (GridView) a.findViewById(R.id.star_face_grid_view);
        // Twelve entries. Clicking position 2 here saves 3.jpg under the files path, finishes the
        // screen, and returns that path.
        assertEquals(12, grid.getAdapter().getCount());

        grid.performItemClick(null, 2, 2);
        TestHost.await(a::isFinishing);

        String path = shadowOf(a).getResultIntent().getStringExtra("image_url");
        assertEquals(Constants.buildFilesPath() + "3.jpg", path);
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void shareOfAResultWithoutWeChatSaysSo() {
        Activity a = launch(PhotoActivity.class, new Intent().putExtra("url", "http://app-prod.example/Files/face/1.jpg"));

        a.findViewById(R.id.photo_activity_bt_share).performClick();

        // With no sharing app installed, the share button only shows a toast.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = MediaHost.PictureCamera.class)
    public void headScanTakesTheFaceUploadsItAndShowsTheScore() throws Exception {
        MediaHost.devices();
        headScan();
    }

    @Test
    @Config(shadows = MediaHost.PictureCamera.class)
    public void withOnlyABackCameraTheHeadScanUsesIt() throws Exception {
        MediaHost.devices();
        // Registers only a back-facing camera at index 0, so the scan has to work with it.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        headScan();
    }

    private static void headScan() throws Exception {
        // The camera sees a 320×480 one-colour JPEG. The score must read as two digits followed by
        // 分, and the head image is saved as the user id plus .png.
        MediaHost.PictureCamera.sees = Files.readAllBytes(new File(picture(320, 480, 0xD0A080)).toPath());
        Activity a = launch(FaceScanningActivity.class, new Intent());
        MediaHost.createSurfaces(a.getWindow().getDecorView());

        a.findViewById(R.id.pic_btn).performClick();
        final TextView score = (TextView) a.findViewById(R.id.face_score_tv);
        TestHost.await(() -> score.getText().length() > 0);

        assertTrue(score.getText().toString().matches("\\d\\d分"));
        assertTrue(new File(Constants.buildHeadImagePath() + "10001.png").length() > 0);
    }

    private static Activity launch(Class<? extends Activity> type, Intent intent) {
        intent.setClass(AppApplication.getInstance(), type);
        // setup takes the activity through create, start and resume before it is returned.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        return c.get();
    }

    /** A JPEG of one colour, the picture given to the screen. */
    static String picture(int w, int h, int rgb) throws Exception {
        // TYPE_INT_RGB has no alpha, which the ImageIO JPEG writer needs in order to write the
        // image.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        // A new temp file is made on each call and is not deleted here.
        File f = File.createTempFile("pic", ".jpg");
        ImageIO.write(img, "jpg", f);
        return f.getAbsolutePath();
    }
}
