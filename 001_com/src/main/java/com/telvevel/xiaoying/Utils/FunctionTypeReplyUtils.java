/*
 * Recognises chat replies that carry a command payload, which is text after the "[CMD]:" marker
 * holding a JSON object with a "type" field, and routes each payload to the matching handler on
 * the main page activity. isFunction gates processFunctionReply and isReminder, and produceJson
 * strips everything up to and including the marker. The JSON "type" then selects a branch. Song
 * and picture payloads are mapped onto the inner Function class and resolved to an absolute URL,
 * while the other types pass the raw JSON on to processors or activity controllers. Song replies
 * download audio through xUtils, store it under a random .mp3 name and then show their texts.
 */
package com.telvevel.xiaoying.Utils;

import android.text.TextUtils;

import com.telvevel.xiaoying.AirTicket;
import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Constants.URLConstant;
import com.telvevel.xiaoying.Functions.ConcertProcessor;
import com.telvevel.xiaoying.Functions.CookingProcessor;
import com.telvevel.xiaoying.Functions.KuaidiProcessor;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Functions.movie.MovieFunction;
import com.telvevel.xiaoying.Functions.olympic.OlympicFunction;
import com.telvevel.xiaoying.Functions.scenario.ScenarioProcessor;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.Models.MovieCMDModel;
import com.telvevel.xiaoying.Models.ReminderModel;
import com.telvevel.xiaoying.helpers.ItemSelectHelper;
import com.telvevel.xiaoying.helpers.NewsMessageHelper;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FunctionTypeReplyUtils {
    /**
     * Single shared instance, created by the first getInstance call.
     */
    private static FunctionTypeReplyUtils mFunctionTypeReplyUtils;
    /**
     * Marks the start of a command payload. produceJson drops it and any text before it, and also
     * uses it as a regex, prefixed with a backslash so that '[' is taken literally.
     */
    public static final String FUNCTION = "[CMD]:";
    public static final String TYPE_REMAINDER = "reminder";

    /**
     * Gson target for song and picture payloads: type picks the branch, url is the media source,
     * and texts are the lines shown alongside a song.
     */
    class Function {
        private String type;
        private String url;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public List<String> getTexts() {
            return texts;
        }

        public void setTexts(List<String> texts) {
            this.texts = texts;
        }

        private List<String> texts;
    }
    private static final String TAG = PullMessageUtils.class.getSimpleName();

    /**
     * Values of the JSON "type" field that processFunctionReply compares against; the food
     * recommendation type is matched there as the literal "food_recommend".
     */
    private static final String TYPE_SONG = "song";
    private static final String TYPE_NEWS = "news";
    private static final String TYPE_MUSIC = "music";
    private static final String TYPE_SCENARIO = "scenario";
    private static final String TYPE_KUAIDI = "kuaidi";
    private static final String TYPE_CONCERT = "concert";
    private static final String TYPE_AUDIO_BOOK = "audio";
    private static final String TYPE_MOVIE = "movie";
    private static final String TYPE_TAXI = "taxi";
    private static final String TYPE_PICTURE = "picture";
    private static final String TYPE_COOKING = "cooking";
    private static final String TYPE_AIR_TICKET = "ticket";
    private static final String TYPE_OLYMPIC = "olympic";



    public static FunctionTypeReplyUtils getInstance() {
        if (mFunctionTypeReplyUtils == null) {
            mFunctionTypeReplyUtils = new FunctionTypeReplyUtils();
        }
        return mFunctionTypeReplyUtils;
    }

    /**
     * True only when msg passes isFunction and its JSON "type" is exactly "reminder". Malformed
     * JSON or a missing type is printed and yields false.
     */
    public boolean isReminder(String msg) {
        boolean flag = false;
        if (isFunction(msg)) {
            String functionJson = produceJson(msg);
            try {
                JSONObject jsonObject = new JSONObject(functionJson);
                String type = jsonObject.getString("type");
                if (type.equals(TYPE_REMAINDER)) {
                    flag = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return flag;
    }

    /**
     * Requires the marker to be present, as produceJson does. The payload must be shaped like
     * {"data":{"msgjson":{...}}}; the inner msgjson object is serialized back to text and wrapped
     * as a reminder message for the current user id. Returns null if a key is missing or parsing
     * fails.
     */
    public ChatMessage produceReminderMsg(String msg) {
        String functionJson = produceJson(msg);
        ChatMessage msgReminder = null;
        try {
            JSONObject jsonObject = new JSONObject(functionJson);
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            JSONObject jsonObject2 = jsonObject1.getJSONObject("msgjson");
            String contentStr = jsonObject2.toString();
            msgReminder = ChatMessage.createReminderMsg(AppApplication.getInstance().getUserId_2(), "0", contentStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msgReminder;
    }

    /**
     * Returns false only when msg is not a command. For any command it returns true, even for an
     * unknown type or a parse failure, because those cases show an error text in the chat under
     * the given uuid and emotion, so the reply counts as consumed.
     */
    public boolean processFunctionReply(final MainPageActivity mainPageActivity, String msg, final int uuid, final String emotion) {
        boolean handled;
        if (isFunction(msg)) {
            final String functionJson = produceJson(msg);
            try {
                JSONObject jsonObject = new JSONObject(functionJson);
                String type = jsonObject.getString("type");
                // Song and picture share the URL resolution step before branching on the type
                // again.
                if (type.equals(TYPE_SONG) || type.equals(TYPE_PICTURE)) {
                    Function func = AppApplication.gson().fromJson(functionJson, Function.class);
                    String url = func.getUrl();
                    // Absolute URLs are kept as they are. A relative path such as "a.mp3" becomes
                    // URLConstant.CHAT_FUNCTION + "a.mp3", and an empty url stays empty so that
                    // processMusic can fall back to the texts. A null url throws here and lands in
                    // the catch below.
                    if (url.contains("http://") || url.contains("https://")) {
                        url = func.getUrl();
                    } else {
                        if (!TextUtils.isEmpty(url)) {
                            url = URLConstant.CHAT_FUNCTION + func.getUrl();
                        }
                    }
                    LogUtils.d("function", "url:" + url);
                    if (func.getType().equals(TYPE_SONG)) {
                        processMusic(mainPageActivity, uuid, emotion, url, func.getTexts());
                    } else if (func.getType().equals(TYPE_PICTURE)) {
                        // The suffix check is case-insensitive, so "X.GIF" also takes the animated
                        // path.
                        if (url.toLowerCase().endsWith(".gif")) {
                            processPic(mainPageActivity, uuid, url, true);
                        }
                        else{
                            processPic(mainPageActivity, uuid, url, false);
                        }
                    }
                } else if (TYPE_MUSIC.equals(type)) {
                    mainPageActivity.getMusicFunction().initMusicFunction(functionJson);
                } else if (TYPE_NEWS.equals(type)) {
                    NewsMessageHelper.processNews(mainPageActivity, uuid, functionJson);
                } else if (TYPE_REMAINDER.equals(type)) {
                    // Reminder payloads carry their content in data.msgjson, and only that inner
                    // object is passed on.
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    JSONObject jsonObject2 = jsonObject1.getJSONObject("msgjson");
                    String contentStr = jsonObject2.toString();
                    processReminder(mainPageActivity, contentStr);
                }else if(TYPE_MOVIE.equals(type)) {
                    processMovie(mainPageActivity,functionJson);
                } else if (TYPE_SCENARIO.equals(type)) {
                    // A new ScenarioProcessor is built for each reply; the movie and olympic
                    // handlers instead go through getInstance with the activity.
                    ScenarioProcessor processor = new ScenarioProcessor(mainPageActivity);
                    processor.process(functionJson);
                }  else if (TYPE_KUAIDI.equals(type)) {
                    KuaidiProcessor.process(functionJson, mainPageActivity);
                } else if (TYPE_OLYMPIC.equals(type)) {
                    processOlympic(mainPageActivity, functionJson);
                } else if (TYPE_CONCERT.equals(type)) {
                    ConcertProcessor.process(functionJson, mainPageActivity);
                }else if (TYPE_AUDIO_BOOK.equals(type)) {
                    mainPageActivity.getAudioBookController().init(functionJson);
                }else if(TYPE_TAXI.equals(type)){
                    mainPageActivity.getTaxiController().init(functionJson);
                }else if("food_recommend".equals(type)){
                    mainPageActivity.getFoodRecommendController().init(functionJson);
                }else if(TYPE_COOKING.equals(type)) {
                    CookingProcessor.processCooking(functionJson,uuid,mainPageActivity);
                }else if(TYPE_AIR_TICKET.equals(type)) {
                    AirTicket.processAirTicket(functionJson,uuid,mainPageActivity);
                } else {
                    // Unknown types show a "not supported in this version" notice in the chat.
                    mainPageActivity.formMsgAndShow("当前版本不支持此类结果显示", uuid, emotion);
                }

                handled = true;
            } catch (Exception e) {
                e.printStackTrace();
                mainPageActivity.formMsgAndShow("小影数据出错了，无法解析", uuid, emotion);
                handled = true;
            }
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Maps the full payload onto MovieCMDModel and hands it to the activity-bound MovieFunction.
     */
    public void processMovie(MainPageActivity mainPageActivity, String functionJson) {
        MovieCMDModel movieCMDModel = AppApplication.gson().fromJson(functionJson, MovieCMDModel.class);
        MovieFunction.getInstance(mainPageActivity).handleMovieFunciton(movieCMDModel);
    }

    private void processOlympic(MainPageActivity mainPageActivity, String json) {
        OlympicFunction.getInstance(mainPageActivity).handleOlympicFunction(json);
    }

    /**
     * Keeps the text from the first "[CMD]:" onward, then removes that first marker. For example,
     * "hi[CMD]:{\"type\":\"news\"}" becomes "{\"type\":\"news\"}". The marker must be present,
     * because indexOf returns -1 otherwise and substring(-1) throws.
     */
    private String produceJson(String functionJson) {
        int index = functionJson.indexOf(FUNCTION);
        functionJson = functionJson.substring(index).replaceFirst("\\" + FUNCTION, "");
        return functionJson;
    }

    /**
     * A purely textual test: the marker and the substring "type" must both appear anywhere in msg.
     * The JSON is not validated here, so parsing can still fail later.
     */
    public boolean isFunction(String msg) {
        return msg.contains(FUNCTION) && msg.contains("type");
    }

    /**
     * With no url, each non-empty text is shown; if there are none, a "feature unavailable"
     * response goes out with uuid 0 and neutral emotion rather than the caller's values. With a
     * url, the audio is downloaded first.
     */
    public void processMusic(MainPageActivity mainPageActivity, final int uuid, final String emotion, String url, List<String> texts) {
        if (TextUtils.isEmpty(url)) {
            if (texts != null && !texts.isEmpty()) {
                for (String str : texts) {
                    if (!TextUtils.isEmpty(str)) {
                        mainPageActivity.formMsgAndShow(str, uuid, emotion);
                    }
                }
            } else {
                mainPageActivity.processResponse("对不起, 该功能暂时无法使用", 0, "neutral");
            }
        } else {
            displayVoiceAndText(mainPageActivity, uuid, emotion, url, texts);
        }
    }

    public void displayVoiceAndText(final MainPageActivity mainPageActivity, final int uuid, final String emotion, String url, final List<String> texts) {
        RequestParams rp = new RequestParams(url);
        rp.setConnectTimeout(60000);
        // The download is asynchronous. The texts appear only after the voice message in
        // onSuccess, and they are not shown on error or cancel.
        x.http().get(rp, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                // A random UUID file name keeps downloads from colliding in the voice chat folder.
                String s = UUID.randomUUID().toString();
                String fileName = s + ".mp3";
                File voice_path = new File(Constants.buildVoiceChatPath(), fileName);
                // Moves the download into the voice chat folder before the voice message refers to
                // its path.
                result.renameTo(voice_path);
                mainPageActivity.formMsgAndShow("", uuid, emotion, voice_path.toString());

                // Unlike processMusic's fallback, empty strings are not skipped here.
                if (texts != null) {
                    for (String str : texts) {
                        mainPageActivity.formMsgAndShow(str, uuid, emotion);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed download shows a voice-reply-error notice in place of the voice
                // message.
                mainPageActivity.formMsgAndShow("语音回复错误", uuid, emotion);
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                mainPageActivity.formMsgAndShow("语音回复被取消", uuid, emotion);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * The caller decides isGif from the URL suffix.
     */
    public void processPic(final MainPageActivity mainPageActivity, final int uuid, String imageUrl, boolean isGif) {
        if (isGif) {
            mainPageActivity.showGifMessage(uuid,imageUrl);
        } else {
            mainPageActivity.showPictureMessage(uuid,imageUrl);
        }

    }

    /**
     * Reads the title of the first article in the reminder's news. A title containing
     * ReminderModel.SELECT_REMINDER turns the reply into a selectable item list; otherwise a plain
     * reminder is shown. An empty article list throws, and processFunctionReply's catch turns that
     * into the data-error notice.
     */
    public void processReminder(final MainPageActivity mainPageActivity, String json) {
        ReminderModel reminderModel = AppApplication.gson().fromJson(json, ReminderModel.class);
        String title = reminderModel.getNews().getArticles().get(0).getTitle();
        if(title.contains(ReminderModel.SELECT_REMINDER)){
            new ItemSelectHelper(mainPageActivity).formItemSelectMsg(json);
        }else {
            mainPageActivity.showReminderMessage(json);
        }
    }
}
