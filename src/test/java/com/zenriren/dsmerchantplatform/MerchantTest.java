package com.zenriren.dsmerchantplatform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.*;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.zenriren.dsmerchantplatform.ahome.MerchantActivity;
import com.zenriren.dsmerchantplatform.ahome.OrderManagementActivity;
import com.zenriren.dsmerchantplatform.amerchant.*;
import com.zenriren.dsmerchantplatform.constants.MyApplication;
import com.zenriren.dsmerchantplatform.user.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.*;

import java.util.*;
import java.util.stream.Collectors;

/** The merchant screens and the rules they rest on. */
@Config(shadows = MerchantTest.HostGeocoder.class)
public class MerchantTest extends TestSupport {

    static MainActivity lastMain;

    static void has(String shown, String... parts) {
        for (String part : parts) {
            assertTrue(part + " in " + shown, shown.contains(part));
        }
    }

    static View item(Activity a, int listId, int position) {
        RecyclerView list = shown(a, listId);
        list.scrollToPosition(position);
        layout(list.getRootView());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void rowsAre(Activity a, int listId, int n) {
        waitFor(() -> rows(a, listId) == n);
    }

    @SuppressWarnings("unchecked")
    static <V extends View> V shown(Activity a, int id) {
        layout(a.getWindow().getDecorView());
        return (V) a.findViewById(id);
    }

    static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static int rows(Activity a, int listId) {
        RecyclerView list = shown(a, listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The host's geocoder with this run's places. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        static final List<Address> places = new ArrayList<>();
        static Thread caller;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            caller = Thread.currentThread();
            return places.stream().filter(a -> Math.abs(a.getLatitude() - lat) + Math.abs(a.getLongitude() - lon) < 0.05).collect(Collectors.toList());
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            listener.onGeocode(places.stream().filter(a -> name.contains(a.getLocality().replace("市", ""))).collect(Collectors.toList()));
        }
    }

    static void place(String city, String street, double latitude, double longitude) {
        Address a = new Address(Locale.CHINA);
        a.setLocality(city);
        a.setAddressLine(0, city + street);
        a.setFeatureName(street);
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        HostGeocoder.places.add(a);
    }

    static LocationManager locations() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    @Before
    public void places() {
        shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        HostGeocoder.places.clear();
        place("深圳市", "南山大道1001号", 22.53, 113.93);
        place("广州市", "天河路12号", 23.13, 113.26);
        place("杭州市", "湖滨路1号", 30.27, 120.16);
        place("上海市", "人民大道200号", 31.23, 121.47);
    }

    static void deviceAt(double latitude, double longitude) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(locations()).simulateLocation(fix);
    }

    static MerchantActivity merchantInfo(String user, String shop) {
        MerchantActivity info = cell(lastMain = home(user, shop), 5, MerchantActivity.class);
        waitFor(() -> screen(info).contains(shop));
        return info;
    }

    static MainActivity merchantTab(MainActivity main) {
        ((RadioGroup) main.findViewById(R.id.rg_main_group)).check(R.id.tab_merchant);
        waitFor(() -> screen(main).contains("商户编号") && screen(main).contains(MyApplication.preferences.getString("shops_code", "-")));
        return main;
    }

