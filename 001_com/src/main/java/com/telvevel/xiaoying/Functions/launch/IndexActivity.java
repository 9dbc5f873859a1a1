/*
 * Landing screen: shows a logo and background loaded from files on disk and plays a sound once if
 * its file exists. The launch button opens SelectRoleActivity and closes this screen. The login
 * link opens LoginActivity on top and keeps this screen behind it; a "login_complete" broadcast
 * later closes it. The receiver is registered in initView and unregistered in onDestroy, so the
 * two must stay paired.
 */
package com.telvevel.xiaoying.Functions.launch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.telvevel.xiaoying.BaseActivity;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.R;

import java.io.File;

public class IndexActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = IndexActivity.class.getSimpleName();

    private MediaPlayer mediaPlayer;
    private ImageView ivLogo;

    @Override
    protected void initTag() {
        tag = TAG;
    }

    @Override
    protected void initView() {
        setContentView( R.layout.activity_index );
        findViewById(R.id.activity_index_bt_launch).setOnClickListener(this);
        findViewById(R.id.activity_index_tv_login).setOnClickListener(this);
        loadResources();

        // From API 33 a receiver registered at run time says whether other apps may reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(broadcastReceiver, new IntentFilter("login_complete"), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver,new IntentFilter("login_complete"));
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // The player is released whenever the screen pauses, including when LoginActivity opens on
        // top, so the sound is not resumed afterwards.
        if(mediaPlayer != null){
            mediaPlayer.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Sent when login finishes, so this screen is not left under the next one.
            if("login_complete".equals(action)){
                finish();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_index_bt_launch:
                Intent intent = new Intent(this,SelectRoleActivity.class);
                startActivity(intent);
                // This screen is finished here, unlike the login path, so it is not kept for this
                // flow.
                finish();
                break;
            case R.id.activity_index_tv_login:
                Intent intent1 = new Intent(this,LoginActivity.class);
                startActivity(intent1);
                break;

        }
    }

    private void initMediaPlayer(String bathPath) {
        String sound =bathPath + "index_xiaoying.wav";
        File file = new File(sound);
        // Without the sound file the screen stays silent. MediaPlayer.create can also return null
        // if the file cannot be played, which is why that is checked too.
        if(file.exists()) {
            mediaPlayer = MediaPlayer.create(this, Uri.fromFile(file));
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(false);
                mediaPlayer.start();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Back closes the screen directly and consumes the key.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loadResources() {
        String bathPath = Constants.buildFilesPath();
        Drawable logoDrawable =
                Drawable.createFromPath(bathPath + "activity_index_logo.png");
        ivLogo = (ImageView) findViewById(R.id.activity_index_logo);
        ivLogo.setImageDrawable(logoDrawable);

        Drawable bgDrawable =
                Drawable.createFromPath(bathPath + "activity_bg.jpg");
        getWindow().setBackgroundDrawable(bgDrawable);
        // Playback starts when resources load, which happens once, in initView.
        initMediaPlayer(bathPath);
    }

}
