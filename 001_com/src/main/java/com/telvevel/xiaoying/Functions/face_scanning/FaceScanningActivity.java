/*
 * Runs a front-camera capture screen: a background image with a see-through hole is laid over the
 * live preview, and one tap crops the matching region into a small round PNG, saves it, uploads it
 * and then shows a score. initView builds the views and the overlay. initData wires the listeners
 * and registers SurfaceCallback, which opens and configures the camera once the surface exists.
 * Taking a picture runs MyPictureCallback, then preprocessBitmap, saveToSDCard and
 * submitHeadImage, and the HTTP callback either shows the score or restarts the preview. The
 * safeTakePic flag and the camera field are shared across these steps.
 */
package com.telvevel.xiaoying.Functions.face_scanning;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.BaseActivity;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Constants.URLConstant;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.CHKUtil;
import com.telvevel.xiaoying.Utils.DensityUtils;
import com.telvevel.xiaoying.Utils.ImageUtils;
import com.telvevel.xiaoying.Utils.LogUtils;
import com.telvevel.xiaoying.Utils.PreferencesUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class FaceScanningActivity extends BaseActivity {

    private Camera camera;
    private SurfaceView surfaceView;
    private Context context;
    private RelativeLayout svCover;
    private View placeHoldView;
    private Button picBtn;
    /**
     * Gate that allows only one takePicture at a time: set after the preview starts, cleared on
     * each tap, and set again by resetPicTakeStatus after a failure.
     */
    private boolean safeTakePic = false;
    private Dialog progressDialog;
    /**
     * Index of the opened camera, set in camSelection; -1 means none was chosen, which makes
     * setCameraDisplayOrientation return 0.
     */
    private int cameraId = -1;

    private RelativeLayout headerView;
    private RelativeLayout headerViewWithScore;
    private TextView scoreTv;
    private Button toMainPageBtn;
    private TextView afsTv;
    /**
     * File name of the saved head image; null until saveToSDCard runs, and read by
     * submitHeadImage.
     */
    private String headName = null;
    private PreferencesUtils preferencesUtils;

    /**
     * Shared by the go-to-main button and the skip text; finish() drops this screen from the back
     * stack.
     */
    private View.OnClickListener toMainPageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(context, MainPageActivity.class));
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initData needs initView to have run first, because it uses the views found there.
        initData();
    }

    @Override
    protected void initView() {

        // The overlay is built from this downloaded image; when it is absent the main page is
        // opened instead, but the rest of this method still runs.
        File bitmapFile = loadResources("bg_face_scanning");
        if (!bitmapFile.exists()) {
            startActivity(new Intent(this, MainPageActivity.class));
            finish();
        }

        setContentView(R.layout.activity_face_scanning);
        placeHoldView = findViewById(R.id.pic_rect);
        picBtn = (Button) findViewById(R.id.pic_btn);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);

        /** uploading dialog **/
        progressDialog = new Dialog(this, R.style.Theme_AudioDialog);
        View view = View.inflate(this, R.layout.face_scanning_uploading, null);
        progressDialog.setContentView(view);
        progressDialog.setCanceledOnTouchOutside(false);

        headerView = (RelativeLayout) findViewById(R.id.header_view);
        headerViewWithScore = (RelativeLayout) findViewById(R.id.header_view_with_score);
        scoreTv = (TextView) findViewById(R.id.face_score_tv);
        toMainPageBtn = (Button) findViewById(R.id.to_mainpage_btn);
        afsTv = (TextView) findViewById(R.id.avoid_face_scanning);

        // Deferred to the first layout pass, because view sizes and positions are only known after
        // layout.
        setPicRect();
    }

    private void setPicRect() {
        svCover = (RelativeLayout) findViewById(R.id.sv_cover);
        ViewTreeObserver observer = svCover.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // These initial reads may run before layout; measureView reads all values again when
            // the callback fires.
            int svCoverWidth = svCover.getWidth();
            int svCoverHeight = svCover.getHeight();
            int holderTop = 0;
            int holderBottom = 0;
            int holderLeft = 0;
            int holderRight = 0;

            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {
                measureView();
                Bitmap bg = changePicSize();
                // Passes the placeholder's bounds inside svCover to ImageUtils.cutoutPic, in the
                // order left, top, bottom, right.
                bg = ImageUtils.cutoutPic(bg, holderLeft, holderTop, holderBottom, holderRight);
                svCover.setBackground(new BitmapDrawable(bg));
                // Removing the listener keeps the background from being rebuilt on each later
                // layout pass; this call needs API 16, hence the TargetApi mark.
                svCover.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            private Bitmap changePicSize() {
                File bitmaoFile = loadResources("bg_face_scanning");
                Bitmap bitmap = BitmapFactory.decodeFile(bitmaoFile.toString());
                // Scaled to svCover's measured size so the placeholder coordinates line up with
                // the bitmap's pixels.
                Bitmap draw = ImageUtils.resizeImage(bitmap, svCoverWidth, svCoverHeight);
                return draw;
            }

            private void measureView() {
                svCoverWidth = svCover.getWidth();
                svCoverHeight = svCover.getHeight();
                holderTop = placeHoldView.getTop();
                holderBottom = placeHoldView.getBottom();
                holderLeft = placeHoldView.getLeft();
                holderRight = placeHoldView.getRight();
            }
        });
    }

    private File loadResources(String fileName) {
        String bathPath = Constants.buildFilesPath();
        // The name is appended directly, so the base path must already end with a separator.
        return new File(bathPath + fileName + ".png");
    }

    @Override
    protected void initTag() {
        tag = FaceScanningActivity.class.getSimpleName();
    }

    protected void initData() {
        context = this;
        preferencesUtils = new PreferencesUtils(this);
        toMainPageBtn.setOnClickListener(toMainPageListener);
        afsTv.setOnClickListener(toMainPageListener);
        picBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clearing the flag before takePicture stops a second tap from starting another
                // capture before this one is handled.
                if (safeTakePic) {
                    safeTakePic = false;
                    camera.takePicture(null, null, new MyPictureCallback());
                }
            }
        });

        // SurfaceView标准设置
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().setFixedSize(surfaceView.getWidth(), surfaceView.getHeight());
        surfaceView.getHolder().setKeepScreenOn(true);

        // 为了访问Camera的API, 需要为SurfaceHolder添加回调函数
        surfaceView.getHolder().addCallback(new SurfaceCallback());
    }

    /**
     * Upload result handler: any success response shows the score, whatever the body says; an
     * error shows a toast and restarts the preview so the user can try again.
     */
    org.xutils.common.Callback.CommonCallback<String> callback = new org.xutils.common.Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            showFaceScore();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Toast.makeText(context, "上传图片失败,请重试.", Toast.LENGTH_LONG).show();
            resetPicTakeStatus();
        }

        @Override
        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    };

    private void submitHeadImage() {
        // Uses the name set by saveToSDCard; if the file is missing, no request is sent.
        File headImage = new File(Constants.buildHeadImagePath() + headName);
        if (headImage.exists()) {
            RequestParams params = new RequestParams(URLConstant.HEAD_UPLOAD);
            params = setParams(params);
            params.addBodyParameter("head", headImage);
            x.http().post(params, callback);
        }
    }

    public void showFaceScore() {
        headerView.setVisibility(View.INVISIBLE);
        headerViewWithScore.setVisibility(View.VISIBLE);
        afsTv.setVisibility(View.GONE);
        picBtn.setVisibility(View.GONE);
        toMainPageBtn.setVisibility(View.VISIBLE);

        // nextInt(40) returns 0..39, so the score is in 60..99; for example 17 + 60 gives "77分".
        // It does not come from the image or the server reply.
        int score = new Random().nextInt(40) + 60;
        scoreTv.setText(String.valueOf(score) + "分");
    }

    /**
     * 监听SurfaceView的变化, 打开相机, 调整参数. 启动预览
     */
    private final class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // The order matters: open, attach the display, set parameters, then start the
                // preview, and only then allow captures.
                camera = camSelection();
                if (camera == null) {
                    Toast.makeText(context, "未检测到相机,请使用手机验证码登陆", Toast.LENGTH_LONG).show();
                }
                camera.setPreviewDisplay(holder);
                setCamParameter();
                camera.startPreview();
                LogUtils.i("safePic", "start true");
                safeTakePic = true;
            } catch (RuntimeException e) {
                e.printStackTrace();
                NoCameraPermissionDialogFragment dialogFragment = NoCameraPermissionDialogFragment.newInstance();
                dialogFragment.setListener(new NoCameraPermissionDialogFragment.ActionListener() {
                    @Override
                    public void method() {
                    }
                });
                dialogFragment.show(getFragmentManager(), "Face Scanning");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Releasing here frees the camera for other apps; nulling it makes resetPicTakeStatus
            // a no-op after the surface is gone.
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * The camera stops its preview after takePicture, so the preview must be started again before
     * another capture.
     */
    public void resetPicTakeStatus() {
        if (camera == null) {
            return;
        }
        camera.startPreview();
        safeTakePic = true;
    }

    /**
     * The same Date feeds both chk and time so the two values match; the user id comes from the
     * application singleton.
     */
    public RequestParams setParams(RequestParams params) {
        Date date = new Date();
        String userId = AppApplication.getInstance().getUserId_2();
        params.addBodyParameter("UserID", userId);
        params.addBodyParameter("chk", CHKUtil.getCHKNum(date, userId));
        params.addBodyParameter("time", CHKUtil.getTime(date));

        return params;
    }

    /**
     * Rotation is the display orientation minus 180. For example, a front camera with sensor
     * orientation 270 on an unrotated screen: (270+0)%360 = 270, then (360-270)%360 = 90, so the
     * JPEG is rotated by -90 degrees.
     */
    public byte[] preprocessBitmap(byte[] data) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        bitmap = rotate(bitmap, setCameraDisplayOrientation(FaceScanningActivity.this, cameraId, camera) - 180);

        // Scaling to the SurfaceView's size maps the picture onto the screen pixels, so
        // placeholder view coordinates can be used as crop offsets.
        bitmap = Bitmap.createScaledBitmap(bitmap, surfaceView.getWidth(), surfaceView.getHeight(), true);

        int surfaceLeft = surfaceView.getLeft();
        // The vertical offset of the surface is taken as 0 while the horizontal one is read, so
        // the crop assumes the surface starts at the top of the shared parent.
        int surfaceTop = 0;
        int placeHoldLeft = placeHoldView.getLeft();
        int placeHoldTop = placeHoldView.getTop();
        int startX = placeHoldLeft - surfaceLeft;
        int startY = placeHoldTop - surfaceTop;

        bitmap = ImageUtils.toRoundBitmap(Bitmap.createBitmap(bitmap, startX, startY, placeHoldView.getWidth(),
                placeHoldView.getHeight()));

        // The round crop is shrunk to a square whose side is 48 dp converted to pixels.
        int radius = DensityUtils.dip2px(FaceScanningActivity.this, 48);
        bitmap = Bitmap.createScaledBitmap(bitmap, radius, radius, false);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        // After compressing, the bitmap is recycled and only the PNG bytes are kept.
        bitmap.recycle();
        return stream.toByteArray();
    }

    public void saveToSDCard(byte[] data) {

        File fileFolder = new File(Constants.buildHeadImagePath());
        if (!fileFolder.exists()) { // 如果目录不存在，则创建一个目录
            // mkdir creates only the last folder, so the parent path has to exist already.
            fileFolder.mkdir();
        }

        // Named after the user id, so each capture overwrites the previous head image for that
        // user.
        headName = AppApplication.getInstance().getUserId_2() + ".png";
        File pngFile = new File(fileFolder, headName);
        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(pngFile);
            outputStream.write(data); // 写入sd卡中
            outputStream.close(); // 关闭输出流
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The loop keeps the last front-facing camera that matches and releases any camera opened
     * before it. The back-facing branch only runs while no camera is open yet. If there is no
     * camera at all, the method returns null.
     */
    public Camera camSelection() {
        int numOfCam = Camera.getNumberOfCameras();
        Camera availalbeCam = null;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numOfCam; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                if (availalbeCam != null) {
                    availalbeCam.release();
                }
                cameraId = i;
                availalbeCam = Camera.open(i);
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && availalbeCam == null) {
                availalbeCam = Camera.open(i);
                cameraId = i;
            }
        }
        return availalbeCam;
    }

    /**
     * This picks the widest preview size with an exact 4:3 ratio and falls back to the first
     * listed size. It returns null if the list is empty. setCamParameter calls it when 640×480
     * is not a supported preview size.
     */
    public Camera.Size chooseAspectRatio(Camera.Parameters parameters) {

        // The loop below compares float ratios exactly, so only sizes whose width/height equals
        // 4F/3F exactly are picked, for example 1280×960.
        List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();

        Camera.Size mSize = null;
        float ratio = 4F / 3F;
        int maxWidth = 0;
        for (Camera.Size s : sizeList) {
            if (((float) s.width / s.height) == ratio && s.width > maxWidth) {
                mSize = s;
                maxWidth = s.width;
            }
        }

        if (mSize == null) {
            if (sizeList.size() > 0) {
                mSize = sizeList.get(0);
            }
        }

        return mSize;
    }

    public void setCamParameter() {

        // Rotates the preview to match the screen and the camera's mount angle before the other
        // parameters are applied.
        camera.setDisplayOrientation(setCameraDisplayOrientation(FaceScanningActivity.this, cameraId, this.camera));

        Camera.Parameters parameters = camera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);
        // 640×480 is used for the preview and picture sizes when the device supports it. Otherwise
        // the preview size comes from chooseAspectRatio and the picture size stays at its default.
        if (isSizeSupported(parameters.getSupportedPreviewSizes(), 640, 480)) {
            parameters.setPreviewSize(640, 480);
        } else {
            Camera.Size previewSize = chooseAspectRatio(parameters);
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
        }
        if (isSizeSupported(parameters.getSupportedPictureSizes(), 640, 480)) {
            parameters.setPictureSize(640, 480);
        }
        // JPEG quality is 80 on a 0..100 scale; it applies to the data handed to
        // MyPictureCallback.
        parameters.setJpegQuality(80);
        camera.setParameters(parameters);
    }

    private boolean isSizeSupported(List<Camera.Size> sizes, int width, int height) {
        // A null list means nothing is supported, so the caller falls back instead of failing.
        if (sizes == null) {
            return false;
        }
        for (Camera.Size s : sizes) {
            if (s.width == width && s.height == height) {
                return true;
            }
        }
        return false;
    }

    // 私有的实现PictureCallback接口的内部类
    private final class MyPictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Any exception while processing restarts the preview; without it safeTakePic would
            // stay false and the button would do nothing.
            try {
                // 保存图片到sdcard
                byte[] bs = preprocessBitmap(data);
                saveToSDCard(bs);
                submitHeadImage();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "处理图片失败,请重试.", Toast.LENGTH_LONG).show();
                resetPicTakeStatus();
            }
        }
    }

    public static Bitmap rotate(Bitmap bitmap, int degree) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.setRotate(degree);

        // With filtering on, a 90 or 270 degree matrix swaps width and height in the result.
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }

    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        // Any value outside the four Surface constants is treated as no rotation.
        return 0;
    }

    public static int setCameraDisplayOrientation(Activity activity, int cameraId, android.hardware.Camera camera) {
        int result = 0;
        if (cameraId != -1) {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(cameraId, info);
            int degrees = getDisplayRotation(activity);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Front cameras are mirrored, so the angle is added and then negated. For example,
                // orientation 270 with display 90 gives (270+90)%360 = 0, then (360-0)%360 = 0.
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360; // compensate the mirror
            } else { // back-facing
                // For a back camera the display angle is subtracted; +360 keeps the value
                // non-negative. For example, orientation 90 with display 270 gives
                // (90-270+360)%360 = 180.
                result = (info.orientation - degrees + 360) % 360;
            }
        }
        return result;
    }

}
