/*
 * Keeps the whole reminder line in one title string; nothing here splits out the text or the time.
 */
package com.telvevel.xiaoying.OpenApiResult.items;

/** A reminder line: "text--yyyy年MM月dd日周X HH:mm:ss", or a marker/time/event line when one is made or cancelled. */
public class ReminderItem {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
