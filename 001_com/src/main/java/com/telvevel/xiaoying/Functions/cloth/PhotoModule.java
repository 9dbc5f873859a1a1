/*
 * Drives the photo flow of the main chat screen: it starts the camera or the image picker on the
 * hosting activity, turns the chosen image into a file path, optionally compresses it, and hands
 * it to a handler chosen by a module code. For the camera module, the picture is added to the chat
 * list and uploaded with the user id and a check value. The reply's suggested actions become
 * buttons on a function page, and tapping one opens PhotoActivity with the upload id. Results
 * return to the hosting activity under the request codes defined here. initFaceChangeModule must
 * run before any face-change module code reaches preDealPhoto, because mFaceChangeModule starts as
 * null.
 */
package com.telvevel.xiaoying.Functions.cloth;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Constants.URLConstant;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Functions.main_page.controller.FuncPagerController;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.CHKUtil;
import com.telvevel.xiaoying.Utils.FileUtils;
import com.telvevel.xiaoying.Utils.ImageUtils;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 运行摄像头功能的类
 */
public class PhotoModule {

    /**
     * Host activity; every intent, toast, chat list update and reply handling goes through it.
     */
    private MainPageActivity mActivity;
    private LinearLayout mLayout;

    public PhotoModule(MainPageActivity activity) {
        mActivity = activity;
    }

    // 换脸功能相关
    private FaceChangeModule mFaceChangeModule;

    /**
     * Request codes passed to startActivityForResult; the hosting activity tells the returned
     * results apart by these values.
     */
    public final static int CHOOSE_IMAGE_ACTIVITY_REQUEST_CODE = 1;
    public final static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 2;
    public final static int CHOOSE_STAR_FACE_REQUEST_CODE = 3;

    // 摄像部分返回的module
    public final static int MODULE_CAMERA = 11;
    /**
     * Values for the module argument of preDealPhoto; only the camera code and the two face-change
     * steps are dispatched there, and any other value does nothing once the file exists.
     */
    public final static int MODULE_FACE_CHANGE_STEP1 = 12;
    public final static int MODULE_FACE_CHANGE_STEP2 = 13;
    public final static int MODULE_STAR_FACE = 14;

