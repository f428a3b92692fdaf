package com.zenriren.dsmerchantplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenriren.dsmerchantplatform.ahome.BackFlowActivity;
import com.zenriren.dsmerchantplatform.ahome.BringUpWaterActivity;
import com.zenriren.dsmerchantplatform.ahome.FoodManagementActivity;
import com.zenriren.dsmerchantplatform.ahome.MemberManagementActivity;
import com.zenriren.dsmerchantplatform.ahome.MerchantActivity;
import com.zenriren.dsmerchantplatform.ahome.OrderManagementActivity;
import com.zenriren.dsmerchantplatform.ahome.QRcodeActivity;
import com.zenriren.dsmerchantplatform.ahome.ServiceActivity;
import com.zenriren.dsmerchantplatform.ahome.TransactionQueryActivity;
import com.zenriren.dsmerchantplatform.ahome.WithdrawalsActivity;
import com.zenriren.dsmerchantplatform.ahome.business.BusinessActivity;
import com.zenriren.dsmerchantplatform.constants.MyApplication;
import com.zenriren.dsmerchantplatform.user.LoginActivity;
import com.zenriren.dsmerchantplatform.user.ModifyPasswordActivity;
import com.zenriren.dsmerchantplatform.utils.PathConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

/** The main screen's tabs, update and bug logs, the home header, grid and log-out. */
public class MainHomeTest extends TestSupport {

    private static int checkedTab(MainActivity main) {
        return ((android.widget.RadioGroup) main.findViewById(R.id.rg_main_group)).getCheckedRadioButtonId();
    }

    /** Shows a tab again: the content is replaced by the loading page at once, then loaded anew. */
    private static void showAgain(MainActivity main, int tabId, int contentId, String expected) {
        tap(main, R.id.tab_home);
        main.findViewById(tabId).performClick(); // no looper run yet: the answer of the reload cannot be in
        View content = main.findViewById(contentId);
        assertEquals(View.GONE, content.getVisibility());
        waitFor(() -> content.getVisibility() == View.VISIBLE && texts(content).contains(expected));
    }

    @Test
    public void tabsShowTheirContentAndReloadWhenShownAgain() {
        MainActivity main = home("boss", "宏达便利店");
        tap(main, R.id.tab_water);
        waitFor(() -> texts(main.findViewById(R.id.refreshLayout)).contains("TX10100"));
        tap(main, R.id.tab_withdrawals);
        waitFor(() -> texts(main.findViewById(R.id.sv_withdrawals)).contains("中国工商银行深圳南山支行"));
        tap(main, R.id.tab_merchant);
        waitFor(() -> texts(main.findViewById(R.id.sl_merchant)).contains("SN0101"));
        assertEquals(R.id.tab_merchant, checkedTab(main));

        showAgain(main, R.id.tab_water, R.id.refreshLayout, "TX10100");
        showAgain(main, R.id.tab_withdrawals, R.id.sv_withdrawals, "中国工商银行深圳南山支行");
        showAgain(main, R.id.tab_merchant, R.id.sl_merchant, "SN0101");
    }

    @Test
    public void tabGatingByValue() {
        MainActivity newbie = login("newbie", "newbie123");
        waitFor(() -> "暂无店铺".equals(toast()));
        // 0: no shop chosen → back to home with "请选择店铺"
        for (int id : new int[]{R.id.tab_water, R.id.tab_withdrawals, R.id.tab_merchant}) {
            tap(newbie, id);
            assertEquals("请选择店铺", toast());
            assertEquals(R.id.tab_home, checkedTab(newbie));
        }
        assertNull(newbie.findViewById(R.id.refreshLayout));
        MainActivity main = home("clerk", "宏达便利店"); // clerk here: transaction query 1, withdrawal 2, merchant info 2
        tap(main, R.id.tab_water);
        assertEquals(R.id.tab_water, checkedTab(main));
        waitFor(() -> texts(main.findViewById(R.id.refreshLayout)).contains("TX10100"));
        // 2 → "您没有权限" and the previous tab stays
        tap(main, R.id.tab_withdrawals);
        assertEquals("您没有权限", toast());
        assertEquals(R.id.tab_water, checkedTab(main));
        assertNull(main.findViewById(R.id.sv_withdrawals));
        // the merchant tab tests only 0: 2 still opens it
        tap(main, R.id.tab_merchant);
        assertEquals(R.id.tab_merchant, checkedTab(main));
        assertNotNull(main.findViewById(R.id.sl_merchant));
    }

