/*
 * Plays the DJ result: one track is picked at random from Constants.MusicMap, and its name, player
 * and time are shown while its file plays from the files folder. Below it a fixed list of four
 * other tracks is drawn, and an animated GIF runs through Fresco. The order in initView matters:
 * initPlayingMusic yields the file name for initMediaPlayer, and the player must exist before
 * initMusicController, whose setBtPlayState starts it when not paused. The play button toggles
 * isPaused, and onDestroy stops and releases the player. The navigation button finishes with
 * RESULT_OK, which reaches the screen that started DjIndexActivity because that screen forwards
 * its result.
 */
package com.telvevel.xiaoying.Functions.skills.dj;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvevel.xiaoying.BaseActivity;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Models.Music;
import com.telvevel.xiaoying.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DjPlayActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBtPlay;
    /**
     * False at start, so the screen opens in the playing state with the pause icon.
     */
    private boolean isPaused = false;
    /**
     * Stays null when the file is missing or MediaPlayer.create fails; every use checks for this.
     */
    private MediaPlayer mediaPlayer;
    private static final String TAG = DjPlayActivity.class.getSimpleName();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_dj_play);
        enableNavigation(true);
        setTitle("返回");
        loadResources();
        initPlayAnim();
        String filename = initPlayingMusic();
        initDisableMusic();
        initMediaPlayer(filename);
        initMusicController();

    }

    @Override
    protected void initTag() {
        tag = TAG;
    }

    private String initPlayingMusic() {
        // nextInt(4) gives 0 to 3, so MusicMap needs an entry for each; a missing entry makes
        // music null and the next calls throw.
        int index = new Random().nextInt(4);
        Music music = Constants.MusicMap.get(index);
        TextView tvName = (TextView) findViewById(R.id.activity_dj_play_tv_playing_name);
        TextView tvPlayer = (TextView) findViewById(R.id.activity_dj_play_tv_playing_player);
        TextView tvTime = (TextView) findViewById(R.id.activity_dj_play_tv_playing_time);
        tvName.setText(music.getName());
        tvPlayer.setText(music.getPalyer());
        tvTime.setText(music.getTime());
        return music.getFilename();
    }

    private void initDisableMusic() {
        List<Music> data = initDisableMusicData();
        LinearLayout llDisableMusic = (LinearLayout) findViewById(R.id.activity_dj_ll_disable_music);
        for (int i = 0; i < data.size(); i++) {
            llDisableMusic.addView(initMusicView(data.get(i)));
        }
    }

    private View initMusicView(Music music) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_music, null);
        TextView tvIndex = (TextView) view.findViewById(R.id.music_index);
        TextView tvName = (TextView) view.findViewById(R.id.music_name);
        TextView tvPlayer = (TextView) view.findViewById(R.id.music_player);
        TextView tvTime = (TextView) view.findViewById(R.id.music_time);
        // Appending an empty string turns the int into text, so setText does not treat it as a
        // resource id.
        tvIndex.setText(music.getIndex() + "");
        tvName.setText(music.getName());
        tvPlayer.setText(music.getPalyer());
        tvTime.setText(music.getTime());
        return view;
    }

    /**
     * Fixed entries with an empty file name; they are only shown, never played.
     */
    private List<Music> initDisableMusicData() {
        List<Music> data = new ArrayList<>();
        data.add(new Music(2, "UP", "Olly Murfs ft Demi Lovato", "3:44", ""));
        data.add(new Music(3, "Like I can", "Sam Smith", "3:31", ""));
        data.add(new Music(4, "Take me to church", "HOZIER", "4:12", ""));
        data.add(new Music(5, "Blank Space", "Taylor Swift", "5:23", ""));
        return data;
    }

    private void initPlayAnim() {
        String path = Constants.buildFilesPath() + "dj_anim.gif";
        SimpleDraweeView sdAnim = (SimpleDraweeView) findViewById(R.id.activity_dj_play_sd_anim);
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse("file:///" + path))
                .setAutoPlayAnimations(true)
                .build();
        sdAnim.setController(controller);
    }

    private void initMediaPlayer(String filename) {
        String bathPath = Constants.buildFilesPath();
        String path = bathPath + filename;
        File file = new File(path);
        // Without the file no player is created, and the play button only changes its icon.
        if (file.exists()) {
            // create prepares the player synchronously and returns null on failure.
            mediaPlayer = MediaPlayer.create(this, Uri.fromFile(file));
            if (mediaPlayer != null) {
                // The track plays once and then stops.
                mediaPlayer.setLooping(false);
                mediaPlayer.start();
            }
        }
    }

    private void initMusicController() {
        mBtPlay = (ImageView) findViewById(R.id.activity_dj_play_bt_play);
        mBtPlay.setOnClickListener(this);
        findViewById(R.id.toolbar_navigation).setOnClickListener(this);
        setBtPlayState();
    }

    /**
     * Keeps the icon and the player in step: when paused it shows the play icon and pauses,
     * otherwise it shows the pause icon and starts.
     */
    private void setBtPlayState() {
        if (isPaused) {
            mBtPlay.setImageResource(R.drawable.dj_bt_play);
            // the player is only created when the music file exists
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        } else {
            mBtPlay.setImageResource(R.drawable.dj_bt_pause);
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // Stopped and released after the activity's own teardown; the instance cannot be used
            // after release.
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_dj_play_bt_play:
                isPaused = !isPaused;
                setBtPlayState();
                break;
            case R.id.toolbar_navigation:
                Intent intent = new Intent();
                // RESULT_OK travels back through the forwarded result.
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    private void loadResources() {
        String bathPath = Constants.buildFilesPath();
        // The same background file as the setup screen; a missing file gives a null drawable.
        getWindow().setBackgroundDrawable(Drawable.createFromPath(bathPath + "activity_bg.jpg"));
        ImageView imageView = (ImageView) findViewById(R.id.activity_dj_play_bg);
        // Reads dj_play_bg.png from the files folder, the name the setup screen requests through
        // ImageUtils.
        imageView.setImageDrawable(Drawable.createFromPath(bathPath + "dj_play_bg.png"));
    }


}
