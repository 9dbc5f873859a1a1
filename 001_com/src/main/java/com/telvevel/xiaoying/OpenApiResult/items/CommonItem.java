/*
 * Holds a single title string, which is null until set; it has no other fields.
 */
package com.telvevel.xiaoying.OpenApiResult.items;

/** An item of a reply that carries no payload of its own (register, updateUser). */
public class CommonItem {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
