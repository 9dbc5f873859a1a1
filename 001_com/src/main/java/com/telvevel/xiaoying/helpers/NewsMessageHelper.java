/*
 * Turns a news JSON payload into chat messages and a paged news card. The static processNews is
 * the entry point. It stores the main activity and its pager and input controllers in static
 * fields, then shows either an empty notice or the title. It then posts a news-pages message that
 * is shown and saved, and it may open a quick-reply page whose taps send the button text back as a
 * user message. When the list renders that message, processNewsPagesMsg parses the JSON again and
 * lays out up to two pages of four items in a ViewPager with two dot indicators. Tapping an item
 * writes the page it sits on back into the message JSON as clickedPageIdx and opens the link in a
 * web view, so the pager starts on that page when the message object is bound again.
 */
package com.telvevel.xiaoying.helpers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Constants.URLConstant;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Functions.main_page.controller.FuncPagerController;
import com.telvevel.xiaoying.Functions.main_page.controller.InputPanelDisplayController;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.FunctionUtils;
import com.telvevel.xiaoying.Utils.LogUtils;
import com.telvevel.xiaoying.WebViewActivity;
import com.telvevel.xiaoying.helpers.message_view.BaseMessageView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class NewsMessageHelper {

    /**
     * 引用主页面用来显示消息
     */
    private static MainPageActivity mMainPageActivity;
    /**
     * Static like the activity reference and assigned only in processNews; the shared quick-reply
     * listener reads all three, so processNews must have run before any button can be tapped.
     */
    private static FuncPagerController mFpc;
    private static InputPanelDisplayController mIpdc; // 控制输入面板的显示
    /**
     * Used to inflate the item and page layouts and to start the web view activity.
     */
    private Context mContext;
    /**
     * Hold the message most recently passed to processNewsPagesMsg and its parsed form;
     * setClickedPageIndex reads and rewrites these two.
     */
    private ChatMessage chatMessage;
    private FunctionNews functionNews;
    /**
     * Items per page, matching the four item slots that initNewsPage binds by fixed view ids.
     */
    final int newsOnEachPage = 4;
    final int pageNum = 2;
    /**
     * Maps a channel name to the default image file used when a news item has no usable image URL;
     * names not listed fall back to news_default.png in getDefaultImgUrl.
     */
    private static Map<String,String> channelIcons = new HashMap<String,String>(){{
        put("国内最新","news_guonei.png");
        put("国际最新","news_guoji.png");
        put("台湾最新","news_taiwan.png");
        put("港澳最新","news_gangao.png");
        put("军事最新","news_junshi.png");
        put("财经最新","news_caijing.png");
        put("体育最新","news_tiyu.png");
        put("娱乐最新","news_yule.png");
        put("科技最新","news_keji.png");
        put("电影最新","news_dianying.png");
        put("电视剧最新","news_dianshi.png");
        put("互联网最新","news_internet.png");
        put("国际足球最新","news_gjzq.png");
    }};

    /**
     * One listener shared by every quick-reply button that processNews builds.
     */
    private static View.OnClickListener listener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // The tapped view is the button's TextView, and its label becomes the text of a new
            // user message.
            String msg = ((TextView)v).getText().toString();
            ChatMessage newMsg = ChatMessage.createTextMsg(AppApplication.getInstance().getUserId_2(),"0", 769,msg,"");
            MainPageActivity.MainChatCommonCallback callback = mMainPageActivity.new MainChatCommonCallback();
            mMainPageActivity.insertMsgWithTyping(newMsg, callback);
            // Undoes the processNews setup of four pages with page 3 showing: it hides the
            // function panel and returns the pager to three pages on page 0.
            mIpdc.hideFuncPage();
            mFpc.setPageShowNum(3);
            mFpc.changePage(0);

            //send user event to talkingDate
            TCAgent.onEvent(mMainPageActivity, msg);
        }
    };


    /**
     * The context must be able to start activities, because item clicks call startActivity on it.
     */
    public NewsMessageHelper(Context context) {
        mContext = context;

    }

    /**
     * Cached in the row view's tag so a recycled row skips the findViewById lookups; the page
     * views in views are rebuilt on every bind.
     */
    class FromNewsPagesViewHolder{
        ViewPager vpNewsPags;
        ImageView[] ivIndicators;
        TextView fromTime;
        View[] views;
    }

    /**
     * Builds one page when there are four items or fewer and two pages otherwise. For example, 6
     * items give 2 pages (items 0 to 3, then 4 and 5), and 3 items give 1 page. Page 1 shows at
     * most items 4 to 7, so items after the eighth are not displayed.
     */
    public View processNewsPagesMsg(View convertView, ChatMessage curMsg, int position, BaseMessageView baseMessageView) {
        FromNewsPagesViewHolder fnpvh;

        if(convertView==null){
            fnpvh = new FromNewsPagesViewHolder();
            convertView = View.inflate(mContext, R.layout.adapter_from_news_layout,null);
            fnpvh.fromTime = (TextView) convertView.findViewById(R.id.timeView);
            fnpvh.vpNewsPags = (ViewPager) convertView.findViewById(R.id.vp_news_pager);
            // Exactly two dots, because the item count caps the pager at two pages.
            fnpvh.ivIndicators = new ImageView[2];
            fnpvh.ivIndicators[0] = (ImageView) convertView.findViewById(R.id.iv_page1);
            fnpvh.ivIndicators[1] = (ImageView) convertView.findViewById(R.id.iv_page2);
            convertView.setTag(fnpvh);
        }
        else{
            fnpvh = (FromNewsPagesViewHolder) convertView.getTag();
        }
        // The message text is parsed on every bind, so a clickedPageIdx written by an earlier item
        // click is picked up here.
        functionNews = parseJsonOfNews(curMsg.getMsg());
        chatMessage = curMsg;

        int totalPageNum;
        if (functionNews.getItems().size() > newsOnEachPage) {
            totalPageNum = 2;
        } else {
            totalPageNum = 1;
        }
        fnpvh.views = new View[totalPageNum];
        for(int i=0;i<totalPageNum;i++){
            fnpvh.views[i] = View.inflate(mContext,R.layout.item_news_page, null);
            initNewsPage(i, functionNews, fnpvh.views[i]);
        }
        // Replaces the pager's adapter with one over the freshly inflated pages.
        initViewPager(fnpvh.vpNewsPags,fnpvh.views,convertView);
        baseMessageView.shouldShowTimeTag(curMsg, fnpvh.fromTime, position);
        return convertView;
    }

    private void initViewPager(ViewPager vp,View[] views,View convertView) {
        // Both dots are made visible first because a recycled row may come from a one-page message
        // that hid them.
        convertView.findViewById(R.id.iv_page1).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.iv_page2).setVisibility(View.VISIBLE);
        if(views.length == 1){
            convertView.findViewById(R.id.iv_page1).setVisibility(View.GONE);
            convertView.findViewById(R.id.iv_page2).setVisibility(View.GONE);
        }
        // Indicators change only once scrolling settles, using the pager's current item rather
        // than an intermediate position.
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /**
             *
             * @param position :当前选中的页面
             * @param positionOffset :当前页面滑动比例
             * @param positionOffsetPixels :当前页面应该滑动的像素
             */
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            /**
             * 当页面被选中时调用
             * @param position :当前被选中页面的position
             */
            @Override
            public void onPageSelected(int position) {

            }

            /**
             * 当页面滚动状态发生改变时调用.由三种状态：空闲（什么都不做），拖拽中，设置中
             * @param state :当前状态.0代表空闲；1代表拖拽中；2代表释放中
             */
            @Override
            public void onPageScrollStateChanged(int state) {
                // Read when the state changes; it is used only in the idle case below.
                int position = vp.getCurrentItem();
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    //更新指示器
                    setIndicator(position,convertView);
                }
            }
        });

        // Serves the prebuilt page views directly. instantiateItem returns the view itself as its
        // key, which is why isViewFromObject can compare by identity.
        vp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(views[position]);
            }

            // The default returns POSITION_UNCHANGED, so existing pages are not rebuilt when the
            // data set changes.
            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE 化 的话，每次都会刷新（消耗过多，不推荐使用）
                return super.getItemPosition(object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(views[position]);
                return views[position];
            }
        });

        // Opens on the page recorded by the last item click. A payload without clickedPageIdx
        // leaves the int at 0, the first page.
        vp.setCurrentItem(functionNews.getClickedPageIdx());
        setIndicator(functionNews.getClickedPageIdx(),convertView);
    }

    /**
     * Highlights the dot whose index equals position and darkens the other. For example, position
     * 1 highlights the second dot.
     */
    private void setIndicator(int position, View convertView) {
        ImageView[] iv = {(ImageView)convertView.findViewById(R.id.iv_page1),(ImageView)convertView.findViewById(R.id.iv_page2)};
        for(int i=0;i<iv.length;i++){
            if(i==position){
                iv[i].setImageResource(R.drawable.circle_indicator_highlight);
            }
            else{
                iv[i].setImageResource(R.drawable.circle_indicator_dark);
            }
        }
    }

    /**
     * Uses the application's shared Gson instance; the JSON field names must match the
     * FunctionNews, NewsItem and ImageUrlItem fields.
     */
    private FunctionNews parseJsonOfNews(String msg) {
        FunctionNews fnews;
        fnews = AppApplication.gson().fromJson(msg,FunctionNews.class);
        return fnews;
    }

    /**
     * One item slot on a page. rlNews is the whole row, the click target whose visibility is
     * toggled, and rlLine is the separator under it.
     */
    class NewsItemHolder{
        TextView tvTitle;
        ImageView ivImg;
        RelativeLayout rlLine;
        RelativeLayout rlNews;

        public void initHolder(TextView tv,ImageView iv,RelativeLayout rl,RelativeLayout rlnews){
            this.tvTitle = tv;
            this.ivImg = iv;
            this.rlLine = rl;
            this.rlNews = rlnews;
        }

        public void hide(){
            this.rlNews.setVisibility(View.GONE);
        }

        public void show(){
            this.rlNews.setVisibility(View.VISIBLE);
        }

        /**
         * The image is chosen in order: the first image URL if the list is non-empty and that URL
         * is not empty, otherwise the channel default. For example, a sports-channel item with no
         * images loads FILE_URL plus news_tiyu.png.
         */
        public void setValues(FunctionNews functionNews,int functionNewsIdx){
            NewsItem item = functionNews.getItems().get(functionNewsIdx);
            tvTitle.setText(item.getTitle());
            String url;
            if(item.getImageUrls().size()>0){
                url = item.getImageUrls().get(0).getUrl();
                if(TextUtils.isEmpty(url)){
                    url = getDefaultImgUrl(item.getChannelName());
                }
            }
            else{
                url = getDefaultImgUrl(item.getChannelName());
            }
            // xUtils loads the image from the URL into the slot's ImageView.
            x.image().bind(ivImg,url);
            // Each row gets its own listener holding that item's link, which is used for page
            // tracking and for the web view.
            rlNews.setOnClickListener(new NewsItemOnClickListener(functionNews.getItems().get(functionNewsIdx).getLink()));
            show();
        }
    }

    /**
     * Binds four slots, hides them all along with the no-more notice, then fills only the slots
     * the page needs. Page 0 takes the first min(count, 4) items. Page 1 takes items from index 4
     * onward, min(count - 4, 4) of them. For example, with 6 items page 1 fills slots 0 and 1 with
     * items 4 and 5.
     */
    private void initNewsPage(int pageNum, FunctionNews functionNews, View page) {
        Map<Integer,NewsItemHolder> nihs = new HashMap<>();
        for(int i=0;i<newsOnEachPage;i++){
            nihs.put(i,new NewsItemHolder());
        }
        //bind
        nihs.get(0).initHolder((TextView) page.findViewById(R.id.news_title1),(ImageView)page.findViewById(R.id.news_img1),(RelativeLayout)page.findViewById(R.id.rl_news_line1),(RelativeLayout)page.findViewById(R.id.rl_news1));
        nihs.get(1).initHolder((TextView) page.findViewById(R.id.news_title2),(ImageView)page.findViewById(R.id.news_img2),(RelativeLayout)page.findViewById(R.id.rl_news_line2),(RelativeLayout)page.findViewById(R.id.rl_news2));
        nihs.get(2).initHolder((TextView) page.findViewById(R.id.news_title3),(ImageView)page.findViewById(R.id.news_img3),(RelativeLayout)page.findViewById(R.id.rl_news_line3),(RelativeLayout)page.findViewById(R.id.rl_news3));
        nihs.get(3).initHolder((TextView) page.findViewById(R.id.news_title4),(ImageView)page.findViewById(R.id.news_img4),(RelativeLayout)page.findViewById(R.id.rl_news_line4),(RelativeLayout)page.findViewById(R.id.rl_news4));
        RelativeLayout rlNoMore = (RelativeLayout)page.findViewById(R.id.rl_no_more);

        //hide all
        for(int i=0;i<nihs.size();i++){
            nihs.get(i).hide();
        }
        rlNoMore.setVisibility(View.GONE);
        // Page 1 with four items or fewer would fill nothing, so it stays blank.
        // processNewsPagesMsg only builds page 1 when there are more than four items.
        if(pageNum == 1 && functionNews.getItems().size() <= newsOnEachPage) {
            LogUtils.d("adapter","invalid, only has "+functionNews.getItems().size()+" news, should not create the seconde page");
            return;
        }
        else if(pageNum == 0){
            int size;
            if(functionNews.getItems().size() > newsOnEachPage){
                size = newsOnEachPage;
            }
            else{
                size = functionNews.getItems().size();
            }
            for(int i=0;i<size;i++){
                nihs.get(i).setValues(functionNews,i);
                // The last filled slot loses its separator so no line trails the final item.
                if(i == size-1){
                    nihs.get(i).rlLine.setVisibility(View.GONE);
                }
            }
            // A page with fewer than four items shows the no-more notice below them.
            if(size < newsOnEachPage){
                rlNoMore.setVisibility(View.VISIBLE);
            }
        }
        else if(pageNum == 1){
            int size;
            // Nine or more items still fill only four slots here; the rest are dropped.
            if(functionNews.getItems().size()>newsOnEachPage*2){
                size = newsOnEachPage;
            }
            else{
                size = functionNews.getItems().size()-newsOnEachPage;
            }
            for(int i=0;i<size;i++){
                int newsidx = i + newsOnEachPage;
                nihs.get(i).setValues(functionNews, newsidx);
                if(i == size-1){
                    nihs.get(i).rlLine.setVisibility(View.GONE);
                }
            }
            if(size < newsOnEachPage){
                rlNoMore.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Builds the URL from the channel's mapped filename or news_default.png. A null channel name
     * is not a key in the map, so it also gets the default.
     */
    private String getDefaultImgUrl(String channelName){
        String filename = "news_default.png";
        if(channelIcons.containsKey(channelName)){
            filename = channelIcons.get(channelName);
        }
        String ret = URLConstant.FILE_URL + filename;
        return ret;
    }

    /**
     * The Gson model of the payload. clickedPageIdx is not set by the sender in the shown code; it
     * is written back into the same JSON after an item click.
     */
    class FunctionNews{
        String type;
        String title;
        List<NewsItem> items;
        List<String> button;
        int clickedPageIdx;

        public List<String> getButton() {
            return button;
        }

        public void setButton(List<String> button) {
            this.button = button;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<NewsItem> getItems() {
            return items;
        }

        public void setItems(List<NewsItem> items) {
            this.items = items;
        }

        public int getClickedPageIdx(){return this.clickedPageIdx;}

        public void setClickedPageIdx(int clickedPageIdx) {this.clickedPageIdx = clickedPageIdx;}
    }
    /**
     * The Gson model of one news item; link drives both the click target and the page lookup in
     * setClickedPageIndex.
     */
    class NewsItem{
        String link;
        List<ImageUrlItem> imageUrls;
        String title;
        String source;
        String channelName;

        public String getChannelName() {
            return channelName;
        }

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public List<ImageUrlItem> getImageUrls() {
            return imageUrls;
        }

        public void setImageUrls(List<ImageUrlItem> imageUrls) {
            this.imageUrls = imageUrls;
        }
    }

    /**
     * The Gson model of one image entry; only url is read in this file.
     */
    class ImageUrlItem{
        String url;
        String width;
        String height;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getWidth() {
            return width;
        }

        public void setWidth(String width) {
            this.width = width;
        }

        public String getHeight() {
            return height;
        }

        public void setHeight(String height) {
            this.height = height;
        }
    }

    /**
     * 记录用户当前所在的页，这里是点击链接进入网页时设置
     */
    private void setClickedPageIndex(String url){
        //update clicked page position, so it's easy to jump back to clicked page
        if (functionNews != null) {
            // Takes the index of the first item whose link equals the clicked URL. If none match,
            // idx stays 0 and page 0 is recorded.
            List<NewsItem> items = functionNews.getItems();
            int idx = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getLink().equals(url)) {
                    idx = i; //update to the page that contains this news item.
                    break;
                }
            }
            // Indices 0 to 3 are on page 0 and 4 or more on page 1. For example, a click on item 5
            // records page 1.
            if (idx > 3) {
                functionNews.setClickedPageIdx(1);
            } else {
                functionNews.setClickedPageIdx(0);
            }
            // Serializes the updated model back into the stored message object, so the next parse
            // of its text restores the page.
            chatMessage.setMsg(AppApplication.gson().toJson(functionNews));
        }
    }

    /**
     * Records the clicked page before launching WebViewActivity with the link as "url" and a fixed
     * title.
     */
    class NewsItemOnClickListener implements View.OnClickListener{
        String url;

        NewsItemOnClickListener(String url){
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            //update clicked page position, so it's easy to jump back to clicked page
            setClickedPageIndex(url);
            Intent i = new Intent(mContext,WebViewActivity.class);
            i.putExtra("url",this.url);
            i.putExtra("title","新闻");
            mContext.startActivity(i);
        }
    }

    /**
     * Stores the activity and its controllers for the static listener, then handles the payload.
     * An empty item list shows only a neutral notice. Otherwise it shows a non-empty title as its
     * own message, posts the news pages, and may set up quick-reply buttons.
     */
    public static void processNews(MainPageActivity mainPageActivity, int uuid, String msg) {
        mMainPageActivity = mainPageActivity;
        mFpc = mMainPageActivity.getFpc();
        mIpdc = mFpc.getmIpdc();

        FunctionNews fnews = AppApplication.gson().fromJson(msg,FunctionNews.class);
        if (fnews.getItems().size() <= 0) {
            mainPageActivity.formMsgAndShow("没有可以推荐的新闻", uuid, "neutral");
        } else {
            if(!TextUtils.isEmpty(fnews.getTitle())){
                mainPageActivity.formMsgAndShow(fnews.getTitle(), uuid, "neutral");
            }
            formNewsPages(mainPageActivity,uuid,msg);
            // Keeps only button texts of 1 to 11 characters. For example, a 15-character label is
            // dropped, and the panel opens only if FunctionUtils.invalidTexts rejects neither the
            // raw list nor the filtered one.
            if(!FunctionUtils.invalidTexts(fnews.getButton())){
                List<String> validButtons = new ArrayList<>();
                for(String str:fnews.getButton()){
                    if(!TextUtils.isEmpty(str) && str.length()<=11 && str.length() > 0){
                        validButtons.add(str);
                    }
                }
                if(!FunctionUtils.invalidTexts(validButtons)) {
                    // Builds the quick-reply page, shows four pages and switches to index 3; the
                    // shared listener switches back to three pages after a tap.
                    mFpc.constructXiaodaoPage(validButtons, listener);
                    mFpc.setPageShowNum(4);
                    mFpc.changePage(3);
                    mIpdc.showFuncPage();
                }
            }
        }
    }

    /**
     * Wraps the raw JSON unchanged in a news-pages message keyed by the uuid as a string, then
     * shows it and saves it.
     */
    private static void formNewsPages(MainPageActivity mainPageActivity, int uuid, String msg) {
        ChatMessage cm = ChatMessage.createNewPagesMsg(AppApplication.getInstance().getUserId_2(),uuid+"",msg);
        mainPageActivity.showMsg(cm);
        mainPageActivity.saveMsg(cm);
    }
}
