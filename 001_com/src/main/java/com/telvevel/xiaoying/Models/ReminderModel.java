/*
 * Parses the older reminder reply by field name into nested news and articles. Callers compare the
 * first article's title with the constants below to tell which kind of reminder reply it is.
 */
package com.telvevel.xiaoying.Models;

import java.util.ArrayList;

/**
 * A reminder reply in the older format: {"news":{"articles":[{"title":...}, ...]}}. The first
 * title holds one of the markers below; for a reminder made or cancelled the next two titles are
 * "时间:..." and "事件:..." (or "取消事件:...").
 */
public class ReminderModel {
    /**
     * These are matched against article titles, so their text must equal the server's exactly.
     */
    public static final String CREATE_REMINDER = "创建提醒";
    public static final String DELETE_REMINDER = "取消提醒";
    public static final String REMIND_REMINDER = "提醒时间到";
    public static final String SELECT_REMINDER = "查询提醒";

    private NewsModel news;

    public NewsModel getNews() {
        return news;
    }

    public static class NewsModel {
        /**
         * Null when news has no articles key, so check it before indexing.
         */
        private ArrayList<ArticleModel> articles;

        public ArrayList<ArticleModel> getArticles() {
            return articles;
        }

        public static class ArticleModel {
            private String title;

            public String getTitle() {
                return title;
            }
        }
    }
}
