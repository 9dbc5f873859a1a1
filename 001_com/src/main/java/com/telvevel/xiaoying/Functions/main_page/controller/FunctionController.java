/*
 * Turns a tapped function label on the main chat page into an action. When the controller is
 * built, the JSON table is parsed into a map keyed by command. functionProcess resets the function
 * pager, then does one of two things: for a mapped command it posts a stock user phrase with an
 * FCCallback attached, and for a fixed label it opens an activity or starts a module. When the
 * reply arrives, FCCallback updates the message, passes the reply to the activity and may show
 * shuffled follow-up suggestions. nowFunction is shared between functionProcess and the callback,
 * so a later tap changes what an earlier pending reply reads.
 */
package com.telvevel.xiaoying.Functions.main_page.controller;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Functions.main_page.ChatAdapter;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Functions.person_info.MyInfoActivity;
import com.telvevel.xiaoying.Functions.psychology_test.PsychologyTestModule;
import com.telvevel.xiaoying.Functions.settings.ChatBackgroudActivity;
import com.telvevel.xiaoying.Functions.skills.star.StarSkill;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.EmojiFilter;
import com.telvevel.xiaoying.Utils.FunctionUtils;
import com.telvevel.xiaoying.Utils.LogUtils;
import com.telvevel.xiaoying.helpers.ItemSelectHelper;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.xutils.common.Callback;

public class FunctionController {


    private ChatAdapter chatAdapter;
    private MainPageActivity mMainPageActivity;
    private ListView lv;
    private LinearLayout llXiangDaoBar;
    private TextView [] tvXiangDaoBarBtns;
    /**
     * Command name to its parsed texts; if two JSON entries had the same cmd, the later one would
     * replace the earlier.
     */
    private HashMap<String, FunctionTexts> mFuncTxts;
    /**
     * Each entry's keys must match the FunctionTexts field names for Gson to fill them. replys are
     * phrases sent as if the user typed them, and otherTexts are follow-up suggestions offered
     * after the reply.
     */
    private static String [] funcJsons = {
            "{\"cmd\":\"天气\",\"otherTexts\":[\"今天会下雨吗\",\"那明天呢\", \"后天天气怎么样\", \"周末天气如何\", \"明天是晴天吗\", " +
                    "\"明天下雨吗\",\"明天温度多少\", \"今天有雾霾吗\"],\"replys\":[\"今天天气怎么样\"]}",
            "{\"cmd\":\"新闻\",\"otherTexts\":[],\"replys\":[\"最近有什么热点新闻\"]}",
            "{\"cmd\":\"笑话\",\"otherTexts\":[\"再来一个\",\"挑个文字笑话\", \"给我来个图片笑话\", \"来个动图笑话乐一乐\"],\"replys\":[\"来个笑话\",\"挑个文字笑话\", \"给我来个图片笑话\", \"来个动图笑话乐一乐\"]}",
            "{\"cmd\":\"音乐\",\"otherTexts\":[\"想听周杰伦的歌\",\"我要听田馥甄的歌\", \"来首李荣浩的歌\", \"我想听摇滚乐\", \"来首爵士乐\", \"想听民谣音乐\", \"给我来首流行乐\", " +
                    "\"来首伤感的歌曲\", \"推荐舒缓的歌曲\", \"来个励志的歌曲\", \"小影唱首歌\", \"创作一首歌曲\"],\"replys\":[\"找首歌听听\"]}",
            "{\"cmd\":\"电影\",\"otherTexts\":[\"找找刚上映的电影\", \"近期精彩大片有哪些\",\"推荐最新出色影片\",\"有哪些即将上映的高分电影\",\"告诉我近期热门电影\", " +
                    "\"最近有什么高分电影\", \"本周最新的电影\", \"推荐最近的大制作电影\",\"最新热映影片\", \"推荐即将上映的高分影片\", \"帮我查询即将上映的大片\"],\"replys\":[\"最近有什么好看的电影\"]}",
            "{\"cmd\":\"猜谜\",\"otherTexts\":[],\"replys\":[\"我要猜谜语\"]}",

             "{\"cmd\":\"失恋\",\"otherTexts\":[],\"replys\":[\"我们分手了\"]}",
             "{\"cmd\":\"撩妹\",\"otherTexts\":[],\"replys\":[\"喜欢一个女生\"]}",
             "{\"cmd\":\"奥运\",\"otherTexts\":[],\"replys\":[\"奥运会奖牌榜\", \"奥运会新闻\"]}",
            "{\"cmd\":\"快递\",\"otherTexts\":[],\"replys\":[\"我要查快递\"]}",
            "{\"cmd\":\"演唱会\",\"otherTexts\":[\"上海最近有什么演唱会\", \"周杰伦近期有演唱会吗\", \"北京有没有王力宏的演唱会\", \"最近有罗志祥的演唱会吗\"],\"replys\":[\"最近有什么演唱会\"]}",


            "{\"cmd\":\"打车\",\"otherTexts\":[],\"replys\":[\"我要打车\"]}",
            "{\"cmd\":\"美食\",\"otherTexts\":[],\"replys\":[\"附近有什么好吃的美食\"]}",
            "{\"cmd\":\"机票\",\"otherTexts\":[],\"replys\":[\"我要订机票\"]}",

            "{\"cmd\":\"NBA\",\"otherTexts\":[],\"replys\":[\"NBA比赛结果\"]}",
             "{\"cmd\":\"股票\",\"otherTexts\":[],\"replys\":[\"我要查上证指数\"]}",
            "{\"cmd\":\"有声书\",\"otherTexts\":[\"来段郭德纲的相声\",\"给我找最新的罗辑思维\",\"我要听有声爱情故事\",\"给我来段脱口秀\",\"我要听相声\",\"给我来一段满腹经纶\",\"有没有历史故事给我听听\",\"我想听寓言故事\",\"我要听今晚80后\",\"我要听郭德纲的八大胡同\",\"我想听个有声笑话\",\"给我来段义气千秋的相声\",\"我想听一听晓松奇谈\"],\"replys\":[\"我要听有声故事\"]}"




    };

