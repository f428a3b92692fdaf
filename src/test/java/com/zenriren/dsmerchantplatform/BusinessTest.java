package com.zenriren.dsmerchantplatform;

import static com.zenriren.dsmerchantplatform.MerchantTest.cell;
import static com.zenriren.dsmerchantplatform.MerchantTest.home;
import static com.zenriren.dsmerchantplatform.MerchantTest.layout;
import static com.zenriren.dsmerchantplatform.MerchantTest.popup;
import static com.zenriren.dsmerchantplatform.MerchantTest.returnResult;
import static com.zenriren.dsmerchantplatform.MerchantTest.rows;
import static com.zenriren.dsmerchantplatform.MerchantTest.screen;
import static com.zenriren.dsmerchantplatform.MerchantTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenriren.dsmerchantplatform.ahome.FoodManagementActivity;
import com.zenriren.dsmerchantplatform.ahome.MemberManagementActivity;
import com.zenriren.dsmerchantplatform.ahome.MemberManagementSearchActivity;
import com.zenriren.dsmerchantplatform.ahome.OrderManagementActivity;
import com.zenriren.dsmerchantplatform.ahome.business.BusinessActivity;
import com.zenriren.dsmerchantplatform.ahome.business.PrizeParticipateActivity;
import com.zenriren.dsmerchantplatform.ahome.business.RecordOfExchangeActicity;
import com.zenriren.dsmerchantplatform.amerchant.NewsActivity;
import com.zenriren.dsmerchantplatform.constants.MyApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.LocalDate;

