/*
 * Builds the function panel: a ViewPager of three button-grid pages plus a fourth phrase page,
 * kept in step with a row of four tabs. initFuncPager inflates the pages, wires the tabs and sets
 * the adapter, and it starts with only the three grid pages showing. pageShowNum is the adapter's
 * page count. setPageShowNum changes it, hides the tabs past it and refreshes the adapter. Grid
 * button clicks pass the button text to FunctionController. The phrase page is filled through
 * FuncXiangdaoController via the constructXiaodaoPage overloads.
 */
package com.telvevel.xiaoying.Functions.main_page.controller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Views.FuncViewGroup;

import java.util.List;

public class FuncPagerController implements View.OnClickListener {

    private static final String tag = FuncPagerController.class
            .getSimpleName();

    private ViewPager mViewPager;
    private InputPanelDisplayController mIpdc;
    /**
     * Page count reported by the adapter; 3 leaves the phrase page out, 4 includes it as the last
     * page.
     */
    private int pageShowNum;
    /**
     * Total pages including the phrase page, which always sits at index pageNum-1;
     * pageNumExculdeXD counts only the grid pages before it.
     */
    public static final int pageNum = 4;
    public static final int pageNumExculdeXD = 3;

    /**
     * Both drawable arrays are indexed like tvTabs, so they must each hold pageNum entries in tab
     * order.
     */
    private static int[] tabDrawablePressed = new int[]{R.drawable.tab_recommend_pressed,
            R.drawable.tab_life_pressed,R.drawable.tab_yule_pressed, R.drawable.tab_indicator_pressed};
    private static int[] tabDrawable = new int[]{R.drawable.tab_recommend,
        R.drawable.tab_life,R.drawable.tab_yule, R.drawable.tab_indicator};


    private TextView[] tvTabs;
    private FunctionController fc;

    public FunctionController getFc() {
        return fc;
    }

    public void setFc(FunctionController fc) {
        this.fc = fc;
    }

    /**
     * initPage indexes tvFuncId and each funcBtnDatas row by the same i, so both must have at
     * least funcPerPage entries.
     */
    private final int funcPerPage = 8;
    private int[] tvFuncId = new int[]{
            R.id.tv_func1,
            R.id.tv_func2,
            R.id.tv_func3,
            R.id.tv_func4,
            R.id.tv_func5,
            R.id.tv_func6,
            R.id.tv_func7,
            R.id.tv_func8,
    };

    private View[] views;

    /**
     * One set of eight holders shared by all grid pages; initPage rebinds them page by page, so
     * after setup they point at the last grid page's buttons.
     */
    private FuncHolder[] funcHolders;

    /**
     * One row per grid page, one entry per button slot; a null entry gives a blank button with no
     * icon, which lForBtn ignores because its text is empty.
     */
    private FuncBtnData[][] funcBtnDatas = new FuncBtnData[][]{
            new FuncBtnData[]{
                    new FuncBtnData(R.drawable.func_camera,"相机"),
                    new FuncBtnData(R.drawable.func_photo,"相册"),
                    new FuncBtnData(R.drawable.func_weather,"天气"),
                    new FuncBtnData(R.drawable.func_news,"新闻"),
                    new FuncBtnData(R.drawable.func_movie,"电影"),
                    new FuncBtnData(R.drawable.func_music,"音乐"),
                    null,
                    null
            },
            new FuncBtnData[]{
                    new FuncBtnData(R.drawable.func_texi,"打车"),
                    new FuncBtnData(R.drawable.func_airticket,"机票"),
                    new FuncBtnData(R.drawable.func_food,"美食"),
                    new FuncBtnData(R.drawable.func_kuaidi,"快递"),
                    new FuncBtnData(R.drawable.func_remind,"行程"),
                    new FuncBtnData(R.drawable.func_concert,"演唱会"),
                    new FuncBtnData(R.drawable.func_nba,"NBA"),
                    new FuncBtnData(R.drawable.func_stock,"股票")
            },
            new FuncBtnData[]{
                    new FuncBtnData(R.drawable.func_joke,"笑话"),
                    new FuncBtnData(R.drawable.func_faceface,"换脸"),
                    new FuncBtnData(R.drawable.func_game,"猜谜"),
                    new FuncBtnData(R.drawable.func_xingzuo,"星座"),
                    new FuncBtnData(R.drawable.func_xinli,"测试"),
                    new FuncBtnData(R.drawable.func_readbook,"有声书"),
                    null,
                    null
            }
    };