    private FuncPagerController fpc;
    private InputPanelDisplayController mIpdc;
    /**
     * init reads the chat adapter and list view from the activity, so both must already exist when
     * this runs.
     */
    public FunctionController(MainPageActivity m, FuncPagerController fpc, InputPanelDisplayController ipdc){
        mMainPageActivity = m;
        this.fpc = fpc;
        mIpdc = ipdc;
        init(m);

    }

    private void init(MainPageActivity m) {
        chatAdapter = m.getChatAdapter();
        lv = m.getListView();

        initTexts();
    }



    /**
     * Builds the guide page from the given texts and reveals the function panel; showXiangdao then
     * switches the pager to it.
     */
    private void showXiangDaoBar(String [] strs){
        fpc.constructXiaodaoPage(strs);
        mIpdc.showFuncPage();
    }


    /**
     * Parses every JSON entry into a FunctionTexts and keys it by its cmd.
     */
    private void initTexts() {
        mFuncTxts = new HashMap<String, FunctionTexts>();
        for(String json:funcJsons){
            FunctionTexts ftxt = AppApplication.gson().fromJson(json, FunctionTexts.class);
            mFuncTxts.put(ftxt.getCmd(), ftxt);
        }
    }

    /**
     * Inserts the text as a user message with no callback, so nothing happens after it is posted.
     */
    public void userSay(String userText){
        ChatMessage newMsg = ChatMessage.createTextMsg(AppApplication.getInstance().getUserId_2(), "0", 769, userText, "neutral");
        mMainPageActivity.insertMsgWithTyping(newMsg, null);
    }
    private  FunctionTexts  nowFunction;
    /**
     * Needs a non-null replys array. With none it returns the error text; with one it returns that
     * phrase; otherwise it picks at random, e.g. 笑话 has four replys, so index 0 to 3.
     */
    private String getSaying(FunctionTexts fts){
        String[] says = fts.getReplys();
        if(says.length < 1){
            return "数据出错了";
        }else if(says.length == 1){
            return says[0];
        }else{

            return says[randomIdx(says.length)];
        }
    }

