/*
 * Each call builds a new KuaidiView on the given Context; nothing is cached, so two calls never
 * share one view object.
 */
package com.telvevel.xiaoying.helpers.chat_modules.provider;

import android.content.Context;

import com.telvevel.xiaoying.helpers.message_view.BaseMessageView;
import com.telvevel.xiaoying.helpers.message_view.KuaidiView;

public class KuaidiProvider implements MessageViewProvider {
    @Override
    public BaseMessageView createNewMessageView(Context context) {
        return new KuaidiView(context);
    }
}
