/*
 * A plain ListView subtype with no added behaviour; each of its three constructors passes straight
 * to ListView's, so it can be built in code or inflated from layout XML.
 */
package com.telvevel.xiaoying.Functions.main_page.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The chat board of the main page.
 */
public class MyListView extends ListView {
    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
