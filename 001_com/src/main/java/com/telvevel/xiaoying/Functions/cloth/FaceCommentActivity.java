/*
 * Shows a picture passed in by path, has a server evaluate it, and displays the comment text and
 * image that come back. initView sets up the views, asks for storage permissions and then calls
 * initData. initData chooses a request from the "mode" extra: a multipart POST of the file, whose
 * endpoint depends on "from", or a GET that passes "upload_id" and "action". Both requests share
 * the progressDialog field and end in setComment, which stores the text that the complete button
 * later returns. Complete saves a JPEG snapshot of the result frame, while retry returns
 * RESULT_CANCELED carrying only the mode.
 */
package com.telvevel.xiaoying.Functions.cloth;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.BaseActivity;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Constants.URLConstant;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.CHKUtil;
import com.telvevel.xiaoying.Utils.PermissionUtils;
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

public class FaceCommentActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = FaceCommentActivity.class.getSimpleName();
    private PreferencesUtils preferencesUtils;
    private TextView mTvCommnet;
    private SimpleDraweeView mSdFace;
    private FrameLayout mFlWhole;
    private String mCommentDesc;
    private String imageUrl;
    private CustomDialogFragment progressDialog;
    private int from;
    private int mode;
    private String action;
    private String mUploadId;

    /**
     * Storage write and read permissions, passed to PermissionUtils in initView.
     */
    private String[] getNeedPermission() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    @Override
    protected void initView() {
        // The views must be looked up before initData runs, because setViewData and the request
        // callbacks write into mSdFace and mTvCommnet.
        setContentView(R.layout.activity_face_comment);
        mTvCommnet = (TextView) findViewById(R.id.activity_face_comment_tv_comment);
        mSdFace = (SimpleDraweeView) findViewById(R.id.activity_face_comment_sd_face);
        mFlWhole = (FrameLayout) findViewById(R.id.activity_face_comment_fl_whole);
        PermissionUtils.requestPermission(this, getNeedPermission());
        loadResources();
        findViewById(R.id.activity_face_comment_bt_complete).setOnClickListener(this);
        findViewById(R.id.activity_face_comment_bt_retry).setOnClickListener(this);
        initData();
    }

    @Override
    protected void initTag() {
        tag = TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_face_comment_bt_retry:
                Intent intent = new Intent();
                // Retry sends back only the mode, with no image path or comment.
                intent.putExtra("mode", mode);
                setResult(RESULT_CANCELED, intent);
                finish();
                break;
            case R.id.activity_face_comment_bt_complete:
                intent = new Intent();
                // The screenshot is written first because saving it replaces imageUrl with the new
                // file's path. The result intent therefore carries the captured image, or the
                // picture shown when the screenshot could not be written.
                captureScreen();
                intent.putExtra("image_url", imageUrl);
                // mCommentDesc is assigned only in setComment, so it is null here unless a
                // response was displayed.
                intent.putExtra("comment_desc", mCommentDesc);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    protected void initData() {
        // A missing "mode" extra yields -1, which selects the action-based GET; any other value
        // selects the file upload.
        mode = getIntent().getIntExtra("mode", -1);
        imageUrl = getIntent().getStringExtra("url");
        preferencesUtils = new PreferencesUtils(this);
        // A missing "from" extra defaults to 1, which selects the beauty-filter endpoint in
        // submitImage.
        from = getIntent().getIntExtra("from", 1);
        setViewData();
        if (mode != -1) {
            submitImage();
        } else {
            action = getIntent().getStringExtra("action");
            mUploadId = getIntent().getStringExtra("upload_id");
            submitImageWithAction();
        }

    }

    /**
     * Shows the local picture at once, before any server answer; imageUrl is a filesystem path, so
     * it is turned into a file URI for the view.
     */
    private void setViewData() {
        if (!TextUtils.isEmpty(imageUrl)) {
            mSdFace.setImageURI(Uri.parse("file:///" + imageUrl));
        }
    }

    /**
     * Posts the file at imageUrl as the "face" field, signed with UserID, a chk value and a time
     * string. chk and time are both derived from the same Date, so they describe one moment.
     */
    private void submitImage() {
        File file = new File(imageUrl);

        progressDialog = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_PROGRESS, "上传", "上传中");
        progressDialog.show(getSupportFragmentManager(), TAG);

        String url = "";
        // from selects the endpoint: 1 beauty filter, 2 face landmark, 3 pornographic filter, 5
        // cartoon camera. Any other value leaves url as the empty string.
        switch (from) {
            case 1:
                url = URLConstant.GET_BEAUTY_FIlTER;
                break;
            case 2:
                url = URLConstant.GET_FACE_LANDMARK;
                break;
            case 3:
                url = URLConstant.GET_PORNOGRAPHIC_FILTER;
                break;
            case 5:
                url = URLConstant.GET_CARTON_CAMERA;
            default:
                break;
        }

        String userId = AppApplication.getInstance().getUserId_2();
        Date date = new Date();
        RequestParams requestParams = new RequestParams(url);
        requestParams.addBodyParameter("UserID", userId);
        requestParams.addBodyParameter("chk", CHKUtil.getCHKNum(date, userId));
        requestParams.addBodyParameter("time", CHKUtil.getTime(date));
        requestParams.addBodyParameter("face", file);
        // 60000 ms gives the connection up to 60 seconds.
        requestParams.setConnectTimeout(60000);

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A "return" of 0 marks success; any other value only shows a toast asking for
                    // a clearer picture.
                    if (jsonObject.getInt("return") == 0) {
                        String commentUrl = "file:///" + imageUrl;
                        String comment = "";
                        // Which fields are read depends on from. For 2 and 5 no "response" is
                        // read, so the comment stays empty. For 3 no "image" is read, so the local
                        // file URI is kept. Example: from = 1 reads both fields; from = 3 shows
                        // the server's text over the original picture.
                        if (from != 2 && from != 5) {
                            comment = jsonObject.getString("response");
                        }
                        if (from != 3) {
                            commentUrl = jsonObject.getString("image");
                        }

                        setComment(comment, commentUrl);
                    } else {
                        Toast.makeText(FaceCommentActivity.this, "来张清晰点的图片吧", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed body or a missing key is only printed, with no toast; the local
                    // preview stays on screen.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors and cancellations show the same timeout toast. onFinished below closes
                // the progress dialog after success, error or cancellation.
                Toast.makeText(FaceCommentActivity.this, "上传超时,需要重新长传评估", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(FaceCommentActivity.this, "上传超时,需要重新长传评估", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Stores the text for the result intent and replaces the local preview with the image URI from
     * the server.
     */
    private void setComment(String commentResult, String commentUrl) {
        mCommentDesc = commentResult;
        mTvCommnet.setText(commentResult);
        mSdFace.setImageURI(Uri.parse(commentUrl));
    }

    private void captureScreen() {
        // Draws mFlWhole at its measured size, so the snapshot holds the picture and the comment
        // as laid out. The frame must already be measured, because createBitmap rejects a zero
        // width or height.
        Bitmap b = Bitmap.createBitmap(mFlWhole.getMeasuredWidth(), mFlWhole.getMeasuredHeight(), Bitmap.Config.RGB_565);
        mFlWhole.draw(new Canvas(b));
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        // The bitmap is recycled only after compress has written all its bytes into the stream.
        b.recycle();
        byte[] data = stream.toByteArray();
        saveToSDCard(data);
    }

    public void saveToSDCard(byte[] data) {
        // mkdir creates only the last folder level; if it fails, the FileOutputStream below throws
        // FileNotFoundException, which is caught.
        File fileFolder = new File(Constants.buildCompressedImagePath());
        if (!fileFolder.exists()) {
            fileFolder.mkdir();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = format.format(new Date());
        // This File serves only to produce the name "IMG" + yyyyMMdd_HHmmss + ".jpg". The real
        // file is placed in fileFolder, and two saves in the same second map to the same path.
        File file = new File("IMG" + timeStamp + ".jpg");
        String newName = file.getName();
        File imageFile = new File(fileFolder, newName);
        // imageUrl is set only after the write. If the write fails, it keeps the picture shown.
        try {
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            outputStream.write(data);
            outputStream.close();
            imageUrl = imageFile.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadResources() {
        // Uses activity_bg.jpg from the files path as the window background;
        // Drawable.createFromPath returns null when the file can't be decoded.
        String bathPath = Constants.buildFilesPath();
        getWindow().setBackgroundDrawable(Drawable.createFromPath(bathPath + "activity_bg.jpg"));
    }

    /**
     * Asks the server to process an earlier upload named by upload_id with the given action,
     * instead of sending the file, and uses the same UserID/chk/time signing as submitImage.
     */
    private void submitImageWithAction() {
        progressDialog = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_PROGRESS, "上传", "上传中");
        progressDialog.show(getSupportFragmentManager(), TAG);

        Date date = new Date();
        RequestParams requestParams = new RequestParams(URLConstant.TELVEVEL_EYE2);
        requestParams.addQueryStringParameter("UserID", AppApplication.getInstance().getUserId_2());
        requestParams.addQueryStringParameter("chk", CHKUtil.getCHKNum(date, AppApplication.getInstance().getUserId_2()));
        requestParams.addQueryStringParameter("time", CHKUtil.getTime(date));
        requestParams.addQueryStringParameter("upload_id", mUploadId);
        requestParams.addQueryStringParameter("action", action);

        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Success is judged by the presence of "image", not by a return code;
                    // "response" is optional and falls back to an empty comment.
                    if (jsonObject.has("image")) {
                        String commentUrl = jsonObject.getString("image");
                        String comment = "";
                        if (jsonObject.has("response")) {
                            comment = jsonObject.getString("response");
                        }

                        setComment(comment, commentUrl);
                    } else {
                        Toast.makeText(FaceCommentActivity.this, "来张清晰点的图片吧", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(FaceCommentActivity.this, "上传超时,需要重新长传评估", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(FaceCommentActivity.this, "上传超时,需要重新长传评估", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }
        });
    }

    @Override
    protected void doNext(int requestCode, int[] grantResults) {
        // Only results for request code 6 are examined. One denied entry is enough for the toast;
        // an empty grantResults shows none, and the screen carries on either way.
        if (requestCode == 6) {
            boolean hasDenied = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasDenied = true;
                    break;
                }
            }
            if (hasDenied) {
                Toast.makeText(this, getString(R.string.w_permissions_not_granted), Toast.LENGTH_LONG).show();
            }
        }
    }
}
