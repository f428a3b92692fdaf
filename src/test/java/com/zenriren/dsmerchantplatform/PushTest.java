package com.zenriren.dsmerchantplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;

import com.zenriren.dsmerchantplatform.ahome.OrderManagementActivity;
import com.zenriren.dsmerchantplatform.amerchant.NewsDetailsActivity;
import com.zenriren.dsmerchantplatform.constants.MyApplication;
import com.zenriren.dsmerchantplatform.push.PushLogStore;
import com.zenriren.dsmerchantplatform.util.DeviceInfo;
import com.zenriren.dsmerchantplatform.util.DigestUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Collections;

/** Baidu push and JPush, delivered as the SDKs deliver them (broadcasts to the app's receivers). */
public class PushTest extends TestSupport {

    private static final String BAIDU = "com.baidu.android.pushservice.action.";

    private static SharedPreferences baiduState() {
        return app().getSharedPreferences("baidu_pushservice", Context.MODE_PRIVATE);
    }

    private static void baidu(String action, String method, String customContent) {
        Intent intent = new Intent(BAIDU + action).putExtra("notification_title", "店掌柜")
                .putExtra("notification_content", "您有一笔新的收款").putExtra("extra_extra_custom_content", customContent);
        deliver(method == null ? intent : intent.putExtra("method", method));
    }

    private static void jpush(String action, String extra) {
        deliver(new Intent("cn.jpush.android.intent." + action).addCategory(app().getPackageName())
                .putExtra("cn.jpush.android.NOTIFICATION_ID", 7).putExtra("cn.jpush.android.EXTRA", extra));
    }

    /** The text the platform's TextToSpeech spoke last; its engine reports ready (onInit) as the bound service would. */
    private static String spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts == null) {
            return null;
        }
        if (started.add(tts)) {
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        return shadowOf(tts).getLastSpokenText();
    }

    private static final java.util.Set<TextToSpeech> started = new java.util.HashSet<>();

    @Test
    public void mainScreenStartsBaiduPush() {
        login("boss", "boss123");
        assertTrue(baiduState().getBoolean("bound", false));
        assertTrue(PushLogStore.logText, PushLogStore.logText.contains("onBind errorCode=0"));
    }

    @Test
    public void bindStoresTheChannelAndMessagesAreOnlyLogged() {
        login("boss", "boss123");
        assertNotNull(baiduState().getString("channel_id", null));
        assertEquals(baiduState().getString("channel_id", null), MyApplication.preferences.getString("channelid_push", ""));
        baidu("MESSAGE", null, "{\"mykey\":\"myvalue\"}");
        assertTrue(PushLogStore.logText.contains("透传消息 onMessage="));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void choosingAShopSetsTheTagAndUploadsTheChannel() {
        MainActivity main = login("boss", "boss123");
        jpush("NOTIFICATION_RECEIVED", "{\"voiceMsg\":\"\"}");
        assertEquals(11, MyApplication.preferences.getInt("IS_SHOW_NEWS", 0));
        chooseShop(main, "宏达便利店");
        String tag = DigestUtil.digest("101" + DeviceInfo.getDeviceId());
        assertEquals(Collections.singleton(tag),
                app().getSharedPreferences("jpush_interface", Context.MODE_PRIVATE).getStringSet("tags", null));
        assertEquals(0, MyApplication.preferences.getInt("IS_SHOW_NEWS", -1));
        String record = backend("push " + DeviceInfo.getDeviceId());
        assertNotNull(record);
        assertTrue(record, record.contains("\"shop\":\"101\"") && record.contains("\"channelId\":\"" + tag + "\""));
    }

    @Test
    public void arrivingNotificationIsSpokenAndShowsTheDot() {
        MainActivity main = home("boss", "宏达便利店");
        tap(main, R.id.tab_merchant);
        View dot = main.findViewById(R.id.v_news_dot);
        assertEquals(View.GONE, dot.getVisibility());
        tap(main, R.id.tab_home);

        jpush("NOTIFICATION_RECEIVED", "{\"voiceMsg\":\"店掌柜收款36.8元\",\"orderNo\":\"TX1010002\"}");
        waitFor(() -> "店掌柜收款36.8元".equals(spoken()));
        assertEquals(11, MyApplication.preferences.getInt("IS_SHOW_NEWS", 0));
        tap(main, R.id.tab_merchant); // JPush posts no event: the dot shows when the tab reloads
        assertEquals(View.VISIBLE, dot.getVisibility());

        tap(main, R.id.rl_news); // reading the messages clears the dot
        assertEquals(View.GONE, dot.getVisibility());
        baidu("RECEIVE", BAIDU + "notification.ARRIVED", "{\"voiceMsg\":\"店掌柜收款88元\",\"orderNo\":\"TX1010001\"}");
        waitFor(() -> "店掌柜收款88元".equals(spoken()));
        assertEquals(View.VISIBLE, dot.getVisibility()); // Baidu posts "IS_SHOW_NEWS"
        assertTrue(baiduState().getBoolean("bound", false)); // signed in: push goes on
    }

    @Test
    public void tappedNotificationOpensTheOrderPageOrTheDetail() {
        MainActivity main = home("boss", "宏达便利店");
        shadowOf(app()).clearNextStartedActivities();

        baidu("notification.CLICK", null, "{\"orderPayState\":\"2\"}");
        OrderManagementActivity orders = next(OrderManagementActivity.class);
        assertTrue((orders.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf((WebView) orders.findViewById(R.id.webview)).getLastLoadedUrl().contains("orderPayState=2&"));

        baidu("notification.CLICK", null, "{\"orderNo\":\"TX1010002\",\"supplierId\":\"101\"}");
        NewsDetailsActivity detail = next(NewsDetailsActivity.class);
        waitFor(() -> "TX1010002".equals(text(detail, R.id.tv_item_water_transaction_number)));
        assertEquals("¥ 36.80", text(detail, R.id.tv_item_water_cost));

        jpush("NOTIFICATION_OPENED", "{\"orderPayState\":\"3\"}");
        OrderManagementActivity jOrders = next(OrderManagementActivity.class);
        assertTrue((jOrders.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(shadowOf((WebView) jOrders.findViewById(R.id.webview)).getLastLoadedUrl().contains("orderPayState=3&"));

        jpush("NOTIFICATION_OPENED", "{\"orderNo\":\"TX1010003\",\"supplierId\":\"101\"}");
        NewsDetailsActivity jDetail = next(NewsDetailsActivity.class);
        waitFor(() -> "TX1010003".equals(text(jDetail, R.id.tv_item_water_transaction_number)));
    }

    @Test
    public void logoutDropsTheTagsAndStopsPush() {
        MainActivity main = home("boss", "宏达便利店");
        tap(main, R.id.iv_home_login);
        int before = PushLogStore.logText.length();
        click(popupWindow().getContentView().findViewById(R.id.tv_ok));
        assertFalse(baiduState().getBoolean("bound", true));
        String log = PushLogStore.logText.substring(before);
        assertTrue(log, log.indexOf("onListTags") >= 0 && log.indexOf("onListTags") < log.indexOf("onDelTags"));
        assertTrue(log, log.contains("onUnbind errorCode=0"));

        // a notification while signed out: its tags are dropped and push is stopped again
        int unbinds = log.split("onUnbind").length;
        baidu("RECEIVE", BAIDU + "notification.ARRIVED", "{\"voiceMsg\":\"店掌柜收款5元\"}");
        assertEquals(unbinds + 1, PushLogStore.logText.split("onUnbind").length);
    }
}
