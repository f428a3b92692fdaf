package com.zenriren.dsmerchantplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenriren.dsmerchantplatform.ahome.MerchantActivity;
import com.zenriren.dsmerchantplatform.ahome.OrderManagementActivity;
import com.zenriren.dsmerchantplatform.amerchant.CityChoiceActivity;
import com.zenriren.dsmerchantplatform.amerchant.MerchantEditActivity;
import com.zenriren.dsmerchantplatform.amerchant.NewsActivity;
import com.zenriren.dsmerchantplatform.amerchant.NewsDetailsActivity;
import com.zenriren.dsmerchantplatform.amerchant.SelectionPositionActivity;
import com.zenriren.dsmerchantplatform.amerchant.adapter.CityAdapter;
import com.zenriren.dsmerchantplatform.amerchant.bean.City;
import com.zenriren.dsmerchantplatform.constants.MyApplication;
import com.zenriren.dsmerchantplatform.user.LoginActivity;
import com.zenriren.dsmerchantplatform.util.CityManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Issue 9: the merchant screens (J32–J40) and the rules they rest on. */
@Config(shadows = MerchantTest.HostGeocoder.class)
public class MerchantTest extends TestSupport {

    // ---------------------------------------------------------------- shared steps (also used by BusinessTest)

    /** Signs in and picks the shop in the popup HomeFragment shows on entering home (J16). */
    static MainActivity home(String user, String password, String shop) {
        MainActivity main = login(user, password);
        View[] row = new View[1];
        waitFor(() -> (row[0] = row(popup(), R.id.tv_shops_title, shop)) != null);
        click(row[0]);
        waitFor(() -> MyApplication.preferences.getInt("essential_information_isclick", 0) != 0);
        return main;
    }

