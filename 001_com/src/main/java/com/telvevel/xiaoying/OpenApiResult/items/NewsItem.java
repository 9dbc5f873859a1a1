/*
 * Has getters but no setters, so only code that writes private fields directly, such as a
 * reflection-based JSON reader, can fill it.
 */
package com.telvevel.xiaoying.OpenApiResult.items;

import java.util.List;

/** A news article: title, link, channel, source and its pictures. */
public class NewsItem {
    private String title;
    private String link;
    private String channelName;
    private String source;
    /**
     * Stays null unless filled, so check it before iterating.
     */
    private List<ImageUrl> imageUrls;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getSource() {
        return source;
    }

    public List<ImageUrl> getImageUrls() {
        return imageUrls;
    }

    public static class ImageUrl {
        private String url;
        /**
         * Width and height stay 0 until filled.
         */
        private int width;
        private int height;

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
