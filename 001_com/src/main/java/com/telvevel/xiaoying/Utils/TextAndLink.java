/*
 * A plain holder of four strings, all null until set; nothing here checks that clickText occurs in
 * msg or that link is a well-formed address.
 */
package com.telvevel.xiaoying.Utils;

/** A text row with a link: title, text, the words to tap and the address they open. */
public class TextAndLink {
    private String title;
    private String msg;
    private String clickText;
    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getClickText() {
        return clickText;
    }

    public void setClickText(String clickText) {
        this.clickText = clickText;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