    static void touch(View view, int action, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, y, 0));
    }

    @Test
    public void merchantInformation() {
        MerchantActivity info = merchantInfo("boss", "宏达便利店");
        has(screen(info), "自营", "SN0101", "MA500101", "零售", "广东省-深圳市-南山区", "南山大道1001号", "13800000001", "王宏达",
                "0755-86000101", "198801010101", "对私", "中国工商银行深圳南山支行", "6222020200112233445", "OP01", "深南运营中心",
                "0755-86001000", "经度113.93°,", "纬度22.53°", "审核通过");
        assertTrue(visible(info, R.id.tv_merchart_edit) && !visible(info, R.id.tv_audit_status_one));
        MerchantActivity audit = merchantInfo("boss", "鲜果时光");
        assertEquals("审核中", text(audit, R.id.tv_audit_status_one));
        assertFalse(visible(audit, R.id.tv_merchart_edit));
        assertFalse(visible(merchantInfo("clerk", "老街面馆"), R.id.tv_merchart_edit)); // not the boss
    }

    @Test
    public void merchantTabForBossAndClerk() {
        MainActivity main = home("boss", "宏达便利店");
        has(screen(merchantTab(main)), "宏达便利店", "SN0101", "审核通过");
        assertFalse(visible(main, R.id.iv_back));
        tap(main, R.id.tv_merchart_edit);
        assertEquals("audit_passed", next(MerchantEditActivity.class).getIntent().getAction());
        MainActivity clerk = home("clerk", "宏达便利店");
        ((RadioGroup) clerk.findViewById(R.id.rg_main_group)).check(R.id.tab_merchant);
        waitFor(() -> screen(clerk).contains("您没有权限"));
    }

    @Test
    public void newsEntryDot() {
        MainActivity main = merchantTab(home("boss", "宏达便利店"));
        assertFalse(visible(main, R.id.v_news_dot));
        deliver(new Intent("com.baidu.android.pushservice.action.RECEIVE").putExtra("method", "com.baidu.android.pushservice.action.notification.ARRIVED")
                .putExtra("extra_extra_custom_content", "{\"voiceMsg\":\"收款88元\"}"));
        waitFor(() -> visible(main, R.id.v_news_dot));
        tap(main, R.id.rl_news);
        assertFalse(visible(main, R.id.v_news_dot));
        next(NewsActivity.class);
    }

    @Test
    public void messageList() {
        home("boss", "宏达便利店");
        NewsActivity news = launch(NewsActivity.class, null);
        rowsAre(news, R.id.rv_news, 10);
        has(screen(news), "交易到账", "交易订单", "退款申请", "消息内容: 交易到账 ¥88", "交易时间:");
        MoneyTest.pull(MoneyTest.root(news), -400);
        rowsAre(news, R.id.rv_news, 11);
        click(item(news, R.id.rv_news, 1).findViewById(R.id.tv_item_details)); // type 6: the order page
        has(BusinessTest.url(next(OrderManagementActivity.class)), "?orderPayState=2&");
        home("boss", "老街面馆");
        NewsActivity none = launch(NewsActivity.class, null);
        waitFor(() -> screen(none).contains("暂无数据"));
    }

    @Test
    public void messageDetail() {
        home("boss", "宏达便利店");
        NewsActivity news = launch(NewsActivity.class, null);
        rowsAre(news, R.id.rv_news, 10);
        click(item(news, R.id.rv_news, 0).findViewById(R.id.tv_item_details));
        NewsDetailsActivity detail = next(NewsDetailsActivity.class);
        waitFor(() -> screen(detail).contains("TX1010001"));
        has(screen(detail), "手机号: 13900000001", "支付成功", "交易类型: 线上", "¥ 88.00");
    }

    /** Taps the coordinates, lets the host answer, confirms; returns the position's texts. */
    static String moveShop(MerchantActivity info, Runnable host) {
        tap(info, R.id.rl_coordinate_selection);
        host.run();
        SelectionPositionActivity position = next(SelectionPositionActivity.class);
        String shown = screen(position);
        tap(position, R.id.tv_confirm);
        returnResult(info, position);
        waitFor(() -> "更改成功".equals(toast()));
        return shown;
    }

    @Test
    public void shopCoordinates() {
        // known coordinates, a region only, neither (device location)
        has(moveShop(merchantInfo("boss", "宏达便利店"), () -> { }), "深圳市\n地址\n深圳市南山大道1001号");
        assertNotSame("reverse geocoding blocked the main thread", android.os.Looper.getMainLooper().getThread(), HostGeocoder.caller);
        MerchantActivity noodle = merchantInfo("boss", "老街面馆");
        has(moveShop(noodle, () -> { }), "广州市", "经度113.26°,");
        has(screen(noodle), "经度113.26°,", "纬度23.13°");
        MerchantActivity fresh = merchantInfo("starter", "新开小铺");
        has(moveShop(fresh, () -> {
            answerPermissions(fresh, true);
            deviceAt(31.23, 121.47);
        }), "上海市\n地址\n上海市人民大道200号");
        has(screen(fresh), "经度121.47°,", "纬度31.23°");
        MerchantActivity audit = merchantInfo("boss", "鲜果时光");
        tap(audit, R.id.rl_coordinate_selection);
        assertNull(shadowOf(audit).getNextStartedActivity());
    }

    @Test
    public void confirmPosition() {
        MerchantActivity info = merchantInfo("boss", "宏达便利店");
        tap(info, R.id.rl_coordinate_selection);
        SelectionPositionActivity position = next(SelectionPositionActivity.class);
        tap(position, R.id.tv_city);
        CityChoiceActivity cities = next(CityChoiceActivity.class);
        has(screen(cities), "当前:深圳市");
        View[] hot = new View[1];
        waitFor(() -> (hot[0] = withText(shown(cities, R.id.listview_all_city), "杭州")) != null);
        click(hot[0]);
        waitFor(cities::isFinishing);
        returnResult(position, cities);
        has(screen(position), "杭州", "经度120.16°,", "纬度30.27°");
        tap(position, R.id.tv_confirm);
        returnResult(info, position);
        waitFor(() -> screen(info).contains("经度120.16°,") && screen(info).contains("纬度30.27°"));
    }

    @Test
    public void chooseCity() {
        CityChoiceActivity cities = launch(CityChoiceActivity.class, new Intent(app(), CityChoiceActivity.class).putExtra("currentCity", "深圳"));
        ListView all = shown(cities, R.id.listview_all_city);
        waitFor(() -> texts(shown(cities, R.id.listview_all_city)).contains("成都")); // hot cities from the stand-in
        answerPermissions(cities, true);
        deviceAt(31.23, 121.47);
        waitFor(() -> texts(shown(cities, R.id.listview_all_city)).contains("上海市")); // the located city
        View bar = shown(cities, R.id.side_letter_bar);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight() / 28f * (2 + 'S' - 'A') + 1);
        touch(bar, MotionEvent.ACTION_UP, 0);
        layout(all.getRootView());
        assertTrue(all.getFirstVisiblePosition() > 0 && all.getFirstVisiblePosition() <= 25 && all.getLastVisiblePosition() >= 25);
        type(cities, R.id.city_et_search, "hang");
        type(cities, R.id.city_et_search, "hangx");   // no match: the empty view covers the earlier 杭州
        assertTrue(visible(cities, R.id.empty_view));
        View results = (View) shown(cities, R.id.empty_view).getParent();
        touch(results, MotionEvent.ACTION_DOWN, 5);
        touch(results, MotionEvent.ACTION_UP, 5);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse("a hidden result took the tap", cities.isFinishing());
        tap(cities, R.id.city_search_clear);
        assertFalse(visible(cities, R.id.empty_view));
        type(cities, R.id.city_et_search, "hang");
        ListView found = shown(cities, R.id.listview_search_result);
        found.performItemClick(found.getChildAt(0), 0, 0);
        waitFor(cities::isFinishing);
        assertEquals(111, shadowOf(cities).getResultCode());
        Intent result = shadowOf(cities).getResultIntent();
        assertEquals("杭州", result.getStringExtra("mCurrentCity"));
        assertEquals(120.16, result.getDoubleExtra("longitude", 0), 1e-9);
    }

    static MerchantEditActivity edit(MerchantActivity info) {
        tap(info, R.id.tv_merchart_edit);
        MerchantEditActivity edit = next(MerchantEditActivity.class);
        waitFor(() -> screen(edit).contains("营业执照号") && !text(edit, R.id.tv_merchant_number).isEmpty());
        return edit;
    }

    @Test
    public void editMerchant() {
        MerchantActivity info = merchantInfo("boss", "宏达便利店");
        MainActivity main = lastMain;
        MerchantEditActivity edit = edit(info);
        tap(edit, R.id.tv_telephone);
        type(edit, R.id.et_telephone, "0571-88001234");
        tap(edit, R.id.tv_bank);
        pick("招商银行");
        tap(edit, R.id.tv_bank_card_attribute);
        click(popup().findViewById(R.id.tv_pop_public));
        tap(edit, R.id.tv_account_number);
        type(edit, R.id.et_account_number, "6225880199998888");
        tap(edit, R.id.tv_merchart_confirm_modify);
        waitFor(() -> popup() != null && popup().findViewById(R.id.tv_pop_ok) != null);
        has(texts(popup()), "提交修改后店铺将重新进入审核", "运营商电话 :0755-86001000");
        click(popup().findViewById(R.id.tv_pop_ok));
        LoginActivity login = next(LoginActivity.class);
        assertEquals("SHOP_AUDITS", login.getIntent().getAction());
        assertEquals(app().getString(R.string.modify_shops_message), toast());
        assertTrue(main.isFinishing() && info.isFinishing() && edit.isFinishing());
        assertEquals("", MyApplication.preferences.getString("member_id", ""));
        has(screen(merchantInfo("boss", "宏达便利店")), "审核中", "招商银行\n银行卡属性\n对公", "0571-88001234");
    }

    @Test
    public void merchantEditValidations() {
        MerchantEditActivity edit = edit(merchantInfo("boss", "老街面馆"));
        View confirm = edit.findViewById(R.id.tv_merchart_confirm_modify);
        tap(edit, R.id.tv_contacts);
        click(confirm);
        assertEquals("请输入店铺责任人姓名", toast());
        type(edit, R.id.et_contacts, "王宏达");
        tap(edit, R.id.tv_telephone);
        type(edit, R.id.et_telephone, "8600010");
        click(confirm);
        assertEquals("请输入正确的联系方式,联系方式如果是座机请加区号", toast());
        assertEquals("", text(edit, R.id.et_telephone));
        type(edit, R.id.et_telephone, "020-86000103");
        click(confirm);
        assertEquals("请选择银行类型", toast());
        tap(edit, R.id.tv_bank);
        pick("中国银行");
        click(confirm);
        assertEquals("请输入开户行", toast());
        type(edit, R.id.et_open_bank, "中国银行广州天河支行");
        type(edit, R.id.et_account_name, "王宏达");
        type(edit, R.id.et_account_number, "62170000123");
        click(confirm);
        assertEquals("请输入正确的开户账号", toast());
        assertEquals("", text(edit, R.id.et_account_number));
    }
}