    /** Taps grid cell k of the home screen. */
    static void cell(MainActivity main, int k) {
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.rv_home_boss);
        layout(grid.getRootView());
        click(grid.findViewHolderForAdapterPosition(k).itemView);
    }

    /** The content of the popup window shown last, laid out as the host would, or null. */
    static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (window == null || !window.isShowing()) {
            return null;
        }
        layout(window.getContentView());
        return window.getContentView();
    }

    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The clickable row (a direct child of a list) whose text view `id` shows `text`, or null. */
    static View row(View root, int id, String text) {
        if (root == null) {
            return null;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                TextView label = (TextView) child.findViewById(id);
                if (group instanceof RecyclerView && label != null && text.contentEquals(label.getText())) {
                    return child;
                }
                View found = row(child, id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Shows `v` as if shown on a screen, then returns it. */
    static <V extends View> V shown(Activity a, int id) {
        layout(a.getWindow().getDecorView());
        return (V) a.findViewById(id);
    }

    static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Hands a finished activity's result back to the activity that started it for one. */
    static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        waitFor(() -> true);
    }

    /** The host's geocoding service: the places this run knows (platform Geocoder, both forms the app and stand-ins use). */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        static final List<Address> places = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            List<Address> found = new ArrayList<>();
            for (Address a : places) {
                if (Math.abs(a.getLatitude() - latitude) < 0.05 && Math.abs(a.getLongitude() - longitude) < 0.05) {
                    found.add(a);
                }
            }
            return found;
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            List<Address> found = new ArrayList<>();
            for (Address a : places) {
                if (name.contains(a.getLocality().replace("市", ""))) {
                    found.add(a);
                }
            }
            listener.onGeocode(found);
        }
    }

    static void place(String locality, String district, String street, double latitude, double longitude) {
        Address a = new Address(Locale.CHINA);
        a.setLocality(locality);
        a.setSubLocality(district);
        a.setFeatureName(street);
        a.setAddressLine(0, locality + district + street);
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        HostGeocoder.places.add(a);
    }

    @Before
    public void places() {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        HostGeocoder.places.clear();
        place("深圳市", "南山区", "南山大道1001号", 22.53, 113.93);
        place("广州市", "天河区", "天河路12号", 23.13, 113.26);
        place("杭州市", "西湖区", "湖滨路1号", 30.27, 120.16);
        place("上海市", "黄浦区", "人民大道200号", 31.23, 121.47);
    }

    /** The device's network fix, as the host's location service reports it once the app listens. */
    static void deviceAt(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        waitFor(() -> !shadowOf(manager).getLocationUpdateListeners().isEmpty());
        shadowOf(manager).simulateLocation(fix);
    }

    static MerchantActivity merchantInfo(String user, String password, String shop) {
        MainActivity main = home(user, password, shop);
        cell(main, 5);
        MerchantActivity info = next(MerchantActivity.class);
        waitFor(() -> screen(info).contains(shop));
        return info;
    }

    static MainActivity merchantTab(MainActivity main) {
        ((RadioGroup) main.findViewById(R.id.rg_main_group)).check(R.id.tab_merchant);
        waitFor(() -> screen(main).contains("商户编号") && screen(main).contains(MyApplication.preferences.getString("shops_code", "-")));
        return main;
    }

    static void pullUp(View refreshLayout) {
        layout(refreshLayout.getRootView());
        View content = ((ViewGroup) refreshLayout).getChildAt(0);
        content.scrollBy(0, 100000);
        layout(refreshLayout.getRootView());
        long t = SystemClock.uptimeMillis();
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 1500, 0));
        for (int y = 1450; y >= 700; y -= 50) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 500, y, 0));
        }
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 500, 700, 0));
    }

    static int rows(Activity a, int listId) {
        RecyclerView list = shown(a, listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void j32_merchantInformation() {
        MerchantActivity info = merchantInfo("boss", "boss123", "宏达便利店");
        String shown = screen(info);
        for (String value : new String[]{"自营", "SN0101", "91440300MA500101", "零售", "广东省-深圳市-南山区", "南山大道1001号",
                "13800000001", "王宏达", "0755-86000101", "440305198801010101", "中国工商银行", "对私", "中国工商银行深圳南山支行",
                "6222020200112233445", "OP01", "深南运营中心", "0755-86001000", "经度113.93°,", "纬度22.53°", "审核通过"}) {
            assertTrue(value, shown.contains(value));
        }
        assertTrue(visible(info, R.id.tv_merchart_edit));
        assertFalse(visible(info, R.id.tv_audit_status_one));
        // a shop under audit: its label, and no edit button
        MerchantActivity audit = merchantInfo("boss", "boss123", "鲜果时光");
        assertEquals("审核中", ((TextView) audit.findViewById(R.id.tv_audit_status_one)).getText().toString());
        assertTrue(screen(audit).contains("特批"));
        assertFalse(visible(audit, R.id.tv_merchart_edit));
        // not the boss: no edit button
        MerchantActivity clerk = merchantInfo("clerk", "clerk123", "老街面馆");
        assertFalse(visible(clerk, R.id.tv_merchart_edit));
    }

    @Test
    public void j33_merchantTab() {
        MainActivity main = login("boss", "boss123");
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_main_group);
        tabs.check(R.id.tab_merchant);
        assertEquals("请选择店铺", toast());
        assertEquals(R.id.tab_home, tabs.getCheckedRadioButtonId());
        View[] row = new View[1];
        waitFor(() -> (row[0] = row(popup(), R.id.tv_shops_title, "宏达便利店")) != null);
        click(row[0]);
        waitFor(() -> MyApplication.preferences.getInt("essential_information_isclick", 0) != 0);
        merchantTab(main);
        assertTrue(screen(main).contains("宏达便利店") && screen(main).contains("审核通过"));
        assertFalse(visible(main, R.id.iv_back));
        click(main.findViewById(R.id.tv_merchart_edit));
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(MerchantEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("audit_passed", edit.getAction());
        // a clerk without the merchant function: the permission page
        MainActivity clerk = home("clerk", "clerk123", "宏达便利店");
        ((RadioGroup) clerk.findViewById(R.id.rg_main_group)).check(R.id.tab_merchant);
        waitFor(() -> screen(clerk).contains("您没有权限"));
    }

    @Test
    public void j34_newsEntryDot() {
        MainActivity main = merchantTab(home("boss", "boss123", "宏达便利店"));
        assertFalse(visible(main, R.id.v_news_dot));
        app().sendBroadcast(new Intent("com.baidu.android.pushservice.action.RECEIVE").setPackage(app().getPackageName())
                .putExtra("method", "com.baidu.android.pushservice.action.notification.ARRIVED")
                .putExtra("notification_title", "收款").putExtra("extra_extra_custom_content", "{\"voiceMsg\":\"收款88元\"}"));
        waitFor(() -> visible(main, R.id.v_news_dot));
        click(main.findViewById(R.id.rl_news));
        assertFalse(visible(main, R.id.v_news_dot));
        assertEquals(0, MyApplication.preferences.getInt("IS_SHOW_NEWS", -1));
        next(NewsActivity.class);
    }

    @Test
    public void j35_messageList() {
        home("boss", "boss123", "宏达便利店");
        NewsActivity news = launch(NewsActivity.class, null);
        waitFor(() -> rows(news, R.id.rv_news) == 10);
        String shown = screen(news);
        assertTrue(shown.contains("交易到账") && shown.contains("交易订单") && shown.contains("退款申请"));
        assertTrue(shown.contains("消息内容: 交易到账 ¥88") && shown.contains("交易时间:"));
        pullUp(news.findViewById(R.id.refreshLayout));
        waitFor(() -> rows(news, R.id.rv_news) == 11);
        // details: type 6 opens the order page with its pay state; type 7 likewise
        RecyclerView list = shown(news, R.id.rv_news);
        list.scrollToPosition(0);
        layout(list.getRootView());
        click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_item_details));
        Intent order = shadowOf(news).getNextStartedActivity();
        assertEquals(OrderManagementActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("2", order.getStringExtra("orderPayState"));
        click(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_item_details));
        assertEquals("3", shadowOf(news).getNextStartedActivity().getStringExtra("orderPayState"));
        // a shop without messages: the empty page
        home("boss", "boss123", "老街面馆");
        NewsActivity none = launch(NewsActivity.class, null);
        waitFor(() -> screen(none).contains("暂无数据"));
    }

    @Test
    public void j36_messageDetail() {
        home("boss", "boss123", "宏达便利店");
        NewsActivity news = launch(NewsActivity.class, null);
        waitFor(() -> rows(news, R.id.rv_news) == 10);
        RecyclerView list = shown(news, R.id.rv_news);
        click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_item_details));
        NewsDetailsActivity detail = next(NewsDetailsActivity.class);
        waitFor(() -> screen(detail).contains("TX1010001"));
        String shown = screen(detail);
        assertTrue(shown, shown.contains("手机号: 13900000001") && shown.contains("支付成功") && shown.contains("交易类型: 线上")
                && shown.contains("¥ 88.00"));
        // a tapped JPush notification carries the order in its extra JSON
        app().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app().getPackageName())
                .putExtra("cn.jpush.android.EXTRA", "{\"supplierId\":\"101\",\"orderNo\":\"TX1010004\"}"));
        NewsDetailsActivity pushed = next(NewsDetailsActivity.class);
        waitFor(() -> screen(pushed).contains("TX1010004"));
        assertTrue(screen(pushed).contains("¥ 18.50"));
    }

    @Test
    public void j37_shopCoordinates() {
        // known coordinates → the platform geocoder names the place
        MerchantActivity info = merchantInfo("boss", "boss123", "宏达便利店");
        click(info.findViewById(R.id.rl_coordinate_selection));
        SelectionPositionActivity position = next(SelectionPositionActivity.class);
        assertEquals("深圳市\n深圳市南山大道1001号\n", texts(position.findViewById(R.id.tv_city)) + texts(position.findViewById(R.id.tv_address)));
        click(position.findViewById(R.id.tv_confirm));
        returnResult(info, position);
        waitFor(() -> "更改成功".equals(toast()));
        // no coordinates but a region → the map geocoder finds the city
        MerchantActivity noodle = merchantInfo("boss", "boss123", "老街面馆");
        assertEquals("", ((TextView) noodle.findViewById(R.id.tv_longitude)).getText().toString());
        click(noodle.findViewById(R.id.rl_coordinate_selection));
        SelectionPositionActivity city = next(SelectionPositionActivity.class);
        assertTrue(screen(city).contains("广州市") && screen(city).contains("经度113.26°,"));
        click(city.findViewById(R.id.tv_confirm));
        returnResult(noodle, city);
        waitFor(() -> screen(noodle).contains("经度113.26°,") && screen(noodle).contains("纬度23.13°"));
        assertEquals("更改成功", toast());
        // neither → the device's location, once permitted
        MerchantActivity fresh = merchantInfo("starter", "starter123", "新开小铺");
        click(fresh.findViewById(R.id.rl_coordinate_selection));
        answerPermissions(fresh, true);
        deviceAt(31.23, 121.47);
        SelectionPositionActivity located = next(SelectionPositionActivity.class);
        assertTrue(screen(located).contains("上海市黄浦区人民大道200号") && screen(located).contains("纬度31.23°"));
        // a shop under audit cannot be moved
        MerchantActivity audit = merchantInfo("boss", "boss123", "鲜果时光");
        click(audit.findViewById(R.id.rl_coordinate_selection));
        assertNull(shadowOf(audit).getNextStartedActivity());
    }

    @Test
    public void j38_confirmPosition() {
        MerchantActivity info = merchantInfo("boss", "boss123", "宏达便利店");
        click(info.findViewById(R.id.rl_coordinate_selection));
        SelectionPositionActivity position = next(SelectionPositionActivity.class);
        click(position.findViewById(R.id.tv_city));
        CityChoiceActivity cities = next(CityChoiceActivity.class);
        assertTrue(screen(cities).contains("当前:深圳市"));
        cities.setResult(111, new Intent().putExtra("mCurrentCity", "杭州").putExtra("longitude", 120.16).putExtra("latitude", 30.27));
        cities.finish();
        returnResult(position, cities);
        assertTrue(screen(position).contains("杭州") && screen(position).contains("经度120.16°,") && screen(position).contains("纬度30.27°"));
        click(position.findViewById(R.id.tv_confirm));
        assertEquals(222, shadowOf(position).getResultCode());
        Intent result = shadowOf(position).getResultIntent();
        assertEquals("杭州", result.getStringExtra("mMCity"));
        assertEquals(30.27, result.getDoubleExtra("latitude", 0), 1e-9);
        returnResult(info, position);
        waitFor(() -> screen(info).contains("经度120.16°,") && screen(info).contains("纬度30.27°"));
    }

    @Test
    public void j39_chooseCity() {
        CityChoiceActivity cities = launch(CityChoiceActivity.class,
                new Intent(app(), CityChoiceActivity.class).putExtra("currentCity", "深圳市"));
        ListView all = shown(cities, R.id.listview_all_city);
        // hot cities from the stand-in
        waitFor(() -> texts(shown(cities, R.id.listview_all_city)).contains("成都"));
        // locating: permission, then the device's fix names the city
        answerPermissions(cities, true);
        deviceAt(31.23, 121.47);
        waitFor(() -> texts(shown(cities, R.id.listview_all_city)).contains("上海市"));
        // the letter bar moves the list to the letter's first city
        View bar = shown(cities, R.id.side_letter_bar);
        float perLetter = bar.getHeight() / 28f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, perLetter * (2 + 'S' - 'A') + 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, perLetter * (2 + 'S' - 'A') + 1, 0));
        layout(all.getRootView());
        assertTrue(all.getFirstVisiblePosition() > 0 && all.getFirstVisiblePosition() <= 25 && all.getLastVisiblePosition() >= 25);
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, perLetter + 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, perLetter + 1, 0));
        layout(all.getRootView());
        assertEquals(1, all.getFirstVisiblePosition());
        // search without a match, then clear
        type(cities, R.id.city_et_search, "zzz");
        assertTrue(visible(cities, R.id.empty_view));
        click(cities.findViewById(R.id.city_search_clear));
        assertFalse(visible(cities, R.id.empty_view));
        assertEquals("", ((TextView) cities.findViewById(R.id.city_et_search)).getText().toString());
        // picking a searched city geocodes it and returns
        type(cities, R.id.city_et_search, "hang");
        ListView found = shown(cities, R.id.listview_search_result);
        assertEquals("杭州", ((City) found.getAdapter().getItem(0)).getName());
        found.performItemClick(found.getChildAt(0), 0, 0);
        waitFor(cities::isFinishing);
        assertEquals(111, shadowOf(cities).getResultCode());
        Intent result = shadowOf(cities).getResultIntent();
        assertEquals("杭州", result.getStringExtra("mCurrentCity"));
        assertEquals(120.16, result.getDoubleExtra("longitude", 0), 1e-9);
    }

    @Test
    public void j40_editMerchant() {
        MainActivity main = home("boss", "boss123", "宏达便利店");
        cell(main, 5);
        MerchantActivity info = next(MerchantActivity.class);
        waitFor(() -> visible(info, R.id.tv_merchart_edit) && screen(info).contains("SN0101"));
        click(info.findViewById(R.id.tv_merchart_edit));
        MerchantEditActivity edit = next(MerchantEditActivity.class);
        waitFor(() -> screen(edit).contains("SN0101"));
        click(edit.findViewById(R.id.tv_telephone));
        assertTrue(visible(edit, R.id.et_telephone));
        type(edit, R.id.et_telephone, "0571-88001234");
        click(edit.findViewById(R.id.tv_bank));
        View[] bank = new View[1];
        waitFor(() -> (bank[0] = row(popup(), R.id.tv_shops_name, "招商银行")) != null);
        click(bank[0]);
        click(edit.findViewById(R.id.tv_bank_card_attribute));
        click(popup().findViewById(R.id.tv_pop_public));
        click(edit.findViewById(R.id.tv_account_number));
        type(edit, R.id.et_account_number, "6225880199998888");
        click(edit.findViewById(R.id.tv_merchart_confirm_modify));
        waitFor(() -> popup() != null && popup().findViewById(R.id.tv_pop_ok) != null);
        String notice = texts(popup());
        assertTrue(notice, notice.contains("提交修改后店铺将重新进入审核") && notice.contains("运营商电话 :0755-86001000"));
        click(popup().findViewById(R.id.tv_pop_ok));
        LoginActivity login = next(LoginActivity.class);
        assertEquals("SHOP_AUDITS", login.getIntent().getAction());
        assertEquals(app().getString(R.string.modify_shops_message), toast());
        assertTrue(main.isFinishing() && info.isFinishing() && edit.isFinishing());
        assertEquals("", MyApplication.preferences.getString("member_id", ""));
        // the stand-in now holds the new values, with the shop under audit
        MerchantActivity after = merchantInfo("boss", "boss123", "宏达便利店");
        String shown = screen(after);
        assertTrue(shown, shown.contains("审核中") && shown.contains("招商银行") && shown.contains("对公")
                && shown.contains("0571-88001234") && shown.contains("6225880199998888"));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void merchantEditValidations() {
        MerchantActivity info = merchantInfo("boss", "boss123", "老街面馆");
        click(info.findViewById(R.id.tv_merchart_edit));
        MerchantEditActivity edit = next(MerchantEditActivity.class);
        waitFor(() -> screen(edit).contains("SN0103"));
        View confirm = edit.findViewById(R.id.tv_merchart_confirm_modify);
        click(edit.findViewById(R.id.tv_contacts));
        click(confirm);
        assertEquals("请输入店铺责任人姓名", toast());
        type(edit, R.id.et_contacts, "王#");
        click(confirm);
        assertEquals("店铺责任人姓名存在非法字符请从新输入", toast());
        type(edit, R.id.et_contacts, "王宏达");
        click(edit.findViewById(R.id.tv_telephone));
        type(edit, R.id.et_telephone, "8600010");
        click(confirm);
        assertEquals("请输入正确的联系方式,联系方式如果是座机请加区号", toast());
        assertEquals("", ((TextView) edit.findViewById(R.id.et_telephone)).getText().toString());
        type(edit, R.id.et_telephone, "020-86000103");
        click(confirm);
        assertEquals("请选择银行类型", toast());
        click(edit.findViewById(R.id.tv_bank));
        View[] bank = new View[1];
        waitFor(() -> (bank[0] = row(popup(), R.id.tv_shops_name, "中国银行")) != null);
        click(bank[0]);
        click(confirm);
        assertEquals("请输入开户行", toast());
        type(edit, R.id.et_open_bank, "中国银行广州天河支行");
        type(edit, R.id.et_account_name, "王宏达");
        type(edit, R.id.et_account_number, "62170000123");
        click(confirm);
        assertEquals("请输入正确的开户账号", toast());
        assertEquals("", ((TextView) edit.findViewById(R.id.et_account_number)).getText().toString());
    }

    @Test
    public void cityManagerSearch() {
        CityManager manager = CityManager.getInstance(app());
        List<City> all = manager.getAllCities();
        assertEquals(37, all.size());
        assertEquals("[深圳]", names(manager.searchCity("深圳", all)));
        assertEquals("[长春, 长沙]", names(manager.searchCity("长", all)));
        assertEquals("[长春, 长沙, 成都, 重庆]", names(manager.searchCity("Ch", all)));
        assertEquals("[]", names(manager.searchCity("zzz", all)));
    }

    static String names(List<City> cities) {
        List<String> out = new ArrayList<>();
        for (City c : cities) {
            out.add(c.getName());
        }
        return out.toString();
    }

    @Test
    public void cityAdapterLetterPositions() {
        List<City> all = CityManager.getInstance(app()).getAllCities();
        CityAdapter adapter = new CityAdapter(app(), all);
        assertEquals(0, adapter.getLetterPosition("定位"));
        assertEquals(1, adapter.getLetterPosition("热门"));
        assertEquals(2, adapter.getLetterPosition("B"));
        assertEquals("长春", ((City) adapter.getItem(adapter.getLetterPosition("C"))).getName());
        assertEquals(25, adapter.getLetterPosition("S"));
        assertEquals("上海", ((City) adapter.getItem(25)).getName());
        assertEquals("郑州", ((City) adapter.getItem(adapter.getLetterPosition("Z"))).getName());
        assertEquals(-1, adapter.getLetterPosition("I"));
    }
}
