/*
 * Receiver for the push service's callbacks. A successful bind reports the returned appid, userId
 * and channelId to XlifePushManager.bindServer. A non-empty pass-through message goes to
 * XlifePushManager.operatePushMessage. Tag, notification and unbind callbacks have empty bodies,
 * so those events arrive and are dropped. All the work is delegated to XlifePushManager; this
 * receiver holds no state of its own.
 */
package com.baidu.xlife.push;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.util.List;

/**
 * Push广播接受器,处理各种连接、绑定、解绑的返回信息
 *
 */
public class XlifePushReceiver extends PushMessageReceiver {
	    /** TAG to Log. */
        private static final ILogger LOG = LoggerFactory.getLogger(
                "push", XlifePushReceiver.class.getSimpleName());

        @Override
        public void onBind(final Context context, final int errorCode, final String appid,
                final String userId, final String channelId, final String requestId) {
            // The full bind result is logged before the error code is checked, so failed binds
            // also leave a record.
            String responseString = "onBind errorCode=" + errorCode + " appid="
                    + appid + " userId=" + userId + " channelId=" + channelId
                    + " requestId=" + requestId;
            LOG.w(responseString);
            // 绑定成功后向服务器注册
            if (errorCode == 0) {
                // bindServer runs only when errorCode is 0; any other code is only logged.
                XlifePushManager.bindServer(context, appid, userId, channelId);

            }
        }

        @Override
        public void onDelTags(final Context context, final int errorCode, final List<String> sucessTags,
                final List<String> failTags, final String requestId) {
        }

        @Override
        public void onListTags(final Context context, final int errorCode, final List<String> tags,
                final String requestId) {
        }

        /**
         * 接收透传消息的函数。
         *
         * @param context 上下文
         * @param message 推送的消息
         * @param customContentString 自定义内容，为空或者json字符串
         */
        @Override
        public void onMessage(final Context context, final String message, final String customContentString) {
            String messageString = "透传消息 message=\"" + message
                    + "\" customContentString=" + customContentString;
            LOG.w(messageString);
            
            // Only the message body is forwarded; customContentString is logged but not passed on.
            if (!TextUtils.isEmpty(message)) {
                // 处理透传消息
                XlifePushManager.operatePushMessage(context, message);
            }
        }

        @Override
        public void onNotificationArrived(final Context context, final String title, final String description,
                final String customContentString) {
        }

        @Override
        public void onNotificationClicked(final Context context, final String title, final String description,
                final String customContentString) {
        }

        @Override
        public void onSetTags(final Context context, final int errorCode, final List<String> sucessTags,
                final List<String> failTags, final String requestId) {
        }

        @Override
        public void onUnbind(final Context context, final int errorCode, final String requestId) {
        }
    
}
