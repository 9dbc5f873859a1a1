/*
 * Binds a ChatMessage into a given View and returns the resulting View.
 */
package com.telvevel.xiaoying.Functions.chat_view;

import android.view.View;

import com.telvevel.xiaoying.Models.ChatMessage;

public abstract class ChatView {
    public abstract View setView(View v, ChatMessage chatMessage);
}
