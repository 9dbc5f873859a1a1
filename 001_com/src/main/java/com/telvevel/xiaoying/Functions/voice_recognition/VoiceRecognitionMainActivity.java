/*
 * Shows the voiceprint library: the user's own voiceprint, which is subject number 0, and four
 * numbered slots for other voices. The list is fetched from the speaker-verification server every
 * time the activity starts. processVoiceData parses the reply, and setVoiceData splits each
 * subject of the form number_name with splitNumName, fills the hasVoice fields and redraws each
 * slot through setVoiceView. An empty slot sends the user to VoiceRecognitionRecordActivity with a
 * name and slot number; a filled slot and the own-voice delete button post a clean request for the
 * matching subject. initView must run first, because every later step uses the views it looks up.
 */
package com.telvevel.xiaoying.Functions.voice_recognition;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Constants.URLConstant;
import com.telvevel.xiaoying.Models.User;
import com.telvevel.xiaoying.Models.VoiceInfoModel;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.LogUtils;
import com.telvevel.xiaoying.Utils.PreferencesUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VoiceRecognitionMainActivity extends Activity implements View.OnClickListener{

    /**
     * Intent extra keys read by VoiceRecognitionRecordActivity: the name becomes the part after
     * the underscore in the subject, and the number becomes the slot, with 0 for the user's own
     * voice.
     */
    public static final String VOICE_NAME = "voiceName";
    public static final String VOICE_NUM = "voiceNum";
    /**
     * Holds the last list mapped with Gson; it is set only when the server answered with ret 0.
     */
    private VoiceInfoModel voiceInfo;
    private TextView backTitle;
    private ImageView backNaviBtn;
    private EditText otherVoice1;
    private EditText otherVoice2;
    private EditText otherVoice3;
    private EditText otherVoice4;
    private Button otherVoiceAddBtn1;
    private Button otherVoiceAddBtn2;
    private Button otherVoiceAddBtn3;
    private Button otherVoiceAddBtn4;
    private Button startRecordBtn;
    private Button deleteMineVoiceBtn;

    private LinearLayout hasMyVoiceLy;
    private PreferencesUtils preferencesUtils;
    private DbManager db;
    private User user;
    private SimpleDraweeView userHeaderHolder;
    private TextView userNameTv;
    private String TAG = "TAG";
    /**
     * True when the last list held a subject numbered 0; it decides whether the own-voice block or
     * the start-record button is shown.
     */
    private boolean hasVoiceMine = false;
    /**
     * Names for slots 1 to 4 from the last list; an empty string means the slot is free, and
     * setVoiceView then shows it as an add field.
     */
    private String hasVoice1 = "";
    private String hasVoice2 = "";
    private String hasVoice3 = "";
    private String hasVoice4 = "";

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not just the first, so coming back from the record screen reloads
        // the list and shows samples just trained or cleaned.
        getVoiceDataFromServer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_recognition_main);
        // Order matters: initData and initListener both use views that initView looks up, and
        // setUserData writes into userNameTv.
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        startRecordBtn.setOnClickListener(this);
        deleteMineVoiceBtn.setOnClickListener(this);
        backNaviBtn.setOnClickListener(this);
        backTitle.setOnClickListener(this);
    }

    private void initData() {
        preferencesUtils = new PreferencesUtils(this);
        db = x.getDb(AppApplication.getDaoConfig());
        getUserFromLocal();
        // May put the local nickname into userNameTv, but setVoiceData overwrites that text
        // whenever a list arrives.
        setUserData();
    }

    /**
     * Puts one slot into one of two states. With an empty name, the field is editable and the
     * button goes through onClick, which maps the button id to recordVoice. With a name, the field
     * is locked and shows the name, and the button gets its own listener that deletes that subject
     * on the server. setOnClickListener replaces the earlier listener, so a slot can switch states
     * any number of times.
     */
    public void setVoiceView(final String name, final EditText editSpace, final Button addBtn, final int index){
        if (TextUtils.isEmpty(name)){
            Drawable addVoiceDrawable = getResources().getDrawable(R.drawable.icon_add_voice);
            // 这一步必须要做,否则不会显示.
            addVoiceDrawable.setBounds(0, 0, addVoiceDrawable.getMinimumWidth(), addVoiceDrawable.getMinimumHeight());
            // 绘制按钮
            editSpace.setText("");
            editSpace.setEnabled(true);
            addBtn.setText("添加");
            addBtn.setCompoundDrawables(null, null, addVoiceDrawable, null);
            // onClick chooses the slot by the button's view id, not by the index argument.
            addBtn.setOnClickListener(this);
        }else {
            Drawable deleteVoiceDrawable = getResources().getDrawable(R.drawable.icon_delete_voice);
            deleteVoiceDrawable.setBounds(0, 0, deleteVoiceDrawable.getMinimumWidth(), deleteVoiceDrawable.getMinimumHeight());
            editSpace.setText(name);
            editSpace.setEnabled(false);
            addBtn.setText("删除");
            addBtn.setCompoundDrawables(null, null, deleteVoiceDrawable, null);
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the name and index captured by this call; for example, slot 3 holding
                    // Bob posts the subject 0003_Bob.
                    connectToServer(name, editSpace, addBtn, index);
                }
            });
        }
    }

    private void getVoiceDataFromServer() {
        RequestParams rp = new RequestParams("http://203.0.113.10:11805/speaker-verification-get");
        x.http().get(rp, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG,"result:"+result);
                processVoiceData(result);
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure nothing is reset, so the slots keep what they showed before.
                Toast.makeText(VoiceRecognitionMainActivity.this,"连接服务器失败",Toast.LENGTH_LONG).show();
                LogUtils.i(TAG,"error:" + ex.getMessage());
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LogUtils.i(TAG,"finished");
            }
        });
    }

    /**
     * Reads ret with org.json first, and maps the body into VoiceInfoModel only when ret is 0. Any
     * other ret clears every slot through setVoiceData(null). A body that is not JSON or has no
     * ret throws JSONException, which shows a toast and leaves the screen unchanged.
     */
    private void processVoiceData(String result) {
        try {
            JSONObject jo = new JSONObject(result);
            int ret = jo.getInt("ret");
            if (ret == 0) {
                voiceInfo = AppApplication.gson().fromJson(result,VoiceInfoModel.class);
                setVoiceData(voiceInfo);
            }else {
                setVoiceData(null);
            }
        } catch (JSONException e) {
            Toast.makeText(this,"服务器信息格式错误",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    // 将 "序号_名称" 格式的 subject 拆分为 {序号, 名称}
    private String[] splitNumName(String input){
        String[] ss;
        // Only the first underscore splits: 0002_Bob gives {0002, Bob}, 0001_a_b gives {0001,
        // a_b}, and text with no underscore gives {-1, ""}, which setVoiceData skips.
        int underlineIndex = input.indexOf("_");
        if (underlineIndex != -1){
            String voiceIndex = input.substring(0,underlineIndex);
            String voiceName = "";
            // For an input ending in the underscore, such as 0002_, nothing follows it, so the
            // name stays empty and the slot counts as free.
            if (input.length()-1 > underlineIndex) {
                voiceName = input.substring(underlineIndex + 1);
            }
            ss = new String[]{voiceIndex,voiceName};
        }else {
            ss = new String[]{"-1",""};
        }
        return ss;
    }

    /**
     * A null model stands for an empty library: every slot goes back to add, and the own-voice
     * block is hidden.
     */
    private void setVoiceData(VoiceInfoModel voiceInfo) {
        // each list from the server replaces the last one, so deleted voices do not come back
        hasVoice1 = hasVoice2 = hasVoice3 = hasVoice4 = "";
        hasVoiceMine = false;
        if (voiceInfo != null){
            // The fixed default name is set before the loop, so a list without subject 0 still
            // shows a name; a subject 0 further down replaces it.
            userNameTv.setText("Robin");
            ArrayList<VoiceInfoModel.subjectModel> models = voiceInfo.getSubjects();
            for (VoiceInfoModel.subjectModel model:models){
                String[] numName = splitNumName(model.getSubject());
                if (!numName[0].equals("-1")) {
                    // Integer.parseInt drops the leading zeros, so 0003 maps to slot 3 and 0000 to
                    // the own voice. Numbers outside 0 to 4 match no case and are ignored, and a
                    // later subject with the same number overwrites an earlier one.
                    int index = Integer.parseInt(numName[0]);
                    switch (index) {
                        case 1:
                            hasVoice1 = numName[1];
                            break;
                        case 2:
                            hasVoice2 = numName[1];
                            break;
                        case 3:
                            hasVoice3 = numName[1];
                            break;
                        case 4:
                            hasVoice4 = numName[1];
                            break;
                        case 0:
                            if (TextUtils.isEmpty(numName[1])) {
                                userNameTv.setText("Robin");
                            } else {
                                userNameTv.setText(numName[1]);
                            }
                            hasVoiceMine = true;
                            break;
                    }
                }
            }
        }
        
        

        
        // Exactly one of the two is visible: the own-voice block with its delete button, or the
        // button to record the own voice.
        if (hasVoiceMine){
            hasMyVoiceLy.setVisibility(View.VISIBLE);
            startRecordBtn.setVisibility(View.GONE);            
        }else {
            hasMyVoiceLy.setVisibility(View.GONE);
            startRecordBtn.setVisibility(View.VISIBLE);
        }
        
        // All four slots are redrawn on every list, so a slot whose subject is gone returns to the
        // add state.
        setVoiceView(hasVoice1, otherVoice1, otherVoiceAddBtn1, 1);
        setVoiceView(hasVoice2, otherVoice2, otherVoiceAddBtn2, 2);
        setVoiceView(hasVoice3, otherVoice3, otherVoiceAddBtn3, 3);
        setVoiceView(hasVoice4, otherVoice4, otherVoiceAddBtn4, 4);
    }

    private void initView(){
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("我的声纹库");
        userHeaderHolder = (SimpleDraweeView) findViewById(R.id.user_header_holder);
        userNameTv = (TextView) findViewById(R.id.user_name_tv);
        startRecordBtn = (Button) findViewById(R.id.start_record_btn);
        deleteMineVoiceBtn = (Button) findViewById(R.id.btn_voice_delete);
        hasMyVoiceLy = (LinearLayout) findViewById(R.id.hasMyVoiceLy);
        otherVoice1 = (EditText) findViewById(R.id.other_voice1);
        otherVoice2 = (EditText) findViewById(R.id.other_voice2);
        otherVoice3 = (EditText) findViewById(R.id.other_voice3);
        otherVoice4 = (EditText) findViewById(R.id.other_voice4);
        otherVoiceAddBtn1 = (Button) findViewById(R.id.other_voice1_add_btn);
        otherVoiceAddBtn2 = (Button) findViewById(R.id.other_voice2_add_btn);
        otherVoiceAddBtn3 = (Button) findViewById(R.id.other_voice3_add_btn);
        otherVoiceAddBtn4 = (Button) findViewById(R.id.other_voice4_add_btn);
        backNaviBtn = (ImageView) findViewById(R.id.toolbar_navigation);
        // This is the same view id as toolbarTitle, so a tap on the title reaches onClick and
        // closes the screen.
        backTitle = (TextView) findViewById(R.id.toolbar_title);
    }

    private void getUserFromLocal() {
        try {
            // Takes the first stored user whose phone matches the one saved in preferences; on
            // DbException user stays null and setUserData does nothing.
            user = db.selector(User.class).where("phone", "=", preferencesUtils.getString("phone")).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void setUserData() {
        if (user != null) {
            // The avatar comes from the local head-image file when it exists, and otherwise from
            // the remote URL built from the same user id.
            String userId = AppApplication.getInstance().getUserId_2();
            File file = new File(Constants.buildHeadImagePath()+userId+".png");
            if (file.exists()) {
                userHeaderHolder.setImageURI(Uri.parse("file:///" + Constants.buildHeadImagePath()+userId+".png"));
            }else {
                userHeaderHolder.setImageURI(Uri.parse(URLConstant.HEAD_IMAGE_URI+userId+".png"));
            }

            userNameTv.setText(user.getNickName());
        }
    }

    public void recordVoice(EditText et, int num) {
        // The check trims, but the name passed on is the field text as typed, so any surrounding
        // spaces end up in the subject.
        if (TextUtils.isEmpty(et.getText().toString().trim())) {
            Toast.makeText(this, "请输入声纹名称", Toast.LENGTH_LONG).show();
        }else {
            Intent intent = new Intent(this, VoiceRecognitionRecordActivity.class);
            intent.putExtra(VOICE_NAME,et.getText().toString());
            intent.putExtra(VOICE_NUM,num);
            startActivity(intent);
        }
    }

    public void deleteMyVoice() {
        deleteMyVoiceInServer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_record_btn:
                // The own voice always uses number 0, and it is named by the text now shown in
                // userNameTv, or the fixed default when that is empty.
                Intent intent = new Intent(this, VoiceRecognitionRecordActivity.class);
                String userName = userNameTv.getText().toString();
                if (TextUtils.isEmpty(userName)){
                    intent.putExtra(VOICE_NAME,"Robin");
                }else {
                    intent.putExtra(VOICE_NAME,userName);
                }
                intent.putExtra(VOICE_NUM,0);
                startActivity(intent);
                break;
            case R.id.other_voice1_add_btn:
                recordVoice(otherVoice1,1);
                break;
            case R.id.other_voice2_add_btn:
                recordVoice(otherVoice2,2);
                break;
            case R.id.other_voice3_add_btn:
                recordVoice(otherVoice3,3);
                break;
            case R.id.other_voice4_add_btn:
                recordVoice(otherVoice4,4);
                break;
            case R.id.btn_voice_delete:
                deleteMyVoice();
                break;
            case R.id.toolbar_navigation:
                finish();
                break;
            case R.id.toolbar_title:
                finish();
                break;
        }
    }

    private void connectToServer(String voiceName, final EditText editSpace, final Button addBtn, final int index) {
        // Deletes one other-voice slot by posting type clean with subject 000 plus the index; for
        // example, index 4 and Bob give 0004_Bob, the same form splitNumName reads back.
        RequestParams params = new RequestParams("http://203.0.113.10:11805/speaker-verification");
        params.setMultipart(true);
        params.addBodyParameter("type","clean");
        params.addBodyParameter("subject","000"+index+"_"+voiceName);
        Log.i(TAG, "connectToServer: subject:"+"000"+index+"_"+voiceName);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Any HTTP success resets the slot to the add state, and the response body is not
                // checked.
                setVoiceView("",editSpace, addBtn, index);
                Log.i(TAG, "onSuccess: "+result+" subject:"+"000"+index+"_"+voiceName);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i(TAG, "onError: "+ex.toString());
                // On failure the slot keeps its name and delete button.
                Toast.makeText(VoiceRecognitionMainActivity.this,"删除样本音频失败:"+ex.toString(),Toast.LENGTH_LONG).show();
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                Log.i(TAG, "onFinished: finish");
            }
        });
    }

    private void deleteMyVoiceInServer() {
        RequestParams params = new RequestParams("http://203.0.113.10:11805/speaker-verification");
        params.setMultipart(true);
        params.addBodyParameter("type","clean");
        // The subject uses the name now shown, so it matches the stored own voice only while
        // userNameTv still holds the name setVoiceData took from subject 0.
        params.addBodyParameter("subject","0000_"+userNameTv.getText());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Only the visibility flips; userNameTv and hasVoiceMine keep their old values
                // until the next list arrives.
                hasMyVoiceLy.setVisibility(View.GONE);
                startRecordBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i(TAG, "onError: "+ex.toString());
                Toast.makeText(VoiceRecognitionMainActivity.this,"删除样本音频失败:"+ex.toString(),Toast.LENGTH_LONG).show();
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                Log.i(TAG, "onFinished: finish");
            }
        });
    }
}