    /**
     * Every call first clears nowFunction, hides the panel and resets the pager to three pages on
     * page 0. Labels that are not mapped therefore never leave stale suggestions for a pending
     * callback. The analytics event is sent for every text, including unmatched ones.
     */
    public void functionProcess(String text){
        nowFunction = null;
        mIpdc.hideFuncPage();
        fpc.setPageShowNum(3);

        fpc.changePage(0);
        // Mapped commands are checked before any fixed label, so a fixed label would be shadowed
        // if a JSON cmd had the same name.
        if(mFuncTxts.containsKey(text)){
            nowFunction = mFuncTxts.get(text);
            // 先聊天一次   然后走响应函数
            String say = getSaying(nowFunction);
            ChatMessage newMsg = ChatMessage.createTextMsg(AppApplication.getInstance().getUserId_2(), "0", 769, say, "");
            // FCCallback reads msg in onSuccess, onError and onFinished, so setMsg must run before
            // any of them.
            FCCallback callback = new FCCallback();
            mMainPageActivity.insertMsgWithTyping(newMsg, callback);
        }else if(text.equals("聊天背景")){
            mMainPageActivity.startActivity(new Intent(mMainPageActivity.getApplicationContext(), ChatBackgroudActivity.class));
        }else if(text.equals("我的资料")){
            mMainPageActivity.startActivity(new Intent(mMainPageActivity.getApplicationContext(), MyInfoActivity.class));
        }else if(text.equals("小影表情")){
            // Posts a scripted exchange, a user line and then a reply, and opens the guide page
            // with the subFuncMode entries.
            userSay("你有喜怒哀乐吗？");
            mMainPageActivity.processResponse("有啊，小影也有自己的小情绪", 0, "neutral");
            showXiangDaoBar(FuncXiangdaoController.subFuncMode);
            showXiangdao();
        }else if("相册".equals(text)){
            mMainPageActivity.gotoClothPoint(7, false);
        }else if("相机".equals(text)){
            mMainPageActivity.gotoClothPoint(7, true);
        }else if(text.equals("小影形象")){
            new ItemSelectHelper(mMainPageActivity).formItemSelectMsg(text);
        }else if(text.equals("行程")){
            mMainPageActivity.userSay("查看提醒事项");
        }else if(text.equals("测试")){
            // The module is created once and kept on the activity, but init runs on every tap.
            PsychologyTestModule psychologyTestModule = mMainPageActivity.getPsychologyTestModule();
            if(psychologyTestModule == null){
                psychologyTestModule = new PsychologyTestModule(mMainPageActivity);
                mMainPageActivity.setPsychologyTestModule(psychologyTestModule);
            }
            psychologyTestModule.init();
        }else if(text.equals("换脸")){
            mMainPageActivity.changeFace();
        }else if(text.equals("小影故事")){
            startShadowStory();
        }else if(text.equals("星座")){
            // A new StarSkill is created on each tap; nothing keeps it here.
            StarSkill starSkill = new StarSkill(mMainPageActivity);
            starSkill.initStarSkill();
        }
        TCAgent.onEvent(mMainPageActivity, text);
    }

    public void startShadowStory(){
        mMainPageActivity.startShadowStory();
    }
    // 切换到向导页
    private void showXiangdao(){
        // The guide page is at index 3, so the visible page count goes up to four; the next
        // functionProcess call cuts it back to three.
        fpc.setPageShowNum(4);
        fpc.changePage(3);
    }

    /**
     * Returns a value in 0 to length-1; length must be positive.
     */
    private int randomIdx(int length) {
        Random r = new Random();
        return r.nextInt(length);
    }





    /**
     * Gson target for one funcJsons entry. Fields left out of the JSON stay null.
     */
    class FunctionTexts{
        String cmd;
        String[] otherTexts;
        String[] replys;

        public String[] getReplys() {
            return replys;
        }

        public void setReplys(String[] replys) {
            this.replys = replys;
        }

        public String getCmd() {
            return cmd;
        }

        public void setCmd(String cmd) {
            this.cmd = cmd;
        }

        public String[] getOtherTexts() {
            return otherTexts;
        }

        public void setOtherTexts(String[] otherTexts) {
            this.otherTexts = otherTexts;
        }
    }