    @Test
    public void backGoesHomeThenDoubleBackExits() {
        MainActivity main = home("boss", "宏达便利店");
        tap(main, R.id.tab_water);
        main.onBackPressed();
        assertEquals(R.id.tab_home, checkedTab(main));
        main.onBackPressed();
        assertEquals("再按一次退出应用程序", toast());
        assertFalse(main.isFinishing());
        assertEquals(1, MyApplication.preferences.getInt("withdrawals_isclick", 0));
        main.onBackPressed();
        assertTrue(main.isFinishing());
        for (String key : Arrays.asList("withdrawals_isclick", "transaction_query_isclick", "essential_information_isclick")) {
            assertEquals(key, 0, MyApplication.preferences.getInt(key, -1));
        }
    }

    private static AlertDialog updateDialog(AlertDialog before) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void addEdition(int order, String force, String link) {
        backend("add editions {\"type\":\"1\",\"remark\":\"2\",\"editionOrder\":" + order + ",\"editionContent\":\"紧急修复\","
                + "\"editionRemark\":\"1." + order + ".0\",\"editionTime\":\"2025-01-01 10:00:00\",\"forceUpdate\":\"" + force
                + "\",\"downloadLink\":\"" + link + "\"}");
    }

    @Test
    public void updateDialogOptionalOrForced() {
        login("boss", "boss123");
        AlertDialog optional = updateDialog(null);
        assertEquals("新增营销活动。\n优化提现流程。\n修复已知问题", shadowOf(optional).getMessage().toString());
        assertEquals("更新版本", optional.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("暂不升级", optional.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(View.VISIBLE, optional.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(optional.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(optional.isShowing());

        addEdition(3, "1", "https://api.merchant-platform.example/merchant-service/app/download/dsmerchant-1.3.0.apk");
        launch(MainActivity.class, null);
        AlertDialog forced = updateDialog(optional);
        assertEquals("紧急修复", shadowOf(forced).getMessage().toString());
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());

        // ✗ already the newest edition → nothing
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 3;
        PopupWindow shown = popupWindow();
        MainActivity current = launch(MainActivity.class, null);
        waitFor(() -> popupWindow() != shown);
        chooseShop(current, "老街面馆"); // a few answers later, still no dialog
        assertEquals(forced, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The last download dialog shown (dialog_down_load), or null. */
    private static Dialog downloadDialog() {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.tv_down_load_progress) != null) {
                found = d;
            }
        }
        return found;
    }

    static java.util.Set<Thread> noHttpThreads() {
        java.util.Set<Thread> found = new java.util.HashSet<>(Thread.getAllStackTraces().keySet());
        found.removeIf(t -> !"NoHttp".equals(t.getName()));
        return found;
    }

    @Test
    public void updateDownloadsThenOpensInstallerOrToastsError() {
        MainActivity main = login("boss", "boss123");
        java.util.Set<Thread> before = noHttpThreads();
        click(updateDialog(null).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> "下载完成".equals(toast()));
        Dialog progress = downloadDialog();
        assertFalse(shadowOf(progress).isCancelable());
        assertFalse(progress.isShowing());
        assertTrue(((TextView) progress.findViewById(R.id.tv_down_load_progress)).getText().toString().matches("\\d+%"));
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(new File(PathConfig.downloadDir, "店掌柜商户平台.apk"), apk);
        assertTrue(apk.length() > 0);
        java.util.Set<Thread> started = noHttpThreads();   // the screen's download threads end with it
        started.removeAll(before);
        assertFalse(started.isEmpty());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        waitFor(() -> started.stream().noneMatch(Thread::isAlive));

        // ✗ the link's host is unknown → the dialog closes with the matching toast
        addEdition(3, "0", "https://dl.nowhere.example/merchant.apk");
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        launch(MainActivity.class, null);
        click(updateDialog(first).getButton(DialogInterface.BUTTON_POSITIVE));
        String error = main.getString(R.string.download_error_un_know_host);
        waitFor(() -> error.equals(toast()));
        assertNotSame(progress, downloadDialog());
        assertFalse(downloadDialog().isShowing());
    }

    @Test
    public void crashLogsAreUploadedThenDeleted() throws Exception {
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash for the bug log");
        });
        crashing.start();
        crashing.join();
        File[] logs = app().getFilesDir().listFiles((dir, name) -> name.startsWith("crash_"));
        assertEquals(1, logs.length);
        String name = logs[0].getName();

        login("boss", "boss123");
        waitFor(() -> !logs[0].exists());
        File[] uploads = new File("target/backend-logs").listFiles();
        assertTrue(Arrays.stream(uploads).anyMatch(dir -> new File(dir, name).isFile()));
    }

