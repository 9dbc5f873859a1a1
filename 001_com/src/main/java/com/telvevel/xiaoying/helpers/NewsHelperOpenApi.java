/*
 * Turns a news reply from the open API into chat content: the static processNewsOpenApi parses the
 * raw JSON, shows any text, saves a news-pages message holding that JSON and builds quick-reply
 * buttons. When a row is drawn, processNewsPagesMsg parses the stored JSON again and fills one or
 * two ViewPager pages of four items through initNewsPage and initViewPager. Clicking an item
 * writes the page index back into the message JSON, so a redrawn row reopens on that page. The
 * button listener reads static fields that processNewsOpenApi sets, so that method must run before
 * any button is clicked.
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
import com.telvevel.xiaoying.OpenApiResult.Result;
import com.telvevel.xiaoying.OpenApiResult.items.NewsItem;
import com.telvevel.xiaoying.OpenApiResult.items.ResultData;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.FunctionUtils;
import com.telvevel.xiaoying.Utils.LogUtils;
import com.telvevel.xiaoying.Utils.OpenApiUtils;
import com.telvevel.xiaoying.WebViewActivity;
import com.telvevel.xiaoying.helpers.message_view.BaseMessageView;
import com.google.gson.reflect.TypeToken;
import com.tendcloud.tenddata.TCAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class NewsHelperOpenApi  {
	private static MainPageActivity mMainPageActivity;
	private Context mContext;
	private static FuncPagerController mFpc;
	private static InputPanelDisplayController mIpdc;
	/**
	 * Resource ids for the four item slots in item_news_page; slot i on every page uses entry i,
	 * so exactly four entries are needed to match newsOnEachPage.
	 */
	public static ItemResHolder[] itemResHolders = new ItemResHolder[]{
			new ItemResHolder(R.id.rl_news1, R.id.news_title1, R.id.news_img1, R.id.rl_news_line1),
			new ItemResHolder(R.id.rl_news2, R.id.news_title2, R.id.news_img2, R.id.rl_news_line2),
			new ItemResHolder(R.id.rl_news3, R.id.news_title3, R.id.news_img3, R.id.rl_news_line3),
			new ItemResHolder(R.id.rl_news4, R.id.news_title4, R.id.news_img4, R.id.rl_news_line4),
	};

    private ChatMessage chatMessage;
	private Result<ResultData<NewsItem>> resultNews;
	/**
	 * With four items per page and at most two pages, a row shows no more than eight items; any
	 * further items are never displayed.
	 */
	final int newsOnEachPage = 4;
	final int pageNum = 2;
	
	/**
	 * Channel name to fallback icon file; getDefaultImgUrl uses "news_default.png" for names not
	 * in this map.
	 */
	private static Map<String, String> channelIcons = new HashMap<String, String>(){{
        put("国内最新", "news_guonei.png");
        put("国际最新", "news_guoji.png");
        put("台湾最新", "news_taiwan.png");
        put("港澳最新", "news_gangao.png");
        put("军事最新", "news_junshi.png");
        put("财经最新", "news_caijing.png");
        put("体育最新", "news_tiyu.png");
        put("娱乐最新", "news_yule.png");
        put("科技最新", "news_keji.png");
        put("电影最新", "news_dianying.png");
        put("电视剧最新", "news_dianshi.png");
        put("互联网最新", "news_internet.png");
        put("国际足球最新", "news_gjzq.png");
    }};
	
	public NewsHelperOpenApi(Context context) {
		mContext = context;
	}
	
	/**
	 * The holder is reused from the view tag, but pages are inflated again on every call.
	 * resultNews and chatMessage are overwritten here, so they always refer to the message bound
	 * most recently, which is the one setClickedPageIndex updates.
	 */
	public View processNewsPagesMsg(View convertView, ChatMessage curMsg, int position, BaseMessageView baseMessageView) {
    	FromNewsPagesViewHolder fnpvh;
    	int totalPageNum;
    	if (convertView == null) {
    		fnpvh = new FromNewsPagesViewHolder();
    		convertView = View.inflate(mContext, R.layout.adapter_from_news_layout, null);
    		fnpvh.fromTime = (TextView) convertView.findViewById(R.id.timeView);
    		fnpvh.vpNewsPags = (ViewPager) convertView.findViewById(R.id.vp_news_pager);
    		fnpvh.ivIndicators = new ImageView[2];
    		fnpvh.ivIndicators[0] = (ImageView) convertView.findViewById(R.id.iv_page1);
    		fnpvh.ivIndicators[1] = (ImageView) convertView.findViewById(R.id.iv_page2);
    		convertView.setTag(fnpvh);
    	} else {
    		fnpvh = (FromNewsPagesViewHolder) convertView.getTag();
    	}
    	resultNews = parseJsonOfNews(curMsg.getMsg());
    	chatMessage = curMsg;

		// More than four items gives two pages: 6 items give 2 pages, 4 items give 1.
		if (resultNews.getData().getItems().size()> 4) {
			totalPageNum = pageNum;
		} else {
			totalPageNum = 1;
		}
		
		fnpvh.views  = new View[totalPageNum];
		for (int i = 0; i < totalPageNum; i++) {
			fnpvh.views[i] = View.inflate(mContext, R.layout.item_news_page, null);
			initNewsPage(i, resultNews, fnpvh.views[i]);
		}
		
		initViewPager(fnpvh.vpNewsPags, fnpvh.views, convertView);
        
		baseMessageView.shouldShowTimeTag(curMsg, fnpvh.fromTime, position);
		return convertView;
	}
	
	private void initViewPager(final ViewPager vp, final View[] views, final View convertView) {
		// Both indicators are made visible first because a recycled row may still have them hidden
		// from a single-page message.
		convertView.findViewById(R.id.iv_page1).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.iv_page2).setVisibility(View.VISIBLE);
		if (views.length == 1) {
			convertView.findViewById(R.id.iv_page1).setVisibility(View.GONE);
			convertView.findViewById(R.id.iv_page2).setVisibility(View.GONE);
		}
		
		vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			// The indicator only moves once a swipe settles to idle, and it reads the final page
			// from getCurrentItem rather than from any callback argument.
			@Override
			public void onPageScrollStateChanged(int state) {
				int position = vp.getCurrentItem();
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					setIndicator(position, convertView);
				}
			}
		});
		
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
				// Pages come from the captured array, so the same View objects are removed and
				// added again as the pager scrolls.
				container.removeView(views[position]);
			}
			
			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}
			
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views[position]);
				return views[position];
			}
		});
		// Restores the page saved by setClickedPageIndex, or whatever page index the parsed JSON
		// carries.
		vp.setCurrentItem(resultNews.getPageIdx());
		setIndicator(resultNews.getPageIdx(), convertView);
	}
	
	/**
	 * Highlights the indicator whose index equals position and darkens the other; on a one-page
	 * row both indicators are already hidden.
	 */
	private void setIndicator(int position, View convertView) {
		ImageView[] iv = new ImageView[] {
				(ImageView) convertView.findViewById(R.id.iv_page1),
				(ImageView) convertView.findViewById(R.id.iv_page2)
		};
		for (int i = 0; i < iv.length; i++) {
			if (i == position) {
				iv[i].setImageResource(R.drawable.circle_indicator_highlight);
			} else {
				iv[i].setImageResource(R.drawable.circle_indicator_dark);
			}
		}
	}
	
	private Result<ResultData<NewsItem>> parseJsonOfNews(String json) {
		// The TypeToken keeps the full generic type so Gson builds NewsItem objects, not raw maps.
		Type type = new TypeToken<Result<ResultData<NewsItem>>>(){}.getType();
		Result<ResultData<NewsItem>> fnews = AppApplication.gson().fromJson(json, type);
		return fnews;
	}
	
	/**
	 * Each slot gets the global index pageNum * 4 + i. Every slot is hidden first, then only the
	 * filled ones are shown. Example with 6 items: page 0 fills slots 0 to 3 with items 0 to 3;
	 * page 1 gets size 6 - 4 = 2, fills items 4 and 5, hides the divider under item 5 and shows
	 * the "no more" row.
	 */
	private void initNewsPage(int pageNum, Result<ResultData<NewsItem>> resultNews, View page) {
		NewsItemHolder[] nihs  = new NewsItemHolder[newsOnEachPage];
		int i;
		for (i = 0; i < newsOnEachPage; i++) {
			nihs[i] = new NewsItemHolder();
			nihs[i].initHolder(
					(TextView) page.findViewById(itemResHolders[i].tvTitle),
					(ImageView) page.findViewById(itemResHolders[i].ivImg),
					(RelativeLayout) page.findViewById(itemResHolders[i].rlLine),
					(RelativeLayout) page.findViewById(itemResHolders[i].rlNews),
					pageNum * newsOnEachPage + i);
		}
		
		int size;
		RelativeLayout rlNoMore = (RelativeLayout) page.findViewById(R.id.rl_no_more);
		for (i = 0; i < nihs.length; i++) {
			nihs[i].hide();
		}
		rlNoMore.setVisibility(View.GONE);
		
		// processNewsPagesMsg never creates a second page in this case; the guard keeps the page
		// blank instead of computing a size of zero or less.
		if (pageNum == 1 && resultNews.getData().getItems().size() <= newsOnEachPage) {
			LogUtils.d("adapter", "invalid, only has " + resultNews.getData().getItems().size()
					+ " news, should not create the seconde page");
			return;
		}
		
		if (pageNum == 0) {
			if (resultNews.getData().getItems().size() > newsOnEachPage) {
				size = newsOnEachPage;
			} else {
				size = resultNews.getData().getItems().size();
			}
		} else {
			if (resultNews.getData().getItems().size() > 2 * newsOnEachPage) {
				size = newsOnEachPage;
			} else {
				size = resultNews.getData().getItems().size() - newsOnEachPage;
			}
		}
		
		
		for (i = 0; i < size; i++) {
			int resultIdx = i + pageNum * newsOnEachPage;
			nihs[i].setValues(resultNews, resultIdx);
			// The last filled item has no divider below it.
			if (i == size - 1) {
				nihs[i].rlLine.setVisibility(View.GONE);
			}
		}
		
		// A page that is not full marks the end of the list with the "no more" row.
		if (size < newsOnEachPage) {
			rlNoMore.setVisibility(View.VISIBLE);
		}
	}
	
	private String getDefaultImgUrl(String newsGroup) {
		String filename = "news_default.png";
		if (channelIcons.containsKey(newsGroup)) {
			filename = channelIcons.get(newsGroup);
		}
		// The result is URLConstant.FILE_URL followed by the chosen file name.
		String ret = URLConstant.FILE_URL + filename;
		return ret;
	}
	
	/**
	 * Opens the item's link in WebViewActivity under the title "新闻", after recording which page
	 * the item sits on.
	 */
	class NewsItemOnClickListener implements View.OnClickListener {
		String url;
		int pageIdx;
		
		NewsItemOnClickListener(String url, int index) {
			this.url = url;
			this.pageIdx = index;
		}

		@Override
		public void onClick(View v) {
		    setClickedPageIndex(pageIdx);
			Intent i = new Intent(mContext, WebViewActivity.class);
			i.putExtra("url", url);
			i.putExtra("title", "新闻");
			mContext.startActivity(i);
		}
	}
	
	/**
	 * Serialising resultNews back into the message lets the next bind restore the same page. The
	 * null check covers a click before any row was bound.
	 */
	private void setClickedPageIndex(int idx) {
	    if (resultNews != null) {
    	    resultNews.setPageIdx(idx);
    	    chatMessage.setMsg(AppApplication.gson().toJson(resultNews));
	    }
	}
	
	public static void processNewsOpenApi(MainPageActivity mainPageActivity, int uuid, String json) {
		mMainPageActivity = mainPageActivity;
		mFpc = mMainPageActivity.getFpc();
		mIpdc = mFpc.getmIpdc();
		// Items are parsed without an element type here, because only the command, the item count,
		// the text value and the buttons are checked.
		Type type = new TypeToken<Result<ResultData>>(){}.getType();
		Result<ResultData> newsResult = AppApplication.gson().fromJson(json, type);
		String t = newsResult.getCmd();
		List<String> button = newsResult.getData().getButton();
		if (t.equals(OpenApiUtils.Command.NEWS.toString())) {
			// With no items the fallback text is shown and the method returns early, so no buttons
			// are built for that reply.
			if (newsResult.getData().getItems() == null || newsResult.getData().getItems().size() <= 0) { // No items
				mainPageActivity.formMsgAndShow("没有可以推荐的新闻", uuid, "neutral");
				return;
			}
			// Any text value is shown before the news-pages message, so it appears above the news
			// bubble.
			if (!TextUtils.isEmpty(newsResult.getValue())) {
				mainPageActivity.formMsgAndShow(newsResult.getValue(), uuid, "neutral");
			}
			
			formNewsPages(mainPageActivity, uuid, json);
		} else {
			if (!TextUtils.isEmpty(newsResult.getValue())) {
				mainPageActivity.formMsgAndShow(newsResult.getValue(), uuid, "neutral");
			}
		}
		
		if (!FunctionUtils.invalidTexts(button)) {
			List<String> validButtons = new ArrayList<String>();
			for (String str : button) {
				// Only labels of 1 to 11 characters are kept; a 12-character label is dropped.
				if (!TextUtils.isEmpty(str) && str.length() <= 11 && str.length() > 0) {
					validButtons.add(str);
				}
			}
			if (!FunctionUtils.invalidTexts(validButtons)) {
				// The show count and page set here are reset to 3 and 0 by listener once a button
				// is pressed.
				mFpc.constructXiaodaoPage(validButtons, listener);
				mFpc.setPageShowNum(4);
				mFpc.changePage(3);
				mIpdc.showFuncPage();
			}
		}
	}
	
	/**
	 * Sends the pressed button's text as a new user message, hides the function page and logs a
	 * TCAgent event named by that text. It relies on mMainPageActivity, mFpc and mIpdc set by
	 * processNewsOpenApi.
	 */
	private static View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String msg = ((TextView) v).getText().toString();
            ChatMessage newMsg = ChatMessage.createTextMsg(AppApplication.getInstance().getUserId_2(), "0", 769,
                    msg, "");
            MainPageActivity.MainChatCommonCallback callback = mMainPageActivity.new MainChatCommonCallback();
            mMainPageActivity.insertMsgWithTyping(newMsg, callback);
            mIpdc.hideFuncPage();

            mFpc.setPageShowNum(3);
            mFpc.changePage(0);
            TCAgent.onEvent(mMainPageActivity, msg);
        }
    };

	
	private static void formNewsPages(MainPageActivity mainPageActivity, int uuid, String json) {
		// The raw reply JSON is the message body, so processNewsPagesMsg can parse it again
		// whenever the row is drawn.
		ChatMessage cm = ChatMessage.createNewPagesMsg(AppApplication.getInstance().getUserId_2(), uuid +"", json);
		mainPageActivity.showMsg(cm);
		mainPageActivity.saveMsg(cm);
	}

	/**
	 * Binds one item slot; idx holds the slot's global index but setValues takes its own index
	 * argument.
	 */
	class NewsItemHolder {
		TextView tvTitle;
		ImageView ivImg;
		RelativeLayout rlLine;
		RelativeLayout rlNews;
		int idx;
		public void initHolder(TextView tv, ImageView iv, RelativeLayout rl, RelativeLayout rlnews, int index) {
			tvTitle = tv;
			ivImg = iv;
			rlLine = rl;
			rlNews = rlnews;
			idx = index;
		}
		
		public void hide() {
			rlNews.setVisibility(View.GONE);
		}
		
		public void show() {
			rlNews.setVisibility(View.VISIBLE);
		}
		
		/**
		 * The first image URL is used unless the list is empty or the URL is empty, in which case
		 * the channel's default icon is used. Index 5 gives pageIdx 1, and index 3 gives 0,
		 * matching the four-per-page layout.
		 */
		public void setValues(Result<ResultData<NewsItem>> resultNews, int resultIdx) {
			NewsItem item = resultNews.getData().getItems().get(resultIdx);
			tvTitle.setText(item.getTitle());
			String url;
			if(item.getImageUrls().size()>0){
				url = item.getImageUrls().get(0).getUrl();
				if(TextUtils.isEmpty(url)){
					url = getDefaultImgUrl(item.getChannelName());
				}
			}else{
				url = getDefaultImgUrl(item.getChannelName());
			}
			x.image().bind(ivImg, url);
			final int pageIdx = (resultIdx > 3) ? 1 : 0;
			rlNews.setOnClickListener(new NewsItemOnClickListener(
					resultNews.getData().getItems().get(resultIdx).getLink(), pageIdx));
			show();
		}
	}
	
	/**
	 * Resource ids for one item slot, looked up inside each inflated page.
	 */
	static class ItemResHolder {
		int rlNews;
		int tvTitle;
		int ivImg;
		int rlLine;
		ItemResHolder(int rlNewsId, int tvTitleId, int ivImgId, int rlLineId) {
			rlNews = rlNewsId;
			tvTitle = tvTitleId;
			ivImg = ivImgId;
			rlLine = rlLineId;
		}
	}
	
	/**
	 * Per-row state kept in the view tag; views is replaced on every bind.
	 */
	class FromNewsPagesViewHolder {
		ViewPager vpNewsPags;
		View[] views;
		TextView fromTime;
        ImageView[] ivIndicators;
	}
}
