// Stand-in for Baidu push's com.baidu.android.pushservice.PushMessageReceiver: hands the push broadcasts to its callbacks.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    private static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    private static final String ACTION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";
    private static final String METHOD_ARRIVED = "com.baidu.android.pushservice.action.notification.ARRIVED";

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
                                String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description,
                                               String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description,
                                               String customContentString);

    public abstract void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
                                   String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
                                   String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String title = intent.getStringExtra("notification_title");
        String content = intent.getStringExtra("notification_content");
        String custom = intent.getStringExtra("extra_extra_custom_content");
        if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra("message_string"), custom);
        } else if (ACTION_CLICK.equals(action)) {
            onNotificationClicked(context, title, content, custom);
        } else if (PushManager.ACTION_RECEIVE.equals(action)) {
            String method = String.valueOf(intent.getStringExtra("method"));
            int error = intent.getIntExtra("error_msg", 0);
            String requestId = intent.getStringExtra("request_id");
            List<String> success = intent.getStringArrayListExtra("success_tags");
            List<String> fail = intent.getStringArrayListExtra("fail_tags");
            switch (method) {
                case "method_bind":
                    onBind(context, error, intent.getStringExtra("appid"), intent.getStringExtra("user_id"),
                            intent.getStringExtra("channel_id"), requestId);
                    break;
                case "method_listtags":
                    onListTags(context, error, intent.getStringArrayListExtra("tags"), requestId);
                    break;
                case "method_del_tags":
                    onDelTags(context, error, success, fail, requestId);
                    break;
                case "method_unbind":
                    onUnbind(context, error, requestId);
                    break;
                case METHOD_ARRIVED:
                    onNotificationArrived(context, title, content, custom);
                    break;
                default:
                    break;
            }
        }
    }
}
