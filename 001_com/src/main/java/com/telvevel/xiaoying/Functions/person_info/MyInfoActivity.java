/*
 * Shows the signed-in user's profile (avatar, nickname, birthday, sex, level, tags) and lets the
 * user change the avatar, open edit screens or log out. Storage permission must be granted before
 * views are bound and the database and preferences are opened. Each onResume reloads the user row
 * by the stored phone number and repaints the views. An avatar change runs from the
 * ChangeAvatarFragment callbacks: camera or gallery, then onActivityResult, then imageProcess,
 * which writes a round, scaled, rotated PNG named after the user id. submitHeadImage then uploads
 * that PNG, and on success clears Fresco's caches and reloads it.
 */
package com.telvevel.xiaoying.Functions.person_info;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.BaseActivity;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Constants.URLConstant;
import com.telvevel.xiaoying.Functions.launch.IndexActivity;
import com.telvevel.xiaoying.Functions.level.LevelUtilsImp;
import com.telvevel.xiaoying.Models.User;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.CHKUtil;
import com.telvevel.xiaoying.Utils.DensityUtils;
import com.telvevel.xiaoying.Utils.FileUtils;
import com.telvevel.xiaoying.Utils.ImageUtils;
import com.telvevel.xiaoying.Utils.PermissionUtils;
import com.telvevel.xiaoying.Utils.PreferencesUtils;
import com.telvevel.xiaoying.Utils.XiaoyingJPushUtils;
import com.telvevel.xiaoying.Views.ChangeAvatarFragment;
import com.telvevel.xiaoying.Views.CustomDialogFragment;
import com.telvevel.xiaoying.Views.MyViewGroup;
import com.telvevel.xiaoying.WebViewActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的信息
 *
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener, ChangeAvatarFragment.ChangeAvatarCallback {

    private static final String TAG = MyInfoActivity.class.getSimpleName();
    /**
     * Request codes for startActivityForResult; onActivityResult tells the gallery result from the
     * camera result by these values.
     */
    public static final int CHOOSE_IMAGE_ACTIVITY_REQUEST_CODE = 1;
    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 2;
    /**
     * Absolute path of the source image. fromCamera sets it before launching the camera, and
     * onActivityResult sets it for gallery picks; imageProcess then reads it.
     */
    private String fileName;
    /**
     * File name of the saved avatar, "<userId>.png". It is set only in saveToSDCard, so
     * submitHeadImage must run after a save.
     */
    private String headName;
    private ChangeAvatarFragment fragment;
    private CustomDialogFragment dialogFragment;//提示框
    private PreferencesUtils preferencesUtils;
    private DbManager db;
    private User user;
    private TextView nameTv;//昵称
    private TextView birthdayTv;//生日
    private TextView sexTv;//性别
    private MyViewGroup tagMg;//个性标签
    private SimpleDraweeView avatarIv;//头像
    private TextView levelTv;//等级
    private ImageView levelIv;//等级图片
    private SimpleDraweeView avatarOutlineIv;//头像外框
    private TextView tvPrivate;//隐私政策

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_info);
        enableNavigation(true);
        setTitle("个人中心");

        // When storage is not granted, views, preferences and db stay null until doNext receives a
        // grant. onResume then finds db null, leaves user null, and setViewData paints nothing.
        if (PermissionUtils.isPermissionsGranted(this, getNeedPermission())) {
            initThingsWithPermissionGranted();
        } else {
            PermissionUtils.requestPermission(this, getNeedPermission());
        }
    }
    @Override
    protected  void initTag(){
        tag = TAG;
    }

    private String[] getNeedPermission(){
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    private void initThingsWithPermissionGranted() {

        getViewById();

        preferencesUtils = new PreferencesUtils(this);
        db = x.getDb(AppApplication.getDaoConfig());
    }

    private void getViewById() {
        avatarIv = (SimpleDraweeView) findViewById(R.id.my_info_avatar_iv);
        nameTv = (TextView) findViewById(R.id.my_info_name_tv);
        birthdayTv = (TextView) findViewById(R.id.my_info_birthday_tv);
        sexTv = (TextView) findViewById(R.id.my_info_sex_tv);

        findViewById(R.id.my_info_name_ll).setOnClickListener(this);
        findViewById(R.id.my_info_birthday_ll).setOnClickListener(this);
        findViewById(R.id.my_info_sex_ll).setOnClickListener(this);
        findViewById(R.id.my_info_property_ll).setOnClickListener(this);
        findViewById(R.id.my_info_log_out_bt).setOnClickListener(this);

        avatarIv.setOnClickListener(this);
        avatarIv.getHierarchy().setPlaceholderImage(R.drawable.header_user_default);
        tagMg = (MyViewGroup) findViewById(R.id.my_info_property_mg);
        levelTv = (TextView) findViewById(R.id.activity_my_info_tv_level);
        levelIv = (ImageView) findViewById(R.id.activity_my_info_iv_level);
        tvPrivate = (TextView) findViewById(R.id.tv_private);

        tvPrivate.setOnClickListener(this);

        findViewById(R.id.ll_mi_account).setOnClickListener(this);

        if ("Yyb".equals("Xiaomi")){
            findViewById(R.id.ll_item_mi_account).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_item_mi_account).setVisibility(View.GONE);
        }
    }

    private void setViewData() {
        if (user != null) {
            // A local avatar under the head image path wins over the remote one. The remote
            // address is built from the same "<userId>.png" name.
            String userId = AppApplication.getInstance().getUserId_2();
            File file = new File(Constants.buildHeadImagePath() + userId + ".png");
            if (file.exists()) {
                avatarIv.setImageURI(Uri.parse("file:///" + Constants.buildHeadImagePath() + userId + ".png"));
            } else {
                avatarIv.setImageURI(Uri.parse(URLConstant.HEAD_IMAGE_URI + userId + ".png"));
            }

            nameTv.setText(user.getNickName());
            if (!TextUtils.isEmpty(user.getBirthDay())) {
                // Birthday is stored as digits yyyyMMdd and shown dotted, e.g. "19900512" becomes
                // "1990.05.12". Any non-empty value needs at least 8 characters or substring
                // throws.
                birthdayTv.setText(user.getBirthDay().substring(0, 4) + "." + user.getBirthDay().substring(4, 6) + "." + user.getBirthDay().substring(6, 8));
            }
            sexTv.setText(user.getSex());
            levelTv.setText(user.getLevel());
            // The level image is left unchanged when generateLevelPic returns -1.
            int levelPic = new LevelUtilsImp(this).generateLevelPic();
            if (levelPic != -1) {
                levelIv.setImageResource(levelPic);
            }

            initUserTag();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.my_info_avatar_iv:
                // The avatar dialog also needs the camera. Without it, a request with code 3 is
                // sent, and doNext opens the dialog once it is granted.
                if (PermissionUtils.isPermissionGranted(this, Manifest.permission.CAMERA)) {
                    clickAvatar();
                } else {
                    PermissionUtils.requestPermission(this, new String[]{Manifest.permission.CAMERA}, 3);
                }
                break;

            case R.id.my_info_name_ll:
                intent = new Intent(this, UpdateUserActivity.class);
                intent.putExtra("mode", UpdateUserActivity.TO_NICKNAME);
                startActivity(intent);
                break;

            case R.id.my_info_birthday_ll:
                intent = new Intent(this, UpdateUserActivity.class);
                intent.putExtra("mode", UpdateUserActivity.TO_BIRTHDAY);
                startActivity(intent);
                break;

            case R.id.my_info_sex_ll:
                intent = new Intent(this, UpdateUserActivity.class);
                intent.putExtra("mode", UpdateUserActivity.TO_SEX);
                startActivity(intent);
                break;

            case R.id.ll_mi_account:
//                加入小米相关页面。
                startActivity(new Intent(this,MiAccountInfoActivity.class));
                break;

            case R.id.my_info_property_ll:
                intent = new Intent(this, PropertyActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_private:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", getResources().getString(R.string.private_policy));
                intent.putExtra("url", "http://static.appmaker.example/htmlmessage/APP_WEB/Protocol.html");
                startActivity(intent);
                break;
            case R.id.my_info_log_out_bt:
                logOut();
                break;
        }
    }
    /**
     * 退出登录
     */
    private void logOut() {
        // finish() only schedules the close, so the broadcast, the cleared user id and the start
        // of IndexActivity below still run from this activity.
        finish();
        sendBroadcast(new Intent("log_out"));
        AppApplication.getInstance().setUserId("");
        // 记录上次登陆成功或失败
        preferencesUtils.setInt("LOGIN_SUCCESS", -1);
        // 删除JPush别名
        XiaoyingJPushUtils.unsetAlias(this);
        // 打开IndexActivity
        startActivity(new Intent(this, IndexActivity.class));
    }

    private void getUserFromLocal() {
        if (db != null) {
            try {
                // Takes the first User row whose phone matches the phone stored in preferences. On
                // a DbException user keeps its earlier value; with no match it becomes null.
                user = db.selector(User.class).where("phone", "=", preferencesUtils.getString("phone")).findFirst();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made in UpdateUserActivity or
        // PropertyActivity after they return.
        getUserFromLocal();
        setViewData();
    }

    @Override
    public void fromCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri fileUri = FileUtils.getOutputMediaFileUri();
        // The camera writes to this path, and imageProcess reads the same path once the capture
        // result arrives. The FileProvider URI below wraps it under the authority
        // "<package>.fileprovider".
        fileName = fileUri.getEncodedPath();
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(fileName)));
        startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    @Override
    public void fromGallery() {
        // The picked image comes back as a URI in onActivityResult, which turns it into a file
        // path before processing.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, null);
        galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(galleryIntent, CHOOSE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    @Override
    public void cancel() {
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    private void imageProcess() {
        File file = new File(fileName);
        if (file.exists()) {
            try {
                ExifInterface exif = new ExifInterface(fileName);
                int rotation = 0;
                // Maps the EXIF orientation tag to a rotation. Only the 90, 180 and 270 tags add a
                // turn; any other value leaves the matrix at identity.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                rotation = orientation;
                Matrix matrix = new Matrix();
                matrix.reset();
                if (rotation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                }
                if (rotation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                }
                if (rotation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                }

                // Steps run in order: decode, crop to a circle, scale to a square 144dp side, then
                // rotate. Turning a square by a multiple of 90 degrees keeps its side length, so
                // the saved PNG stays square.
                Bitmap bitmap = BitmapFactory.decodeFile(file.toString());    //bitmap为原始图片
                bitmap = ImageUtils.toRoundBitmap(bitmap); //转为圆形图片
                int dimension = DensityUtils.dip2px(this,144);
                // The last argument turns off filtering for this scale, while the rotation below
                // filters.
                bitmap = Bitmap.createScaledBitmap(bitmap, dimension, dimension, false); //缩放到dimension*dimension

                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG keeps the transparent corners left by the round crop; the quality value of
                // 100 does not matter for PNG.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);//转为ByteArray
                // Only the last bitmap is recycled here; its bytes are already copied into baos.
                bitmap.recycle();//回收

                byte[] byteArray = baos.toByteArray();
                saveToSDCard(byteArray);//保存图片

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void saveToSDCard(byte[] data) {

        File fileFolder = new File(Constants.buildHeadImagePath());

        if (!fileFolder.exists()) { // 如果目录不存在，则创建一个目录
            // mkdir creates only the last folder level, and its result is not checked. If the
            // parent folders are missing, the write below fails with FileNotFoundException, which
            // is only logged.
            fileFolder.mkdir();
        }

        // One avatar file per user id, so each new avatar overwrites the last one under the same
        // name.
        headName = AppApplication.getInstance().getUserId_2() + ".png";
        File jpgFile = new File(fileFolder, headName);

        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(jpgFile);
            outputStream.write(data);
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the user id plus a check value and a time string, both built from the same Date. The
     * two always describe one instant.
     */
    public RequestParams setParams(RequestParams params) {
        String _user_id = AppApplication.getInstance().getUserId_2();
        Date today = new Date();
        params.addBodyParameter("UserID", _user_id);
        params.addBodyParameter("chk", CHKUtil.getCHKNum(today, _user_id));
        params.addBodyParameter("time", CHKUtil.getTime(today));
        return params;
    }

    /**
     * The progress dialog is shown only when the head image file exists. onFinished dismisses it
     * after success, error or cancel alike.
     */
    private void submitHeadImage() {

        File headImage = new File(Constants.buildHeadImagePath() + headName);
        if (headImage.exists()) {
            dialogFragment = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_PROGRESS, "上传", "上传中");
            dialogFragment.show(getSupportFragmentManager(), TAG);

            RequestParams params = new RequestParams(URLConstant.HEAD_UPLOAD);
            params = setParams(params);
            // The PNG is sent as the "head" multipart body field next to the id, check and time
            // fields.
            params.addBodyParameter("head", headImage);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Only success refreshes the view. Errors and cancellations leave the old
                    // avatar shown, and the dialog still closes in onFinished.
                    setAvatar();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    dialogFragment.dismiss();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The avatar dialog is closed for every result, including cancelled ones.
        if (fragment != null) {
            fragment.dismiss();
        }
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                imageProcess();
                // The upload runs right after processing on the same thread, so it sends the file
                // just written by saveToSDCard.
                submitHeadImage();
            }
        } else if (requestCode == CHOOSE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Uri contentUri = data.getData();
                // A file: URI already holds the path. Other URIs, such as content: URIs, are
                // looked up in the media store's DATA column.
                if (contentUri.toString().startsWith("file")) {
                    fileName = contentUri.getEncodedPath();
                } else {
                    //从所有图片中选择
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    String path = null;
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (columnIndex >= 0 && cursor.moveToFirst()) {
                            path = cursor.getString(columnIndex);
                        }
                        cursor.close();
                    }
                    // When the query gives no row, no DATA column or a null path, the pick is
                    // dropped and nothing is processed or uploaded.
                    if (path == null) {
                        return;
                    }
                    fileName = path;
                }
                imageProcess();
                submitHeadImage();
            }
        }
    }

    private void setAvatar() {
        String userId = AppApplication.getInstance().getUserId_2();
        File avatarFile = new File(Constants.buildHeadImagePath() + userId + ".png");
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // The avatar keeps the same file name and URI after a change, so cached copies must be
        // dropped or Fresco would keep showing the old image.
        imagePipeline.clearMemoryCaches();
        imagePipeline.clearDiskCaches();
        imagePipeline.clearCaches();
        if (avatarFile.exists()) {
            avatarIv.setImageURI(Uri.parse("file:///" + Constants.buildHeadImagePath() + userId + ".png"));
        } else {
            avatarIv.setImageURI(Uri.parse(URLConstant.HEAD_IMAGE_URI + userId + ".png"));
        }
    }

    private void initUserTag() {
        tagMg.removeAllViews();
        // The "tag" preference holds comma-separated "text--mode" entries. For example,
        // "music--2,travel--0" adds "music" with background resId[2] and "travel" with resId[0].
        // Entries that do not split into exactly two parts are skipped, and a mode that is not a
        // number throws NumberFormatException.
        String[] tags = preferencesUtils.getString("tag").split(",");
        String[] temp;
        for (int i = 0; i < tags.length; i++) {
            temp = tags[i].split("--");
            if (temp.length == 2) {
                addTag(Integer.parseInt(temp[1]), temp[0]);
            }
        }
        tagMg.postInvalidate();
    }

    private CheckBox addTag(int mode, String content) {
        // A checked, disabled CheckBox with an empty button drawable works as a read-only label
        // styled by its background. mode must be a valid index into PropertyActivity.resId.
        CheckBox checkBox = new CheckBox(this);
        checkBox.setText(content);
        checkBox.setTextSize(12);
        checkBox.setTextColor(Color.WHITE);
        checkBox.setPadding(16, 8, 16, 8);
        checkBox.setBackgroundResource(PropertyActivity.resId[mode]);
        checkBox.setButtonDrawable(new ColorDrawable(0));
        checkBox.setChecked(true);
        checkBox.setEnabled(false);
        tagMg.addView(checkBox);
        return checkBox;
    }

    private void clickAvatar() {
        // The fragment is kept in a field so cancel and onActivityResult can dismiss it. Its
        // camera or gallery choice comes back through fromCamera and fromGallery.
        fragment = ChangeAvatarFragment.newInstance();
        fragment.show(getFragmentManager(), TAG);
    }

    @Override
    protected void doNext(int requestCode, int[] grantResults){
        // Code 6 is handled as the storage request and finishes setup once granted. Code 3 matches
        // the camera request sent from onClick. Only the first grant result is checked.
        if(requestCode == 6) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
              initThingsWithPermissionGranted();
            } else {
                Toast.makeText(this, "没有读写功能, 该页面无法正常使用哦", Toast.LENGTH_LONG).show();
            }
        }

        if (requestCode == 3) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                clickAvatar();
            } else {
                Toast.makeText(this, "没有相机权限, 该功能无法正常使用哦", Toast.LENGTH_LONG).show();
            }
        }
    }
}
