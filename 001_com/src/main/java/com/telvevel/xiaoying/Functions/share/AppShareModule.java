/*
 * Builds and shares a link for the app: it snapshots a view to a JPEG, uploads it, and on a
 * successful reply offers the link in an AppShareDialog whose buttons share to WeChat friends or
 * timeline. initModule must be called first; it loads the title, message, thumbnail and base URL,
 * creates the share client and starts the upload. The upload callback appends the returned image
 * id to mUrl and only then shows the dialog, so a failed or rejected upload shows nothing. The
 * context must be a MainPageActivity, since both dialogs are shown through its fragment manager.
 */
package com.telvevel.xiaoying.Functions.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.ixlarel.sharelibrary.ThirdAccountShare;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Constants.ThirdConstant;
import com.telvevel.xiaoying.Constants.URLConstant;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.CHKUtil;
import com.telvevel.xiaoying.Utils.LogUtils;
import com.telvevel.xiaoying.Views.CustomDialogFragment;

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

public class AppShareModule {
    /**
     * Kept so the listener callbacks can dismiss this same instance after sharing.
     */
    private AppShareDialog mAppShareDialog;

    private Context mContext;
    private View mCaptureView;
    private ThirdAccountShare mThirdAccountShare;

    private String mTitle;
    private String mMessage;
    private int mThumbId;
    /**
     * Set to the base share URL in initModule; it gains an img query parameter after a successful
     * upload.
     */
    private String mUrl;

    private static final String TAG = AppShareModule.class.getSimpleName();

    public AppShareModule(Context context, View captureView) {
        mContext = context;
        mCaptureView = captureView;
    }

    /**
     * Both the view and the context are required; if either is null, only a debug log is written
     * and no upload or dialog follows.
     */
    public void initModule() {
        if (null != mCaptureView && null != mContext) {
            mTitle = mContext.getResources().getString(R.string.app_share_title);
            mMessage = mContext.getResources().getString(R.string.app_share_message);
            mThumbId = R.drawable.ic_share;
            mUrl = URLConstant.SHARE_BASE_URL;

            // Created before the upload so it already exists when a share button fires.
            mThirdAccountShare = new ThirdAccountShare(mContext, ThirdConstant.WECHAT_APP_KEY);

            getImageIdFromRemote();
        } else {
            LogUtils.d("app_share_module", "Capture View or Context is null!");
        }
    }

    /**
     * Called only from the upload's success path, after mUrl has its img parameter.
     */
    private void displayShareDialog() {
        mAppShareDialog = AppShareDialog.newInstance(mTitle, mMessage, mThumbId);

        mAppShareDialog.setListener(new AppShareDialog.ShareButtonsListener() {
            @Override
            public void shareToFriend() {
                // The dialog is dismissed once the share call returns, whatever that call did.
                mThirdAccountShare.shareToWXFriend(mTitle, mMessage, mUrl, mThumbId);

                mAppShareDialog.dismiss();
            }

            @Override
            public void shareToTimeline() {
                mThirdAccountShare.shareToWXTimeline(mTitle, mMessage, mUrl, mThumbId);

                mAppShareDialog.dismiss();
            }
        });

        // Casting the context means any other Context type throws ClassCastException here.
        mAppShareDialog.show(((MainPageActivity) mContext).getSupportFragmentManager(), "share_app");
    }

    private void getImageIdFromRemote() {
        // The capture runs synchronously on the caller's thread before any network work starts.
        File shareImg = captureScreen(mCaptureView);

        if (null != shareImg) {
            // This progress dialog stays up for the whole request; onFinished closes it.
            final CustomDialogFragment customDialogFragment = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_PROGRESS, "获取分享信息", "获取分享信息中");
            customDialogFragment.show(((MainPageActivity) mContext).getSupportFragmentManager(), TAG + "progress");

            RequestParams requestParams = new RequestParams(URLConstant.SET_SHARE_IMG);

            requestParams.addBodyParameter("UserID", AppApplication.getInstance().getUserId_2());
            // chk is computed by CHKUtil from the same user id, and it is sent with CHKUtil's time
            // value.
            requestParams.addBodyParameter("chk", CHKUtil.getCHKNum(AppApplication.getInstance().getUserId_2()));
            requestParams.addBodyParameter("time", CHKUtil.getTime());
            // The saved JPEG is attached as the img body parameter.
            requestParams.addBodyParameter("img", shareImg);

            // 60000 milliseconds, one minute, to connect.
            requestParams.setConnectTimeout(60000);

            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        LogUtils.d(TAG, result);
                        JSONObject jsonObject = new JSONObject(result);
                        // A return value of 0 means success. Any other value is only logged, and a
                        // missing key throws JSONException, which is printed.
                        int status = jsonObject.getInt("return");
                        if (status == 0) {
                            String imageId = jsonObject.getString("ImageID");
                            // For base URL U and id 42 the link becomes U?img=42; initModule
                            // resets mUrl, so running it again does not stack parameters.
                            mUrl += "?img=" + imageId;

                            displayShareDialog();
                        } else {
                            LogUtils.e(TAG, result);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Errors are only logged, and the share dialog is not shown.
                    LogUtils.e(TAG, null != ex ? ex.getMessage() : "Error");
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Runs after success, error or cancellation, so the progress dialog closes in
                    // every case.
                    customDialogFragment.dismiss();
                }
            });
        }
    }

    private File captureScreen(View v) {
        // Uses the view's measured size, so the view must already be laid out; a zero width or
        // height makes createBitmap throw. RGB_565 drops alpha and uses two bytes per pixel.
        Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(),
                Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        v.draw(c);

        // Integer division: ratio only exceeds 1 from a height of 1500 up. For 1600 by 900 the
        // ratio is 2, giving 421 by 750; a height of 1400 keeps full size.
        int ratio = b.getHeight() / 750;
        if (ratio > 1) {
            // Multiplying before dividing keeps the integer width from losing more than the last
            // fraction.
            int width = b.getWidth() * 750 / b.getHeight();
            // Filtering is off, so the scaling is nearest-neighbour.
            b = Bitmap.createScaledBitmap(b, width, 750, false);
        }

        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        // Quality 100, the highest, written into an in-memory buffer.
        b.compress(Bitmap.CompressFormat.JPEG, 100, bao);

        // The bitmap is recycled once its bytes are in the buffer, so it must not be used
        // afterwards.
        b.recycle();

        byte[] array = bao.toByteArray();

        return saveToSDCard(array);
    }

    private File saveToSDCard(byte[] data) {
        // mkdir creates only the last folder of this path.
        File rootFolder = new File(Constants.buildCompressedImagePath());

        if (!rootFolder.exists()) {
            rootFolder.mkdir();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");

        // This File is used only for its name: IMG, then the yyyyMMdd_HHmmss timestamp, then .jpg.
        // Two captures in the same second get the same name, and the second overwrites the first.
        File tempFile = new File("IMG" + sdf.format(new Date()) + ".jpg");

        String filename = tempFile.getName();

        File file = new File(rootFolder, filename);

        try {
            file.createNewFile();

            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data);
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The file is returned even when writing failed, since both exceptions are only printed.
        return file;
    }

}
