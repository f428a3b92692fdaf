package com.zenriren.dsmerchantplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenriren.dsmerchantplatform.constants.MyApplication;
import com.zenriren.dsmerchantplatform.user.ForgetPasswordActivity;
import com.zenriren.dsmerchantplatform.user.LoginActivity;
import com.zenriren.dsmerchantplatform.user.ModifyPasswordActivity;
import com.zenriren.dsmerchantplatform.util.DeviceInfo;
import com.zenriren.dsmerchantplatform.utils.AesCipher;
import com.yanzhenjie.permission.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Start-up, sign-in, sessions and passwords, run from the app's own screens against the backend stand-in. */
public class SignInTest extends TestSupport {

    private static final String CAPTCHA_URL = "https://api.merchant.example/merchant-app/app/get/coderedis?memberImei=";
    private static final String LOGIN_URL = "https://api.merchant.example/merchant-app/app/v1/Amd/SupplierLogin/login";

    @Test
    public void grantedWithoutSessionOpensLoginWithCaptcha() {
        MyApplication.preferences.putString("shops_code", "SN0101");
        SplashActivity splash = launch(SplashActivity.class, null);
        assertEquals("", MyApplication.preferences.getString("shops_code", null));
        pressBack(splash);
        assertFalse("Back does nothing on the splash", splash.isFinishing());

        answerPermissions(splash, true);
        LoginActivity login = next(LoginActivity.class);
        assertEquals("splash_get_into", login.getIntent().getAction());
        assertEquals(R.mipmap.close_btn, shadowOf(((ImageView) login.findViewById(R.id.iv_login_back)).getDrawable()).getCreatedFromResId());
        waitForCaptcha(login);
        assertTrue(screen(login).contains("登录"));
    }

    @Test
    public void deniedShowsSettingsDialog() {
        SplashActivity splash = launch(SplashActivity.class, null);
        answerPermissions(splash, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("获取存储空间等相关权限", shadowOf(dialog).getTitle().toString());
        assertEquals("去设置", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue("取消 closes the app", splash.isFinishing());
    }

    @Test
    public void rationaleDialogButtons() {
        for (String[] group : new String[][]{Permission.STORAGE, Permission.PHONE, Permission.LOCATION}) {
            for (String p : group) {
                shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
            }
        }
        SplashActivity cancelled = launch(SplashActivity.class, null);
        permissionScreen();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("获取存储空间等相关权限", shadowOf(rationale).getTitle().toString());
        click(rationale.getButton(DialogInterface.BUTTON_NEGATIVE));   // 取消
        assertTrue(cancelled.isFinishing());

        SplashActivity resumed = launch(SplashActivity.class, null);
        assertNull("no request before 去设置", shadowOf(permissionScreen()).getLastRequestedPermission());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));   // 去设置
        answerPermissions(resumed, true);
        next(LoginActivity.class);
    }

    @Test
    public void savedSessionResumesUntilSignedInElsewhere() throws Exception {
        login("boss", "boss123");
        SplashActivity splash = launch(SplashActivity.class, null);
        answerPermissions(splash, true);
        next(MainActivity.class);

        assertEquals("000000", backendLogin("boss", "boss123", "other-device").get("code").getAsString());
        launch(SplashActivity.class, null);   // the permissions are already granted
        LoginActivity login = next(LoginActivity.class);
        assertEquals("user_login_invalid", login.getIntent().getAction());
        assertEquals(login.getString(R.string.login_overtime), toast());
        assertFalse(MyApplication.preferences.hasLoginInfo());
        assertEquals("", MyApplication.preferences.getString("all_login_account", ""));
    }

    @Test
    public void loginChecksThenOpensMainAndRemembersAccount() {
        MyApplication.preferences.putString("all_login_account", "clerk");
        LoginActivity login = launch(LoginActivity.class, null);
        EditText name = (EditText) login.findViewById(R.id.et_login_username);
        EditText code = (EditText) login.findViewById(R.id.et_login_code);
        assertEquals("clerk", name.getText().toString());

        type(login, R.id.et_login_username, "");
        tap(login, R.id.tv_login_login);
        assertEquals(login.getString(R.string.user_name_null), toast());

        String first = waitForCaptcha(login);
        type(login, R.id.et_login_username, "boss");
        type(login, R.id.et_login_password, "wrong123");
        type(login, R.id.et_login_code, first);
        tap(login, R.id.tv_login_login);
        waitFor(() -> "用户名或密码错误".equals(toast()));
        assertEquals("", code.getText().toString());
        waitFor(() -> !first.equals(backend("captcha " + DeviceInfo.getImei())));

        type(login, R.id.et_login_password, "boss123");
        type(login, R.id.et_login_code, backend("captcha " + DeviceInfo.getImei()));
        tap(login, R.id.tv_login_login);
        next(MainActivity.class);
        assertEquals("登录成功", toast());
        assertTrue(login.isFinishing());
        assertEquals("10001", MyApplication.preferences.getString("member_id", ""));
        assertEquals("13800000001", MyApplication.preferences.getString("member_phone", ""));
        assertTrue(MyApplication.preferences.hasLoginInfo());
        assertEquals("boss,clerk", MyApplication.preferences.getString("all_login_account", ""));
    }

