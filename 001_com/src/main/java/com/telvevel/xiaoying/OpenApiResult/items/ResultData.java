/*
 * Pairs a list of items of type T, chosen by the caller for the command's kind of item, with a
 * list of button labels; both stay null until set.
 */
package com.telvevel.xiaoying.OpenApiResult.items;

import java.util.List;

/** A payload holding a list of items and the guide buttons to show after it. */
public class ResultData<T> {
    private List<T> items;
    private List<String> button;

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public List<String> getButton() {
        return button;
    }

    public void setButton(List<String> button) {
        this.button = button;
    }
}
