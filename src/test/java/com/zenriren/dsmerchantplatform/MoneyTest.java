package com.zenriren.dsmerchantplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenriren.dsmerchantplatform.ahome.BackFlowActivity;
import com.zenriren.dsmerchantplatform.ahome.BackFlowSearchActivity;
import com.zenriren.dsmerchantplatform.ahome.BringUpWaterActivity;
import com.zenriren.dsmerchantplatform.ahome.QRcodeActivity;
import com.zenriren.dsmerchantplatform.ahome.SearchScreenActivity;
import com.zenriren.dsmerchantplatform.ahome.ServiceActivity;
import com.zenriren.dsmerchantplatform.ahome.TransactionQueryActivity;
import com.zenriren.dsmerchantplatform.ahome.WithdrawalsActivity;
import com.zenriren.dsmerchantplatform.a.WaterTransactionFragment;
import com.zenriren.dsmerchantplatform.awithdrawals.WithdrawalFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;

/** The money screens and the rules they rest on. */
@Config(qualifiers = "w400dp-h3000dp")
public class MoneyTest extends TestSupport {

    static boolean loading(View root) {
        View progress = root.findViewById(R.id.pb_progress6);   // Loading page
        return progress != null && progress.isShown();
    }

    /** Opens a bottom tab; returns the fragment's view once answered. */
    static View tab(MainActivity main, int tabId, Class<?> cls) {
        click(main.findViewById(tabId));
        View root = null;
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            root = cls.isInstance(f) ? ((android.support.v4.app.Fragment) f).getView() : root;
        }
        View shown = root;
        waitFor(() -> !loading(shown));
        return root;
    }

    /** The rows a list shows (the window is tall enough for all). */
    static int rows(View root, int listId) {
        RecyclerView list = (RecyclerView) root.findViewById(listId);
        return list.getAdapter() == null || !list.isShown() ? 0 : list.getAdapter().getItemCount();
    }

    /** A drag on the refresh layout: dy > 0 pulls down, dy < 0 up. */
    static void pull(View root, int dy) {
        ViewGroup layout = (ViewGroup) root.findViewById(R.id.refreshLayout);
        RecyclerView list = (RecyclerView) layout.getChildAt(0);
        list.scrollToPosition(dy < 0 ? list.getAdapter().getItemCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The LoadSir page shown in place of a registered view. */
    static View statePage(View root, int registeredId) {
        ViewGroup frame = (ViewGroup) root.findViewById(registeredId).getParent();
        return frame.getChildAt(frame.getChildCount() - 1);
    }

    static String hint(View root) {
        return ((TextView) root.findViewById(R.id.et_can_apply_money)).getHint().toString();
    }

    static MainActivity boss() {
        return home("boss", "宏达便利店");
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    static final LocalDate TODAY = LocalDate.now();
    static final int TX = R.id.rv_water_transaction;

    @Test
    public void statePagesAndReload() {
        MainActivity main = boss();
        BackFlowActivity flow = cell(main, 2, BackFlowActivity.class);
        waitFor(() -> rows(root(flow), R.id.rv_backflow) > 0);
        assertFalse(loading(root(flow)));

        switchShop(main, "鲜果时光");   // under audit → Audit page; a tap shows Loading and asks again
        BackFlowActivity audit = cell(main, 2, BackFlowActivity.class);
        waitFor(() -> screen(audit).contains("店铺未审核通过"));
        statePage(root(audit), R.id.refreshLayout).performClick();   // no looper turn: Loading must show at once
        assertTrue(loading(root(audit)));
        waitFor(() -> screen(audit).contains("店铺未审核通过"));
        assertFalse(loading(root(audit)));

        MainActivity clerk = home("clerk", "宏达便利店");   // the grid refuses 提现; the server too
        cell(clerk, 1);
        assertEquals("您没有权限", toast());
        WithdrawalsActivity refused = launch(WithdrawalsActivity.class,
                new Intent(clerk, WithdrawalsActivity.class).putExtra("BcChildrenId", 3));
        waitFor(() -> screen(refused).contains("您没有权限"));
    }

    @Test
    public void pullToRefreshAndLoadMore() {
        MainActivity main = boss();
        BackFlowActivity flow = cell(main, 2, BackFlowActivity.class);
        View root = root(flow);
        waitFor(() -> rows(root, R.id.rv_backflow) == 10);
        pull(root, -400);
        waitFor(() -> rows(root, R.id.rv_backflow) == 11);
        assertFalse(screen(flow).contains("没有更多数据了"));
        pull(root, -400);
        waitFor(() -> screen(flow).contains("没有更多数据了"));
        assertEquals(11, rows(root, R.id.rv_backflow));
        pull(root, 400);
        waitFor(() -> rows(root, R.id.rv_backflow) == 10);
        assertFalse(screen(flow).contains("没有更多数据了"));
        assertEquals(" ¥ 3100.00", text(root, R.id.tv_total));
    }

    @Test
    public void payCode() {
        MainActivity main = boss();
        QRcodeActivity qr = cell(main, 0, QRcodeActivity.class);
        ImageView image = (ImageView) qr.findViewById(R.id.iv_qr_code);
        waitFor(() -> image.getDrawable() != null);
        assertFalse(screen(qr).contains("加载失败"));

        switchShop(main, "老街面馆");   // no pay code (state 2) → Error page
        QRcodeActivity none = cell(main, 0, QRcodeActivity.class);
        waitFor(() -> screen(none).contains("加载失败，点击重试"));
        assertNull(((ImageView) none.findViewById(R.id.iv_qr_code)).getDrawable());
    }

    @Test
    public void savePayCodeToAlbum() {
        MainActivity main = boss();
        QRcodeActivity qr = cell(main, 0, QRcodeActivity.class);
        waitFor(() -> ((ImageView) qr.findViewById(R.id.iv_qr_code)).getDrawable() != null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tap(qr, R.id.tv_qrcode_storage);
        answerPermissions(qr, true);
        assertEquals("收款码已保存到系统相册", toast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "asfbsh").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("dsqrcode\\d+\\.jpg") && saved[0].length() > 0);
        java.util.List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);   // no SD card
        tap(qr, R.id.tv_qrcode_storage);
        assertEquals("不能读取到SD卡", toast());

        QRcodeActivity denied = cell(main, 0, QRcodeActivity.class);   // permissions taken back, then refused
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        waitFor(() -> ((ImageView) denied.findViewById(R.id.iv_qr_code)).getDrawable() != null);
        tap(denied, R.id.tv_qrcode_storage);
        answerPermissions(denied, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("获取存储空间失败", shadowOf(dialog).getTitle().toString());
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(denied.isFinishing());
    }

    @Test
    public void withdrawalAccountAndBalance() {
        MainActivity main = boss();
        WithdrawalsActivity screen = cell(main, 1, WithdrawalsActivity.class);
        waitFor(() -> !loading(root(screen)));
        View tab = tab(main, R.id.tab_withdrawals, WithdrawalFragment.class);
        for (View root : new View[]{root(screen), tab}) {
            assertEquals("中国工商银行", text(root, R.id.tv_belongbank));
            assertEquals("王宏达", text(root, R.id.tv_realname));
            assertEquals("中国工商银行深圳南山支行", text(root, R.id.tv_branchname));
            assertEquals("6222020200112233445", text(root, R.id.tv_toemail));
            assertEquals("可提现金额 :5000.00", hint(root));
        }

        tap(main, R.id.tab_home);
        switchShop(main, "老街面馆");   // no card: "暂无银行卡", the button ignores taps
        WithdrawalsActivity noCard = cell(main, 1, WithdrawalsActivity.class);
        waitFor(() -> !loading(root(noCard)));
        View tabRoot = tab(main, R.id.tab_withdrawals, WithdrawalFragment.class);
        waitFor(() -> "暂无银行卡".equals(text(tabRoot, R.id.tv_toemail)));
        for (View root : new View[]{root(noCard), tabRoot}) {
            assertEquals("暂无银行卡", text(root, R.id.tv_toemail));
            ((EditText) root.findViewById(R.id.et_can_apply_money)).setText("");
            ShadowToast.reset();
            click(root.findViewById(R.id.tv_applytocash));
            assertEquals(0, ShadowToast.shownToastCount());
        }
    }

    /** The ✗ checks, then a success; a second tap before the answer is ignored. */
    static void applyOn(View root, int balance, int amount) {
        EditText field = (EditText) root.findViewById(R.id.et_can_apply_money);
        View button = root.findViewById(R.id.tv_applytocash);
        String[][] refused = {{"", "请输入提现金额"}, {"50", "提现金额不能小于100"}, {"250", "提现金额必须是100的整数倍"},
                {String.valueOf(balance + 100), "提现金额不能大于可提现金额"}};
        for (String[] r : refused) {
            field.setText(r[0]);
            click(button);
            assertEquals(r[1], toast());
            assertEquals("", field.getText().toString());
        }
        field.setText(String.valueOf(amount));
        button.performClick();
        button.performClick();
        waitFor(() -> field.getText().length() == 0);
        assertEquals("提现申请已提交", toast());
        assertEquals(String.format("可提现金额 :%d.00", balance - amount), field.getHint().toString());
    }

    @Test
    public void applyForWithdrawal() {
        MainActivity main = boss();
        WithdrawalsActivity screen = cell(main, 1, WithdrawalsActivity.class);
        waitFor(() -> !loading(root(screen)));
        applyOn(root(screen), 5000, 200);
        applyOn(tab(main, R.id.tab_withdrawals, WithdrawalFragment.class), 4800, 300);
        tap(main, R.id.tab_home);
        WithdrawalsActivity again = cell(main, 1, WithdrawalsActivity.class);   // each double tap withdrew once
        waitFor(() -> !loading(root(again)));
        assertEquals("可提现金额 :4500.00", hint(root(again)));
        EditText amount = (EditText) again.findViewById(R.id.et_can_apply_money);
        amount.setText("1000000000");   // over 9 digits: the tap is ignored
        ShadowToast.reset();
        tap(again, R.id.tv_applytocash);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("1000000000", amount.getText().toString());
    }

    @Test
    public void commissions() {
        MainActivity main = boss();
        BackFlowActivity flow = cell(main, 2, BackFlowActivity.class);
        waitFor(() -> rows(root(flow), R.id.rv_backflow) == 10);
        View first = ((RecyclerView) flow.findViewById(R.id.rv_backflow)).getChildAt(0);
        assertEquals("6222020200112233445 ( 王宏达 )\n中国工商银行 - 中国工商银行深圳南山支行\n" + TODAY.minusDays(2)
                + " 09:10:00\n¥ 100.00\n", texts(first));
        assertEquals(" ¥ 3100.00", text(flow, R.id.tv_total));
        backend("add commissions {\"supplierId\":101,\"applytime\":\"" + TODAY + " 08:00:00\",\"cashfee\":50.0,\"state\":1,"
                + "\"realName\":\"\",\"belongBank\":\"\",\"branchName\":\"\",\"toemail\":\"\"}");
        pull(root(flow), 400);   // a record with neither account nor bank lands in the first row, shown before
        waitFor(() -> " ¥ 3150.00".equals(text(flow, R.id.tv_total)));
        assertEquals(TODAY + " 08:00:00\n¥ 50.00\n", texts(((RecyclerView) flow.findViewById(R.id.rv_backflow)).getChildAt(0)));
    }

    /** The same for the commission date filter. */
    static void filterCommissions(BackFlowActivity flow, java.util.function.Consumer<BackFlowSearchActivity> fill) {
        tap(flow, R.id.et_back_flow);
        BackFlowSearchActivity search = next(BackFlowSearchActivity.class);
        fill.accept(search);
        tap(search, R.id.tv_search_screen_ok);
        returnResult(flow, search);
        waitFor(() -> !loading(root(flow)));
    }

    @Test
    public void filterCommissionsByDate() {
        MainActivity main = boss();
        BackFlowActivity flow = cell(main, 2, BackFlowActivity.class);
        waitFor(() -> rows(root(flow), R.id.rv_backflow) == 10);
        filterCommissions(flow, s -> {
            assertEquals("", text(s, R.id.tv_select_start) + text(s, R.id.tv_select_end));
            pickDate(s, R.id.tv_select_start, TODAY.minusDays(10));
            pickDate(s, R.id.iv_end_icon, TODAY.minusDays(2));
        });
        assertEquals(3, rows(root(flow), R.id.rv_backflow));   // d-10 11:10 … d-2 09:10
        assertEquals(" ¥ 600.00", text(flow, R.id.tv_total));

        filterCommissions(flow, s -> {   // prefilled; reset clears; a range with nothing → Empty page
            assertEquals(TODAY.minusDays(10) + "|" + TODAY.minusDays(2), text(s, R.id.tv_select_start) + "|" + text(s, R.id.tv_select_end));
            tap(s, R.id.tv_reset);
            assertEquals("", text(s, R.id.tv_select_start) + text(s, R.id.tv_select_end));
            pickDate(s, R.id.iv_icon, TODAY.plusDays(1));
            pickDate(s, R.id.tv_select_end, TODAY.plusDays(3));
        });
        waitFor(() -> screen(flow).contains("暂无数据"));
        assertEquals(" ¥ 0.00", text(flow, R.id.tv_total));

        filterCommissions(flow, s -> tap(s, R.id.tv_reset));   // no dates, no limit
        assertEquals(10, rows(root(flow), R.id.rv_backflow));
        assertEquals(" ¥ 3100.00", text(flow, R.id.tv_total));
    }

    @Test
    public void withdrawalRecords() {
        MainActivity main = boss();
        BringUpWaterActivity records = cell(main, 7, BringUpWaterActivity.class);
        waitFor(() -> rows(root(records), R.id.rv_bringupwater) == 10);
        RecyclerView list = (RecyclerView) records.findViewById(R.id.rv_bringupwater);
        assertEquals("已到账\n6222020200112233445 ( 王宏达 )\n中国工商银行-中国工商银行深圳南山支行\n" + TODAY.minusDays(2)
                + " 09:10:00\n¥ 100.00\n", texts(list.getChildAt(0)));
        int[] colors = {R.color._1ca455, R.color._fb0000, R.color._fb0000};
        String[] states = {"已到账", "未到账", "驳回"};
        for (int i = 0; i < 3; i++) {   // rows 1, 2, 3: d-6 已到账, d-10 未到账, d-14 驳回
            TextView state = (TextView) list.getChildAt(i + 1).findViewById(R.id.tv_item_arrival);
            assertEquals(states[i], state.getText().toString());
            assertEquals(records.getResources().getColor(colors[i]), state.getCurrentTextColor());
        }
        assertEquals(" ¥ 3100.00", text(records, R.id.tv_total));

        switchShop(main, "老街面馆");
        BringUpWaterActivity none = cell(main, 7, BringUpWaterActivity.class);
        waitFor(() -> screen(none).contains("暂无数据"));
    }

    /** Taps tab i of a TabLayout; page 1 loads with the tabs locked, then the answer unlocks them. */
    static void selectTab(View root, int i) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) root.findViewById(R.id.tl_service)).getChildAt(0);
        strip.getChildAt(i).performClick();
        for (int t = 0; t < strip.getChildCount(); t++) {
            assertFalse(strip.getChildAt(t).isClickable());
        }
        waitFor(() -> strip.getChildAt(0).isClickable());
        waitFor(() -> !loading(root));
    }

    static String row(View root, int listId, int i) {
        return texts(((RecyclerView) root.findViewById(listId)).getChildAt(i));
    }

    @Test
    public void serviceCharges() {
        MainActivity main = boss();
        ServiceActivity service = cell(main, 4, ServiceActivity.class);
        View root = root(service);
        waitFor(() -> rows(root, R.id.rv_service) == 10);
        assertEquals("交易单号: TX1010001\n商户名称: 宏达便利店\n" + TODAY.minusDays(1) + " 15:20:00\n¥ 640.00\n¥ 1.92\n交易类型: 线上\n",
                row(root, R.id.rv_service, 0));
        assertEquals(" ¥ 11.14", text(root, R.id.tv_total));
        selectTab(root, 1);   // 未到账
        assertEquals(3, rows(root, R.id.rv_service));
        assertTrue(row(root, R.id.rv_service, 0).startsWith("交易单号: TX1010012\n"));
        assertEquals(" ¥ 2.22", text(root, R.id.tv_total));
        selectTab(root, 2);   // 撤单
        assertEquals(2, rows(root, R.id.rv_service));
        assertTrue(row(root, R.id.rv_service, 1).endsWith("交易类型: 线下\n"));
        assertEquals(" ¥ 2.07", text(root, R.id.tv_total));

        switchShop(main, "老街面馆");
        ServiceActivity none = cell(main, 4, ServiceActivity.class);
        waitFor(() -> screen(none).contains("暂无数据"));
    }

    @Test
    public void queryTransactions() {
        MainActivity main = boss();
        TransactionQueryActivity query = cell(main, 3, TransactionQueryActivity.class);
        View root = root(query);
        waitFor(() -> rows(root, TX) == 10);   // 线下(今日)
        assertEquals("TX1010020\n手机号: 13900000005\n支付成功\n交易类型: 线下\n" + TODAY + " 08:25:00\n¥ 256.30\n (含手续费 ¥ 1.54)\n¥ 254.76\n",
                row(root, TX, 0).replace("结算金额\n", ""));
        assertEquals(" ¥ 832.30| ¥ 827.31", text(root, R.id.tv_total) + "|" + text(root, R.id.tv_jeisuan));
        assertTrue(root.findViewById(R.id.lll_water).isShown());
        selectTab(root, 2);   // 线上: no fee, no settlement
        assertEquals("TX1010001\n手机号: 13900000001\n支付成功\n交易类型: 线上\n" + TODAY.minusDays(1) + " 10:00:00\n¥ 88.00\n",
                row(root, TX, 0));
        assertEquals(" ¥ 1432.40", text(root, R.id.tv_total));
        assertFalse(root.findViewById(R.id.lll_water).isShown());
        selectTab(root, 1);   // 线下(历史)
        assertEquals(" ¥ 2304.50| ¥ 2290.68", text(root, R.id.tv_total) + "|" + text(root, R.id.tv_jeisuan));

        tap(main, R.id.tab_home);
        switchShop(main, "老街面馆");   // the water tab: nothing today → Empty page, then 线下(历史)
        View water = tab(main, R.id.tab_water, WaterTransactionFragment.class);
        waitFor(() -> texts(water).contains("暂无数据"));
        assertEquals(" ¥ 0.00", text(water, R.id.tv_total));
        selectTab(water, 1);
        assertEquals(1, rows(water, TX));
        assertTrue(row(water, TX, 0).startsWith("TX1030002\n"));
        assertEquals(" ¥ 120.00| ¥ 119.28", text(water, R.id.tv_total) + "|" + text(water, R.id.tv_jeisuan));
    }

    /** Opens the transaction search, lets `fill` act on it, confirms and hands the result back. */
    static void search(Activity caller, View root, java.util.function.Consumer<SearchScreenActivity> fill) {
        click(root.findViewById(R.id.iv_query));
        SearchScreenActivity search = next(SearchScreenActivity.class);
        fill.accept(search);
        tap(search, R.id.tv_search_screen_ok);
        returnResult(caller, search);
        waitFor(() -> ((ViewGroup) ((ViewGroup) root.findViewById(R.id.tl_service)).getChildAt(0)).getChildAt(0).isClickable());
    }

    @Test
    public void searchTransactions() {
        MainActivity main = boss();
        TransactionQueryActivity query = cell(main, 3, TransactionQueryActivity.class);
        View root = root(query);
        waitFor(() -> rows(root, TX) == 10);
        search(query, root, s -> {
            type(s, R.id.et_trade_num, "TX-1");
            tap(s, R.id.tv_search_screen_ok);
            assertEquals("请输入正确的交易编号", toast());
            assertEquals("", text(s, R.id.et_trade_num));
            assertFalse(s.isFinishing());
            type(s, R.id.et_phone, "13900000002");
            tap(s, R.id.btn_online);   // the tab, not this choice, decides the type
        });
        waitFor(() -> rows(root, TX) == 3);
        for (int i = 0; i < 3; i++) {
            assertTrue(row(root, TX, i).contains("手机号: 13900000002\n支付成功\n交易类型: 线下\n" + TODAY));
        }
        assertEquals(" ¥ 95.50", text(root, R.id.tv_total));
        search(query, root, s -> assertEquals("13900000002", text(s, R.id.et_phone)));   // prefilled
        selectTab(root, 1);   // a tab change clears the filters
        assertEquals(10, rows(root, TX));
        assertEquals(" ¥ 2304.50", text(root, R.id.tv_total));

        tap(query, R.id.iv_back);
        View water = tab(main, R.id.tab_water, WaterTransactionFragment.class);
        waitFor(() -> rows(water, TX) == 10);
        search(main, water, s -> type(s, R.id.et_trade_num, "TX1010023"));
        waitFor(() -> rows(water, TX) == 1);
        assertTrue(row(water, TX, 0).startsWith("TX1010023\n"));
        selectTab(water, 2);   // 线上; a refresh back to 线下(今日) loads its first page once
        de.greenrobot.event.EventBus.getDefault().post("refresh_water_tixian_merchant");
        long settled = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > settled && !loading(water));
        assertEquals(0, ((android.support.design.widget.TabLayout) water.findViewById(R.id.tl_service)).getSelectedTabPosition());
        assertEquals(10, rows(water, TX));
    }
}