    @Test
    public void shopMustBeChosenOnEntry() {
        MainActivity main = login("boss", "boss123");
        waitFor(() -> popupWindow() != null);
        PopupWindow popup = popupWindow();
        assertEquals("请选择店铺", text(main, R.id.tv_home_shop));
        assertEquals(0.47f, main.getWindow().getAttributes().alpha, 0.001f);
        assertFalse(touched(main, R.id.tab_water)); // touches are blocked until a shop is chosen
        chooseShop(main, "宏达便利店");
        assertFalse(popup.isShowing());
        assertEquals(1f, main.getWindow().getAttributes().alpha, 0.001f);
        assertTrue(text(main, R.id.tv_home_turnover).matches("¥ \\d+\\.\\d\\d"));
        assertEquals("宏达便利店", MyApplication.preferences.getString("shops_name", ""));
        assertEquals(101, MyApplication.preferences.getInt("shops_id", 0));
        assertEquals("SN0101", MyApplication.preferences.getString("shops_code", ""));
        assertTrue(touched(main, R.id.tab_water));

        // ✗ a member without shop: the stand-in's errorMessage, the header keeps "请选择店铺"
        MainActivity newbie = login("newbie", "newbie123");
        waitFor(() -> "暂无店铺".equals(toast()));
        assertEquals("请选择店铺", text(newbie, R.id.tv_home_shop));
        assertEquals(popup, popupWindow());
    }

    /** A finger down on a view; true when the screen took it. */
    private static boolean touched(MainActivity main, int id) {
        int[] at = new int[2];
        View view = main.findViewById(id);
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
        return main.dispatchTouchEvent(down);
    }

    @Test
    public void switchShopFromHeader() {
        MainActivity main = home("clerk", "宏达便利店");
        String turnover = text(main, R.id.tv_home_turnover);
        tap(main, R.id.tab_water);
        View water = main.findViewById(R.id.refreshLayout);
        waitFor(() -> texts(water).contains("TX10100"));
        tap(main, R.id.tab_home);

        tap(main, R.id.tv_home_shop);
        waitFor(() -> popup() != null && popup().findViewById(R.id.rv_home_chone_one) != null);
        RecyclerView list = (RecyclerView) popup().findViewById(R.id.rv_home_chone_one);
        TextView current = (TextView) row(list, "宏达便利店").findViewById(R.id.tv_shops_name);
        assertEquals(main.getResources().getColor(R.color._0b97d9), current.getCurrentTextColor());
        click(row(list, "老街面馆"));
        waitFor(() -> "老街面馆".equals(text(main, R.id.tv_home_shop)));
        waitFor(() -> !turnover.equals(text(main, R.id.tv_home_turnover)));
        assertEquals(103, MyApplication.preferences.getInt("shops_id", 0));
        cell(main, 0); // the QR code is clickable for the clerk at 宏达便利店, not at 老街面馆
        assertEquals("您没有权限", toast());
        waitFor(() -> !texts(water).contains("TX10100")); // the hidden water tab reloaded for the new shop
    }

