package com.zenriren.dsmerchantplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenriren.dsmerchantplatform.user.LoginActivity;
import com.zenriren.dsmerchantplatform.util.DeviceInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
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

    /** Answers the activity's last permission request as a user would: all granted, or all denied. */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("no permission was asked for", request);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app starts an activity, then creates it as the host would. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A next(Class<A> expected) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent() != null); // the platform's permission screen is skipped
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return (A) Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    public static <A extends Activity> A launch(Class<A> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : intent).setup().get();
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

    /** Signs in on the login screen with the captcha the stand-in drew for this device; returns the main screen. */
    public static MainActivity login(String name, String password) {
        LoginActivity login = launch(LoginActivity.class, null);
        ImageView captcha = (ImageView) login.findViewById(R.id.iv_identify_code);
        waitFor(() -> captcha.getDrawable() != null && backend("captcha " + DeviceInfo.getImei()) != null);
        type(login, R.id.et_login_username, name);
        type(login, R.id.et_login_password, password);
        type(login, R.id.et_login_code, backend("captcha " + DeviceInfo.getImei()));
        click(login.findViewById(R.id.tv_login_login));
        return next(MainActivity.class);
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
