/*
 * Runs a two-step face swap inside the main chat screen. init posts the opening chat exchange and
 * shows camera, gallery and star-face buttons on the function page, whose taps launch photo
 * pickers through PhotoModule or StarFaceActivity. getFaceSwap1 uploads the star photo and stores
 * the returned upload_id and img_id, and getFaceSwap2 sends those two ids with the user's own
 * photo. So step 1 must succeed before step 2 has valid ids. A good result opens PhotoActivity
 * with the swapped image, a face-less photo shows retry or quit buttons, and a network failure
 * ends the module through endModule.
 */
package com.telvevel.xiaoying.Functions.cloth;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Constants.URLConstant;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Functions.main_page.controller.FuncPagerController;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.CHKUtil;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 换脸模块
 */
public class FaceChangeModule {

    private FuncPagerController mFpc;

    private MainPageActivity mActivity;
    private PhotoModule photoModule;

    /**
     * Set only by a successful getFaceSwap1 and read by getFaceSwap2 to link the user's photo to
     * the star upload.
     */
    private String mUploadId;
    private String mImgId;

    public FaceChangeModule(MainPageActivity mainPageActivity, PhotoModule photoModule){
        mActivity = mainPageActivity;
        mFpc = mainPageActivity.getFpc();
        this.photoModule = photoModule;
    }

    public void init(){
        ChatMessage message = ChatMessage.createTextMsg(AppApplication.getInstance().getUserId_2(), "0", 769,
                "听说小影有魔法, 可以让我和喜欢的明星换脸", "neutral");
        mActivity.insertMsgWithTyping(message, null);
        mActivity.processResponse("那当然, 现在先上传一张你想要换脸的明星照片",0, "neutral");
        // The buttons appear right after the prompt, so the user can answer it at once.
        constructCameraIntro();
    }

