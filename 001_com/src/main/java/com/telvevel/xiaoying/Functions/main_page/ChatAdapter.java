/*
 * Feeds ChatMessage items to a list view and picks one of MessageViewFactory's view types for each
 * message from its direction and message type. getItemViewType turns that pair into a type index.
 * getView hands the index to MessageViewFactory.createMessageView, and the returned message view
 * binds the message into the row. getViewTypeCount reports the factory's count, so the list keeps
 * a separate recycle pool for each type.
 */
package com.telvevel.xiaoying.Functions.main_page;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.helpers.MessageViewFactory;
import com.telvevel.xiaoying.helpers.message_view.BaseMessageView;

import java.util.List;

public class ChatAdapter extends ArrayAdapter<ChatMessage> {

    private Context context;

    public ChatAdapter(Context context, List<ChatMessage> objects) {
        // Resource id 0 is passed because getView is overridden and builds each row through the
        // factory instead of inflating one fixed layout.
        super(context, 0, objects);
        this.context = context;
    }

    @Override
    public int getViewTypeCount() {
        return MessageViewFactory.getViewsTypeCount();
    }

    // maps message direction and message type to a view type of MessageViewFactory
    @Override
    public int getItemViewType(int position) {
        ChatMessage cm = getItem(position);
        // Stays -1 for any direction other than 770 or 769 and for any message type without a case
        // below; that -1 goes to MessageViewFactory unchanged.
        int type = -1;
        // Direction 770 maps 24 message types, while direction 769 below maps only four.
        if (cm.getDirection() == 770) {
            switch (cm.getMsgType()) {
                case 256:
                    type = 1;
                    break;
                case 272:
                    type = 3;
                    break;
                case 288:
                    type = 5;
                    break;
                case 304:
                    type = 6;
                    break;
                case 320:
                    type = 7;
                    break;
                case 336:
                    type = 8;
                    break;
                case 352:
                    type = 11;
                    break;
                case 368:
                    type = 10;
                    break;
                case 369:
                    type = 12;
                    break;
                case 384:
                    type = 13;
                    break;
                case 385:
                    type = 14;
                    break;
                case 386:
                    type = 15;
                    break;
                case 387:
                    type = 16;
                    break;
                case 388:
                    type = 17;
                    break;
                case 389:
                    type = 18;
                    break;
                case 390:
                    type = 19;
                    break;
                case 391:
                    type = 20;
                    break;
                case 392:
                    type = 21;
                    break;
                case 393:
                    type = 22;
                    break;
                case 400:
                    type = 23;
                    break;
                case 401:
                    type = 24;
                    break;
                case 402:
                    type = 25;
                    break;
                case 403:
                    type = 26;
                    break;
                case 404:
                    type = 27;
                    break;
                default:
                    break;
            }
        } else if (cm.getDirection() == 769) {
            switch (cm.getMsgType()) {
                case 256:
                    type = 0;
                    break;
                case 272:
                    type = 2;
                    break;
                case 288:
                    type = 4;
                    break;
                case 336:
                    type = 9;
                    break;
                default:
                    break;
            }
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ChatMessage curMsg = getItem(position);
        // A new message view object is created on every call; convertView is then passed into its
        // getView so a recycled row can be reused.
        BaseMessageView messageView = MessageViewFactory.createMessageView(type, context);
        // When the factory gives no message view, the recycled convertView is returned as it came
        // in.
        return messageView != null ? messageView.getView(convertView, curMsg, position) : convertView;
    }

}
