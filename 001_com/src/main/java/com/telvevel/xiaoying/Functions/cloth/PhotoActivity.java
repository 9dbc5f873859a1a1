/*
 * Shows a picture, optionally has the server process it, and lets the user share or keep a
 * snapshot of the result. initView reads the "upload_id", "action" and "url" extras, sets the
 * title from the action and calls initData. When action is non-empty, a GET returns an image URI
 * and an optional comment that replace the preview. Both buttons first draw llMain to a JPEG, save
 * it and register it with the media store, and point mUrl at that file. Share then passes mUrl to
 * shareImgToWX, and complete returns it as "image_url".
 */
package com.telvevel.xiaoying.Functions.cloth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixlarel.sharelibrary.ThirdAccountShare;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.BaseActivity;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Constants.ThirdConstant;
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

public class PhotoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = PhotoActivity.class.getSimpleName();
    private SimpleDraweeView sdFace;
    private PreferencesUtils mPreferencesUtils;
    private TextView tvComment;
    private LinearLayout llMain;
    private String mAction;
    private String mUrl;
    private CustomDialogFragment progressDialog;
    private String mUploadId;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_photo);
        enableNavigation(true);
        // The extras are read first, because setTitle and initData both depend on them.
        mUploadId = getIntent().getStringExtra("upload_id");
        mAction = getIntent().getStringExtra("action");
        mUrl = getIntent().getStringExtra("url");
        llMain = (LinearLayout) findViewById(R.id.photo_activity_ll_main);
        sdFace = (SimpleDraweeView) findViewById(R.id.photo_activity_sd_face);
        tvComment = (TextView) findViewById(R.id.photo_activity_tv_comment);
        findViewById(R.id.photo_activity_bt_share).setOnClickListener(this);
        findViewById(R.id.photo_activity_bt_complete).setOnClickListener(this);
        // A null action gets a fixed title. An empty action reaches actionToName and comes back
        // unchanged, so the title is empty.
        if(mAction != null) {
            setTitle(actionToName(mAction));
        }else{
            setTitle("换脸");
        }
        initData();
    }

    @Override
    protected void initTag() {
        tag = TAG;
    }

    /**
     * Maps the three known action keys to display titles; any other string is returned as is.
     * Example: "cartoon_camera" gives 贴图相机, "other" gives "other". A null argument would throw
     * NullPointerException in the switch, which is why initView checks for null first.
     */
    private String actionToName(String action){
        switch (action){
            case "beauty_filter":
                action = "颜值相机";
                break;
            case "cartoon_camera":
                action = "贴图相机";
                break;
            case "fashion_expert":
                action = "时尚达人";
                break;
        }

        return action;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_activity_bt_share:
                // The snapshot is saved first. If the save fails, mUrl keeps the incoming url and
                // that is what gets shared.
                captureScreen();
                ThirdAccountShare thirdAccountShare = new ThirdAccountShare(this, ThirdConstant.WECHAT_APP_KEY);
                thirdAccountShare.shareImgToWX(false, mUrl);
                break;
            case R.id.photo_activity_bt_complete:
                Intent intent = new Intent();
                // After a successful save, image_url carries the snapshot's absolute path.
                captureScreen();
                intent.putExtra("image_url", mUrl);
                setResult(RESULT_OK, intent);
                Toast.makeText(this, "图片已保存到相册", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    protected void initData() {
        mPreferencesUtils = new PreferencesUtils(this);
        setViewData();
        // With no action, no request is made and the passed url stays on screen.
        if (!TextUtils.isEmpty(mAction)) {
            submitImageWithAction();
        }
    }

    private void setViewData() {
        if (!TextUtils.isEmpty(mUrl)) {
            // With an action, url is a filesystem path and needs the file URI prefix. Without one,
            // url is already a URI string and is parsed directly.
            if(!TextUtils.isEmpty(mAction)) {
                sdFace.setImageURI(Uri.parse("file:///" + mUrl));
            }else{
                sdFace.setImageURI(Uri.parse(mUrl));
            }
        }
    }

    /**
     * Asks the server to process the upload named by upload_id with mAction, signed with UserID
     * and with chk and time built from one Date.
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
        requestParams.addQueryStringParameter("action", mAction);

        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Success is judged by the presence of "image". A missing "response" hides
                    // tvComment with GONE, so it takes no space in the layout or the snapshot.
                    if (jsonObject.has("image")) {
                        String commentUrl = jsonObject.getString("image");
                        String comment;
                        if (jsonObject.has("response")) {
                            comment = jsonObject.getString("response");
                            tvComment.setText(comment);
                        }else{
                            tvComment.setVisibility(View.GONE);
                        }

                        setImage(commentUrl);
                    } else {
                        Toast.makeText(PhotoActivity.this, "来张清晰点的图片吧", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed body is only printed; the original preview stays visible.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors and cancellations show the same timeout toast, and onFinished closes the
                // dialog in every case.
                Toast.makeText(PhotoActivity.this, "上传超时,需要重新长传评估", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(PhotoActivity.this, "上传超时,需要重新长传评估", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }
        });
    }

    private void setImage(String commentUrl) {
        sdFace.setImageURI(Uri.parse(commentUrl));
    }

    private void captureScreen() {
        // llMain must already be measured, because createBitmap rejects a zero width or height;
        // the view is drawn into an RGB_565 bitmap and encoded as JPEG at quality 100.
        Bitmap b = Bitmap.createBitmap(llMain.getMeasuredWidth(), llMain.getMeasuredHeight(), Bitmap.Config.RGB_565);
        llMain.draw(new Canvas(b));
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        b.recycle();
        byte[] data = stream.toByteArray();
        saveToSDCard(data);
    }

    public void saveToSDCard(byte[] data) {
        File fileFolder = new File(Constants.buildCompressedImagePath());
        if (!fileFolder.exists()) {
            fileFolder.mkdir();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = format.format(new Date());
        // Only the name "IMG" + yyyyMMdd_HHmmss + ".jpg" is taken from this File. Saves within the
        // same second reuse one path.
        File file = new File("IMG" + timeStamp + ".jpg");
        String newName = file.getName();
        File imageFile = new File(fileFolder, newName);
        // mUrl is switched to the saved file once it is written. Sharing and the result intent
        // both read it after this call.
        try {
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            outputStream.write(data);
            outputStream.close();
            mUrl = imageFile.getAbsolutePath();
            // Registers the saved JPEG with the MediaStore, using newName as both its title and
            // its description.
            MediaStore.Images.Media.insertImage(getContentResolver(), imageFile.getAbsolutePath(), newName, newName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