    /**
     * Dispatches by the button's visible text, so these strings must match the labels built in
     * constructCameraIntro and constructNoFaceIntro exactly, or a tap does nothing but log.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            if(tv.getText().equals("相机")){
                // launchCamera's return value is handed to the activity through setFileName; the
                // picker buttons also hide the function page so the result shows in the chat.
                mActivity.setFileName(photoModule.launchCamera());
                mFpc.getmIpdc().hideFuncPage();
            }else if(tv.getText().equals("相册")){
                photoModule.launchGallery();
                mFpc.getmIpdc().hideFuncPage();
            }else if(tv.getText().equals("明星脸")){
                Intent intent = new Intent(mActivity, StarFaceActivity.class);
                mActivity.startActivityForResult(intent, PhotoModule.CHOOSE_STAR_FACE_REQUEST_CODE);
                mFpc.getmIpdc().hideFuncPage();
            }else if(tv.getText().equals("上传照片")){
                // Upload photo just rebuilds the first button set; the photo module command is
                // left as it was, so the same step is tried again.
                constructCameraIntro();

            }else if(tv.getText().equals("不玩了")){
                // endModule runs before the quit exchange is posted, so the function page is
                // already hidden when the reply arrives.
                endModule();
                ChatMessage message = ChatMessage.createTextMsg(AppApplication.getInstance().getUserId_2(), "0",
                        769, "不玩了", "neutral");
                mActivity.insertMsgWithTyping(message, null);
                mActivity.processResponse("好吧", 0, "neutral");
            }
            // Every tap is logged to TalkingData under the button's label, including labels that
            // matched no branch.
            TCAgent.onEvent(mActivity, tv.getText().toString());
        }
    };

    private void constructCameraIntro(){
        // Old buttons are removed first, otherwise constructXiaodaoPage would add the new set next
        // to them.
        mFpc.getFvgXiaodao().removeAllViews();
        String[] strs={ "相机" , "相册" , "明星脸"};
        mFpc.constructXiaodaoPage(strs, listener);
        mFpc.getmIpdc().showFuncPage();
        // Four pages are shown and page 4 is selected while the module runs; endModule sets these
        // back to 3 and 0.
        mFpc.setPageShowNum(4);
        mFpc.changePage(4);
    }

    private void constructNoFaceIntro(){
        mFpc.getFvgXiaodao().removeAllViews();
        String[] strs={ "上传照片" , "不玩了"};
        mFpc.constructXiaodaoPage(strs, listener);
        mFpc.getmIpdc().showFuncPage();
        mFpc.setPageShowNum(4);
        mFpc.changePage(4);
    }

    private void saveImageMessage(String imgUrl){
        ChatMessage message;
        message = ChatMessage.createImageMessage(mActivity.getUserId_2(), "0", 769,
                imgUrl);

        // 若最后一条是输入中动画，则把图片消息插在它之前
        if (mActivity.getChatAdapter().getCount()>0&&(mActivity.getChatAdapter().getItem(mActivity.getChatAdapter().getCount() - 1)).getMsgType() == 304) {
            mActivity.getChatAdapter().insert(message, mActivity.getChatAdapter().getCount() - 1);
        } else {
            // This branch appends the image and then a fresh typing message, so in both branches
            // the list ends with a typing indicator after the image.
            mActivity.getChatAdapter().add(message);
            ChatMessage typingMessage = ChatMessage.createTypingMsg();
            mActivity.getChatAdapter().add(typingMessage);
        }
        mActivity.saveMsg(message);
        mActivity.getChatAdapter().notifyDataSetChanged();
        // Scrolling to the last index keeps the newest message in view.
        mActivity.getListView().setSelection(mActivity.getChatAdapter().getCount() - 1);
    }

    public void getFaceSwap1(String imgUrl){
        // The chosen photo is shown in the chat before the upload starts.
        saveImageMessage(imgUrl);

        Date now = new Date();
        RequestParams params = new RequestParams(URLConstant.GET_FACE_SWAP1);
        params.addBodyParameter("UserID", AppApplication.getInstance().getUserId_2());
        params.addBodyParameter("chk", CHKUtil.getCHKNum(now, AppApplication.getInstance().getUserId_2()));
        params.addBodyParameter("time", CHKUtil.getTime(now));
        params.addBodyParameter("face", new File(imgUrl));
        params.setConnectTimeout(60 * 1000);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int status = object.getInt("return");
                    // A return of 0 moves to step 2: the ids are stored, the camera buttons are
                    // shown again, and the photo module command is set to
                    // MODULE_FACE_CHANGE_STEP2.
                    if (status == 0) {
                        mUploadId = object.getString("upload_id");
                        mImgId = object.getString("img_id");
                        mActivity.processResponse("第二步, 发送你的照片", 0, "neutral");
                        constructCameraIntro();
                        mActivity.setPhotoModuleCmd(PhotoModule.MODULE_FACE_CHANGE_STEP2);
                    } else {
                        mActivity.processResponse("此图没有脸, 你在逗小影呢!!",
                                0, "neutral");
                        constructNoFaceIntro();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; the module stays on step 1 with no new
                    // prompt or buttons.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mActivity.processResponse(mActivity.getString(R.string.error_no_network_in_send_message),
					        0, "neutral");
                // A network failure ends the whole module, and mUploadId and mImgId keep whatever
                // they held before.
                endModule();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                mActivity.processResponse(mActivity.getString(R.string.error_no_network_in_send_message),
					        0, "neutral");
                endModule();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void getFaceSwap2(String imgUrl){
        saveImageMessage(imgUrl);
        Date now = new Date();
        RequestParams params = new RequestParams(URLConstant.GET_FACE_SWAP2);
        params.addBodyParameter("UserID", AppApplication.getInstance().getUserId_2());
        params.addBodyParameter("chk", CHKUtil.getCHKNum(now, AppApplication.getInstance().getUserId_2()));
        params.addBodyParameter("time", CHKUtil.getTime(now));
        // These are the ids saved by getFaceSwap1; if step 1 never succeeded they are still null.
        params.addBodyParameter("upload_id", mUploadId);
        params.addBodyParameter("img_id", mImgId);
        params.addBodyParameter("face", new File(imgUrl));
        params.setConnectTimeout(60 * 1000);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String rets = object.getString("result");
                    // Step 2 reads the string field result, not the integer return used in step 1,
                    // and only the exact value Good counts as success.
                    if(rets.equals("Good")){
                        // endModule runs before PhotoActivity is started, so the photo module
                        // command is already 0 when the activity is launched.
                        endModule();
                        String imgUrl = object.getString("image");
                        Intent intent = new Intent(mActivity, PhotoActivity.class);
                        intent.putExtra("url", imgUrl);
                        // MODULE_FACE_CHANGE_STEP2 is reused here as the request code for the
                        // result screen.
                        mActivity.startActivityForResult(intent, PhotoModule.MODULE_FACE_CHANGE_STEP2);
                    }else {
                        mActivity.processResponse("此图没有脸, 你在逗小影呢!!",
                                0, "neutral");
                        // The no-face reply keeps mUploadId and mImgId, so a new user photo can be
                        // sent against the same star upload.
                        constructNoFaceIntro();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mActivity.processResponse(mActivity.getString(R.string.error_no_network_in_send_message),
					        0, "neutral");
                endModule();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                mActivity.processResponse(mActivity.getString(R.string.error_no_network_in_send_message),
					        0, "neutral");
                endModule();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Undoes the function-page changes made by the intro builders and sets the photo module
     * command to 0.
     */
    private void endModule(){
        mFpc.getmIpdc().hideFuncPage();
        mFpc.setPageShowNum(3);
        mFpc.changePage(0);
        mActivity.setPhotoModuleCmd(0);
    }
}