    @Test
    public void tapCaptchaDrawsANewOne() {
        LoginActivity login = launch(LoginActivity.class, null);
        refreshCaptcha(login);
        tap(login, R.id.tv_login_forgetpassword);
        refreshCaptcha(next(ForgetPasswordActivity.class));
    }

    private static void refreshCaptcha(android.app.Activity screen) {
        ImageView image = (ImageView) screen.findViewById(R.id.iv_identify_code);
        String before = waitForCaptcha(screen);
        Drawable shown = image.getDrawable();
        click(image);
        waitFor(() -> image.getDrawable() != shown && !before.equals(backend("captcha " + DeviceInfo.getImei())));
    }

    @Test
    public void savedAccountDropdown() {
        LoginActivity login = launch(LoginActivity.class, null);
        View down = login.findViewById(R.id.iv_login_search), up = login.findViewById(R.id.iv_login_search_upward);
        click(down);
        assertNull("no saved account: no popup", popupWindow());
        assertEquals(View.GONE, down.getVisibility());
        assertEquals(View.VISIBLE, up.getVisibility());
        click(up);
        assertEquals(View.VISIBLE, down.getVisibility());
        assertEquals(View.GONE, up.getVisibility());

        MyApplication.preferences.putString("all_login_account", "boss,clerk");
        click(down);
        PopupWindow popup = popupWindow();
        RecyclerView accounts = (RecyclerView) popup.getContentView().findViewById(R.id.rv_login_switch);
        assertTrue(popup.isShowing());
        assertEquals("boss\nclerk\n", texts(popup.getContentView()));
        click(row(accounts, "clerk").findViewById(R.id.layout_item_pop_login_account));
        assertEquals("clerk", ((EditText) login.findViewById(R.id.et_login_username)).getText().toString());
        assertFalse(popup.isShowing());

        click(down);
        assertTrue(popup.isShowing());
        click(row(accounts, "clerk").findViewById(R.id.item_iv_pop_login_account_close));
        assertEquals("boss", MyApplication.preferences.getString("all_login_account", ""));
        assertEquals("", ((EditText) login.findViewById(R.id.et_login_username)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("boss\n", texts(popup.getContentView()));
    }

    @Test
    public void leaveLoginScreen() {
        LoginActivity plain = launch(LoginActivity.class, null);
        assertEquals(R.mipmap.back, shadowOf(((ImageView) plain.findViewById(R.id.iv_login_back)).getDrawable()).getCreatedFromResId());
        tap(plain, R.id.iv_login_back);
        assertTrue("no action: back to the previous screen", plain.isFinishing());

        LoginActivity fromSplash = launch(LoginActivity.class,
                new Intent(app(), LoginActivity.class).setAction("splash_get_into"));
        assertTrue("the app exits", exits(() -> tap(fromSplash, R.id.iv_login_back)));
        assertTrue(fromSplash.isFinishing());
    }

    /** Runs the action with System.exit trapped; true when the app tried to exit. */
    static boolean exits(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkPermission(java.security.Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            action.run();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            System.setSecurityManager(previous);
        }
    }

    private static ForgetPasswordActivity openForgetPassword() {
        LoginActivity login = launch(LoginActivity.class, null);
        tap(login, R.id.tv_login_forgetpassword);
        ForgetPasswordActivity forget = next(ForgetPasswordActivity.class);
        waitForCaptcha(forget);
        return forget;
    }

    private static void sendSms(ForgetPasswordActivity forget) {
        type(forget, R.id.et_forget_phone, "13800000001");
        type(forget, R.id.et_forget_code, backend("captcha " + DeviceInfo.getImei()));
        tap(forget, R.id.tv_forget_code_num);
        waitFor(() -> "验证码已发送".equals(toast()));
    }

    @Test
    public void smsCodeWithCountdown() {
        ForgetPasswordActivity forget = openForgetPassword();
        TextView send = (TextView) forget.findViewById(R.id.tv_forget_code_num);
        click(send);
        assertEquals(forget.getString(R.string.phone_null), toast());
        type(forget, R.id.et_forget_phone, "1380000000");
        click(send);
        assertEquals(forget.getString(R.string.phone_error), toast());
        type(forget, R.id.et_forget_phone, "13800000001");
        type(forget, R.id.et_forget_code, "0000");
        click(send);
        waitFor(() -> "图形验证码错误".equals(toast()));
        assertNull(backend("sms 13800000001"));

        sendSms(forget);
        assertTrue(backend("sms 13800000001").matches("\\d{6}"));
        assertEquals("60s", send.getText().toString());
        assertFalse(send.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        int left = Integer.parseInt(send.getText().toString().replace("s", ""));
        assertTrue("about 30 s left, was " + left, left >= 29 && left <= 31);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());
    }

    @Test
    public void resetPasswordThenLoginWithIt() {
        ForgetPasswordActivity forget = openForgetPassword();
        sendSms(forget);
        String sms = backend("sms 13800000001");
        type(forget, R.id.et_forget_newassword, "fresh123");
        type(forget, R.id.et_forget_newassword_ok, "fresh124");
        type(forget, R.id.et_forget_code_num, sms);
        tap(forget, R.id.tv_forget_ok);
        assertEquals(forget.getString(R.string.login_pwd_difference), toast());

        type(forget, R.id.et_forget_newassword_ok, "fresh123");
        type(forget, R.id.et_forget_code_num, "111111".equals(sms) ? "222222" : "111111");
        tap(forget, R.id.tv_forget_ok);
        waitFor(() -> "短信验证码错误".equals(toast()));

        type(forget, R.id.et_forget_code_num, sms);
        tap(forget, R.id.tv_forget_ok);
        waitFor(() -> "密码重置成功".equals(toast()));
        assertTrue(forget.isFinishing());
        login("boss", "fresh123");
    }

    @Test
    public void changePasswordFromHomeGrid() {
        MainActivity main = home("boss", "宏达便利店");
        ModifyPasswordActivity modify = cell(main, 6, ModifyPasswordActivity.class);

        type(modify, R.id.et_old_password, "boss123");
        type(modify, R.id.et_new_password, "boss123");
        type(modify, R.id.et_new_password_ok, "boss123");
        tap(modify, R.id.tv_modify_confirm_modify);
        assertEquals("新密码和旧密码相同请重新输入", toast());

        type(modify, R.id.et_old_password, "wrong123");
        type(modify, R.id.et_new_password, "boss456");
        type(modify, R.id.et_new_password_ok, "boss456");
        tap(modify, R.id.tv_modify_confirm_modify);
        waitFor(() -> "原密码错误".equals(toast()));

        type(modify, R.id.et_old_password, "boss123");
        tap(modify, R.id.tv_modify_confirm_modify);
        LoginActivity login = next(LoginActivity.class);
        assertEquals("modify_password", login.getIntent().getAction());
        assertEquals(login.getString(R.string.modify_pwd_message), toast());
        assertTrue("the old main screen closes", main.isFinishing());
        assertTrue(modify.isFinishing());
        assertFalse(MyApplication.preferences.hasLoginInfo());
        assertEquals("boss", MyApplication.preferences.getString("all_login_account", ""));
        assertFalse("push stopped", app().getSharedPreferences("baidu_pushservice", 0).getBoolean("bound", true));
        login("boss", "boss456");
    }

    @Test
    public void expiredSessionGoesToLogin() {
        MainActivity main = login("boss", "boss123");
        waitFor(() -> popup() != null);
        assertEquals("000000", backendLogin("boss", "boss123", "other-device").get("code").getAsString());

        tap(main, R.id.tv_home_shop);
        LoginActivity login = next(LoginActivity.class);
        assertEquals("user_login_invalid", login.getIntent().getAction());
        assertEquals(login.getString(R.string.login_overtime), toast());
        assertFalse("push stopped", app().getSharedPreferences("baidu_pushservice", 0).getBoolean("bound", true));

        assertTrue("Back exits", exits(() -> pressBack(login)));
        assertFalse("and clears the prefs", MyApplication.preferences.hasLoginInfo());
        assertEquals("", MyApplication.preferences.getString("all_login_account", ""));
        assertTrue(main.isFinishing());
    }

    // ---------------------------------------------------------------- shared steps

    static void pressBack(android.app.Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in on another device straight against the login endpoint, with the app's own encoding; returns the answer. */
    static JsonObject backendLogin(String name, String password, String device) {
        try {
            try (InputStream in = new URL(CAPTCHA_URL + device).openStream()) {
                in.readAllBytes();
            }
            Map<String, String> body = new HashMap<>();
            body.put("loginName", AesCipher.encrypt(name, AesCipher.KEY, AesCipher.IV));
            body.put("passWord", AesCipher.encrypt(password, AesCipher.KEY, AesCipher.IV));
            body.put("code", backend("captcha " + device));
            body.put("memberImei", device);
            HttpURLConnection c = (HttpURLConnection) new URL(LOGIN_URL).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
