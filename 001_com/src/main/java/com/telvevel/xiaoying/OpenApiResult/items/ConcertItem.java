/*
 * Holds five strings as received, each null until set. time is plain text rather than a parsed
 * date, so sorting or reformatting it is left to whoever reads it.
 */
package com.telvevel.xiaoying.OpenApiResult.items;

/** A concert: poster, title, place, time and its page. */
public class ConcertItem {
    private String imgUrl;
    private String title;
    private String location;
    private String time;
    private String url;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
