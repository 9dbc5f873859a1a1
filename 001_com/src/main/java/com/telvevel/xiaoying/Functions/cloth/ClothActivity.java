/*
 * Uploads a clothing photo for a fashion score and lets the user keep or drop the result. initView
 * builds the screen and then calls initData, which reads a photo path and a mode from the
 * launching Intent, shows the local file and posts it to the server. A successful reply fills
 * commentInteger, commentString and imageUrl and redraws the screen. Each button ends the
 * activity: retry returns RESULT_CANCELED with the mode, and complete snapshots the whole layout
 * to a JPEG, saves it and returns its path, the text and the score with RESULT_OK.
 */
package com.telvevel.xiaoying.Functions.cloth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.BaseActivity;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Constants.URLConstant;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.CHKUtil;
import com.telvevel.xiaoying.Utils.PreferencesUtils;
import com.telvevel.xiaoying.Views.CustomDialogFragment;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 穿搭指数
 */
public class ClothActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ClothActivity.class.getSimpleName();
    /**
     * Extra keys under which onClick hands the image path, the comment text and the integer score
     * back to the caller.
     */
    public static final String KEY_COMMENT = "comment_integer";
    public static final String KET_COMMENT_DESC = "comment_desc";
    public static final String KEY_IMAGE = "image_url";


    private PreferencesUtils preferencesUtils;
    private SimpleDraweeView mainIv;
    private TextView resultTv, commentTv;
    private FrameLayout commetFl;
    private RelativeLayout wholeRl;
    /**
     * imageUrl starts as a local file path from the Intent, becomes the server's image value after
     * a successful reply, and becomes the saved screenshot path when complete is pressed.
     */
    private String imageUrl, commentUrl, commentString;
    private int commentInteger;
    private CustomDialogFragment progressDialog;

    /**
     * Held only so that retry can echo it back to the caller.
     */
    private int mode;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_cloth);
        mainIv = (SimpleDraweeView) findViewById(R.id.cloth_iv_main);
        resultTv = (TextView) findViewById(R.id.cloth_tv_result);
        commentTv = (TextView) findViewById(R.id.cloth_tv_comment);
        commetFl = (FrameLayout) findViewById(R.id.cloth_fl_comment);
        wholeRl = (RelativeLayout) findViewById(R.id.cloth_rl_whole);
        loadResources();
        findViewById(R.id.cloth_bt_retry).setOnClickListener(this);
        findViewById(R.id.cloth_bt_complete).setOnClickListener(this);
        // Runs last because setViewData and submitImage use mainIv and the other views found
        // above.
        initData();
    }

    @Override
    protected void initTag() {
        tag = TAG;
    }

    protected void initData() {
        // Falls back to -1 when the caller sent no mode.
        mode = this.getIntent().getIntExtra("mode", -1);
        imageUrl = this.getIntent().getStringExtra("url");

        preferencesUtils = new PreferencesUtils(this);
        setViewData();
        submitImage();
    }

    private void setViewData() {
        if (!TextUtils.isEmpty(imageUrl)) {
            mainIv.setImageURI(Uri.parse("file:///" + imageUrl));
        }
    }


    private void setComment() {
        resultTv.setText(commentString);
        mainIv.setImageURI(Uri.parse(imageUrl));
    }

    private void submitImage() {
        // The url extra must be present: new File(null) throws NullPointerException before any
        // request is made.
        File imageFile = new File(imageUrl);

        String userID = AppApplication.getInstance().getUserId_2();

        // The progress dialog stays up for the whole upload and is closed only in onFinished.
        progressDialog = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_PROGRESS, "穿搭指数", "穿搭指数评估中");
		progressDialog.show(getSupportFragmentManager(), TAG);

        RequestParams params = new RequestParams(URLConstant.CLOTH_COMMET);
        // One Date instance feeds both chk and time, so both values come from the same instant.
        Date now = new Date();

        params.addBodyParameter("UserID", userID);
        params.addBodyParameter("chk", CHKUtil.getCHKNum(now, userID));
        params.addBodyParameter("clothes", imageFile);
        params.addBodyParameter("time", CHKUtil.getTime(now));
        // 60 * 1000 ms gives the connection 60 seconds to open.
        params.setConnectTimeout(60 * 1000);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A return of 0 means success; any other value shows a long Toast saying no
                    // clothing was found, and the score, text and image keep their old values.
                    if (object.getInt("return") == 0) {
                        commentInteger = object.getInt("fashion_score");
                        commentString = object.getString("response");
                        imageUrl = object.getString("image");

                        setComment();
                    } else
                        Toast.makeText(ClothActivity.this, "小影不觉得这张图中有衣物哦", Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    // A malformed reply or a missing field is only logged, and the screen keeps
                    // showing the local photo.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(ClothActivity.this, "上传超时,需要重新长传评估", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(ClothActivity.this, "上传超时,需要重新长传评估", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the dialog closes on
                // every outcome.
                progressDialog.dismiss();
            }
        });

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {


            case R.id.cloth_bt_retry: {
                Intent data = new Intent();
                data.putExtra("mode", mode);
                // Passing mode back lets the caller reopen the same capture mode for another
                // attempt.
                setResult(RESULT_CANCELED, data);
                finish();
                break;
            }

            case R.id.cloth_bt_complete: {
                Intent data = new Intent();
                // Must run before KEY_IMAGE is filled, because saveToSDCard replaces imageUrl with
                // the saved screenshot path; if the write fails, the server's image value is
                // returned.
                captureScreen();

                data.putExtra(KEY_IMAGE, imageUrl);
                data.putExtra(KET_COMMENT_DESC, commentString);
                data.putExtra(KEY_COMMENT, commentInteger);

                setResult(RESULT_OK, data);
                Toast.makeText(this, "图片已保存到相册", Toast.LENGTH_SHORT).show();

                finish();
                break;
            }
        }
    }

    private void captureScreen() {
        // RGB_565 uses 2 bytes per pixel and no alpha, so a 1080 x 1920 layout needs 4,147,200
        // bytes; a layout not yet measured has size 0, and createBitmap throws on that.
        Bitmap b = Bitmap.createBitmap(wholeRl.getMeasuredWidth(), wholeRl.getMeasuredHeight(), Bitmap.Config.RGB_565);  //根据layout的宽和高来定义位图的宽和高
        Canvas c = new Canvas(b);
        wholeRl.draw(c);                                                 //将view中的内容画到canvas上，也就是位图上。
        ByteArrayOutputStream bos = new ByteArrayOutputStream();         //用来存储转换后的 bitmap 数据。
        b.compress(Bitmap.CompressFormat.JPEG, 100, bos);                 //按jpeg格式转换位图并放入bos中,100表示最高质量。
        // The pixels are already encoded into bos, so the bitmap can be released before the bytes
        // are read out.
        b.recycle();                                                     //回收位图
        byte[] data = bos.toByteArray();
        saveToSDCard(data);
    }

    /**
     * Writes the JPEG bytes to a timestamped file, for example IMG20240101_120000.jpg, in the
     * compressed image folder, and points imageUrl at it. A write failure is only logged, and
     * imageUrl keeps the picture shown.
     */
    public void saveToSDCard(byte[] data) {
        File dir = new File(Constants.buildCompressedImagePath());
        // mkdir creates only the last folder level, so a missing parent makes the write below
        // fail.
        if (!dir.exists()) dir.mkdir();
        String fileName;
        File file;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // The name has one-second resolution, so two saves within the same second write to the
        // same file.
        file = new File("IMG" + dateFormat.format(new Date()) + ".jpg");
        fileName = file.getName();
        file = new File(dir, fileName);
        try {
            FileOutputStream outStream = new FileOutputStream(file);
            outStream.write(data);
            outStream.close();
            imageUrl = file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void loadResources() {
        String bathPath = Constants.buildFilesPath();
        // createFromPath returns null when the file cannot be decoded, which leaves the window
        // with no background drawable.
        this.getWindow().setBackgroundDrawable(Drawable.createFromPath(bathPath + "activity_bg.jpg"));
    }
}
