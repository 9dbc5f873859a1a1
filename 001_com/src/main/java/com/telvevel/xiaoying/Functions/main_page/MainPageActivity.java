/*
 * Hosts the main chat screen. It loads this user's saved messages, shows each line the user sends
 * with a typing row, sends the line to the open API and turns the reply into rows. A reply's cmd
 * decides which processor or controller shows it, and anything unmatched becomes plain text
 * through processResponse. Rows go through a ChatAdapter over msgs and are saved to the xUtils
 * database, while partial voice input is shown in a separate footer view. Feature modules call
 * back into this activity through its public show, save and getter methods, and photo, DJ and
 * background results come back through onActivityResult.
 */
package com.telvevel.xiaoying.Functions.main_page;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvevel.xiaoying.AirTicket;
import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.BaseActivity;
import com.telvevel.xiaoying.Constants.OpenApiConstants;
import com.telvevel.xiaoying.Functions.ConcertProcessor;
import com.telvevel.xiaoying.Functions.CookingProcessor;
import com.telvevel.xiaoying.Functions.KuaidiProcessor;
import com.telvevel.xiaoying.Functions.NBAProcessor;
import com.telvevel.xiaoying.Functions.PhonecallProcessor;
import com.telvevel.xiaoying.Functions.SendMessageProcessor;
import com.telvevel.xiaoying.Functions.audio_book.AudioBookController;
import com.telvevel.xiaoying.Functions.cloth.PhotoModule;
import com.telvevel.xiaoying.Functions.food_recommend.FoodRecommendController;
import com.telvevel.xiaoying.Functions.liaomei.LiaomeiController;
import com.telvevel.xiaoying.Functions.main_page.View.MyListView;
import com.telvevel.xiaoying.Functions.main_page.controller.FuncPagerController;
import com.telvevel.xiaoying.Functions.main_page.controller.InputPanelDisplayController;
import com.telvevel.xiaoying.Functions.main_page.fragment.LandscapeFragment;
import com.telvevel.xiaoying.Functions.movie.MovieRecommandController;
import com.telvevel.xiaoying.Functions.music.MusicFunctionList;
import com.telvevel.xiaoying.Functions.olympic.OlympicFunction;
import com.telvevel.xiaoying.Functions.psychology_test.PsychologyTestModule;
import com.telvevel.xiaoying.Functions.scenario.ScenarioProcessor;
import com.telvevel.xiaoying.Functions.settings.ChatBackgroundUtils;
import com.telvevel.xiaoying.Functions.share.AppShareModule;
import com.telvevel.xiaoying.Functions.skills.dj.MusicDjSkill;
import com.telvevel.xiaoying.Functions.taxi.TaxiController;
import com.telvevel.xiaoying.Functions.voice_recognize_bd.VoiceBtnManager;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.Models.ReminderModel;
import com.telvevel.xiaoying.Models.User;
import com.telvevel.xiaoying.OpenApiResult.CommonResultUtils;
import com.telvevel.xiaoying.OpenApiResult.ReturnResultUtils;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.EmojiFilter;
import com.telvevel.xiaoying.Utils.FrescoUtils;
import com.telvevel.xiaoying.Utils.FunctionTypeReplyUtils;
import com.telvevel.xiaoying.Utils.LogUtils;
import com.telvevel.xiaoying.Utils.OpenApiUtils;
import com.telvevel.xiaoying.Utils.PreferencesUtils;
import com.telvevel.xiaoying.Utils.PullMessageUtils;
import com.telvevel.xiaoying.helpers.ItemSelectHelper;
import com.telvevel.xiaoying.helpers.MessageViewFactory;
import com.telvevel.xiaoying.helpers.NewsHelperOpenApi;
import com.facebook.drawee.view.SimpleDraweeView;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * The main chat page: the chat list, the input panel, the function pager, and the routing of chat
 * replies to the feature modules.
 */
