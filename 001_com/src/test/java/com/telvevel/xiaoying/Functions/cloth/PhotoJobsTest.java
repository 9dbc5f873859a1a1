/*
 * Runs the photo skills from the chat page, which the ChatPage rule builds as user 30001 against a
 * StandInServer. Pictures are one-colour JPEGs made by PhotoScreensTest.picture. pick hands a
 * picture to the page by answering the page's most recent started intent with RESULT_OK and the
 * file's URI. Results are read from the guide buttons, the intents the page starts, toasts and the
 * share dialog fragment, and native graphics mode runs the bitmap work on real graphics code.
 */
package com.telvevel.xiaoying.Functions.cloth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.ChatPage;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.TestHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.telvevel.xiaoying.Functions.cloth.PhotoScreensTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photo analysis, face swap and the app share from the chat page, on pictures given to them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoJobsTest {
    @Rule
    public final ChatPage page = new ChatPage("30001");
    private MainPageActivity mpa;

    @Before
    public void openChat() {
        mpa = page.mpa;
    }

    @Test
    public void galleryPictureIsAnalysedAndAnActionOpensItsResult() throws Exception {
        mpa.getFpc().getFc().functionProcess("相册");
        // pick must come straight after the line that opened the gallery, because it answers the
        // next intent the page started.
        pick(Uri.fromFile(new File(picture(60, 40, 0x884422))));
        TestHost.await(() -> page.guide().getChildCount() > 0);

        // The first guide action must start the result screen with an upload_id extra, and that
        // same intent is then used to build the screen.
        page.guide().getChildAt(0).performClick();
        Intent result = shadowOf(mpa).getNextStartedActivity();
        assertNotNull(result.getStringExtra("upload_id"));
        Activity photo = Robolectric.buildActivity(PhotoActivity.class, result).setup().get();
        TextView comment = (TextView) photo.findViewById(R.id.photo_activity_tv_comment);
        // The wait ends once the comment has text or the screen has hidden the comment view, so
        // either outcome passes.
        TestHost.await(() -> comment.getText().length() > 0 || comment.getVisibility() == View.GONE);
    }

    @Test
    public void faceSwapPutsTheUserOnTheStarsPicture() throws Exception {
        mpa.getFpc().getFc().functionProcess("换脸");
        page.tap("明星脸");
        Intent star = shadowOf(mpa).getNextStartedActivity();
        assertEquals(StarFaceActivity.class.getName(), star.getComponent().getClassName());
        // Answers the star picker with RESULT_OK and a local picture path under image_url, the
        // extra the star picker screen itself returns in PhotoScreensTest.
        shadowOf(mpa).receiveResult(star, Activity.RESULT_OK, new Intent().putExtra("image_url", picture(50, 50, 0xCC9966)));
        // The next step starts only after the newest chat message is the prompt to send your own
        // photo.
        TestHost.await(() -> "第二步, 发送你的照片".equals(mpa.getChatAdapter().getItem(mpa.getChatAdapter().getCount() - 1).getMsg()));
        page.tap("相册");
        pick(Uri.fromFile(new File(picture(40, 40, 0x335577))));

        TestHost.await(() -> {
            // peekNextStartedActivity leaves the intent queued, so the assertion below can still
            // take it with getNextStartedActivity.
            Intent next = shadowOf(mpa).peekNextStartedActivity();
            return next != null && PhotoActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // The result screen's url extra must point under the server's face folder.
        assertTrue(shadowOf(mpa).getNextStartedActivity().getStringExtra("url").startsWith("http://app-prod.example/Files/face/"));
    }

    @Test
    public void appShareWithoutWeChatSaysSo() {
        ((android.widget.EditText) mpa.findViewById(R.id.typing_space)).setText("分享小影");
        mpa.whenSendBtnClicked();
        // The share dialog is looked up by its fragment tag once sending the line has shown it.
        TestHost.await(() -> mpa.getSupportFragmentManager().findFragmentByTag("share_app") != null);
        DialogFragment dialog = (DialogFragment) mpa.getSupportFragmentManager().findFragmentByTag("share_app");
        // The button lives in the dialog's own view tree, not the activity's, so it is found
        // through getDialog.
        dialog.getDialog().findViewById(R.id.bt_friend_dialog_app_share).performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWeiboShareResultShowsOnTheRestoredPage() {
        // The result intent carries the share SDK's error code extra set to 0.
        Intent back = new Intent().putExtra(com.sina.weibo.sdk.api.share.WeiboShareSDK.EXTRA_ERR_CODE, 0);
        // Passing a Bundle to setup takes the restored-state path, and the page must still report
        // the share result from its intent as a toast.
        Robolectric.buildActivity(MainPageActivity.class, back).setup(new android.os.Bundle());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    private void pick(Uri picture) {
        // Takes the pick intent the page started and answers it, then idles so the page handles
        // the picture.
        Intent pick = shadowOf(mpa).getNextStartedActivity();
        shadowOf(mpa).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
