package com.zenriren.dsmerchantplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yanzhenjie.permission.PermissionActivity;
import com.zenriren.dsmerchantplatform.constants.MyApplication;
import com.zenriren.dsmerchantplatform.user.LoginActivity;
import com.zenriren.dsmerchantplatform.util.DeviceInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;


/** Shared steps of the tests: the backend stand-in, the host's part (permissions, started activities) and a user's taps. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

    // The backend stand-in (stubs/backend) runs beside the app as its own process, as the real server would.
    private static Process backend;
    private static final BlockingQueue<String> answers = new LinkedBlockingQueue<>();

    @BeforeClass
    public static synchronized void startBackend() throws Exception {
        if (backend != null) {
            return;
        }
        backend = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"), "backend.Backend", "control").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(backend.getInputStream(), StandardCharsets.UTF_8));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    if (line.startsWith("= ")) {
                        answers.add(line.substring(2));
                    } else {
                        System.out.println(line);
                    }
                }
            } catch (IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        backend("reset");
    }

    /** Sends one control line to the backend stand-in and returns its answer ("null" when it has none). */
    public static synchronized String backend(String command) {
        try {
            OutputStream in = backend.getOutputStream();
            in.write((command + "\n").getBytes(StandardCharsets.UTF_8));
            in.flush();
            String answer = answers.poll(60, TimeUnit.SECONDS);
            assertNotNull("backend stand-in did not answer", answer);
            return "null".equals(answer) ? null : answer;
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Before
    public void resetBackend() {
        backend("reset");
    }

    /** Runs the main looper, letting the app's worker threads answer, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates the permission screens the app has started, as the host would; the last one, or null when none was started. */
    public static Activity permissionScreen() {
        Activity screen = null;
        Intent started;
        while ((started = shadowOf(app()).peekNextStartedActivity()) != null && started.getComponent() != null
                && PermissionActivity.class.getName().equals(started.getComponent().getClassName())) {
            screen = Robolectric.buildActivity(PermissionActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        }
        return screen;
    }

    /**
     * Answers the last permission request (of the permission screen the app started, else of the activity) as a user would:
     * all granted, or all denied. As on a device, a permission the app's manifest doesn't declare comes back denied.
     */
    public static void answerPermissions(Activity activity, boolean grant) {
        Activity screen = permissionScreen();
        Activity asking = screen != null ? screen : activity;
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertNotNull("no permission was asked for", request);
        List<String> declared;
        try {
            declared = Arrays.asList(app().getPackageManager()
                    .getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = request.requestedPermissions[i];
            boolean granted = grant && declared.contains(permission);
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (granted) {
                shadowOf(app()).grantPermissions(permission);
            }
        }
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app starts an activity, then creates it as the host would. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A next(Class<A> expected) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null
                && started[0].getComponent() != null); // the platform's permission screen is skipped
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return (A) Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    public static <A extends Activity> A launch(Class<A> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent == null ? new Intent(app(), cls) : intent).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(View view) {
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the screen shows its captcha image; returns the code the stand-in drew. */
    public static String waitForCaptcha(Activity screen) {
        ImageView image = (ImageView) screen.findViewById(R.id.iv_identify_code);
        waitFor(() -> image.getDrawable() != null && backend("captcha " + DeviceInfo.getImei()) != null);
        return backend("captcha " + DeviceInfo.getImei());
    }

    /** Signs in on the login screen with the captcha the stand-in drew for this device; returns the main screen. */
    public static MainActivity login(String name, String password) {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.et_login_username, name);
        type(login, R.id.et_login_password, password);
        type(login, R.id.et_login_code, waitForCaptcha(login));
        tap(login, R.id.tv_login_login);
        return next(MainActivity.class);
    }

    /** Signs in (the password is the name + "123") and chooses the shop; returns the main screen. */
    public static MainActivity home(String user, String shop) {
        MainActivity main = login(user, user + "123");
        chooseShop(main, shop);
        return main;
    }

    /** Taps the shop in the popup home shows on entering; waits until the header shows it and its permissions are in. */
    public static void chooseShop(MainActivity main, String shop) {
        pick(shop);
        waitFor(() -> shop.equals(text(main, R.id.tv_home_shop)) && MyApplication.preferences.getInt("withdrawals_isclick", 0) != 0);
    }

    /** Switches shop through the drop-down under the header's shop name. */
    public static void switchShop(MainActivity main, String shop) {
        tap(main, R.id.tv_home_shop);
        chooseShop(main, shop);
    }

    /** Taps cell k of the home grid. */
    public static void cell(MainActivity main, int k) {
        shadowOf(Looper.getMainLooper()).idle();
        click(((RecyclerView) main.findViewById(R.id.rv_home_boss)).findViewHolderForAdapterPosition(k).itemView);
    }

    /** Taps cell k of the home grid and returns the screen it opens. */
    public static <A extends Activity> A cell(MainActivity main, int k, Class<A> screen) {
        cell(main, k);
        return next(screen);
    }

    /** Taps the row of the showing popup's list that shows the text. */
    public static void pick(String text) {
        View[] row = new View[1];
        waitFor(() -> (row[0] = withText(popup(), text)) != null);
        while (!(row[0].getParent() instanceof RecyclerView)) {
            row[0] = (View) row[0].getParent();
        }
        click(row[0]);
    }

    /** Picks a date in the DatePickerDialog the tap on a date field opens. */
    public static void pickDate(Activity a, int id, LocalDate date) {
        tap(a, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Hands a finished screen's result back to the screen that opened it, as the host would. */
    public static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a broadcast to the app's receivers, as an SDK would. */
    public static void deliver(Intent intent) {
        app().sendBroadcast(intent.setPackage(app().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void tap(Activity a, int id) {
        click(a.findViewById(id));
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The visible texts of a screen. */
    public static String screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The popup window shown last (showing or not), or null. */
    public static PopupWindow popupWindow() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    /** The content of the popup window shown last, laid out; null when it does not show. */
    public static View popup() {
        PopupWindow window = popupWindow();
        if (window == null || !window.isShowing()) {
            return null;
        }
        layout(window.getContentView());
        return window.getContentView();
    }

    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The row of a list whose texts contain the text. */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    /** The view showing exactly the text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The visible texts of a view tree, in order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }
}