/** Issue 10: members, prize activities and the two web pages (J41–J48), and the rules they rest on. */
public class BusinessTest extends TestSupport {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static View item(Activity a, int listId, int position) {
        RecyclerView list = shown(a, listId);
        list.scrollToPosition(position);
        layout(list.getRootView());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks a date in the date dialog the tapped view opens, as a user would. */
    static void pickDate(View field, LocalDate date) {
        click(field);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static String url(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** The page's back control: window.android.close(). */
    static void pageBack(Activity page) throws Exception {
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("android");
        Method close = bridge.getClass().getDeclaredMethod("close");
        close.setAccessible(true);
        close.invoke(bridge);
        assertTrue(page.isFinishing());
    }

    static String query() {
        return "memberId=10001&supplierId=101&memberMobile=13800000001&memberTokensupplier="
                + MyApplication.preferences.getString("member_token", "");
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void j41_memberList() {
        MainActivity main = home("boss", "boss123", "宏达便利店");
        cell(main, 8);
        MemberManagementActivity members = next(MemberManagementActivity.class);
        waitFor(() -> rows(members, R.id.rv_water_transaction) == 10);
        String shown = screen(members);
        assertTrue(shown, shown.contains("会员数 : 11 (人)") && shown.contains("13700000001") && shown.contains("姓名:张小明")
                && shown.contains("绑定时间:" + LocalDate.now().minusDays(1) + " 16:40:00"));
    }

    @Test
    public void j42_memberSearch() {
        MainActivity main = home("boss", "boss123", "宏达便利店");
        cell(main, 8);
        MemberManagementActivity members = next(MemberManagementActivity.class);
        waitFor(() -> rows(members, R.id.rv_water_transaction) == 10);
        click(members.findViewById(R.id.et_back_flow));
        MemberManagementSearchActivity search = next(MemberManagementSearchActivity.class);
        pickDate(search.findViewById(R.id.tv_select_start), LocalDate.now().minusDays(12));
        pickDate(search.findViewById(R.id.tv_select_end), LocalDate.now().minusDays(5));
        click(search.findViewById(R.id.tv_search_screen_ok));
        returnResult(members, search);
        waitFor(() -> rows(members, R.id.rv_water_transaction) == 2);
        assertTrue(screen(members).contains("会员数 : 2 (人)") && screen(members).contains("姓名:李小刚"));
        // the search screen comes back prefilled; reset, then a phone alone
        click(members.findViewById(R.id.et_back_flow));
        MemberManagementSearchActivity again = next(MemberManagementSearchActivity.class);
        assertEquals(LocalDate.now().minusDays(12).toString(), ((TextView) again.findViewById(R.id.tv_select_start)).getText().toString());
        click(again.findViewById(R.id.tv_reset));
        assertEquals("", ((TextView) again.findViewById(R.id.tv_select_end)).getText().toString());
        type(again, R.id.et_phone, "13700000004");
        click(again.findViewById(R.id.tv_search_screen_ok));
        returnResult(members, again);
        waitFor(() -> rows(members, R.id.rv_water_transaction) == 1 && screen(members).contains("姓名:赵小丽"));
        assertTrue(screen(members).contains("会员数 : 1 (人)"));
        // nobody matches: the empty page
        click(members.findViewById(R.id.et_back_flow));
        MemberManagementSearchActivity none = next(MemberManagementSearchActivity.class);
        type(none, R.id.et_phone, "13999999999");
        click(none.findViewById(R.id.tv_search_screen_ok));
        returnResult(members, none);
        waitFor(() -> screen(members).contains("暂无数据"));
    }

    @Test
    public void j43_prizeActivities() {
        MainActivity main = home("boss", "boss123", "宏达便利店");
        cell(main, 11);
        BusinessActivity activities = next(BusinessActivity.class);
        waitFor(() -> rows(activities, R.id.rv_water_transaction) == 10);
        assertTrue(screen(activities).contains("第11期幸运大转盘") && screen(activities).contains(
                "活动时间:" + LocalDate.now().minusDays(3) + " 09:00:00 至" + LocalDate.now().plusDays(4) + " 21:00:00"));
        click(item(activities, R.id.rv_water_transaction, 0));
        PrizeParticipateActivity records = next(PrizeParticipateActivity.class);
        assertEquals("1", records.getIntent().getStringExtra("activityId"));
        // a shop without activities: the empty page
        MainActivity starter = home("starter", "starter123", "新开小铺");
        cell(starter, 11);
        BusinessActivity none = next(BusinessActivity.class);
        waitFor(() -> screen(none).contains("暂无数据"));
    }

    @Test
    public void j44_participationAndWinners() {
        MainActivity main = home("boss", "boss123", "宏达便利店");
        cell(main, 11);
        BusinessActivity activities = next(BusinessActivity.class);
        waitFor(() -> rows(activities, R.id.rv_water_transaction) == 10);
        click(item(activities, R.id.rv_water_transaction, 0));
        PrizeParticipateActivity records = next(PrizeParticipateActivity.class);
        waitFor(() -> rows(records, R.id.recyclerview) == 10);
        assertTrue(screen(records).contains("会员名称: 张先生") && screen(records).contains("参与时间: "));
        assertFalse(screen(records).contains("状态:"));
        TabLayout tabs = (TabLayout) records.findViewById(R.id.tablayout);
        View winners = ((ViewGroup) tabs.getChildAt(0)).getChildAt(1);
        click(winners);
        waitFor(() -> winners.isClickable() && screen(records).contains("兑奖金码: RC0001"));
        assertTrue(screen(records).contains("奖品名称: 购物券20元\n会员名称: 张先生") && screen(records).contains("状态: 已领取"));
        assertTrue(texts(item(records, R.id.recyclerview, 3)).contains("会员名称: 赵先生\n活动时间: "));
        assertTrue(texts(item(records, R.id.recyclerview, 3)).contains("状态: 未领取"));
        // an activity nobody joined: the empty page
        click(item(activities, R.id.rv_water_transaction, 2));
        PrizeParticipateActivity empty = next(PrizeParticipateActivity.class);
        waitFor(() -> screen(empty).contains("暂无数据"));
    }

    @Test
    public void j45_exchangeRecords() {
        MainActivity main = home("boss", "boss123", "宏达便利店");
        cell(main, 11);
        BusinessActivity activities = next(BusinessActivity.class);
        click(activities.findViewById(R.id.tv_xchangeprizes));
        RecordOfExchangeActicity exchange = next(RecordOfExchangeActicity.class);
        waitFor(() -> rows(exchange, R.id.rv_water_transaction) == 10);
        String shown = screen(exchange);
        assertTrue(shown, shown.contains("活动名称: 第11期幸运大转盘") && shown.contains("奖品名称: 购物券20元") && shown.contains("会员名称: 张先生")
                && shown.contains("状态: 已领取") && shown.contains("状态: 未领取") && shown.contains("活动时间: " + LocalDate.now().minusDays(1)));
        // a shop without prizes: the empty page
        MainActivity starter = home("starter", "starter123", "新开小铺");
        cell(starter, 11);
        click(next(BusinessActivity.class).findViewById(R.id.tv_xchangeprizes));
        RecordOfExchangeActicity none = next(RecordOfExchangeActicity.class);
        waitFor(() -> screen(none).contains("暂无数据"));
    }

    static RecordOfExchangeActicity exchangeScreen() {
        home("boss", "boss123", "宏达便利店");
        RecordOfExchangeActicity exchange = launch(RecordOfExchangeActicity.class, null);
        waitFor(() -> rows(exchange, R.id.rv_water_transaction) == 10);
        return exchange;
    }

    static View lookUp(RecordOfExchangeActicity exchange, String code) {
        int toasts = ShadowToast.shownToastCount();
        type(exchange, R.id.et_redeem_code, code);
        click(exchange.findViewById(R.id.tv_exchange));
        waitFor(() -> popup() != null && popup().findViewById(R.id.tv_ok) != null || ShadowToast.shownToastCount() > toasts);
        return popup();
    }

    @Test
    public void j46_redeemPrizeCode() {
        RecordOfExchangeActicity exchange = exchangeScreen();
        View prize = lookUp(exchange, "RC0004");
        String shown = texts(prize);
        assertTrue(shown, shown.contains("活动名称: 第11期幸运大转盘") && shown.contains("奖品名称: 购物券20元") && shown.contains("会员名称: 赵先生")
                && shown.contains("会员手机号: 13700000004") && shown.contains("中奖时间: " + LocalDate.now().minusDays(4)));
        click(prize.findViewById(R.id.tv_ok));
        waitFor(() -> "兑换成功".equals(toast()));
        assertEquals("", ((TextView) exchange.findViewById(R.id.et_redeem_code)).getText().toString());
        waitFor(() -> texts(item(exchange, R.id.rv_water_transaction, 4)).contains("会员名称: 赵先生\n状态: 已领取"));
    }

    @Test
    public void j47_orderPage() throws Exception {
        MainActivity main = home("boss", "boss123", "宏达便利店");
        cell(main, 9);
        OrderManagementActivity page = next(OrderManagementActivity.class);
        assertEquals("file:///android_asset/totalOrder.html?orderPayState=1&" + query(), url(page));
        pageBack(page);
    }

    @Test
    public void j48_foodPage() throws Exception {
        MainActivity main = home("boss", "boss123", "宏达便利店");
        cell(main, 10);
        FoodManagementActivity page = next(FoodManagementActivity.class);
        assertEquals("file:///android_asset/food/foodShelf.html?orderPayState=1&supplierId=101&memberId=10001"
                + "&memberMobile=13800000001&memberTokensupplier=" + MyApplication.preferences.getString("member_token", ""), url(page));
        pageBack(page);
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void redeemCodeRules() {
        RecordOfExchangeActicity exchange = exchangeScreen();
        type(exchange, R.id.et_redeem_code, "");
        click(exchange.findViewById(R.id.tv_exchange));
        assertEquals("请输入兑换码", toast());
        assertNull(lookUp(exchange, "RC9999"));
        assertEquals("兑换码不存在", toast());
        assertEquals("", ((TextView) exchange.findViewById(R.id.et_redeem_code)).getText().toString());
        // cancel closes the popup; a code redeems once only
        click(lookUp(exchange, "RC0005").findViewById(R.id.tv_cancel));
        assertNull(popup());
        click(lookUp(exchange, "RC0005").findViewById(R.id.tv_ok));
        waitFor(() -> "兑换成功".equals(toast()));
        assertNull(lookUp(exchange, "RC0005"));
        assertEquals("该兑换码已兑换", toast());
        assertEquals("", ((TextView) exchange.findViewById(R.id.et_redeem_code)).getText().toString());
    }

    @Test
    public void orderPayStateReachesPage() {
        home("boss", "boss123", "宏达便利店");
        // from the message list: types 6 and 7 carry their pay state
        NewsActivity news = launch(NewsActivity.class, null);
        waitFor(() -> rows(news, R.id.rv_news) == 10);
        click(item(news, R.id.rv_news, 1).findViewById(R.id.tv_item_details));
        assertTrue(url(next(OrderManagementActivity.class)).startsWith("file:///android_asset/totalOrder.html?orderPayState=2&" + query()));
        click(item(news, R.id.rv_news, 2).findViewById(R.id.tv_item_details));
        assertTrue(url(next(OrderManagementActivity.class)).contains("?orderPayState=3&"));
        // a tapped Baidu notification
        app().sendBroadcast(new Intent("com.baidu.android.pushservice.action.notification.CLICK").setPackage(app().getPackageName())
                .putExtra("notification_title", "订单").putExtra("extra_extra_custom_content", "{\"orderPayState\":\"4\"}"));
        assertTrue(url(next(OrderManagementActivity.class)).contains("?orderPayState=4&"));
        // a tapped JPush notification
        app().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app().getPackageName())
                .putExtra("cn.jpush.android.EXTRA", "{\"orderPayState\":\"5\"}"));
        assertTrue(url(next(OrderManagementActivity.class)).contains("?orderPayState=5&"));
    }
}