    /**
     * Asks a camera app to write the shot to a new file and returns that file's encoded path, so
     * the caller can keep it until the result arrives. It returns null when no app handles the
     * capture intent, and preDealPhoto later reports that as an empty path.
     */
    public String launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri fileUri = FileUtils.getOutputMediaFileUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // Taken before launching, so it can be replaced by null if the launch fails.
        String result = fileUri.getEncodedPath();
        try {
            mActivity.startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            result = null;
        }
        return result;
    }

    /**
     * Opens a picker for images on external storage; the selection comes back under
     * CHOOSE_IMAGE_ACTIVITY_REQUEST_CODE and is resolved by dealGalleryData.
     */
    public void launchGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        mActivity.startActivityForResult(intent, CHOOSE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * A file: URI gives its path directly. A content URI is looked up in the media store's DATA
     * column. If that gives nothing, the URI's own encoded path is used, so a lookup miss still
     * yields a path string.
     */
    public String dealGalleryData(Intent data) {
        Uri uri = data.getData();
        String filePath = null;
        if (uri.toString().startsWith("file")) {
            filePath = uri.getEncodedPath();
        } else {
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = mActivity.getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            // A null cursor, an empty result or a missing DATA column falls through to the
            // fallback below.
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (columnIndex >= 0 && cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        }
        // 避免filepath为null
        if (filePath == null) {
            // For a content URI this is the URI's path segment, not a file system path.
            filePath = data.getData().getEncodedPath();
        }
        return filePath;
    }

    /**
     * @param path
     *            需要处理的图片路径
     * @param module
     *            要上传至哪个接口的标志
     * @param flag
     *            是否经过压缩的图片，如果没有，需要压缩; 0: 需要压缩 1: 不需要
     */
    public void preDealPhoto(String path, int module, int flag) {
        //判断路径是否为空，如果为空就提示错误;
        if (TextUtils.isEmpty(path)) {
            // An empty path is what launchCamera returns when no camera app exists, hence the
            // camera message.
            Toast.makeText(mActivity, "无法打开相机", Toast.LENGTH_SHORT).show();
        } else {
            File img;
            // flag 0: the image is compressed first and the copy is looked up under the same file
            // name in the compressed-image folder; the folder path must end with a separator,
            // since the name is appended directly.
            if (flag == 0) {
                ImageUtils.imageProcess(path, mActivity);
                File imgOri = new File(path);
                String fileName = imgOri.getName();
                img = new File(Constants.buildCompressedImagePath() + fileName);
            } else {
                img = new File(path);
            }

            // A missing file is dropped silently, with no message shown.
            if (img.exists()) {
                if (MODULE_CAMERA == module) {
                    sendTelvevelEye(img.getAbsolutePath());
                } else if (MODULE_FACE_CHANGE_STEP1 == module) {
                    // Needs initFaceChangeModule to have run; otherwise mFaceChangeModule is null.
                    mFaceChangeModule.getFaceSwap1(img.getAbsolutePath());
                } else if (MODULE_FACE_CHANGE_STEP2 == module) {
                    mFaceChangeModule.getFaceSwap2(img.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Shows the picture as an outgoing chat item, saves it, then uploads it; the reply becomes
     * either a bot message plus action buttons or an error message.
     */
    private void sendTelvevelEye(final String imgPath) {
        //生成一条上传图片时的聊天记录
        final ChatMessage cm = ChatMessage.createImageMessage(mActivity.getUserId_2(), "0",
                769, imgPath);
        // If the last chat item has type 304, the picture goes just before it, so that item stays
        // last. If it has type 390, that item is replaced. Otherwise the picture is appended,
        // followed by a typing item.
        if (mActivity.getChatAdapter().getCount() > 0 &&
                mActivity.getChatAdapter().getItem(mActivity.getChatAdapter().getCount() - 1).getMsgType() ==
                        304) {
            mActivity.getChatAdapter().insert(cm, mActivity.getChatAdapter().getCount() - 1);
        } else if (mActivity.getChatAdapter().getCount() > 0 &&
                mActivity.getChatAdapter().getItem(mActivity.getChatAdapter().getCount() - 1).getMsgType() ==
                        390){

            mActivity.replaceLastMsgWithNew(cm);
        } else {
            mActivity.getChatAdapter().add(cm);

            //加入打字的聊天框
            ChatMessage typingAni = ChatMessage.createTypingMsg();
            mActivity.getChatAdapter().add(typingAni);
        }
        //将内容加入聊天记录
        mActivity.saveMsg(cm);
        mActivity.getChatAdapter().notifyDataSetChanged();
        // Scrolls to the last row so the new items are visible.
        mActivity.getListView().setSelection(mActivity.getChatAdapter().getCount() - 1);


        // One Date feeds both the check value and the time field, so both carry the same instant.
        Date date = new Date();
        RequestParams params = new RequestParams(URLConstant.TELVEVEL_EYE1);
        params.addBodyParameter("UserID", AppApplication.getInstance().getUserId_2());
        params.addBodyParameter("chk", CHKUtil.getCHKNum(date, AppApplication.getInstance().getUserId_2()));
        params.addBodyParameter("time", CHKUtil.getTime(date));
        // The image file itself is sent as the face field of the request body.
        params.addBodyParameter("face", new File(imgPath));
        // 60000 ms, so the connection may take up to 60 s to open.
        params.setConnectTimeout(60000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // return 0 marks success; the response text is then always shown, and buttons
                    // only when possible_actions is non-empty.
                    if (resultJson.getInt("return") == 0) {
                        JSONArray actions = resultJson.getJSONArray("possible_actions");
                        mActivity.processResponse(resultJson.getString("response"), 0, "neutral");
                        if (actions.length() > 0) {
                            FuncPagerController fpc = mActivity.getFpc();
                            fpc.getFvgXiaodao().removeAllViews();
                            String uploadId = resultJson.getString("upload_id");
                            // Server action keys become button labels through showButton; for
                            // example ["beauty_filter", "x"] gives ["测测我的颜值", "x"], because
                            // unknown keys pass through unchanged.
                            String[] actionArray = new String[actions.length()];
                            for (int i = 0; i < actions.length(); i++) {
                                actionArray[i] = showButton(actions.getString(i));
                            }
                            PhotoOnClickListener listener = new PhotoOnClickListener(uploadId, imgPath);
                            // All buttons share one listener holding the upload id and local image
                            // path, which launchFaceComment later passes on.
                            mActivity.getFpc().constructXiaodaoPage(actionArray, listener);
                            fpc.getmIpdc().showFuncPage();
                            // Shows page 4 holding the buttons; the click listener later sets the
                            // count back to 3 and returns to page 0.
                            fpc.setPageShowNum(4);
                            fpc.changePage(4);
                        }
                    } else {
                        mActivity.processResponse(mActivity.getString(R.string.error_pic_module),
                                0, "neutral");
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and no message is shown to the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure, the picture message is saved again with state 528 and a no-network
                // text is shown.
                cm.setState(528);
                mActivity.saveMsg(cm);
                mActivity.processResponse(
                        mActivity.getString(R.string.error_no_network_in_send_message),
                        0, "neutral");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // Cancelling shows the same text but does not save the message again.
                mActivity.processResponse(
                        mActivity.getString(R.string.error_no_network_in_send_message),
                        0, "neutral");
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Reverse of showButton, mapping a button label to its action key so the click listener can
     * recover the key from the tapped text; the two must stay in step.
     */
    static Map<String, String> btnActionMap = new HashMap<String, String>() {{
        put("测测我的颜值", "beauty_filter");
        put("看看我的另类扮相", "cartoon_camera");
        put("我今天的穿衣搭配如何", "fashion_expert");
    }};

    /**
     * Unknown keys come back unchanged and then find no entry in btnActionMap.
     */
    private String showButton(String action) {
        String result = action;
        switch (action) {
            case "beauty_filter":
                result = "测测我的颜值";
                break;
            case "cartoon_camera":
                result = "看看我的另类扮相";
                break;
            case "fashion_expert":
                result = "我今天的穿衣搭配如何";
                break;
        }
        return result;
    }

    /**
     * Handles taps on action buttons: it echoes the label as a user message, opens PhotoActivity
     * for that action and restores the normal pages.
     */
    class PhotoOnClickListener implements View.OnClickListener {

        private String uploadId;
        private String imageUrl;

        public PhotoOnClickListener(String uploadid, String imageurl) {
            uploadId = uploadid;
            imageUrl = imageurl;
        }

        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            // A label not in btnActionMap yields a null action, which is still passed to
            // launchFaceComment and the event log.
            String action = btnActionMap.get(tv.getText());
            ChatMessage chatMessage = ChatMessage.createTextMsg(AppApplication.getInstance()
                    .getUserId_2(), "0", 769, tv.getText().toString(),
                    "neutral");
            mActivity.insertMsgWithTyping(chatMessage, null);
            launchFaceComment(uploadId, action, imageUrl);
            mActivity.getFpc().setPageShowNum(3);
            mActivity.getFpc().changePage(0);
            mActivity.getFpc().getmIpdc().hideFuncPage();
            // Records the chosen action key as an analytics event.
            TCAgent.onEvent(mActivity, action);
        }
    }

    /**
     * Passes the upload id, action key and local image path as the extras upload_id, action and
     * url; the result comes back with MODULE_FACE_CHANGE_STEP2 as its request code.
     */
    private void launchFaceComment(String uploadId, String action, String url) {
        Intent intent = new Intent(mActivity, PhotoActivity.class);
        intent.putExtra("upload_id", uploadId);
        intent.putExtra("action", action);
        intent.putExtra("url", url);
        mActivity.startActivityForResult(intent, MODULE_FACE_CHANGE_STEP2);
    }

    /**
     * 初始化换脸模块
     */
    public void initFaceChangeModule() {
        // Creates the face-change handler with a back reference to this module; until this runs,
        // the face-change branches of preDealPhoto cannot be used.
        mFaceChangeModule = new FaceChangeModule(mActivity, this);
        mFaceChangeModule.init();
    }
}
