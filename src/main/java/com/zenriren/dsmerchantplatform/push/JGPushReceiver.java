/*
 * Handles JPush broadcasts by their action string. When a notification arrives, it sets a
 * preference flag, reads a voiceMsg field from the JSON extra and speaks it through a synthesizer
 * that is created on first use. When the user taps a notification, it opens either the news detail
 * screen or the order management screen, chosen by whether the extra text contains
 * "orderPayState". Registration, custom-message, rich-push and connection actions are matched but
 * nothing is done with their data. All branches run inside one try block, so any exception is
 * printed and the broadcast is dropped.
 */
package com.zenriren.dsmerchantplatform.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.tts.client.SpeechSynthesizer;
import com.zenriren.dsmerchantplatform.ahome.OrderManagementActivity;
import com.zenriren.dsmerchantplatform.amerchant.NewsDetailsActivity;
import com.zenriren.dsmerchantplatform.constants.MyApplication;
import com.zenriren.dsmerchantplatform.util.TtsHelper;
import com.yanzhenjie.nohttp.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JPush提供几个常用的Action：
 * JPush用户注册成功发送的广播：“cn.jpush.android.intent.REGISTRATION”。
 * 自定义消息送达的广播：“cn.jpush.android.intent.MESSAGE_RECEIVED”。
 * 用户接收SDK通知栏信息的intent：“cn.jpush.android.intent.NOTIFICATION_RECEIVED”。
 * 用户打开自定义通知栏的intent：“cn.jpush.android.intent.NOTIFICATION_OPENED”。
 * 接收网络变化 连接/断开 "cn.jpush.android.intent.CONNECTION"
 */

public class JGPushReceiver extends BroadcastReceiver {
    /**
     * Created on the first notification and reused for later broadcasts handled by this same
     * instance; speechSynthesizer is taken from it right after init.
     */
    private TtsHelper ttsHelper;
    private SpeechSynthesizer speechSynthesizer;

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
        Bundle bundle = intent.getExtras();
        // Each branch compares the action with equals on the literal, so a null action matches
        // nothing and falls through with no effect.
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) { //注册KEY

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {  //服务消息回调

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) { //通知
            Logger.e("JIGUANG-Example接收到推送下来的通知");
            MyApplication.preferences.putInt("IS_SHOW_NEWS", 11);
            String extra = bundle.getString("cn.jpush.android.EXTRA");
            // Stays empty when the extra is missing or not JSON, or when it lacks voiceMsg
            // (getString throws JSONException and the catch keeps the default); the empty string
            // is still passed to speak.
            String voiceMsg ="";
            if(!TextUtils.isEmpty(extra)){
                try {
                    JSONObject jsonObject=new JSONObject(extra);
                    voiceMsg = jsonObject.getString("voiceMsg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // init has to run before getSynthesizer so the synthesizer exists for this context;
            // the null check stops a second notification from building another helper.
            if (ttsHelper == null) {
                ttsHelper = new TtsHelper();
                ttsHelper.init(context, 0);
                speechSynthesizer = ttsHelper.getSynthesizer();
            }speechSynthesizer.speak(voiceMsg);

            bundle.getInt("cn.jpush.android.NOTIFICATION_ID");

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) { //通知用户点击通知
            String extras = bundle.getString("cn.jpush.android.EXTRA");
            Logger.e("JIGUANG-Example___extras : " + extras);
            if (!TextUtils.isEmpty(extras)) {
                // Routing is a plain substring test on the raw extra text, so orderPayState
                // appearing anywhere, as key or value, sends the user to orders; an empty or
                // missing extra opens nothing.
                if (!extras.contains("orderPayState")) {  // 跳转新闻详情
                    Intent i = new Intent(context, NewsDetailsActivity.class);
                    // The whole push bundle is forwarded so the opened screen can read the same
                    // extras.
                    i.putExtras(bundle);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); //清除其他界面
                    context.startActivity(i);
                } else {  // 跳转支付列表中
                    Intent i = new Intent(context, OrderManagementActivity.class);
                    i.putExtras(bundle);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); //清除其他界面
                    context.startActivity(i);
                }
            }
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {  //用户收到

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {  //连接
            intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
        }}catch (Exception e){
            e.printStackTrace();
        }
    }
}