    private Context mContext;
    private MainPageActivity mMainPageActivity;
    /**
     * mContext and mMainPageActivity must be set before initFuncPages, which uses them to load
     * drawables and build the phrase-page controller. tvTabs must exist before setPageShowNum and
     * setIndicator touch them.
     */
    public void initFuncPager(final ViewPager vp, Context context, final MainPageActivity mainPageActivity, InputPanelDisplayController ipdc){
        mContext = context;
        mMainPageActivity = mainPageActivity;
        mViewPager = vp;
        mIpdc = ipdc;
        fc = new FunctionController(mMainPageActivity, this, ipdc);
        initFuncTab(mainPageActivity);
        initFuncPages(context);
        // The adapter is not set yet here, so setPageShowNum skips notifyDataSetChanged; getCount
        // will read pageShowNum once the adapter is attached below.
        setPageShowNum(pageNumExculdeXD);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // Only when scrolling settles (state 0, idle) is the indicator moved to the page
                // the pager ended on, so a half-finished swipe does not restyle the tabs.
                int position = vp.getCurrentItem();
                if (arg0 == 0) {
                    setIndicator(position, mainPageActivity);
                }
            }
        });
        // Pages are inflated once in initFuncPages and only added to or removed from the container
        // here, so button state and the phrase page's contents survive paging.
        vp.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return pageShowNum;
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                container.removeView(views[position]);
            }

            @Override
            public int getItemPosition(Object object) {
                // Returning POSITION_NONE makes notifyDataSetChanged drop and re-add every page,
                // which is what lets a changed pageShowNum take effect.
                return PagerAdapter.POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container,
                                          int position) {
                container.addView(views[position]);
                return views[position];
            }
        });
        setIndicator(0, mainPageActivity);
        vp.setCurrentItem(0);
    }

    /**
     * Shared by every grid button; empty text means a blank slot and is not passed on.
     */
    private View.OnClickListener lForBtn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String text = ((TextView)v).getText().toString();
            if(!TextUtils.isEmpty(text)){
                fc.functionProcess(text);
            }
        }
    };

    /**
     * The phrase page's controller is built here, so every constructXiaodaoPage call needs
     * initFuncPages to have run first.
     */
    public void initFuncPages(Context context) {
        views = new View[pageNum];
        funcHolders = new FuncHolder[funcPerPage];
        for (int i = 0; i < pageNumExculdeXD; i++) {
            views[i] = View.inflate(context, R.layout.item_func_page, null);
        }
        views[pageNum-1] = View.inflate(context, R.layout.item_func_xiangdao_page, null);
        fvgXiaodao = (FuncViewGroup) views[pageNum-1].findViewById(R.id.fvg_xiangdao);
        mXdc = new FuncXiangdaoController(mMainPageActivity, fvgXiaodao);
        for (int i = 0; i < funcPerPage; i++) {
            funcHolders[i] = new FuncHolder();
        }
        for (int i = 0; i < pageNumExculdeXD; i++) {
            initPage(i);
        }
    }

    /**
     * The phrase-page overloads only pass through to mXdc; they do not change pageShowNum, so the
     * page shows only if the count was set to pageNum elsewhere.
     */
    public void constructXiaodaoPage(List<String> saying){
        mXdc.constructXiaodaoPage(saying);
    }

    public void constructXiaodaoPage(String[] saying){
        mXdc.constructXiaodaoPage(saying);
    }

    public void constructXiaodaoPage(List<String> saying, View.OnClickListener listener){
        mXdc.constructXiaodaoPage(saying, listener);
    }

    public void constructXiaodaoPage(String[] saying, View.OnClickListener listener){
        mXdc.constructXiaodaoPage(saying, listener);
    }

    /**
     * Wraps one phrase in a one-element array so it appears as a single item.
     */
    public void constructXiaodaoPage(String text, View.OnClickListener listener) {
        String[] strs = new String[]{text};
        mXdc.constructXiaodaoPage(strs, listener);
    }

    /**
     * Binds one grid button: its TextView shows funcName as its label and img as the icon above
     * it.
     */
    class FuncHolder {
        TextView tv;
        Drawable img;
        String funcName;

        public void initHolder(TextView tv, Drawable img, String funcName) {
            this.tv = tv;
            this.img = img;
            this.funcName = funcName;
            setTvFunc();
            if(this.tv!=null){
                tv.setOnClickListener(lForBtn);
            }
        }

        /**
         * setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
         * its minimum size first.
         */
        public void setTvFunc() {
            this.tv.setText(funcName);
            if(img != null){
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            }
            this.tv.setCompoundDrawables(null, img, null, null);
        }
    }

    /**
     * Icon resource and label for one grid slot; funcName becomes the button text, and that text
     * is what lForBtn sends on.
     */
    class FuncBtnData{
        int resId;
        String funcName;
        public FuncBtnData(int rid, String fn){resId=rid; funcName=fn;}

        public int getResId() {
            return resId;
        }

        public void setResId(int resId) {
            this.resId = resId;
        }

        public String getFuncName() {
            return funcName;
        }

        public void setFuncName(String funcName) {
            this.funcName = funcName;
        }
    }
    /**
     * For each of the eight slots, finds that page's TextView by tvFuncId[i] and binds it, using
     * an empty label and no icon for null entries.
     */
    private void initPage(int index) {
        for (int i = 0; i < funcPerPage; i++) {
            if(funcBtnDatas[index][i] == null){
                funcHolders[i].initHolder((TextView) views[index].findViewById(tvFuncId[i]), null, "");
            }else{
                funcHolders[i].initHolder((TextView) views[index].findViewById(tvFuncId[i]),
                        mContext.getResources().getDrawable(funcBtnDatas[index][i].getResId()),
                        funcBtnDatas[index][i].getFuncName());
            }
        }
    }

    /**
     * Tabs are matched to pages by array index: tv_tab1 is page 0 through tv_tab4 as page 3.
     */
    public void initFuncTab(MainPageActivity mainPageActivity) {
        tvTabs = new TextView[pageNum];
        tvTabs[0] = (TextView) mainPageActivity.findViewById(R.id.tv_tab1);
        tvTabs[1] = (TextView) mainPageActivity.findViewById(R.id.tv_tab2);
        tvTabs[2] = (TextView) mainPageActivity.findViewById(R.id.tv_tab3);
        tvTabs[3] = (TextView) mainPageActivity.findViewById(R.id.tv_tab4);
        for (int i = 0; i < pageNum; i++) {
            tvTabs[i].setOnClickListener(this);
        }
    }

    /**
     * Loops over all four tabs, hidden ones too. The tab at position gets the selected background,
     * white text and the pressed icon, and the rest get a white background and the normal text
     * colour and icon.
     */
    public void setIndicator(int position, Context context) {
        for (int i = 0; i < tvTabs.length; i++) {
            if (i == position) {
                tvTabs[i].setBackgroundColor(context.getResources()
                        .getColor(R.color.funcTabTextSelectedBgColor));
                tvTabs[i].setTextColor(context.getResources()
                        .getColor(R.color.white));
                setTabDrawablePressed(context, i, true);
            } else {
                tvTabs[i].setBackgroundColor(context.getResources()
                        .getColor(R.color.white));
                tvTabs[i].setTextColor(context.getResources()
                        .getColor(R.color.funcTabTextColor));
                setTabDrawablePressed(context, i, false);
            }
        }
    }

    /**
     * Swaps in the pressed or normal icon for one tab, sizing it to its minimum dimensions so
     * setCompoundDrawables will draw it.
     */
    private void setTabDrawablePressed(Context context, int index, boolean pressed) {
        int resId;
        if(pressed){
            resId = tabDrawablePressed[index];
        }else{
            resId = tabDrawable[index];
        }
        Drawable d = context.getResources().getDrawable(resId);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        tvTabs[index].setCompoundDrawables(null,d,null,null);
    }

    /**
     * Example: num 3 leaves tabs 0 to 2 visible and tab 3 gone, and the adapter then reports three
     * pages. The adapter's getCount must not exceed pageNum, because views has only that many
     * entries.
     */
    public void setPageShowNum(int num){
        pageShowNum = num;
        for(int i = 0; i < pageNum; i++){
            if(i              < num){
                tvTabs[i].setVisibility(View.VISIBLE);
            }
            else{
                tvTabs[i].setVisibility(View.GONE);
            }
        }
        if(mViewPager.getAdapter() != null) {
            mViewPager.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Drops back to the grid pages and jumps to page 0, so the pager is not left on the page just
     * removed.
     */
    public void hideXiangdao(){
        setPageShowNum(pageNumExculdeXD);
        changePage(0);
    }

    private FuncXiangdaoController mXdc;
    private FuncViewGroup fvgXiaodao;

    /**
     * Restyles the tabs straight away rather than waiting for the scroll listener, which repeats
     * the same setIndicator once the pager settles.
     */
    public void changePage(int index) {
        mViewPager.setCurrentItem(index);
        setIndicator(index, mContext);
    }

    /**
     * Tab clicks; ids other than the four tab ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab1:
                changePage(0);
                break;
            case R.id.tv_tab2:
                changePage(1);
                break;
            case R.id.tv_tab3:
                changePage(2);
                break;
            case R.id.tv_tab4:
                changePage(3);
                break;
            default:
                break;
        }
    }

    /**
     * Measures with UNSPECIFIED specs, so the result is the view's own desired size with no parent
     * limit; this overwrites the view's current measured size.
     */
    public int getViewWidth(View v) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        v.measure(w, h);
        return v.getMeasuredWidth();
    }

    /**
     * Same unconstrained measurement as getViewWidth, returning the height instead.
     */
    public int getViewHeight(View v) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        v.measure(w, h);
        return v.getMeasuredHeight();
    }

    public InputPanelDisplayController getmIpdc() {
        return mIpdc;
    }

    public FuncViewGroup getFvgXiaodao() {
        return fvgXiaodao;
    }

    public FuncXiangdaoController getmXdc() {
        return mXdc;
    }

    public void setmXdc(FuncXiangdaoController mXdc) {
        this.mXdc = mXdc;
    }
}
