/*
 * Maps integer view types to providers and hands out one message view object per type. The static
 * block fills the provider table before any method can run. createMessageView then builds a type's
 * view from its provider on the first request and returns that same cached object afterwards. The
 * cache is kept apart from the provider table, so replacing a provider or clearing the cache
 * decides whether later requests get a newly built view.
 */
package com.telvevel.xiaoying.helpers;

import android.content.Context;

import com.telvevel.xiaoying.helpers.chat_modules.provider.FromAudioBookProvider;
import com.telvevel.xiaoying.helpers.chat_modules.provider.FromChooseStarProvider;
import com.telvevel.xiaoying.helpers.chat_modules.provider.FromConcertViewProvider;
import com.telvevel.xiaoying.helpers.chat_modules.provider.FromCookingProvider;
import com.telvevel.xiaoying.helpers.chat_modules.provider.FromGifViewProvider;
import com.telvevel.xiaoying.helpers.chat_modules.provider.FromHyperLinkTextViewProvider;
import com.telvevel.xiaoying.helpers.chat_modules.provider.FromImageViewProvider;
import com.telvevel.xiaoying.helpers.chat_modules.provider.FromMovieRecommendProvider;
import com.telvevel.xiaoying.helpers.chat_modules.provider.FromNBAProvider;
import com.telvevel.xiaoying.helpers.chat_modules.provider.FromNewRemindProvider;
import com.telvevel.xiaoying.helpers.chat_modules.provider.FromOlympicViewProvider;
import com.telvevel.xiaoying.helpers.chat_modules.provider.FromRecentStarProvider;
import com.telvevel.xiaoying.helpers.chat_modules.provider.FromStarProvider;
import com.telvevel.xiaoying.helpers.chat_modules.provider.FromTextLinkViewProvider;
import com.telvevel.xiaoying.helpers.chat_modules.provider.FromTextViewProvider;
import com.telvevel.xiaoying.helpers.chat_modules.provider.FromTypingViewProvider;
import com.telvevel.xiaoying.helpers.chat_modules.provider.FromVoiceViewProvider;
import com.telvevel.xiaoying.helpers.chat_modules.provider.ItemSelectProvider;
import com.telvevel.xiaoying.helpers.chat_modules.provider.KuaidiProvider;
import com.telvevel.xiaoying.helpers.chat_modules.provider.LiaoViewProvider;
import com.telvevel.xiaoying.helpers.chat_modules.provider.MessageViewProvider;
import com.telvevel.xiaoying.helpers.chat_modules.provider.MovieShareViewProvider;
import com.telvevel.xiaoying.helpers.chat_modules.provider.NewsMessageProvider;
import com.telvevel.xiaoying.helpers.chat_modules.provider.ReminderViewProvider;
import com.telvevel.xiaoying.helpers.chat_modules.provider.ToGifViewProvider;
import com.telvevel.xiaoying.helpers.chat_modules.provider.ToImageViewProvider;
import com.telvevel.xiaoying.helpers.chat_modules.provider.ToTextViewProvider;
import com.telvevel.xiaoying.helpers.chat_modules.provider.ToVoiceViewProvider;
import com.telvevel.xiaoying.helpers.chat_modules.provider.XiamiMusicViewProvider;
import com.telvevel.xiaoying.helpers.message_view.BaseMessageView;

import java.util.HashMap;
import java.util.Map;

public class MessageViewFactory {
    // Views map
    private static Map<Integer, MessageViewProvider> viewsMap = new HashMap<>();
    // MessageView object map to store the singleton of MessageView
    private static Map<Integer, BaseMessageView> viewObjectMap = new HashMap<>();
    static {
        // Each of the 28 registrations uses a distinct key, and together they cover 0 through 27
        // with no gap, so getViewsTypeCount returns 28 and every type in that range has a
        // provider.
        registerProvider(17, new XiamiMusicViewProvider());
        registerProvider(14, new MovieShareViewProvider());
        registerProvider(18, new ReminderViewProvider());
        registerProvider(0, new ToTextViewProvider());
        registerProvider(4, new ToGifViewProvider());
        registerProvider(2, new ToVoiceViewProvider());
        registerProvider(9, new ToImageViewProvider());
        registerProvider(1, new FromTextViewProvider());
        registerProvider(15, new FromTextLinkViewProvider());
        registerProvider(6, new FromTypingViewProvider());
        registerProvider(8, new FromImageViewProvider());
        registerProvider(5, new FromGifViewProvider());
        registerProvider(3, new FromVoiceViewProvider());
        registerProvider(7, new LiaoViewProvider());
        registerProvider(13, new FromMovieRecommendProvider());
        registerProvider(10, new FromStarProvider());
        registerProvider(12, new FromRecentStarProvider());
        registerProvider(11, new FromChooseStarProvider());
        registerProvider(16, new NewsMessageProvider());
        registerProvider(19, new ItemSelectProvider());
        registerProvider(20, new KuaidiProvider());
        registerProvider(21, new FromOlympicViewProvider());
        registerProvider(22, new FromHyperLinkTextViewProvider());
        registerProvider(23, new FromConcertViewProvider());
        registerProvider(24, new FromAudioBookProvider());
        registerProvider(25, new FromCookingProvider());
        registerProvider(26, new FromNBAProvider());
        registerProvider(27, new FromNewRemindProvider());
    }

    /**
     * Returns null for a type with no provider. For a registered type, the view is built once with
     * the context of the first call and cached; a later call with another context still gets that
     * first object until clearViewObjectMap runs.
     */
    public static BaseMessageView createMessageView(int viewType, Context context) {
        BaseMessageView baseMessageView = null;
        if (viewsMap.containsKey(viewType)) {
            if (viewObjectMap.containsKey(viewType)) {
                baseMessageView = viewObjectMap.get(viewType);
            } else {
                // Views are created lazily, so the provider of a type that is never requested is
                // never asked to build one.
                baseMessageView = viewsMap.get(viewType).createNewMessageView(context);
                viewObjectMap.put(viewType, baseMessageView);
            }
        }
        return baseMessageView;
    }

    /**
     * A key that is already present is replaced, but any view already cached for that type stays
     * in use, so the new provider only takes effect after the cache is cleared.
     */
    public static void registerProvider(int viewType, MessageViewProvider messageViewProvider) {
        viewsMap.put(viewType, messageViewProvider);
    }

    /**
     * Counts distinct keys, so registering an existing type again does not change the count.
     */
    public static int getViewsTypeCount() {
        return viewsMap.keySet().size();
    }

    /**
     * Drops every cached view so that the next createMessageView for each type builds a fresh one,
     * for example with a new context; the registered providers are kept.
     */
    public static void clearViewObjectMap() {
        viewObjectMap.clear();
    }
}
