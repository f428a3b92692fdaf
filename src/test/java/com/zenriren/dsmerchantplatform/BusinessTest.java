package com.zenriren.dsmerchantplatform;

import static com.zenriren.dsmerchantplatform.MerchantTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zenriren.dsmerchantplatform.ahome.*;
import com.zenriren.dsmerchantplatform.ahome.business.*;
import com.zenriren.dsmerchantplatform.constants.MyApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.LocalDate;

/** Members, prize activities, the two web pages and their rules. */
public class BusinessTest extends TestSupport {

    static String prefilled;

    /** Member search: notes its prefilled start, fills it in, confirms. */
    static void search(MemberManagementActivity members, String phone, LocalDate start, LocalDate end) {
        tap(members, R.id.et_back_flow);
        MemberManagementSearchActivity search = next(MemberManagementSearchActivity.class);
        prefilled = text(search, R.id.tv_select_start);
        if (start != null) {
            pickDate(search, R.id.tv_select_start, start);
            pickDate(search, R.id.tv_select_end, end);
        }
        if (phone != null) {
            tap(search, R.id.tv_reset);
            type(search, R.id.et_phone, phone);
        }
        tap(search, R.id.tv_search_screen_ok);
        returnResult(members, search);
    }

    static String url(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** The bridged view keeps to the app's own pages: no universal file access, no mixed content, no outside link. */
    static void staysLocal(Activity page) {
        WebView view = (WebView) page.findViewById(R.id.webview);
        assertFalse(view.getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        String own = url(page).replace("orderPayState=1", "orderPayState=2");
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, own);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://elsewhere.example/page.html");
        assertEquals(own, url(page));
    }

    /** The page's back control: window.android.close(). */
    static void pageBack(Activity page) throws Exception {
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("android");
        Method close = bridge.getClass().getDeclaredMethod("close");
        close.setAccessible(true);
        close.invoke(bridge);
        assertTrue(page.isFinishing());
    }

    static String session() {
        return "&memberMobile=13800000001&memberTokensupplier=" + MyApplication.preferences.getString("member_token", "");
    }

    static LocalDate day(int offset) {
        return LocalDate.now().plusDays(offset);
    }

    @Test
    public void memberList() {
        MemberManagementActivity members = cell(home("boss", "宏达便利店"), 8, MemberManagementActivity.class);
        rowsAre(members, R.id.rv_water_transaction, 10);
        has(screen(members), "会员数 : 11 (人)", "13700000001\n姓名:张小明\n绑定时间:" + day(-1) + " 16:40:00");
    }

    @Test
    public void memberSearch() {
        MemberManagementActivity members = cell(home("boss", "宏达便利店"), 8, MemberManagementActivity.class);
        rowsAre(members, R.id.rv_water_transaction, 10);
        search(members, null, day(-12), day(-5));
        rowsAre(members, R.id.rv_water_transaction, 2);
        has(screen(members), "会员数 : 2 (人)", "姓名:王小红", "姓名:李小刚");
        search(members, "13700000004", null, null);
        assertEquals(day(-12).toString(), prefilled);
        waitFor(() -> rows(members, R.id.rv_water_transaction) == 1 && screen(members).contains("姓名:赵小丽"));
        has(screen(members), "会员数 : 1 (人)");
        search(members, "13999999999", null, null);
        waitFor(() -> screen(members).contains("暂无数据"));
    }

    @Test
    public void prizeActivities() {
        BusinessActivity activities = cell(home("boss", "宏达便利店"), 11, BusinessActivity.class);
        rowsAre(activities, R.id.rv_water_transaction, 10);
        has(screen(activities), "第11期幸运大转盘\n活动时间:" + day(-3) + " 09:00:00 至" + day(4) + " 21:00:00");
        click(item(activities, R.id.rv_water_transaction, 0));
        assertEquals("1", next(PrizeParticipateActivity.class).getIntent().getStringExtra("activityId"));
        BusinessActivity none = cell(home("starter", "新开小铺"), 11, BusinessActivity.class);
        waitFor(() -> screen(none).contains("暂无数据"));
    }

    @Test
    public void participationAndWinners() {
        BusinessActivity activities = cell(home("boss", "宏达便利店"), 11, BusinessActivity.class);
        rowsAre(activities, R.id.rv_water_transaction, 10);
        click(item(activities, R.id.rv_water_transaction, 0));
        PrizeParticipateActivity records = next(PrizeParticipateActivity.class);
        rowsAre(records, R.id.recyclerview, 10);
        has(screen(records), "会员名称: 张先生", "参与时间: " + day(-1));
        ((TabLayout) records.findViewById(R.id.tablayout)).getTabAt(1).select();
        waitFor(() -> screen(records).contains("兑奖金码: RC0001"));
        has(screen(records), "奖品名称: 购物券20元\n会员名称: 张先生", "状态: 已领取");
        has(texts(item(records, R.id.recyclerview, 3)), "会员名称: 赵先生", "状态: 未领取");
        click(item(activities, R.id.rv_water_transaction, 2)); // nobody joined
        PrizeParticipateActivity empty = next(PrizeParticipateActivity.class);
        waitFor(() -> screen(empty).contains("暂无数据"));
    }

    @Test
    public void exchangeRecords() {
        click(cell(home("boss", "宏达便利店"), 11, BusinessActivity.class).findViewById(R.id.tv_xchangeprizes));
        RecordOfExchangeActicity exchange = next(RecordOfExchangeActicity.class);
        rowsAre(exchange, R.id.rv_water_transaction, 10);
        has(screen(exchange), "活动名称: 第11期幸运大转盘\n奖品名称: 购物券20元\n会员名称: 张先生\n状态: 已领取\n活动时间: " + day(-1), "状态: 未领取");
        click(cell(home("starter", "新开小铺"), 11, BusinessActivity.class).findViewById(R.id.tv_xchangeprizes));
        RecordOfExchangeActicity none = next(RecordOfExchangeActicity.class);
        waitFor(() -> screen(none).contains("暂无数据"));
    }

    static RecordOfExchangeActicity exchangeScreen() {
        home("boss", "宏达便利店");
        RecordOfExchangeActicity exchange = launch(RecordOfExchangeActicity.class, null);
        rowsAre(exchange, R.id.rv_water_transaction, 10);
        return exchange;
    }

    /** Types a code, taps 兑换: the prize popup, or null on a toast. */
    static View lookUp(RecordOfExchangeActicity exchange, String code) {
        int toasts = ShadowToast.shownToastCount();
        type(exchange, R.id.et_redeem_code, code);
        tap(exchange, R.id.tv_exchange);
        waitFor(() -> popup() != null && popup().findViewById(R.id.tv_ok) != null || ShadowToast.shownToastCount() > toasts);
        return popup();
    }

    @Test
    public void redeemPrizeCode() {
        RecordOfExchangeActicity exchange = exchangeScreen();
        View prize = lookUp(exchange, "RC0004");
        has(texts(prize), "活动名称: 第11期幸运大转盘", "奖品名称: 购物券20元", "会员名称: 赵先生", "会员手机号: 13700000004", "中奖时间: " + day(-4));
        click(prize.findViewById(R.id.tv_ok));
        waitFor(() -> "兑换成功".equals(toast()));
        assertEquals("", text(exchange, R.id.et_redeem_code));
        waitFor(() -> texts(item(exchange, R.id.rv_water_transaction, 4)).contains("会员名称: 赵先生\n状态: 已领取"));
    }

    @Test
    public void orderPage() throws Exception {
        OrderManagementActivity page = cell(home("boss", "宏达便利店"), 9, OrderManagementActivity.class);
        assertEquals("file:///android_asset/totalOrder.html?orderPayState=1&memberId=10001&supplierId=101" + session(), url(page));
        staysLocal(page);
        pageBack(page);
    }

    @Test
    public void foodPage() throws Exception {
        FoodManagementActivity page = cell(home("boss", "宏达便利店"), 10, FoodManagementActivity.class);
        assertEquals("file:///android_asset/food/foodShelf.html?orderPayState=1&supplierId=101&memberId=10001" + session(), url(page));
        staysLocal(page);
        pageBack(page);
    }

    @Test
    public void redeemCodeRules() {
        RecordOfExchangeActicity exchange = exchangeScreen();
        type(exchange, R.id.et_redeem_code, "");
        tap(exchange, R.id.tv_exchange);
        assertEquals("请输入兑换码", toast());
        assertNull(lookUp(exchange, "RC9999"));
        assertEquals("兑换码不存在", toast());
        assertEquals("", text(exchange, R.id.et_redeem_code));
    }
}