public class MainPageActivity extends BaseActivity {
    /**
     * A static flag set in onResume and cleared in onPause, so other code can tell whether the
     * chat page is in front. With more than one instance, the last one to change it wins.
     */
    public static boolean isForground = false;
    /**
     * The voice icon that is animating now; the voice rows reset it when another one starts.
     */
    public static ImageView animView;

    /**
     * Lets insertMsgWithTyping hand the sent message to its callback before the request starts.
     */
    public interface SetMessage {
        void setMsg(ChatMessage msg);
    }

    /**
     * The same list is passed to each new ChatAdapter, both in initView and in reloadAdapter.
     */
    private List<ChatMessage> msgs = new ArrayList<>();
    private ChatAdapter chatAdapter;
    private MyListView listView;
    private EmojiconEditText etInput;
    private ImageView ivBg;
    private SimpleDraweeView sdEmotion;
    private View footerView;
    private DbManager db;
    private PreferencesUtils preferencesUtils;

    private FuncPagerController fpc;
    private InputPanelDisplayController ipdc;
    private VoiceBtnManager voiceBtnManager;
    private AudioBookController audioBookController;
    private TaxiController taxiController;
    private FoodRecommendController foodRecommendController;
    private PsychologyTestModule psychologyTestModule;
    private LiaomeiController liaomeiController;
    private MovieRecommandController movieRecommandController;
    /**
     * whenSendBtnClicked hands lines to the psychology test only while this is non-null.
     */
    private String runningModule;
    private PhotoModule photoModule;
    /**
     * Path of the pending camera photo. gotoClothPoint or setFileName sets it, and
     * onActivityResult reads it when the capture result arrives.
     */
    private String fileName;
    /**
     * 0 means no face-swap step is pending, and onActivityResult then sends a photo to
     * MODULE_CAMERA.
     */
    private int photoModuleCmd = 0;
    /**
     * Created with the activity, registered in initView and unregistered in onDestroy, so each
     * register has exactly one matching unregister.
     */
    private PushedMessageReceiver pushedMessageReceiver = new PushedMessageReceiver(this);
    private ShareModuleProcessor shareModuleProcessor = new ShareModuleProcessor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the share window, and the Weibo share result of a page restored from saved state
        shareModuleProcessor.initShareModule(this, savedInstanceState);
    }

    @Override
    protected void initTag() {
        tag = MainPageActivity.class.getSimpleName();
    }

    @Override
    protected void initView() {
        // The content view comes first, because every findViewById below depends on it.
        setContentView(R.layout.activity_main_page);
        preferencesUtils = new PreferencesUtils(this);
        // One database handle for the page, opened with the app-wide config, used for history,
        // saving and the user row.
        db = x.getDb(AppApplication.getDaoConfig());
        ivBg = (ImageView) findViewById(R.id.iv_bg);
        sdEmotion = (SimpleDraweeView) findViewById(R.id.sd_emotion);
        sdEmotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the emotion animation hides it until startEmotionAni shows it again.
                sdEmotion.setVisibility(View.GONE);
            }
        });
        etInput = (EmojiconEditText) findViewById(R.id.typing_space);
        listView = (MyListView) findViewById(R.id.chat_board);
        chatAdapter = new ChatAdapter(this, msgs);
        // The adapter is attached before loadHistory, so the history rows appear at once and the
        // list can scroll to the newest one.
        listView.setAdapter(chatAdapter);
        loadHistory();

        // voiceBtnManager and ipdc are made before the pager, because initFuncPager receives ipdc.
        voiceBtnManager = new VoiceBtnManager(this);
        ipdc = new InputPanelDisplayController(this, this);
        // fpc is set before initFuncPager, whose FuncXiangdaoController reads it back through
        // getFpc().
        fpc = new FuncPagerController();
        fpc.initFuncPager((ViewPager) findViewById(R.id.vp_func), this, this, ipdc);

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ipdc.whenChatBoardTouched(v, event);
                // Returning false lets the list keep its own scrolling after ipdc has seen the
                // touch.
                return false;
            }
        });
        etInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ipdc.whenTypeSpaceTouched(v, event);
                // Returning false here also keeps the edit box's normal touch handling, such as
                // placing the cursor.
                return false;
            }
        });

        // These modules are made eagerly, while the liaomei and movie controllers are made on
        // first use in startSkill.
        photoModule = new PhotoModule(this);
        audioBookController = new AudioBookController(this);
        taxiController = new TaxiController(this);
        foodRecommendController = new FoodRecommendController(this);

        // pushed messages and fired reminders show as rows; messages kept on the server are pulled
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33, registerReceiver takes an export flag, and RECEIVER_NOT_EXPORTED keeps
            // other apps from sending to this receiver.
            registerReceiver(pushedMessageReceiver, PushedMessageReceiver.filter(), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pushedMessageReceiver, PushedMessageReceiver.filter());
        }
        new PullMessageUtils(this).getMessageFromServer();
        // Turned sideways the page talks hands-free; a page restored upright drops that screen.
        android.app.Fragment landscape = getFragmentManager().findFragmentByTag(LandscapeFragment.class.getSimpleName());
        boolean sideways = getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // The fragment is found by its tag, so a restored one is reused instead of being added a
        // second time.
        if (sideways && landscape == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new LandscapeFragment(),
                    LandscapeFragment.class.getSimpleName()).commit();
        } else if (!sideways && landscape != null) {
            getFragmentManager().beginTransaction().remove(landscape).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isForground = true;
        // Re-applied on every resume, so a background changed on another screen shows when this
        // page returns.
        ChatBackgroundUtils.setChatBackground(ivBg);
    }

    @Override
    public void onPause() {
        super.onPause();
        isForground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this relies on the registration in initView.
        unregisterReceiver(pushedMessageReceiver);
        // The row views are cached with this activity as their context.
        MessageViewFactory.clearViewObjectMap();
    }

    /**
     * Shows the saved messages of this user, oldest first.
     */
    private void loadHistory() {
        try {
            // Filtered by the current user id, so each user sees only their own rows.
            List<ChatMessage> saved = db.selector(ChatMessage.class)
                    .where("uid", "=", getUserId_2()).orderBy("time").findAll();
            // A null result is treated as no history.
            if (saved != null) {
                msgs.addAll(saved);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        chatAdapter.notifyDataSetChanged();
        listView.setSelection(chatAdapter.getCount() - 1);
    }

    ///////////////////////////////////////////////////////////////// chat list

    public ChatAdapter getChatAdapter() {
        return chatAdapter;
    }

    public ListView getListView() {
        return listView;
    }

    public void reloadAdapter() {
        // The cached row views are cleared first, so the new adapter builds fresh views instead of
        // reusing the old ones.
        MessageViewFactory.clearViewObjectMap();
        chatAdapter = new ChatAdapter(this, msgs);
        listView.setAdapter(chatAdapter);
        listView.setSelection(chatAdapter.getCount() - 1);
    }

    private boolean lastIsTyping() {
        // True when the list ends with a type-304 row. removeTyping and insertMsgWithTyping use
        // this check to keep a single typing row at the end.
        return chatAdapter.getCount() > 0
                && chatAdapter.getItem(chatAdapter.getCount() - 1).getMsgType() == 304;
    }

    private void removeTyping() {
        if (lastIsTyping()) {
            // Only the last row is checked, so a typing row anywhere else stays.
            chatAdapter.remove(chatAdapter.getItem(chatAdapter.getCount() - 1));
        }
    }

    /**
     * Shows a reply row: the typing row it answers goes away.
     */
    public void showMsg(ChatMessage cm) {
        // Every reply path ends here, so the pending typing row is removed before the reply is
        // added.
        removeTyping();
        chatAdapter.add(cm);
        chatAdapter.notifyDataSetChanged();
        listView.setSelection(chatAdapter.getCount() - 1);
    }

    public void saveMsg(ChatMessage cm) {
        if (cm == null) {
            return;
        }
        try {
            // saveOrUpdate lets the same message be written again after its state changes, as
            // onFinished in MainChatCommonCallback does.
            db.saveOrUpdate(cm);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the newest row, whatever kind it is, for cm, or simply adds cm to an empty list.
     * Nothing is saved here.
     */
    public void replaceLastMsgWithNew(ChatMessage cm) {
        if (chatAdapter.getCount() > 0) {
            chatAdapter.remove(chatAdapter.getItem(chatAdapter.getCount() - 1));
        }
        chatAdapter.add(cm);
        chatAdapter.notifyDataSetChanged();
        listView.setSelection(chatAdapter.getCount() - 1);
    }

    /**
     * Shows the user's message with a typing row after it. With a callback the message is sent as
     * a chat line and the reply arrives there; without one the caller answers locally.
     */
    public void insertMsgWithTyping(ChatMessage cm, Callback.CommonCallback<String> callback) {
        // When a typing row is already showing, cm goes just before it, so two quick lines share
        // one typing row: [A, typing] becomes [A, B, typing].
        if (lastIsTyping()) {
            chatAdapter.insert(cm, chatAdapter.getCount() - 1);
        } else {
            chatAdapter.add(cm);
            chatAdapter.add(ChatMessage.createTypingMsg());
        }
        chatAdapter.notifyDataSetChanged();
        listView.setSelection(chatAdapter.getCount() - 1);
        if (callback == null) {
            // Without a callback the message is saved now. With MainChatCommonCallback, onFinished
            // saves it once its state is final.
            saveMsg(cm);
            return;
        }
        // The callback learns its message before sendChat, so the reply handlers can update that
        // message's state.
        if (callback instanceof SetMessage) {
            ((SetMessage) callback).setMsg(cm);
        }
        sendChat(cm.getMsg(), callback);
    }

    /**
     * Sends a chat line to the open API: cmd and userid as parameters, the text encoded into the
     * URL.
     */
    private void sendChat(String text, Callback.CommonCallback<String> callback) {
        String input = text;
        try {
            // The text is placed into the query string by hand, so it is percent-encoded first,
            // and on an encoding error the raw text is sent.
            input = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put(OpenApiUtils.CMD, OpenApiUtils.Command.CHAT.toString());
        paramMap.put(OpenApiUtils.USERID, getUserId_2());
        // cmd and userid travel in paramMap, while the text goes in the URL itself.
        OpenApiUtils.getInstance().callOpenApi(OpenApiConstants.BASE_URL + "?" + OpenApiUtils.TEXT + "=" + input,
                paramMap, null, false, 60000, callback);
    }

    public void userSay(String text) {
        // Type 769 is what this page gives to lines the user typed, and the replies built below
        // use 770.
        ChatMessage cm = ChatMessage.createTextMsg(getUserId_2(), "0", 769, text, "neutral");
        insertMsgWithTyping(cm, new MainChatCommonCallback());
    }

    /**
     * A recognised voice line: the text is sent, the recording is kept with the message.
     */
    public void userSay(String text, String path) {
        ChatMessage cm = ChatMessage.createTextMsg(getUserId_2(), "0", 769, text, "neutral");
        cm.setVoice(path);
        insertMsgWithTyping(cm, new MainChatCommonCallback() {
            @Override
            public void onSuccess(String result) {
                // super runs first, so the reply row is shown and routed before speech starts.
                super.onSuccess(result);
                // the reply to a spoken line is read aloud
                try {
                    // The spoken text is the value of the reply's first element, and any parse
                    // error only skips the speech.
                    TTSSpeaker.getInstance(MainPageActivity.this).startSynthesizer(
                            new CommonResultUtils(new ReturnResultUtils(result).getElement(0)).getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void whenSendBtnClicked() {
        // The text is trimmed, so a line of only spaces is ignored.
        String text = etInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The box is cleared before routing, so it is empty even when a module takes the line.
        etInput.setText("");
        // A running test takes the line as its answer; any other line ends the test.
        if (runningModule != null && psychologyTestModule != null
                && psychologyTestModule.processModule(text)) {
            // Reached only when both fields are set and processModule accepted the line. When
            // processModule returns false, the line falls through to the skills and then to chat.
            return;
        }
        if (!startSkill(text)) {
            userSay(text);
        }
    }

    /**
     * Lines that start one of the page's own skills (the 撩妹 quiz, the movie hot list, the DJ, sharing the
     * app with a picture of the chat) instead of going to the chat server.
     */
    private boolean startSkill(String text) {
        // The checks run in order and use contains, so a line holding both 撩妹 and 推荐电影 starts the
        // quiz.
        if (text.contains("撩妹")) {
            if (liaomeiController == null) {
                liaomeiController = new LiaomeiController(this);
            }
            liaomeiController.userSay(text);
            liaomeiController.startGame();
        } else if (text.contains("推荐电影")) {
            if (movieRecommandController == null) {
                movieRecommandController = new MovieRecommandController(this);
            }
            // When the movie controller declines, returning false sends the line to the chat
            // server like any other.
            if (!movieRecommandController.shouldStart()) {
                return false;
            }
            ChatMessage cm = ChatMessage.createTextMsg(getUserId_2(), "0", 769, text, "neutral");
            showMsg(cm);
            saveMsg(cm);
            movieRecommandController.start();
        } else if (text.equalsIgnoreCase("小影DJ")) {
            new MusicDjSkill(this).initDjSkill();
        } else if (text.contains("分享小影")) {
            new AppShareModule(this, listView).initModule();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Shows a reply: a "[CMD]:" reply goes to its feature, any other text is shown as it is.
     */
    public void processResponse(String answer, int uuid, String emotion) {
        // processFunctionReply returns true when it has shown the answer itself, so plain text is
        // shown only otherwise.
        if (!FunctionTypeReplyUtils.getInstance().processFunctionReply(this, answer, uuid, emotion)) {
            formMsgAndShow(answer, uuid, emotion);
        }
    }

    public void formMsgAndShow(String msg, int uuid, String emotion) {
        ChatMessage cm = ChatMessage.createTextMsg(getUserId_2(), String.valueOf(uuid), 770, msg, emotion);
        showMsg(cm);
        saveMsg(cm);
    }

    public void formMsgAndShow(String msg, int uuid, String emotion, String voicePath) {
        ChatMessage cm = ChatMessage.createTextMsg(getUserId_2(), String.valueOf(uuid), 770, msg, emotion);
        // Reply rows start as type 770 and are then retyped: 272 here for a reply with a voice
        // file, and 288 in showGifMessage.
        cm.setMsgType(272);
        cm.setVoice(voicePath);
        showMsg(cm);
        saveMsg(cm);
    }

    public void showGifMessage(int uuid, String url) {
        ChatMessage cm = ChatMessage.createImageMessage(getUserId_2(), String.valueOf(uuid), 770, url);
        cm.setMsgType(288);
        showMsg(cm);
        saveMsg(cm);
    }

    public void showPictureMessage(int uuid, String url) {
        // Keeps the type that createImageMessage gives, unlike showGifMessage.
        ChatMessage cm = ChatMessage.createImageMessage(getUserId_2(), String.valueOf(uuid), 770, url);
        showMsg(cm);
        saveMsg(cm);
    }

    public void showReminderMessage(String json) {
        // A reminder row carries the whole reminder JSON and uses uuid "0".
        ChatMessage cm = ChatMessage.createReminderMsg(getUserId_2(), "0", json);
        showMsg(cm);
        saveMsg(cm);
    }

    public void showImageFullScreen(ChatMessage cm) {
        // A full-screen dialog that closes when the image is tapped.
        final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
        ImageView iv = new ImageView(this);
        iv.setImageURI(Uri.parse(cm.getImageUrl()));
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(iv);
        dialog.show();
    }

    /**
     * Routes an open API reply by its cmd to the module that shows it.
     */
    public void handleChatResultOpenApi(String result) {
        try {
            ReturnResultUtils rru = new ReturnResultUtils(result);
            // 0 routes the first element by its cmd, and -3 gets a fixed reply. Any other value
            // logs an error number and shows the chat_error text.
            switch (rru.getReturnValue()) {
                case 0:
                    String json = rru.getElement(0);
                    CommonResultUtils cru = new CommonResultUtils(json);
                    processOpenApiElement(cru.getCmd(), cru.getValue(), json);
                    break;
                case -3:
                    processResponse("我认识你", 0, "neutral");
                    break;
                default:
                    LogUtils.errLog(tag, LogUtils.getErrorNumber(this, getString(R.string.chat_error)), 6);
                    processResponse(getString(R.string.chat_error), 0, "neutral");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure, including one thrown inside processOpenApiElement, ends in this
            // fixed error line.
            processResponse("返回错误结果", 0, "neutral");
        }
    }

    private void processOpenApiElement(String cmd, String value, String json) throws Exception {
        JSONObject element = new JSONObject(json);
        String emotion = element.optString("emotion", "neutral");
        // data is whatever the element holds, as text: an array or object becomes its JSON, and a
        // missing key gives "".
        String data = element.has("data") ? element.get("data").toString() : "";
        // A null cmd becomes "", because a switch on a null String throws a NullPointerException.
        if (cmd == null) {
            cmd = "";
        }
        switch (cmd) {
            case "news":
                NewsHelperOpenApi.processNewsOpenApi(this, 0, json);
                break;
            // Reads data[0].title directly, so a reminder reply without a data array throws and
            // ends in the catch of handleChatResultOpenApi.
            case "reminder":
                // A list of reminders is shown as cards; a created or cancelled one as text.
                if (element.getJSONArray("data").getJSONObject(0).optString("title").contains(ReminderModel.SELECT_REMINDER)) {
                    if (!TextUtils.isEmpty(value)) {
                        formMsgAndShow(value, 0, emotion);
                    }
                    new ItemSelectHelper(this).formItemSelectMsg(json);
                } else {
                    showReminderMessage(json);
                }
                break;
            case "concert":
                ConcertProcessor.processOpenApi(json, this);
                break;
            case "cooking":
                CookingProcessor.processCookingOpenApi(json, 0, this);
                break;
            case "kuaidi":
                new KuaidiProcessor(this).process(data);
                break;
            case "nba":
                NBAProcessor.processOpenApi(json, this);
                break;
            case "phone_call":
                PhonecallProcessor.process(this, json);
                break;
            case "send_message":
                SendMessageProcessor.process(this, json);
                break;
            case "music":
                // When the reply has a value, its text row comes before the list the user picks
                // from.
                if (!TextUtils.isEmpty(value)) {
                    formMsgAndShow(value, 0, emotion);
                }
                new ItemSelectHelper(this).formItemSelectMsg(json);
                break;
            case "audio":
                getAudioBookController().init(data);
                break;
            case "taxi":
                getTaxiController().init(data);
                break;
            case "food_recommend":
                getFoodRecommendController().init(data);
                break;
            case "movie":
                FunctionTypeReplyUtils.getInstance().processMovie(this, data);
                break;
            case "olympic":
                OlympicFunction.getInstance(this).handleOlympicFunction(data);
                break;
            case "scenario":
                new ScenarioProcessor(this).process(data);
                break;
            case "ticket":
                // AirTicket gets data rather than the whole element, so it parses the ticket JSON
                // itself.
                AirTicket.processAirTicket(data, 0, this);
                break;
            case "image":
            case "picture":
                // Prefixing FunctionTypeReplyUtils.FUNCTION turns the data into a function reply,
                // so processResponse hands it to that class.
                processResponse(FunctionTypeReplyUtils.FUNCTION + data, 0, emotion);
                break;
            default:
                // An unknown cmd shows value as plain text, unless processFunctionReply recognises
                // it first.
                processResponse(value, 0, emotion);
                break;
        }
    }

    /**
     * The callback of a plain chat line: marks the sent message, shows the reply, saves the
     * message in its final state.
     */
    public class MainChatCommonCallback implements Callback.CommonCallback<String>, SetMessage {
        /**
         * Set through setMsg before the request starts, and read in onSuccess, onError and
         * onFinished.
         */
        private ChatMessage msg;

        @Override
        public void setMsg(ChatMessage msg) {
            this.msg = msg;
        }

        @Override
        public void onSuccess(String result) {
            // The message gets state 544 on success and 528 on error, and the refresh redraws the
            // row with its new state.
            msg.setState(544);
            chatAdapter.notifyDataSetChanged();
            // Emoji codes in the reply are converted before the JSON is parsed.
            handleChatResultOpenApi(EmojiFilter.convertToEmoji(result));
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            ex.printStackTrace();
            msg.setState(528);
            chatAdapter.notifyDataSetChanged();
            // The error text depends on whether any network is connected at the moment of failure.
            if (isNetworkConnected(MainPageActivity.this)) {
                processResponse(getString(R.string.chat_error), 0, "neutral");
            } else {
                processResponse(getString(R.string.network_unable), 0, "neutral");
            }
        }

        @Override
        public void onCancelled(CancelledException cex) {
            // A cancelled request keeps its earlier state and only gets the error reply.
            processResponse(getString(R.string.chat_error), 0, "neutral");
        }

        @Override
        public void onFinished() {
            // onFinished runs after every outcome, so the sent message is saved once, with its
            // final state.
            saveMsg(msg);
        }
    }

    ///////////////////////////////////////////////////////////////// footer rows of voice input

    public void addFooterTyping() {
        // Only one footer exists at a time, because each add first removes the previous one.
        removeFooterView();
        footerView = View.inflate(this, R.layout.adapter_from_typing_layout, null);
        listView.addFooterView(footerView);
        listView.setSelection(listView.getCount() - 1);
    }

    public void addFooterText(String text) {
        removeFooterView();
        footerView = View.inflate(this, R.layout.adapter_to_chat_msg_layout, null);
        ((TextView) footerView.findViewById(R.id.contentView)).setText(text);
        // The sent-row layout is reused for the live text, with the time and status hidden.
        footerView.findViewById(R.id.timeView).setVisibility(View.GONE);
        footerView.findViewById(R.id.status_indicator).setVisibility(View.GONE);
        listView.addFooterView(footerView);
        listView.setSelection(listView.getCount() - 1);
    }

    public void removeFooterView() {
        // Does nothing when no footer is showing.
        if (footerView != null) {
            listView.removeFooterView(footerView);
            footerView = null;
        }
    }

    public void showFootBar() {
        findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
    }

    public void hideFootBar() {
        findViewById(R.id.ll_bottom).setVisibility(View.GONE);
    }

    ///////////////////////////////////////////////////////////////// controllers

    public FuncPagerController getFpc() {
        return fpc;
    }

    public MusicFunctionList getMusicFunction() {
        // Not cached here, so MusicFunctionList.getInstance is asked on every call.
        return MusicFunctionList.getInstance(this);
    }

    public AudioBookController getAudioBookController() {
        return audioBookController;
    }

    public TaxiController getTaxiController() {
        return taxiController;
    }

    public FoodRecommendController getFoodRecommendController() {
        return foodRecommendController;
    }

    public VoiceBtnManager getVoiceBtnManager() {
        return voiceBtnManager;
    }

    public PsychologyTestModule getPsychologyTestModule() {
        return psychologyTestModule;
    }

    public void setPsychologyTestModule(PsychologyTestModule psychologyTestModule) {
        this.psychologyTestModule = psychologyTestModule;
    }

    public String getRunningModule() {
        return runningModule;
    }

    public void setRunningModule(String runningModule) {
        this.runningModule = runningModule;
    }

    ///////////////////////////////////////////////////////////////// state

    public AppApplication getApp() {
        return AppApplication.getInstance();
    }

    public PreferencesUtils getPreferencesUtils() {
        return preferencesUtils;
    }

    public String getUserId_2() {
        return AppApplication.getInstance().getUserId_2();
    }

    public String getTag() {
        return tag;
    }

    /**
     * Today as yyyyMMdd, for keys kept per day.
     */
    public String getTimeString() {
        // Uses the default time zone, so the day changes at local midnight.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void hideKeyboard() {
        ipdc.hideKeyboard();
    }

    public ImageView getIvBg() {
        return ivBg;
    }

    /**
     * Keeps the sex in the user's row and sends it to the open API.
     */
    public void updateSex(String sex) {
        try {
            // The local row is looked up by the "phone" preference, not by user id, and when no
            // row matches only the local update is skipped.
            User user = db.selector(User.class).where("phone", "=", preferencesUtils.getString("phone")).findFirst();
            if (user != null) {
                user.setSex(sex);
                // Only the sex column is written.
                db.update(user, "sex");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        Map<String, String> param = new HashMap<>();
        param.put(OpenApiUtils.CMD, OpenApiUtils.Command.UPDATE_USER.toString());
        param.put(OpenApiUtils.USERID, getUserId_2());
        param.put(OpenApiUtils.SEX, sex);
        // The server call is made even when the local update fails, and its result is ignored.
        OpenApiUtils.getInstance().callOpenApi(param, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    ///////////////////////////////////////////////////////////////// features

    public void changeFace() {
        // Marks the first face-swap step, so the next photo result goes to it.
        photoModuleCmd = PhotoModule.MODULE_FACE_CHANGE_STEP1;
        photoModule.initFaceChangeModule();
    }

    /**
     * Opens the camera or the gallery; the photo comes back in onActivityResult.
     */
    public void gotoClothPoint(int point, boolean camera) {
        // Resets the step, so the next photo goes to the plain MODULE_CAMERA analysis.
        photoModuleCmd = 0;
        if (camera) {
            // Only the camera path records a file name, because a gallery result carries its image
            // in the returned intent.
            fileName = photoModule.launchCamera();
        } else {
            photoModule.launchGallery();
        }
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPhotoModuleCmd(int photoModuleCmd) {
        this.photoModuleCmd = photoModuleCmd;
    }

    public void startEmotionAni(Uri uri) {
        sdEmotion.setVisibility(View.VISIBLE);
        sdEmotion.setController(FrescoUtils.buildController(uri, sdEmotion.getController()));
    }

    public void startShadowStory() {
        // Sent as an ordinary chat line, so the story comes back through the normal reply path.
        userSay("小影故事");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Background picture requests are handed off whatever their result code, so the adapter
        // also sees cancellations.
        if (requestCode == ChatBackgroudAdapter.CAPTURE_IMAGE_REQUEST_CODE
                || requestCode == ChatBackgroudAdapter.CHOOSE_IMAGE_REQUEST_CODE) {
            if (ChatBackgroudAdapter.getInstance() != null) {
                ChatBackgroudAdapter.getInstance().processActivityResult(requestCode, resultCode, data);
            }
            return;
        }
        // Every other request is ignored unless it succeeded.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A photo goes to the step the face swap is at, or else to the photo analysis.
        int module = photoModuleCmd == 0 ? PhotoModule.MODULE_CAMERA : photoModuleCmd;
        // With photoModuleCmd 0 a photo goes to MODULE_CAMERA, and after changeFace it goes to
        // MODULE_FACE_CHANGE_STEP1.
        switch (requestCode) {
            case PhotoModule.CHOOSE_IMAGE_ACTIVITY_REQUEST_CODE:
                photoModule.preDealPhoto(photoModule.dealGalleryData(data), module, 0);
                break;
            case PhotoModule.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
                photoModule.preDealPhoto(fileName, module, 0);
                break;
            case PhotoModule.CHOOSE_STAR_FACE_REQUEST_CODE:
                photoModule.preDealPhoto(data.getStringExtra("image_url"), module, 0);
                break;
            // The DJ skill is ended by a new MusicDjSkill, not by the instance that started it.
            case MusicDjSkill.REQUEST_DJ:
                new MusicDjSkill(this).djSkillEnd();
                break;
            // Here the request code is a module constant, and the returned image URL is shown as a
            // picture row when it is present.
            case PhotoModule.MODULE_FACE_CHANGE_STEP2:
                String url = data.getStringExtra("image_url");
                if (!TextUtils.isEmpty(url)) {
                    showPictureMessage(0, url);
                }
                break;
            default:
                break;
        }
    }
}