    /**
     * Shuffles by rejection. It draws random indices and keeps each one only the first time it
     * appears, until all n are taken. For n = 3 it might draw 2, 2, 0, 1 and return texts[2],
     * texts[0], texts[1]. Duplicate draws are discarded, so the loop can run more than n times.
     * For n = 0 it returns an empty array.
     */
    private String [] produceRandomTexts(String [] texts){
        int n = texts.length;
        int m = 0;
        List<Integer> existIdx = new ArrayList<Integer>();
        List<String> strs = new ArrayList<String>();
        Random random = new Random();
        while(m < n){
            int idx = random.nextInt(n);
            if(!isContains(existIdx, idx)){
                existIdx.add(idx);
                strs.add(texts[idx]);
                m++;
            }
        }
        String[] sts = new String[n];
        for(int i=0;i<n;i++){
            sts[i] = strs.get(i);
        }
        return sts;
    }

    /**
     * Linear scan of the indices picked so far; i is unboxed, so values are compared, not
     * references.
     */
    private boolean isContains(List<Integer> existIdx,int idx) {
        for(Integer i:existIdx){
            if(i == idx){
                return true;
            }
        }
        return false;
    }

    /**
     * Works like getSaying but has no empty-array branch, and it is not called anywhere in this
     * file.
     */
    private String randomReply(String [] repls){
        if(repls.length == 1){
            return repls [0];
        }else{
            int n = repls.length;
            Random random = new Random();
            int idx = random.nextInt(n);
            return repls[idx];
        }
    }




    /**
     * Receives the result of the request started for a mapped command's message and updates that
     * message and the chat page.
     */
    public class FCCallback implements Callback.CommonCallback<String>, MainPageActivity.SetMessage {
        private ChatMessage msg;

        @Override
        public void setMsg(ChatMessage msg) {
            this.msg = msg;
        }

        @Override
        public void onSuccess(String result) {
            // The state is set before the adapter refresh so the list redraws the message with its
            // new state.
            msg.setState(544);

            chatAdapter.notifyDataSetChanged();


            // Emoji conversion happens before the activity handles the reply.
            String finalResult = EmojiFilter.convertToEmoji(result);
            mMainPageActivity.handleChatResultOpenApi(finalResult);


            // Suggestions appear only when the current function has non-empty otherTexts and
            // FunctionUtils accepts them. For example, 天气 shows its eight texts in random order;
            // 新闻 shows nothing.
            if(nowFunction!=null && nowFunction.getOtherTexts()!=null && nowFunction.getOtherTexts().length>0) {
                if(!FunctionUtils.invalidTexts(Arrays.asList(nowFunction.getOtherTexts()))) {
                    showXiangDaoBar(produceRandomTexts(nowFunction.getOtherTexts()));
                    showXiangdao();
                }
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            ex.printStackTrace();
            msg.setState(528);
            chatAdapter.notifyDataSetChanged();
            // When the network is up, the reply is a chat error and it is logged; when it is down,
            // a no-network reply is shown and nothing is logged.
            if (mMainPageActivity.isNetworkConnected(mMainPageActivity)) {
                mMainPageActivity.processResponse(mMainPageActivity.getString(R.string.chat_error), 0, "neutral");
                LogUtils.errLog(mMainPageActivity.getTag(), LogUtils.getErrorNumber(mMainPageActivity, mMainPageActivity.getString(R.string.chat_error)), 5);
            } else {
                mMainPageActivity.processResponse(mMainPageActivity.getString(R.string.network_unable), 0, "neutral");
            }
        }

        /**
         * Unlike onError, cancellation leaves the message state and the adapter as they are.
         */
        @Override
        public void onCancelled(Callback.CancelledException cex) {

            mMainPageActivity.processResponse(mMainPageActivity.getString(R.string.chat_error), 0, "neutral");
            LogUtils.errLog(mMainPageActivity.getTag(), LogUtils.getErrorNumber(mMainPageActivity, mMainPageActivity.getString(R.string.chat_error)), 4);
        }

        @Override
        public void onFinished() {
            mMainPageActivity.saveMsg(msg);
        }
    }
}
