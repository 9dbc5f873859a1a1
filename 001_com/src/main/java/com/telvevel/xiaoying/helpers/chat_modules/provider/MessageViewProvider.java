/*
 * Declares the one factory method that every provider in this package implements, each returning a
 * new BaseMessageView subclass.
 */
package com.telvevel.xiaoying.helpers.chat_modules.provider;

import android.content.Context;

import com.telvevel.xiaoying.helpers.message_view.BaseMessageView;

/**
 * Makes the message view of one view type; MessageViewFactory registers one provider per type.
 */
public interface MessageViewProvider {
    BaseMessageView createNewMessageView(Context context);
}