    @Test
    public void gridCellOpensItsScreenOrRefuses() {
        MainActivity newbie = login("newbie", "newbie123");
        waitFor(() -> "暂无店铺".equals(toast()));
        cell(newbie, 0);
        assertEquals("请选择店铺", toast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        MainActivity main = home("clerk", "宏达便利店");
        cell(main, 1);
        assertEquals("您没有权限", toast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        cell(main, 8);
        MemberManagementActivity members = next(MemberManagementActivity.class);
        waitFor(() -> screen(members).contains("1370000"));
    }

    @Test
    public void gridIndexToScreenAndExtra() {
        MainActivity main = home("boss", "宏达便利店");
        Object[][] cells = {
                {QRcodeActivity.class, "AcChildrenId", 16}, {WithdrawalsActivity.class, "BcChildrenId", 3},
                {BackFlowActivity.class, "CcChildrenId", 11}, {TransactionQueryActivity.class, "DcChildrenId", 12},
                {ServiceActivity.class, "EcChildrenId", 9}, {MerchantActivity.class, "FcChildrenId", 14},
                {ModifyPasswordActivity.class, "GcChildrenId", 20}, {BringUpWaterActivity.class, "HcChildrenId", 30},
                {MemberManagementActivity.class, "GcChildrenId", 36}, {OrderManagementActivity.class, "GcChildrenId", 40},
                {FoodManagementActivity.class, "GcChildrenId", 41}, {BusinessActivity.class, "GcChildrenId", 42}};
        Intent members = null;
        for (int k = 0; k < cells.length; k++) {
            cell(main, k);
            Intent started = shadowOf(app()).getNextStartedActivity();
            assertEquals("cell " + k, ((Class<?>) cells[k][0]).getName(), started.getComponent().getClassName());
            assertEquals("cell " + k, cells[k][2], started.getIntExtra((String) cells[k][1], -1));
            if (k == 8) {
                members = started;
            }
        }
        // MemberManagementActivity reads the key the grid sends: with an id the shop does not have there, it is refused
        members.putExtra("GcChildrenId", 77);
        MemberManagementActivity screen = Robolectric.buildActivity(MemberManagementActivity.class, members).setup().get();
        waitFor(() -> screen(screen).contains("暂无数据"));
        assertFalse(screen(screen).contains("1370000"));
    }

    @Test
    public void safeExitToLogin() {
        MainActivity main = home("boss", "宏达便利店");
        tap(main, R.id.iv_home_login);
        PopupWindow exit = popupWindow();
        assertTrue(exit.isShowing());
        assertEquals(0.47f, main.getWindow().getAttributes().alpha, 0.001f);
        click(exit.getContentView().findViewById(R.id.tv_cancel));
        assertFalse(exit.isShowing());
        assertEquals(1f, main.getWindow().getAttributes().alpha, 0.001f);

        tap(main, R.id.iv_home_login);
        assertTrue(exit.isShowing());
        click(exit.getContentView().findViewById(R.id.tv_ok));
        LoginActivity login = next(LoginActivity.class);
        assertEquals("splash_get_into", login.getIntent().getAction());
        assertEquals("", MyApplication.preferences.getString("member_id", ""));
        assertEquals("", MyApplication.preferences.getString("shops_name", ""));
        assertEquals(R.mipmap.close_btn, shadowOf(((ImageView) login.findViewById(R.id.iv_login_back)).getDrawable()).getCreatedFromResId());
    }
}
