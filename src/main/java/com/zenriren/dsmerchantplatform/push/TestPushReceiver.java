/*
 * Handles push-service callbacks for the app. It logs each event, saves the channel id on bind,
 * and sets a news flag that it broadcasts on EventBus. It also speaks the notification's voiceMsg
 * aloud and opens an order or news screen when a notification is clicked. When a notification
 * arrives and no member_id is stored, it calls listTags and stopWork; the later onListTags
 * callback deletes every returned tag, and onDelTags releases the synthesizer. Each callback ends
 * by appending a timestamped line to the shared PushLogStore.logText through appendLog.
 */
package com.zenriren.dsmerchantplatform.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.baidu.tts.client.SpeechSynthesizer;
import com.zenriren.dsmerchantplatform.ahome.OrderManagementActivity;
import com.zenriren.dsmerchantplatform.amerchant.NewsDetailsActivity;
import com.zenriren.dsmerchantplatform.constants.MyApplication;
import com.zenriren.dsmerchantplatform.util.TtsHelper;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收透传消息示例类
 *
 */
public class TestPushReceiver extends PushMessageReceiver {
    /**
     * Created lazily on the first arriving notification and kept for this receiver instance; the
     * null check in onNotificationArrived decides whether to build and init it.
     */
    private TtsHelper ttsHelper;
    /**
     * Taken from ttsHelper once, when the helper is created; released in onDelTags and after a
     * successful onUnbind.
     */
    private SpeechSynthesizer speechSynthesizer;
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        // The channel id is stored before errorCode is checked, so it is written whether or not
        // binding succeeded.
        MyApplication.preferences.putString("channelid_push", channelId);
        if (errorCode == 0) {
            // 绑定成功
            Log.e(TAG, "绑定成功");
        }
        appendLog(context, responseString);
    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        String messageString = "透传消息 onMessage=\"" + message
                + "\" customContentString=" + customContentString;
        Log.e(TAG, messageString);

        // 自定义内容获取方式，mykey和myvalue对应透传消息推送时自定义内容中设置的键和值
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                String myvalue = null;
                if (!customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        appendLog(context, messageString);
    }

    @Override
        public void onNotificationArrived(Context context, String title, String description, String customContentString) {
        String notifyString = "通知到达 onNotificationArrived  title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        Log.e(TAG, notifyString);

        // 自定义内容获取方式，mykey和myvalue对应通知推送时自定义内容中设置的键和值
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                String myvalue = null;
                if (!customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The stored flag value 11 and the posted String event let EventBus subscribers on the
        // String type react to a new notification.
        MyApplication.preferences.putInt("IS_SHOW_NEWS", 11);
        EventBus.getDefault().post("IS_SHOW_NEWS");
        // An empty member_id (the default when the key is missing) starts the cleanup chain:
        // listTags leads to onListTags deleting those tags, and stopWork halts the push service.
        if (TextUtils.isEmpty(MyApplication.preferences.getString("member_id", ""))) {
            PushManager.listTags(context);
            PushManager.stopWork(context);
        }
        // voiceMsg stays empty when custom content is empty or unparsable, or when it lacks a
        // voiceMsg key, because getString then throws and the catch keeps the empty value.
        String voiceMsg ="";
        if(!TextUtils.isEmpty(customContentString)){

            try {
                JSONObject jsonObject=new JSONObject(customContentString);
                voiceMsg = jsonObject.getString("voiceMsg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The helper is built and initialised with 0 only on the first notification; later
        // notifications reuse the same synthesizer.
        if (ttsHelper == null) {
            ttsHelper = new TtsHelper();
            ttsHelper.init(context, 0);
            speechSynthesizer = ttsHelper.getSynthesizer();
        }speechSynthesizer.speak(voiceMsg);
        appendLog(context, notifyString);
    }

    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {

        String notifyString = "通知点击 onNotificationClicked title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        Log.e(TAG, notifyString);

        // 自定义内容获取方式，mykey和myvalue对应通知推送时自定义内容中设置的键和值
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                // The branch is chosen by a substring test on the raw JSON text, not a key lookup.
                // For example, {"orderPayState":"1"} opens the order screen with extra "1".
                // Otherwise orderNo and supplierId must both be present, or getString throws and
                // no screen opens.
                if(customContentString.contains("orderPayState")){
                    Intent intent = new Intent(context.getApplicationContext(), OrderManagementActivity.class);
                    intent.putExtra("orderPayState", customJson.getString("orderPayState"));
                    // NEW_TASK is required because the activity is started from the application
                    // context, not from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.getApplicationContext().startActivity(intent);
                }else{
                    String orderno=customJson.getString("orderNo");
                    String supplierId=customJson.getString("supplierId");
                    Intent intent=new Intent();
                    intent.setClass(context.getApplicationContext(),NewsDetailsActivity.class);
                    intent.putExtra("supplierId",supplierId);
                    intent.putExtra("OrderNumber", orderno);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.getApplicationContext().startActivity(intent);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        appendLog(context, notifyString);
    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> sucessTags,
                          List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " successTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.e(TAG, responseString);
        appendLog(context, responseString);
    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> sucessTags,
                          List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " successTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.e(TAG, responseString);
        // Tag deletion is the last step of the cleanup chain started in onNotificationArrived, so
        // the synthesizer is released here.
        if (speechSynthesizer!=null){
            speechSynthesizer.release();
        }
        appendLog(context, responseString);
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        // Deletes every tag just listed. Together with listTags in onNotificationArrived, this
        // clears the tags when no member is stored.
        PushManager.delTags(context, tags);
        Log.e(TAG, responseString);
        appendLog(context, responseString);
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        Log.d(TAG, responseString);

        // The synthesizer is released only when unbinding succeeded; on failure it is kept.
        if (errorCode == 0) {
            Log.e(TAG, "解绑成功");
            if (speechSynthesizer != null) {
                speechSynthesizer.release();
            }
        }
        appendLog(context, responseString);

    }

    private static final String TAG = "AAAAAAAAA";
    private void appendLog(Context context, String text) {
        Log.d(TAG, "updateContent");
        // Reads the shared log text so each entry is added to it rather than replacing it.
        String logText = "" + PushLogStore.logText;

        // A newline is added only between entries, so the first entry has no leading blank line.
        if (!logText.equals("")) {
            logText += "\n";
        }

        // Prefixes each entry with the 24-hour time as hours, minutes and seconds joined by
        // hyphens, then ": " and the event text.
        SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-ss");
        logText += sdf.format(new Date());
        logText += ": ";
        logText += text;

        // The whole accumulated string is written back, so the log keeps growing with each
        // callback.
        PushLogStore.logText = logText;
    }
}
